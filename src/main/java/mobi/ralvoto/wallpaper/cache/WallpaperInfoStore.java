/*
 * Saves a chosen online wallpaper to external storage. saveWallpaperImages writes the full image
 * and its thumbnail as PNG files, then records the wallpaper's text fields as one item in an XML
 * index kept in the same directory. writeNewXml creates the index when it is absent; otherwise
 * appendToXml parses it, drops the first item once the limit is reached and adds the new item at
 * the end, so items stay oldest first. loadCachedBitmap reads a saved image back by URL using the
 * same naming scheme.
 */
package mobi.ralvoto.wallpaper.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import mobi.ralvoto.wallpaper.download.ImageDownloader;

public class WallpaperInfoStore {
	//默认的sdcard路径，如果外部存储状态不正常，默认该值
	private static String sdcardRoot = "/sdcard";
	//从sdcard根开始的相对路径
	private static String cacheSubPath = "/mobi.ralvoto.launcher7/online-wallpapers";
	private static String xmlFileName = "myWallpaperInfos.xml";
	/**
	 * When the index already holds 12 or more items, the first is removed before the new one is
	 * added, so a file holding 12 still holds 12 afterwards.
	 */
	private static int maxItems = 12;

	//wallpaper缩略图本地路径
	private static File cacheDir;

	private static String extractFileName(String url) {
		String[] splits = url.split("/");
		int count = splits.length-1;
		if (count > 0) {
			return splits[count];
		}
		return null;
	}

	/**
	 * The thumbnail must still be in memory, while the full image is downloaded again if its soft
	 * reference was cleared. Every early return comes before appendToXml, so an index item is
	 * added only after both image files were written.
	 */
	public static void saveWallpaperImages(final OnlineWallpaper wpInfo){
		if (cacheDir == null) {
			if (Environment.getExternalStorageState() == null) {
				return ;
			}
			sdcardRoot = Environment.getExternalStorageDirectory().toString();
			cacheDir = new File(sdcardRoot + cacheSubPath);
			if (!cacheDir.exists()) {
				if (!cacheDir.mkdirs()) {
					cacheDir=null;
					return ;
				}
			}
		}
		if (wpInfo.thumbBitmap == null || wpInfo.thumbBitmap.get() == null) {
			return;
		}

		Bitmap original;
		if (wpInfo.bitmap == null || wpInfo.bitmap.get() == null) {
			try {
				// An exception while opening or decoding ends the save with nothing written; a
				// stream that decodes to null is caught by the check that follows.
				InputStream inputstream = ImageDownloader.openStream(wpInfo.originUrl);
				Bitmap decoded = BitmapFactory.decodeStream(inputstream);
				inputstream.close();
				wpInfo.bitmap = new SoftReference<Bitmap>(decoded);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		// Holding the bitmap in a local strong reference keeps it from being reclaimed between the
		// null check and compress.
		original = wpInfo.bitmap.get();
		if (original == null) {
			return;
		}

		String imageUrl = wpInfo.originUrl;

		// This is the same naming scheme as loadCachedBitmap, the last path segment followed by
		// the URL's hashCode, so loadCachedBitmap(originUrl) finds this file.
		String fileName = extractFileName(imageUrl) + imageUrl.hashCode();

		File file = new File(cacheDir + "/" + fileName);
		// An existing file is kept and overwritten, because FileOutputStream truncates it on open.
		if (!file.exists()) {
			try {
				if (!file.createNewFile()) {
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		try (FileOutputStream fos = new FileOutputStream(file)) {

			// PNG is lossless, so the quality argument has no effect on the output.
			original.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		//保存缩略图到本地
		imageUrl = wpInfo.thumbnailUrl;

		// The thumbnail goes to its own file, named from thumbnailUrl by the same scheme.
		Bitmap thumbnail = wpInfo.thumbBitmap.get();

		fileName = extractFileName(imageUrl) + imageUrl.hashCode();

		file = new File(cacheDir + "/" + fileName);
		if (!file.exists()) {
			try {
				if (!file.createNewFile()) {
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		try (FileOutputStream fos = new FileOutputStream(file)) {

			thumbnail.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		//保存wallpaper info文件简要信息
		appendToXml(wpInfo);
	}

	/**
	 * Builds one item with nine child text elements in a fixed order. The tag names, spelled as
	 * they stand, must match the names appendToXml searches for. entryId is converted with
	 * String.valueOf, and the other fields are used as text directly.
	 */
	private static Element buildItemElement(OnlineWallpaper wpInfo, Document doc) {
		Element element = doc.createElement("wallpaerInfoItem");

		Element entryIdElement = doc.createElement("entryId");
		entryIdElement.appendChild(doc.createTextNode(String.valueOf(wpInfo.entryId)));
		element.appendChild(entryIdElement);

		Element thumbnailUrlElement = doc.createElement("thunmailIconUrl");
		thumbnailUrlElement.appendChild(doc.createTextNode(wpInfo.thumbnailUrl));
		element.appendChild(thumbnailUrlElement);

		Element originUrlElement = doc.createElement("originIconUrl");
		originUrlElement.appendChild(doc.createTextNode(wpInfo.originUrl));
		element.appendChild(originUrlElement);

		Element tagNameElement = doc.createElement("tagName");
		tagNameElement.appendChild(doc.createTextNode(wpInfo.tagName));
		element.appendChild(tagNameElement);

		Element descElement = doc.createElement("descriptions");
		descElement.appendChild(doc.createTextNode(wpInfo.descriptions));
		element.appendChild(descElement);

		Element iconTypeElement = doc.createElement("iconType");
		iconTypeElement.appendChild(doc.createTextNode(wpInfo.iconType));
		element.appendChild(iconTypeElement);

		Element resolutionElement = doc.createElement("resolution");
		resolutionElement.appendChild(doc.createTextNode(wpInfo.resolution));
		element.appendChild(resolutionElement);

		Element imageSizeElement = doc.createElement("iconSize");
		imageSizeElement.appendChild(doc.createTextNode(wpInfo.iconSize));
		element.appendChild(imageSizeElement);

		Element adUrlElement = doc.createElement("adUrl");
		adUrlElement.appendChild(doc.createTextNode(wpInfo.adUrl));
		element.appendChild(adUrlElement);

		return element;
	}

	/**
	 * Creates a document holding the root and a single item and writes it over the index file;
	 * returns false when no builder can be made or the transform throws.
	 */
	private static boolean writeNewXml(OnlineWallpaper wpInfo){
		DocumentBuilder db = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		if (db == null) {
			return false;
		}
		Document doc = db.newDocument();

		Element root = doc.createElement("wallpaerInfos");

		doc.appendChild(root);

		//write a wallpaper node to xml
		root.appendChild(buildItemElement(wpInfo, doc));

		Properties properties = new Properties();
		// Produces indented UTF-8 output with the XML declaration line omitted; appendToXml uses
		// the same settings.
		properties.setProperty(OutputKeys.INDENT, "yes");
		properties.setProperty(OutputKeys.MEDIA_TYPE, "xml");
		properties.setProperty(OutputKeys.VERSION, "1.0");
		properties.setProperty(OutputKeys.ENCODING, "utf-8");
		properties.setProperty(OutputKeys.METHOD, "xml");
		//是否忽略xml声明行
		properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperties(properties);
			t.transform(new DOMSource(doc.getDocumentElement()),
					new StreamResult(new File(cacheDir +"/"+xmlFileName)));
			return true;
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}

		return false;
	}

	private static boolean appendToXml(OnlineWallpaper wpInfo) {
		if (cacheDir == null) {
			if (Environment.getExternalStorageState() == null) {
				return false;
			}
			sdcardRoot = Environment.getExternalStorageDirectory().toString();
			cacheDir = new File(sdcardRoot + cacheSubPath);
			if (!cacheDir.exists()) {
				if (!cacheDir.mkdirs()) {
					cacheDir=null;
					return false;
				}
			}
		}

		File xmlFile = new File(cacheDir +"/"+xmlFileName);
		//如果文件尚不存在
		if (!xmlFile.exists()) {
			// This branch returns true without looking at writeNewXml's result; the other branch
			// returns false after logging any parse or write exception.
			writeNewXml(wpInfo);
			return true;
		}
		else {

			DocumentBuilderFactory dbf = null;
			try {
				dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				FileInputStream xmlIn = new FileInputStream(cacheDir +"/"+xmlFileName);
				Document doc = db.parse(xmlIn);
				// The input stream is closed right after parsing, before the same file is
				// rewritten below.
				xmlIn.close();
				// The root is looked up by tag name; if the file has no wallpaerInfos element,
				// root is null and the append ends in the final catch.
				Element root = (Element) (doc.getElementsByTagName("wallpaerInfos")).item(0);

				// getElementsByTagName returns a live list, so its length is read here, before the
				// removal changes it.
				NodeList itemNodes = doc.getElementsByTagName("wallpaerInfoItem");

				//如果已经有12个以上wallpaperInfoItem,将最老的一个移除
				if (itemNodes.getLength() >= maxItems) {
					// New items are always appended at the end, so item 0 is the oldest; only one
					// item is removed per append.
					root.removeChild(itemNodes.item(0));
				}

				doc.getDocumentElement().normalize();


				//为每次新的wallpaperInfo都创建一个新的DOM节点保存到xml, 这样确保每次新增的wallpaperInfo顺序与xml的中顺序一致， 最新的总在最后一个
				root.appendChild(buildItemElement(wpInfo, doc));

				Properties properties = new Properties();
				properties.setProperty(OutputKeys.INDENT, "yes");
				properties.setProperty(OutputKeys.MEDIA_TYPE, "xml");
				properties.setProperty(OutputKeys.VERSION, "1.0");
				properties.setProperty(OutputKeys.ENCODING, "utf-8");
				properties.setProperty(OutputKeys.METHOD, "xml");
				//是否忽略xml声明行
				properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

				Transformer t = TransformerFactory.newInstance().newTransformer();

				t.setOutputProperties(properties);
				t.transform(new DOMSource(doc.getDocumentElement()),
						new StreamResult(new File(cacheDir +"/"+xmlFileName)));

				return true;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (DOMException e) {
				e.printStackTrace();
			} catch (TransformerFactoryConfigurationError e) {
				e.printStackTrace();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}
	}

	/**
	 * Returns null when the directory is unavailable, the file is absent, or decodeFile cannot
	 * decode it.
	 */
	public static Bitmap loadCachedBitmap(String url) {
		Bitmap bitmap = null;
		if (cacheDir == null) {
			if (Environment.getExternalStorageState() == null) {
				return bitmap;
			}
			sdcardRoot = Environment.getExternalStorageDirectory().toString();
			cacheDir = new File(sdcardRoot + cacheSubPath);
			if (!cacheDir.exists()) {
				if (!cacheDir.mkdirs()) {
					cacheDir=null;
					return bitmap;
				}
			}
		}

		String fileName = extractFileName(url) + url.hashCode();
		String fileUrl = cacheDir + "/" + fileName;
		File fileCache = new File(fileUrl);
		if (fileCache.exists()) {
			try {
				bitmap = BitmapFactory.decodeFile(fileUrl);
			} catch (Exception e) {
				System.gc();
				e.printStackTrace();
			}

		}
		return bitmap;
	}
}
