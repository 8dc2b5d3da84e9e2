package mobi.ralvoto.wallpaper;

import android.graphics.Canvas;
import android.view.View;

/**
 * Draws the home screen over a wallpaper preview.
 */
public interface DrawCallback {
	void draw(Canvas canvas, View view);
}
