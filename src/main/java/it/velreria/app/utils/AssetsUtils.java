/*
 * Copies a file packaged in the app's assets into a directory on disk.
 */
package it.velreria.app.utils;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {

	/**
	 * Copies the asset at assetPath into destDir, keeping its file name.
	 */
	public static void copyFileFromAsset(AssetManager assets, String assetPath, String destDir) throws IOException {
		// The destination name is the last part of assetPath, e.g. "fonts/a.ttf" with destDir
		// "/data/x" becomes "/data/x/a.ttf"; an existing file there is overwritten.
		InputStream in = assets.open(assetPath);
		OutputStream out = new FileOutputStream(new File(destDir, new File(assetPath).getName()));
		try {
			// Copied in 8 KB chunks; both streams are closed in the finally block even when a read
			// or write fails.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		} finally {
			in.close();
			out.close();
		}
	}
}
