/*
 * STAND-IN, not the real library: see m.java. Its licence server always refuses.
 */
package a.a.a.a.a;

import android.content.Context;

/** Stand-in policy of the licence check. */
public class t {
	public t(Context context, a_2 obfuscator) {
	}
}
