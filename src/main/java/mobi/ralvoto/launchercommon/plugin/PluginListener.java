/*
 * Callback for a plugin that was unbound, given its action string.
 */
package mobi.ralvoto.launchercommon.plugin;

interface PluginListener {
	public void onPluginUnbound(String action);
}
