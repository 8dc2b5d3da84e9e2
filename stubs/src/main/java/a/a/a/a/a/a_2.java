/*
 * STAND-IN, not the real library: see m.java. Its licence server always refuses.
 */
package a.a.a.a.a;

/** Stand-in obfuscator of the cached licence data (salt, application id, device id). */
public class a_2 {
	public a_2(byte[] salt, String applicationId, String deviceId) {
	}
}
