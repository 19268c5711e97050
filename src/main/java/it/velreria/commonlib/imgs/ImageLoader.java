package it.velreria.commonlib.imgs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows remote images in ImageViews: from memory, else from the FileCache folder, else downloaded
 * there in the background. A view reused for another url meanwhile is left alone.
 */
public class ImageLoader {

	// an eighth of the heap, in KB
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			// Sizes in KB to match the limit. Example: a 1024x768 bitmap at 4 bytes a pixel has
			// 4096-byte rows: 4096 * 768 / 1024 = 3072 KB.
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
	};
	/**
	 * Static, so the memory cache, the pool and the main-thread handler are shared by every
	 * loader. At most five images load at once.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Latest url asked for each view. Weak keys let views that are no longer used be collected.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final FileCache fileCache;

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public void DisplayImage(String url, ImageView imageView, String folder) {
		DisplayImage(url, imageView, 0, folder);
	}

	/**
	 * Shows the image of url, the defaultResId drawable (if not 0) until it is there
	 */
	public void DisplayImage(final String url, final ImageView imageView, int defaultResId, final String folder) {
		// Recorded first, so a pending load for the view's previous url sees it has been reused. A
		// null url is stored as "null".
		imageViews.put(imageView, "" + url);
		Bitmap bitmap = (url == null) ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (defaultResId != 0)
			imageView.setImageResource(defaultResId);
		else
			imageView.setImageDrawable(null);
		if (url == null)
			return;

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Checked again before the disk and network work and again before showing, since
				// the view can be rebound while this waits.
				if (isReused(imageView, url))
					return;
				Bitmap loaded = fileCache.decodeFile(fileCache.getFile(url, folder));
				if (loaded == null)
					loaded = fileCache.getRemoteBitmap(url, folder);
				if (loaded == null)
					return;
				memoryCache.put(url, loaded);
				final Bitmap image = loaded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isReused(imageView, url))
							imageView.setImageBitmap(image);
					}
				});
			}
		});
	}

	private boolean isReused(ImageView imageView, String url) {
		return !url.equals(imageViews.get(imageView));
	}
}
