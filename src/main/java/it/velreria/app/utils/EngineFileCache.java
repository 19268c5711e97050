/*
 * Keeps downloaded images as files in a dm_images folder under the app's private files directory,
 * and the constructor creates that folder if it is absent. Callers resolve a name with getFile,
 * check it with existFile, and read it back as a Bitmap or Drawable. saveToFile copies a stream
 * into a .tmp sibling and only then renames it to the target, so a copy that throws never leaves a
 * half-written file under the final name.
 */
package it.velreria.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files downloaded from the DM server (theme and menu images), stored by name in the app's files dir.
 */
public class EngineFileCache {

	private static final String TAG = LogUtils.makeLogTag(EngineFileCache.class);
	private static final String CACHE_DIR = "dm_images";

	private Context context;
	private File cacheDir;

	public EngineFileCache(Context context) {
		this.context = context;
		this.cacheDir = new File(context.getFilesDir(), CACHE_DIR);
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	public File getFile(String fileName) {
		return new File(cacheDir, fileName);
	}

	public boolean existFile(String fileName) {
		return getFile(fileName).exists();
	}

	public Bitmap getBitmap(String fileName) {
		File f = getFile(fileName);
		// A missing file gives null here, and BitmapFactory.decodeFile also returns null when the
		// bytes can't be decoded, so getDrawable gets null in both cases.
		if (!f.exists())
			return null;
		return BitmapFactory.decodeFile(f.getAbsolutePath());
	}

	public Drawable getDrawable(String fileName) {
		Bitmap bitmap = getBitmap(fileName);
		if (bitmap == null)
			return null;
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public void saveToFile(InputStream is, File f) throws IOException {
		File tmp = new File(f.getAbsolutePath() + ".tmp");
		OutputStream os = new FileOutputStream(tmp);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) != -1)
				os.write(buffer, 0, read);
		} finally {
			os.close();
			is.close();
		}
		if (!tmp.renameTo(f))
			LogUtils.e(TAG, "cannot save " + f.getName());
	}
}
