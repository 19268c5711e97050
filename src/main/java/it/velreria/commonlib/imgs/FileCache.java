package it.velreria.commonlib.imgs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Files kept in the app's cache folder. A remote file is stored in a folder (absolute, or relative
 * to the cache folder) under the hash of its url.
 */
public class FileCache {

	private static final String TAG = FileCache.class.getSimpleName();

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	/**
	 * @return the cache folder's path, ending with "/"
	 */
	public String getCacheDirPath() {
		// Ends with the separator so a file name can be appended directly.
		return cacheDir.getAbsolutePath() + File.separator;
	}

	/**
	 * @return the local file of url in folder (it may not exist yet)
	 */
	public File getFile(String url, String folder) {
		File dir = cacheDir;
		if (folder != null)
			dir = folder.startsWith(File.separator) ? new File(folder) : new File(cacheDir, folder);
		if (!dir.exists())
			dir.mkdirs();
		// Named by url.hashCode(), so two urls with the same hash share one file.
		return new File(dir, String.valueOf(url.hashCode()));
	}

	/**
	 * @return the image of file f, or null if it is missing or not an image
	 */
	public Bitmap decodeFile(File f) {
		if (f == null || !f.exists())
			return null;
		try {
			return BitmapFactory.decodeFile(f.getAbsolutePath());
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "" + e.getMessage());
			return null;
		}
	}

	/**
	 * Downloads url into folder
	 * @return its image, or null if the download fails
	 */
	public Bitmap getRemoteBitmap(String url, String folder) {
		File f = getFile(url, folder);
		try {
			InputStream is = new URL(url).openStream();
			OutputStream os = new FileOutputStream(f);
			byte[] buffer = new byte[32 * 1024];
			int count;
			while ((count = is.read(buffer)) != -1)
				os.write(buffer, 0, count);
			os.close();
			is.close();
		} catch (Exception e) {
			Log.e(TAG, url + ": " + e.getMessage());
			// A partly written file is removed so a later decodeFile does not read it.
			f.delete();
			return null;
		}
		return decodeFile(f);
	}
}
