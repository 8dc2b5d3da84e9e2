/*
 * Three page positions: the one before, the current one, and the next.
 */
package mobi.ralvoto.wallpaper.cache;

public enum PagePosition {
	PREVIOUS, CURRENT, NEXT;
}
