/*
 * Opens a stream on a URL and gives the connection five seconds to connect; the caller must close
 * the returned stream.
 */
package mobi.ralvoto.wallpaper.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloader {
	public static InputStream openStream(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		return connection.getInputStream();
	}
}
