/*
 * STAND-IN, not the real library: the licence-verification library that the code names a.a.a.a.a
 * (checker i, policy t, obfuscator a_2, callback m) can't be had, so these four files stand in for
 * the members the code calls. Its licence server always refuses.
 */
package a.a.a.a.a;

/** Stand-in callback of the licence check: a = allowed, b = refused, c = application error. */
public interface m {
	void a(int reason);

	void b(int reason);

	void c(int errorCode);
}
