/*
 * Downloads one remote file on a background thread into a local folder given at construction,
 * naming the local copy after the last segment of the URL path. doInBackground builds the target
 * name, creates the folder if needed, hands the copy to downloadFile and returns the bare file
 * name whether or not the copy succeeded.
 */
package it.velreria.catalogue.asyncs;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadCoversAsync extends AsyncTask<String, String, String> {


	private String path;

	public DownloadCoversAsync(String destinationFolder) {
		path=destinationFolder;
	}


	@Override
	protected String doInBackground(final String... fileUrl) {

		//generare nome fisico file da salvare
		String[] splitResult = fileUrl[0].split("/");
		String fileName = splitResult[splitResult.length-1];
		// Plain concatenation, so the folder string needs its own trailing separator for the file
		// to land inside it.
		String localFileURL = path+fileName;

		//generare path
		File destinationPath = new File(path);
		if (!destinationPath.exists()) {
			destinationPath.mkdirs();
		}

		downloadFile(fileUrl[0], localFileURL);

		return fileName;

	}


	public boolean downloadFile(String fileUrl, String localFileURL) {
		boolean result = false;
		try {
			// Create a URL for the remote file
			URL remoteUrl = new URL(fileUrl);

			// Copy the bytes returned by the server into the local file
			InputStream inputStream = remoteUrl.openConnection().getInputStream();
			BufferedInputStream bis = new BufferedInputStream(inputStream, 1024*24);
			FileOutputStream fos = new FileOutputStream(localFileURL);
			byte[] buffer = new byte[1024*24];
			// bytesRead starts at 0, so the first pass writes nothing; each later pass writes what
			// the previous read returned, until read reports end of stream with -1.
			for (int bytesRead = 0; bytesRead != -1; bytesRead = bis.read(buffer, 0, buffer.length)) {
				fos.write(buffer, 0, bytesRead);
			}
			fos.close();
			result = true;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

}
