/*
 * Runs one HTTP request to the MDM server in a background AsyncTask and hands the outcome back on
 * the main thread. The request is described by APIUtilities and carries the stored client secret
 * as a bearer token. The callback receives a map of status code and body, or null after a network
 * or protocol failure, together with the request code passed in, so one callback can tell its
 * requests apart.
 */
package it.velreria.mdm.proxy;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import it.velreria.mdm.MDMFacade;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Esegue le chiamate API verso il server MDM (autenticate con la chiave dell' app)
 * e consegna il risultato alla callback: mappa con "status" (codice HTTP) e "response" (body),
 * oppure null se la chiamata non e' riuscita.
 */
public class APIController {

	private static final String TAG = APIController.class.getSimpleName();

	public static final String STATUS_KEY = "status";
	public static final String RESPONSE_KEY = "response";

	public void invokeAPI(final APIUtilities apiUtilities, final APIResultCallBack apiResultCallBack, final int requestCode, Context context) {

		// Read once on the calling thread before the task starts, so the same key is used however
		// long the request takes.
		final String appKey = MDMFacade.getInstance().getConfigurationAPI().getClientSecret();

		new AsyncTask<Void, Void, Map<String, String>>() {

			@Override
			protected Map<String, String> doInBackground(Void... params) {
				HttpClient httpclient = new DefaultHttpClient();
				HttpRequestBase request;

				try {
					// Only the exact string POST sends a body; any other method value, including
					// null, becomes a GET to the same endpoint.
					if ("POST".equals(apiUtilities.getHttpMethod())) {
						HttpPost httppost = new HttpPost(apiUtilities.getEndPoint());
						JSONObject jobjRequest = new JSONObject();
						if (apiUtilities.getRequestParams() != null) {
							// Each map entry becomes a string member of the JSON body; with no
							// params the body is an empty object {}.
							jobjRequest = new JSONObject(apiUtilities.getRequestParams());
						}
						httppost.setEntity(new StringEntity(jobjRequest.toString(), "UTF8"));
						request = httppost;
					} else {
						request = new HttpGet(apiUtilities.getEndPoint());
					}

					request.setHeader("Authorization", "Bearer " + appKey);
					request.setHeader("Content-Type", "application/json");

					HttpResponse httpResponse = httpclient.execute(request);

					Map<String, String> result = new HashMap<String, String>();
					// The status is stored as decimal text, so 404 becomes "404", and a response
					// without an entity gives an empty body string.
					result.put(STATUS_KEY, String.valueOf(httpResponse.getStatusLine().getStatusCode()));
					result.put(RESPONSE_KEY, httpResponse.getEntity() != null ? EntityUtils.toString(httpResponse.getEntity()) : "");
					return result;
				}
				catch (ClientProtocolException e) {
					Log.e(TAG, "ERROR REQUEST " + apiUtilities.getEndPoint() + " : " + e.getMessage());
				}
				catch (IOException e) {
					Log.e(TAG, "ERROR REQUEST " + apiUtilities.getEndPoint() + " : " + e.getMessage());
				}
				// Reached only after one of the two caught exceptions, and the callback then
				// receives null.
				return null;
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				apiResultCallBack.onReceiveAPIResult(result, requestCode);
			}

		}.execute();
	}
}
