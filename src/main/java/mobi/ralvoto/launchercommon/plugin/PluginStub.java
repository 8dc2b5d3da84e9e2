/*
 * Declares an empty package-private class with no fields or methods.
 */
package mobi.ralvoto.launchercommon.plugin;

class PluginStub {
}
