/*
 * The system's download manager, played by the host (robolectric.properties names it as a shadow):
 * Robolectric's DownloadManager only queues the requests. Here a request the app enqueues is fetched at
 * once from its url (the stand-ins) into its destination file and reported successful, or failed.
 */
package host;

import android.app.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

@Implements(DownloadManager.class)
public class SystemDownloads extends ShadowDownloadManager {

	@Override
	@Implementation
	protected long enqueue(DownloadManager.Request request) {
		// super.enqueue first, so Robolectric's queue holds the request under the id the app will
		// query.
		long id = super.enqueue(request);
		ShadowRequest download = Shadow.extract(request);
		try {
			File file = new File(download.getDestination().getPath());
			// A destination with no parent folder gives null here, and the exception ends in the
			// catch as a failed download.
			file.getParentFile().mkdirs();
			long size = 0;
			InputStream in = new URL(download.getUri().toString()).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				// Copies until read returns -1 at end of stream; size sums the bytes written, e.g.
				// 8192 + 100 gives 8292.
				for (int n; (n = in.read(buf)) > 0; size += n)
					out.write(buf, 0, n);
			} finally {
				in.close();
				out.close();
			}
			download.setTotalSize(size);
			download.setBytesSoFar(size);
			download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		} catch (Exception e) {
			download.setStatus(DownloadManager.STATUS_FAILED);
		}
		return id;
	}
}
