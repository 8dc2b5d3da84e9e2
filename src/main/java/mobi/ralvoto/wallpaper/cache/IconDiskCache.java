/*
 * Stores raw icon bytes as files in one directory on external storage and reads them back as
 * bitmaps or File handles. Every public method first calls ensureCacheDir, which resolves the
 * directory once and keeps it in a static field. Each method then builds the file name from the
 * URL in the same way, so saveIcon, loadIcon, getIconFile and getStableIconFile all agree on where
 * a given URL lives. Failures end in a null result or a skipped write, mostly with a logged stack
 * trace.
 */
package mobi.ralvoto.wallpaper.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IconDiskCache {
	//默认的sdcard路径，如果外部存储状态不正常，默认该值
	private static String sdcardRoot = "/sdcard";
	//从sdcard根开始的相对路径
	private static String cacheSubPath = "/.espierlauncher/onlineWallpaper";

	//wallpaper缩略图本地路径
	private static File cacheDir;

	/**
	 * When true, saveIcon logs each file name it computes, and the two lookups log the name when
	 * the file exists.
	 */
	private static boolean debug = true;

	//确认缩略图本地存储路径
	private static boolean ensureCacheDir() {
		// sdcardRoot is refreshed on every call, but cacheDir is built only while it is still
		// null; a failed mkdirs resets it to null so the next call tries again.
		if (Environment.getExternalStorageState() == null) {
			return false;
		}
		sdcardRoot = Environment.getExternalStorageDirectory().toString();
		if (cacheDir == null) {
			cacheDir = new File(sdcardRoot + cacheSubPath);
			if (!cacheDir.exists()) {
				if (!cacheDir.mkdirs()) {
					cacheDir=null;
					return false;
				}
			}
		}
		return true;
	}

	//清除所有缓存的wallpaper缩略图
	public static void clearCache(Context context) {
		try {
			if (ensureCacheDir()) {
				// Deletes only the direct children of the directory; a null listing, which a
				// non-directory or an I/O error gives, deletes nothing, and any exception is
				// logged rather than thrown.
				File[] listFiles = cacheDir.listFiles();
				if (listFiles != null) {
					for (int i = 0; i < listFiles.length; i++) {
						listFiles[i].delete();
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String extractFileName(String url) {
		String[] splits = url.split("/");
		int count = splits.length-1;
		if (count > 0) {
			return splits[count];
		}
		return null;
	}

	public static void saveIcon(String iconUrl,byte[] result){
		//存文件
		if (ensureCacheDir()) {
					// The name is the last path segment followed by the decimal hashCode of the
					// whole URL, which may carry a minus sign, so two URLs ending in the same
					// segment still map to different files.
					String fileName = extractFileName(iconUrl)
							+ iconUrl.hashCode();
					if (debug) {
						Log.d("tag",
								"======cacheIconToSDCard===fileName========"
										+ fileName);
					}
					File file = new File(cacheDir + "/" + fileName);
					// An existing file is reused and truncated by FileOutputStream; an IOException
					// from createNewFile is only logged and the write is still tried.
					if (!file.exists()) {
						try {
							if (!file.createNewFile()) {
								return;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					try (FileOutputStream fos = new FileOutputStream(file)) {
						fos.write(result);
						fos.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
		}
	}

	//从sdcard中读取缓存文件
	public static Bitmap loadIcon(Context ctx, String iconUrl) {
		Bitmap bitmap = null;
		if (ensureCacheDir()) {
			String fileName = extractFileName(iconUrl) + iconUrl.hashCode();
			String fileUrl = cacheDir + "/" + fileName;
			File fileCache = new File(fileUrl);
			if (fileCache.exists()) {
				if (debug) {
					Log.d("tag",
							"======readCacheIconFromSDCard==fileName========"
									+ fileName);
				}

				try {
					// An OutOfMemoryError while decoding is caught, a collection is requested, and
					// null is returned.
					bitmap = BitmapFactory.decodeFile(fileUrl);
				} catch (OutOfMemoryError e) {
					System.gc();
					e.printStackTrace();
				}

			}
		}
		return bitmap;
	}

	public static File getIconFile(Context ctx, String iconUrl) {
		File fileCache = null;
		if (ensureCacheDir()) {
			String fileName = extractFileName(iconUrl) + iconUrl.hashCode();
			String fileUrl = cacheDir + "/" + fileName;
			File file = new File(fileUrl);

			if (file.exists()) {
				fileCache = file;
				if (debug) {
					Log.d("tag","======readCacheIconFromSDCard==fileName========"+ fileName);
				}
			}
		}
		return fileCache;
	}

	public static File getStableIconFile(String iconUrl) {
		File fileCache = null;
		if (ensureCacheDir()) {
			if (iconUrl == null) {
				return fileCache;
			}
			String fileName = extractFileName(iconUrl) + iconUrl.hashCode();
			String fileUrl = cacheDir + "/" + fileName;
			File file = new File(fileUrl);

			if (file.exists()) {
				// The length is sampled, then sampled again 10 ms later; the file is returned only
				// if it did not grow, so a file still being written yields null.
				if (file.canRead()) {
					long length = file.length();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (length >= file.length()) {
						fileCache = file;
					}
				}
			}
		}
		return fileCache;
	}
}
