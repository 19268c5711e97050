package it.velreria.catalogue.asyncs;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadAllCoversThread extends Thread {

	String[] destinationFolder=null;
	String[] fileUrl=null;

	public DownloadAllCoversThread(String[] destinationFolder, String []fileUrl) {

		this.destinationFolder=destinationFolder;
		this.fileUrl=fileUrl;
	}

	@Override
	public void run() {
		//generate physical file name
		for (int i = 0; i < fileUrl.length; i++) {
			String[] splitResult = fileUrl[i].split("/");
			String fileName = splitResult[splitResult.length-1];
			String localFileURL = destinationFolder[i]+fileName;
			generatePath(destinationFolder[i]);
			if (!new File(localFileURL).exists()) {
				downloadFile(fileUrl[i],localFileURL);
			}
		}

	}

	public void generatePath(String path) {
		//generating path
		File destinationPath = new File(path);
		if (!destinationPath.exists()) {
			destinationPath.mkdirs();
		}
	}

	public boolean downloadFile(String fileUrl, String localFileURL) {
		boolean result = false;
		try {
			// Create a URL for the remote file
			URL remoteUrl = new URL(fileUrl);

			// Copy the bytes returned by the server into the local file
			InputStream inputStream = remoteUrl.openConnection().getInputStream();
			BufferedInputStream bis = new BufferedInputStream(inputStream, 1024*32);
			FileOutputStream fos = new FileOutputStream(localFileURL);
			byte[] buffer = new byte[1024*32];
			for (int bytesRead = 0; bytesRead != -1; bytesRead = bis.read(buffer, 0, buffer.length)) {
				fos.write(buffer, 0, bytesRead);
			}
			fos.close();
			result = true;

		} catch (IOException e) {
			Log.e("Donload File", "Error: "+e);
		}
		return result;
	}

}
