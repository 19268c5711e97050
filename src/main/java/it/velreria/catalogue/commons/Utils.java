/*
 * Static helpers for an Android catalogue app: memory and disk measurement, network checks,
 * reading URLs into strings, file downloads, bitmap decoding and scaling, cached remote images,
 * screen metrics, dialogs and fonts. The download helpers call isNetworkAvailable with a null
 * host, so only interface state is checked before they open a connection. Remote images go from
 * setImage to displayImage. displayImage either shows an existing file or starts a worker thread
 * that downloads, saves under the cache directory and posts the bitmap through runOnUiThread.
 * decodeImg chains getScreenSize, sample-size selection, a retrying decode and a fit-to-screen
 * resize, calling freeMemory around these steps.
 */
package it.velreria.catalogue.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.velreria.catalogue.MainApplication;
import it.velreria.catalogue.R;
import it.velreria.catalogue.rssreader.RSSItem;
import it.velreria.commonlib.beans.UserInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Every helper is static except getBitmapFromByte and CompressBitmap, which need an instance of
 * the class.
 */
public class Utils {

	// Log Tag
	private static final String TAG = Utils.class.getSimpleName();

	// Screen sizes
	public static int SMALL = 0;
	/**
	 * Codes returned by printScreenSize. The fields are not final, so code that reassigns them
	 * changes what printScreenSize returns.
	 */
	public static int NORMAL = 1;
	public static int LARGE = 2;
	public static int XLARGE = 3;

	/**
	 * Test application memory
	 * @return A summary of max, used and free memory
	 */	
	public static String testMemory(){
		// Collection runs first so that free and used reflect the heap after garbage is cleared.
		// Used is allocated heap minus its free part, and max is the heap limit. Example: total
		// 8,388,608 and free 2,097,152 bytes give "6144KB Used, 2048KB Free". Formatting uses the
		// default locale.
		Runtime rt = Runtime.getRuntime();
		rt.gc();
		long max = rt.maxMemory();
		long total = rt.totalMemory();
		long free = rt.freeMemory();
		long used = total - free;        
		return "RAM:" + String.format("%.0fKB, %.0fKB Used, %.0fKB Free", max/1024.0, used/1024.0, free/1024.0);
	}

	/**
	 * Calculate the total size of a folder
	 * @param dir The root folder path
	 * @return The total size in byte
	 */
	public static long dirSize(File dir) {
		// Walks the tree with an explicit stack instead of recursion, so deep trees cannot
		// overflow the call stack. Only regular files add bytes; directory entries themselves add
		// nothing.
		long result = 0;
		Stack<File> dirlist= new Stack<File>();
		dirlist.clear();

		dirlist.push(dir);

		while(!dirlist.isEmpty())
		{
			File dirCurrent = dirlist.pop();

			File[] fileList = dirCurrent.listFiles();
			// listFiles returns null for a plain file or an unreadable directory. Such entries are
			// skipped, so passing a plain file as dir yields 0.
			if(fileList == null)
				continue;
			for(int i=0; i< fileList.length; i++) {
				if(fileList[i].isDirectory())
					dirlist.push(fileList[i]);
				else
					result += fileList[i].length();
			}

		}
		return result;
	}

	/**
	 * Returns the capacity of the whole filesystem that holds file, not the size of file itself.
	 * Both factors are long, so the product does not overflow int: 4096-byte blocks times
	 * 1,000,000 blocks gives 4,096,000,000. A missing file gives 0.
	 */
	public static long getTotalSize(File file){
		@SuppressWarnings("deprecation")
		long l=0;
		if(file.exists()){
			StatFs stat = new StatFs(file.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			l = totalBlocks*blockSize;
		}
		return l;
	}

	/**
	 * Works in two stages: any interface in CONNECTED state sets the result to true, and then,
	 * when host2check is given, an HTTP probe replaces that result. The probe is blocking I/O on
	 * the calling thread.
	 */
	public static boolean isNetworkAvailable(Context context, String host2check){
		ConnectivityManager connectivityManager = 
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean networkAvaible = false;

		if(connectivityManager == null)
			networkAvaible =  false;
		else{
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				// The loop does not break on a match, but the outcome is the same: true if at
				// least one interface is connected.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
						networkAvaible = true;
				}
			}

			// Only a 200 status counts as reachable, so a redirect such as 301 gives false. The
			// connect and read timeouts are 1000 ms each, and any I/O failure also gives false.
			if(host2check != null && networkAvaible == true){
				try {
					URL url = new URL(host2check);   
					HttpURLConnection urlc = (HttpURLConnection) url.openConnection();     
					urlc.setRequestProperty("User-Agent", "Android Application");
					urlc.setRequestProperty("Connection", "close");
					urlc.setConnectTimeout(1000);
					urlc.setReadTimeout(1000);
					urlc.connect();
					networkAvaible = (urlc.getResponseCode() == 200);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					networkAvaible = false;
				} catch (IOException e) {
					e.printStackTrace();
					networkAvaible = false;
				}
			}
		}
		return networkAvaible;
	}

	/**
	 * Reads the whole response as UTF-8 whatever charset the server declares. Each line is
	 * followed by one space, so "a\nb" becomes "a b ". The stream is closed in finally even when
	 * reading fails.
	 */
	public static String getXmlStringFromXmlUrl(String xmlUrl) throws IOException{
		URL url = new URL(xmlUrl);			    

		InputStream inputStream = url.openStream();
		String xmlFeedString = "";
		if (inputStream != null) {			
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader( new InputStreamReader(inputStream, "UTF-8"));
				String line = "";
				while((line = reader.readLine()) != null){
					sb.append(line).append(" ");
				}
			} finally {
				inputStream.close();
			}   
			xmlFeedString = sb.toString();
		}
		return xmlFeedString;
	}

	/**
	 * Same reading loop as getXmlStringFromXmlUrl, but each line, the last included, is followed
	 * by "\n", so "\r\n" endings become "\n". A null stream returns "". The caller's stream is
	 * closed here.
	 */
	public static String convertStreamToString(InputStream is) throws IOException{
		String s = "";
		if (is != null) {			
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader( new InputStreamReader(is, "UTF-8"));
				String line = "";
				while((line = reader.readLine()) != null){
					sb.append(line).append("\n");
				}
			} finally {
				is.close();
			}   
			s = sb.toString();
		}		
		return s;
	}

	/**
	 * Check if external storage is available to read and write or read only
	 * @return True if is mounted in read and write, false if is mounted in read only or not mounted at all<br>If return false also the app must check the media state
	 */
	public static boolean checkExternalMedia(){
		// Only MEDIA_MOUNTED gives true. Read-only media and every other state give false.
		String state = Environment.getExternalStorageState();
		boolean stat = false;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			stat = true;

		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			stat = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
			stat = false;
		}

		return stat;
	}

	/**
	 * Children are deleted before the directory itself, because File.delete fails on a non-empty
	 * directory. The return value reflects only the final delete of path; failures on children are
	 * ignored.
	 */
	public static boolean deleteDirectory(File path) {
		if(path.exists()) {
			File[] files = path.listFiles();
			// A null listing (path is not a directory, or cannot be listed) returns true at once,
			// and path.delete() is not reached.
			if(files == null) {
				return true;
			}
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		// For a path that does not exist, File.delete returns false.
		return(path.delete());
	}

	/**
	 * Fit the input bitmap on a surface of fitW x fitH
	 * @param img The original image
	 * @param fitW The max width of the area (if the image is more than this the imagine will be ridisesed but mantaining aspect ratio)
	 * @param fitH The max height of the area (if the image is more than this the imagine will be ridisesed but mantaining aspect ratio)
	 * @return The resized image
	 */
	public static Bitmap fitBitmap(Bitmap img, int fitW, int fitH, boolean standardHeight){
		// An image that fits in both dimensions is returned as the same object, unscaled.
		Bitmap newBitmap = img;

		if(img.getWidth() > fitW || img.getHeight() > fitH){
			float sw = fitW;
			float sh = fitH;

			float iw = img.getWidth();
			float ih = img.getHeight(); 

			// With standardHeight the target width is derived from fitH to keep the aspect ratio.
			// Example: 2000x1000 into 800x600 gives sw=1200 and ratio max(0.6,0.6)=0.6, so the
			// result is 1200x600. Without it, ratio is min(0.4,0.6)=0.4, giving 800x400.
			if(standardHeight)
				sw = (iw * sh) / ih;

			float ratio = standardHeight?Math.max(sw / iw, sh / ih):Math.min(sw / iw, sh / ih);    

			// When only one dimension exceeds its bound, the ratio is set from that dimension
			// alone. Example without standardHeight: 1000x500 into 800x600 uses 800/1000=0.8,
			// giving 800x400.
			if(iw > sw && ih <= sh)
				ratio = standardHeight?ih / sh:sw / iw;
			else if(iw <= sw && ih > sh)
				ratio = standardHeight?ih / sh:sh / ih;

			Bitmap originalBitmap = img;
			boolean recycleFlag = false;

			// A ratio of zero, which occurs when fitW or fitH is zero, skips scaling and returns
			// the original.
			if(ratio > 0){
				Bitmap scaled = null;
				float width = ratio * iw;
				float height = ratio * ih;
				// The casts truncate, so 799.9 becomes 799 pixels.
				int intWidth = (int) width;
				int intHeight = (int) height;

				// If scaling throws OutOfMemoryError, freeMemory runs, scaled stays null and the
				// original img is returned.
				try {
					scaled = Bitmap.createScaledBitmap(originalBitmap, intWidth, intHeight, true);
				} catch (OutOfMemoryError e) {				
					freeMemory();

					if (recycleFlag)
						scaled.recycle();
					scaled = null;	// We reset the scaled photo
				}

				//if everything went well take this new image!
				if (scaled != null)
					newBitmap = scaled;
			}
		}
		return newBitmap;
	}

	/**
	 * Ottiene la larghezza che dovrebbe avere l'immagine ad una determinata altezza
	 * @param bmp Immagine dalla quale ricavare la larghezza
	 * @param coverHeight Altezza alla quale si vuole sapere la larghezza
	 * @return
	 */
	public static int getCoverWidth(Bitmap bmp, int coverHeight){
		// Keeps the aspect ratio using integer arithmetic, so the result is truncated: 1200x800 at
		// height 300 gives 450. The bitmap height must be non-zero.
		int bmpWidht = bmp.getWidth();
		int bmpHeight = bmp.getHeight();

		int coverWidht = (bmpWidht * coverHeight)/bmpHeight;

		return coverWidht;
	}

	/**
	 * Masks screenLayout down to its size bits and maps them to the class codes. A size that
	 * matches none of the four keeps the initial value 1, which equals NORMAL.
	 */
	public static int printScreenSize(Context context){
		int screen_layout = 1;		

		if ((context.getResources().getConfiguration().screenLayout & 
				Configuration.SCREENLAYOUT_SIZE_MASK) == 
				Configuration.SCREENLAYOUT_SIZE_SMALL) {
			screen_layout = SMALL;
		}else{
			if ((context.getResources().getConfiguration().screenLayout & 
					Configuration.SCREENLAYOUT_SIZE_MASK) == 
					Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				screen_layout =  NORMAL;
			}else{
				if ((context.getResources().getConfiguration().screenLayout & 
						Configuration.SCREENLAYOUT_SIZE_MASK) == 
						Configuration.SCREENLAYOUT_SIZE_LARGE) {
					screen_layout =  LARGE;
				}else{
					if ((context.getResources().getConfiguration().screenLayout & 
							Configuration.SCREENLAYOUT_SIZE_MASK) == 
							Configuration.SCREENLAYOUT_SIZE_XLARGE) {
						screen_layout =  XLARGE;
					}
				}
			}
		}

		return screen_layout;
	}	

	/**
	 * Both calls only ask the runtime to collect, and any exception is swallowed. The banner goes
	 * to standard output, not to Log.
	 */
	public static void freeMemory(){
		try{
			System.gc();
			Runtime.getRuntime().gc();		    		    	
		}catch(Exception e){}

		System.out.println("------------------------------------------------");
		System.out.println("FREE MEMORY");
		System.out.println("------------------------------------------------");
	}

	@SuppressWarnings("deprecation")
	public static int[] getScreenSize(Context context){
		// Returns {width, height} of the default display in pixels for the current orientation, so
		// the two values swap when the device rotates.
		DisplayMetrics metrics = new DisplayMetrics();    	
		final String wservice = Context.WINDOW_SERVICE;
		final WindowManager wm = (WindowManager)context.getSystemService(wservice);

		wm.getDefaultDisplay().getMetrics(metrics);

		final int width = metrics.widthPixels ;
		final int height = metrics.heightPixels;

		int[] r = {width, height};                            

		return r;
	}

	@SuppressWarnings({ "deprecation" })
	public static StringTokenizer getScreenParams(Context context){
		DisplayMetrics metrics = new DisplayMetrics();    	
		final String wservice = Context.WINDOW_SERVICE;
		final WindowManager wm = (WindowManager)context.getSystemService(wservice);

		wm.getDefaultDisplay().getMetrics(metrics);

		int width = metrics.widthPixels ;
		int height = metrics.heightPixels;

		try{
			Method mGetRawW = Display.class.getMethod("getRawWidth");
			Method mGetRawH = Display.class.getMethod("getRawHeight");        	         

			width = (Integer) mGetRawW.invoke(wm.getDefaultDisplay());
			height = (Integer) mGetRawH.invoke(wm.getDefaultDisplay());
		}catch(Exception e){
			Log.e("RawMethods", e.getMessage());
		}

		StringTokenizer tokens = new StringTokenizer(width+"|"+height, "|");
		return tokens;                            
	}

	/**
	 * A square display returns false.
	 */
	public static boolean isLandscape(Context context){    	
		DisplayMetrics metrics = new DisplayMetrics();    	
		final String wservice = Context.WINDOW_SERVICE;
		final WindowManager wm = (WindowManager)context.getSystemService(wservice);

		wm.getDefaultDisplay().getMetrics(metrics);

		final int width = metrics.widthPixels ;
		final int height = metrics.heightPixels;

		if (width > height)
			return true;
		else
			return false;		
	}


	/**
	 * Download method for internal storage
	 * @param destinationFolder Private storage folder
	 */
	public static boolean downloadInternalFile(Context context, String url, String destinationFolder){
		// The file name is everything after the last "/" in the URL, query string included:
		// ".../img/a.png" gives "a.png". The destination is resolved under getFilesDir(), and
		// missing parent folders are created. With no connected interface, no request is made and
		// false is returned.
		boolean z = false;

		if(isNetworkAvailable(context, null)){
			try {
				URL u = new URL(url);  
				String fileNmae = url.substring(url.lastIndexOf("/") + 1, url.length());
				Log.i("DOWNLOAD FILE", "FILE NAME = " + fileNmae);
				Log.i("DEST FOLDER", "DEST FOLDER = " + destinationFolder);

				// The slash is appended so that the folder and file name join into a valid
				// relative path.
				if(!destinationFolder.endsWith("/"))
					destinationFolder += "/";

				InputStream is = u.openConnection().getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is, 1024 * 32);

				File dest = new File(context.getFilesDir(), destinationFolder+fileNmae);
				dest.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(dest);
				byte[] baf = new byte[1024*32];
				int actual = 0;
				// The first write has length 0 because it comes before the first read. Each later
				// pass writes the bytes just read, and the loop ends when read returns -1.
				while (actual != -1) {
					fos.write(baf, 0, actual);
					actual = bis.read(baf, 0, baf.length);
				}
				fos.close();
				z = true;

			} catch (IOException e) {
				Log.e("Download File", "Error: " + e.getMessage());
				z = false;        
			}
		}

		return z;
	}

	/**
	 * Download method for external storage
	 * @param destinationFolder absolute path
	 */
	public static boolean downloadFile(Context context, String url, String destinationFolder){
		// Same flow as downloadInternalFile, but destinationFolder is used as an absolute path and
		// no folders are created. A missing folder makes FileOutputStream throw, which returns
		// false.
		boolean z = false;

		if(isNetworkAvailable(context, null)){
			try {
				URL u = new URL(url);  
				String fileNmae = url.substring(url.lastIndexOf("/") + 1, url.length());

				Log.i("DOWNLOAD FILE", "FILE NAME = " + fileNmae);
				Log.i("DEST FOLDER", "DEST FOLDER = " + destinationFolder);

				if(!destinationFolder.endsWith("/"))
					destinationFolder += "/";

				Log.e("PATH", "PATH = " + destinationFolder+fileNmae);

				InputStream is = u.openConnection().getInputStream();            
				BufferedInputStream bis = new BufferedInputStream(is, 1024 * 32);

				FileOutputStream fos = new FileOutputStream(destinationFolder+fileNmae);	        
				byte[] baf = new byte[1024*32];
				int actual = 0;
				while (actual != -1) {
					fos.write(baf, 0, actual);
					actual = bis.read(baf, 0, baf.length);
				}
				fos.close();
				z = true;

			} catch (IOException e) {
				Log.e("Download File", "Error: " + e.getMessage());
				z = false;        
			}
		}

		return z;
	}

	/**
	 * BitmapFactory returns null when the bytes are not a decodable image.
	 */
	public Bitmap getBitmapFromByte(byte[] img){
		InputStream is = new ByteArrayInputStream(img);
		Bitmap bitmap = BitmapFactory.decodeStream(is);

		return bitmap;
	}



	/**
	 * Writes a JPEG at quality 90 to the "news" folder of the application cache directory.
	 * FileOutputStream truncates any file already there. Errors are only logged.
	 */
	public void CompressBitmap(Bitmap bitmap, String fileName){		
		try {
			File froot = new File(MainApplication.getAppContext().getCacheDir(), "news");
			froot.mkdirs();

			new File(froot, fileName).createNewFile();			

			FileOutputStream out = new FileOutputStream(new File(froot, fileName));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e("", e.getMessage()+"");
		} 
	}

	/**
	 * Looks for the cached logo at cacheDir/users/<last URL segment>. A hit is shown from the file
	 * on the UI thread. A miss, or an empty file name, hands the URL to displayImage with folder
	 * "users", and only when a network interface is connected.
	 */
	public static void setImage(final Activity activity, final ImageView imageView, UserInfo user){

		if(user.getLogoUrl() != null && user.getLogoUrl().length() > 0){
			String[] splitResult = user.getLogoUrl().split("/");
			final String fileName = splitResult[splitResult.length - 1];

			if(fileName.compareTo("") == 0 || !(new File(activity.getCacheDir(), "users/" + fileName).exists())){
				//Se è possibile scaricarla la scarica nella cartella File
				if(Utils.isNetworkAvailable(activity, null))
					Utils.displayImage(user.getLogoUrl(), activity, imageView, "users");
			}else{
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageView.setImageURI(Uri.fromFile(new File(activity.getCacheDir(), "users/" + fileName)));
					}
				});
			}
		}
	}

	/**
	 * Same cache-or-download flow as the UserInfo overload, using the given folder under the cache
	 * directory. The view is made visible when a cached file is shown.
	 */
	public static void setImage(final Activity activity, final ImageView imageView, RSSItem rssItem, final String folder){

		if(rssItem.getImageUrl() != null && rssItem.getImageUrl().length() > 0){
			String[] splitResult = rssItem.getImageUrl().split("/");
			final String fileName = splitResult[splitResult.length - 1];

			if(fileName.compareTo("") == 0 || !(new File(activity.getCacheDir(), folder + "/" + fileName).exists())){
				//Se è possibile scaricarla la scarica nella cartella File
				if(Utils.isNetworkAvailable(activity, null))
					Utils.displayImage(rssItem.getImageUrl(), activity, imageView, folder);
			}else{
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageURI(Uri.fromFile(new File(activity.getCacheDir(), folder + "/" + fileName)));
					}
				});	
			}
		}		
	}

	/**
	 * Decodes at full size (sample size 1) using a 32 KB temporary buffer. Returns null when
	 * decoding fails, including on OutOfMemoryError, after which freeMemory runs.
	 */
	public static Bitmap loadBitmapFromFile(String path){
		Bitmap bm = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;    	    	
		options.inInputShareable = true;    	    	
		options.inTempStorage = new byte[32 * 1024];

		try {
			options.inSampleSize = 1;
			bm = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError error) {    		
			freeMemory();
		} catch (Exception e) {

		}

		return bm;
	}

	public static void displayImage(final String url, final Activity activity, final ImageView imageView, final String folder){
		final HashMap<String, Bitmap> imageMap = new HashMap<String, Bitmap>();

		if(imageMap.containsKey(url)){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap((Bitmap) imageMap.get(url));
				}
			});      

		}else{
			// The file name is the last "/"-separated segment of the URL, the same rule setImage
			// uses when it checks the cache.
			String[] splitResult = url.split("/");
			final String fileName = splitResult[splitResult.length - 1];			

			// The worker is built here but started only at the end, when no local file could be
			// decoded and a network interface is connected.
			final Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap tempImg = null;					
						InputStream is = null;
						FlushedInputStream fis = null;
						try {   
							is = (InputStream) new URL(url).getContent();              
							// FlushedInputStream makes skip calls complete fully, so decodeStream
							// does not stop early when the network stream returns short skips.
							fis = new FlushedInputStream(is);
							tempImg = BitmapFactory.decodeStream(fis);
						} catch (Exception e) {
							Log.e("ERROR READING", "" + e.getMessage());
						}

						try{
							fis.close();
							is.close();
						}catch(Exception ex){}					

						if(tempImg != null){	
							// SAVE BITMAP ON STORAGE
							Bitmap bitmap = tempImg;
							// The image is saved as PNG only when a folder is given and the file
							// is not yet cached. PNG is lossless, so the quality value has no
							// effect. A failed save clears bitmap, and the view is then left
							// unchanged.
							if(folder != null && !(new File(activity.getCacheDir(), folder + "/" + fileName).exists())){
								try {
									File froot = new File(activity.getCacheDir(), folder);
									froot.mkdirs();

									new File(froot, fileName).createNewFile();			

									FileOutputStream out = new FileOutputStream(new File(froot, fileName));
									bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
									out.flush();
									out.close();
								} catch (Exception e) {
									Log.e("", e.getMessage()+"");
									bitmap = null;					
								} 
							}

							if(bitmap != null){
								imageMap.put(url, bitmap);

								final Bitmap image = bitmap;
								// View changes must happen on the UI thread, so the decoded image
								// is posted back through the activity.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										imageView.setVisibility(View.VISIBLE);
										imageView.setImageBitmap(image);      
										imageView.setScaleType(ScaleType.FIT_CENTER);
									}
								});
							}
						}            	       
					} catch (Exception e) {
						Log.e("ERROR", " " + e.getMessage());
					}
				}
			});

			Bitmap btm = null;
			// Check if the file is already exist on device
			if(folder != null){
				// If a decodable file already exists at folder/fileName, it is shown at once and
				// no download starts.
				if(new File(folder + "/" + fileName).exists())
					btm = BitmapFactory.decodeFile(folder + "/" + fileName);
			}

			if(btm != null){
				imageMap.put(url, btm);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageBitmap(imageMap.get(url));
					}
				});
			} else {
				//Se è possibile scaricarla la scarica nella cartella File
				if(Utils.isNetworkAvailable(activity, null))
					thread.start(); 
			}	
		}
	}

	/**
	 * skip keeps going until n bytes are skipped or the end of the stream. When the wrapped stream
	 * skips 0 bytes, one byte is read to tell a stall from end of stream. Example: n=100 with
	 * skips of 60 then 0, then a successful read, counts 61 and continues. A read of -1 stops
	 * early and returns the smaller count.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break;
					} else {
						bytesSkipped = 1; 
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * The dialog cannot be cancelled with the back key, so OK is the only exit. OK either finishes
	 * the activity or dismisses the dialog. Call it on the UI thread.
	 */
	public static void showMessage(final Activity activity, String message, final boolean finishActivity){
		// Show an alert message
		new AlertDialog.Builder(activity)
		.setIcon(activity.getResources().getDrawable(R.drawable.icon))
		.setTitle(activity.getResources().getString(R.string.app_name))
		.setMessage(message)
		.setPositiveButton(activity.getResources().getString(R.string.ok), 
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				if(finishActivity){
					activity.finish();
				}else{
					//Dismiss the dialog
					dialog.dismiss();
				}        		    							
			}
		})
		.setCancelable(false)
		.show();		
	}

	public static void displayBG(Context context, LinearLayout bgContainer){
	}

	/**
	 * Returns the image at path decoded to fit the screen, or null when it cannot be decoded.
	 */
	public static Bitmap decodeImg(final String path, final Context context){

		int sampleSize = 1;

		// Thresholds in bytes: 2,097,152 (2 MB) and 524,288 (512 KB).
		long big_mb_size = 1024 * 1024 * 2;
		long medium_mb_size = 1024 * 512;

		freeMemory();

		Bitmap bm = null;
		try { 
			int[] screen = Utils.getScreenSize(context);
			BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
			BitmapFactory.Options options = new BitmapFactory.Options();	

			/* Find the size of the bitmap */
			tmpOptions.inJustDecodeBounds = true;
			// inJustDecodeBounds fills in only outWidth and outHeight, without allocating pixels.
			BitmapFactory.decodeFile(path, tmpOptions);

			/* Check the size and set SampleSize */
			Log.i("IMAGE SIZE ", tmpOptions.outWidth + " x " + tmpOptions.outHeight);  

			/* Decode the image to a bitmap */
			options.inPurgeable = true;    	    	
			options.inInputShareable = true;    	    	
			options.inTempStorage = new byte[32 * 1024];	                
			options.inSampleSize = sampleSize;           

			//hard bounds on image size. if the original image is too much bigger lets downsample
			int screenWidth = Math.max(screen[0], screen[1]);		
			int imageWidth = Math.max(tmpOptions.outWidth, tmpOptions.outHeight);
			if(imageWidth > screenWidth * 3.5){
				options.inSampleSize = 4;	                	
			}else{
				if(imageWidth > screenWidth * 2){
					options.inSampleSize = 2;
				}
			}

			// File size can only raise the sample size. A 1.5 MB file needs at least 2, but the 4
			// chosen above stays. A missing file has length 0 and changes nothing.
			try{
				File file = new File(path);
				if (file.length() > big_mb_size){
					if(options.inSampleSize < 4)
						options.inSampleSize = 4;
				}else if(file.length() > medium_mb_size){
					if(options.inSampleSize < 2)
						options.inSampleSize = 2;
				}        	
			}catch(Exception e){}   

			/* Do the real decoding    	   
            LOOK AT THE SIZE OF THE IMAGE AFTER DECODING    
            MAY IS NECESSARY TO RESIZE THE IMAGE ONCE MORE  
            BECAUSE THE INSAMPLEIZE PARAMETER              
            SET ONLY A MULTIPLE OF SOME VALUE (2^n) */	                	                
			boolean scale = false;		
			// Each OutOfMemoryError waits 500 ms and doubles the sample size (4, 8, 16 ...) before
			// retrying. The loop ends at the first decode that returns, even when it returns null.
			while(scale == false){
				try{	            		
					bm = BitmapFactory.decodeFile(path, options);
					scale = true;
				}catch(OutOfMemoryError e){
					freeMemory();
					try {
						Thread.sleep(500);
					} catch (Exception ex) {}

					options.inSampleSize *= 2;
					Log.e("DECODE FILE ERROR", "------------------------------------------------");
					Log.e("DECODE FILE ERROR", "RETRY WITH SAMPLE SIZE = "+options.inSampleSize);
					Log.e("DECODE FILE ERROR", "------------------------------------------------");  
				}

			}

			Log.i("IMAGE", "SAMPLE SIZE IS = " + options.inSampleSize);

			// CHECK IF IS NECESSARY RESIE THIS IMAGE
			if(bm.getWidth() > screen[0] || bm.getHeight() > screen[1]){
				float sw = screen[0];
				float sh = screen[1];

				float iw = bm.getWidth();
				float ih = bm.getHeight();

				Log.w("DECODED IMAGE SIZE ", iw + " x " +  ih);

				// Same fit rule as fitBitmap without standardHeight. Example: a 1250x750 decode on
				// an 800x1280 screen: only the width exceeds, ratio is 800/1250=0.64, and the
				// result is 800x480.
				float ratio = Math.min(sw / iw, sh / ih);    

				if(iw > sw && ih <= sh){
					ratio = sw / iw;
				}else{
					if(iw <= sw && ih > sh){
						ratio = sh / ih;
					}
				}

				Log.w("RATIO", "RATIO VALUE IS = " + ratio);

				// If the resize fails, bm keeps the unscaled decode.
				if(ratio > 0){
					Bitmap scaled = null;
					float width = ratio * iw;
					float height = ratio * ih;
					int intWidth = (int) width;
					int intHeight = (int) height;						

					try {
						// resize image
						scaled = Bitmap.createScaledBitmap(bm, intWidth, intHeight, true);
						Log.w("RESIZED IMAGE", width + " x " +  height);
						// set the final bitmap
						bm = scaled;
					} catch (OutOfMemoryError e) {				
						Log.e("OUT OF MEMORY ERROR", e.getMessage()+"");
						freeMemory();

						if (scaled != null)
							scaled.recycle();  
					}
				}
			}                                     

			if(bm != null){
				Log.i("ADD TO GALLERY","ADD TO GALLERY");
			}

			return bm;  

		} catch (Exception e){
			Log.e("IMAGE", "ERROR : " + e.getMessage());  
			return bm;
		}catch(OutOfMemoryError error){
			Log.e("OUT OF MEMORY ERROR", error.getMessage() + "");

			freeMemory();

			if(bm!= null)
				bm.recycle();

			return bm;
		}finally{
			// Runs on every exit path, after the return value has been chosen.
			freeMemory();
		}                        
	}


	public static void setTextViewFont(TextView tv, Typeface face){
		tv.setTypeface(face);
	}

	/**
	 * The font path is relative to the app's assets folder.
	 */
	public static Typeface loadFont(Context context, String myfont){
		return Typeface.createFromAsset(context.getAssets(), myfont);
	}

	/**
	 * Set bitmap density to device mesuare
	 * @param bmp
	 */
	public static Bitmap getBitmapByDensity(Bitmap bmp){		
		// Both axes are scaled by scaledDensity, which includes the user's font scale: 100x50 at
		// 2.0 becomes 200x100. On any exception the input bitmap is returned unchanged.
		try{
			DisplayMetrics metrics = MainApplication.getAppContext().getResources().getDisplayMetrics();

			float densityW =metrics.scaledDensity;
			float densityH =metrics.scaledDensity;

			int width = bmp.getWidth();
			int height = bmp.getHeight();

			// Create a matrix for the scale operation
			Matrix matrix = new Matrix();
			matrix.postScale(densityW, densityH);

			bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		}catch(Exception e){
			e.printStackTrace();
		}
		return bmp;
	}


}
