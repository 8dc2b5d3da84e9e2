/*
 * STAND-IN, not the real library: see m.java. Its licence server always refuses.
 */
package a.a.a.a.a;

import android.content.Context;

/**
 * Stand-in licence checker. Its licence server refuses every check, whatever the key, package or
 * device: a(m) answers with the callback's refusal, reason NOT_LICENSED.
 */
public class i {
	/** The policy reason of a refusal: not licensed. */
	static final int NOT_LICENSED = 0x231;

	public i(Context context, t policy, String publicKey) {
	}

	/** Checks the licence: always refused. */
	public void a(m callback) {
		callback.b(NOT_LICENSED);
	}

	/** Ends the checker; the stand-in holds nothing. */
	public void a() {
	}
}
