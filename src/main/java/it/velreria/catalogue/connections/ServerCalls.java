package it.velreria.catalogue.connections;

import android.util.Log;

import it.velreria.catalogue.controller.CurrentState;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ServerCalls {
    private static final String TAG = ServerCalls.class.getSimpleName();

	// nomi var nei messaggi di errore
	public static final String ERROR_MSG_BAD_CREDENTIALS = "Bad Credentials";
	public static final String ERROR_MSG_INTERNAL_SERVER_ERROR = "Internal Server Error";
	public static final String ERROR_MSG_PERMISSION_DENIED = "Permission Denied";
	public static final String ERROR_MSG_RESOURCE_NOT_FOUND = "Resource Not Found";
	public static final String ERROR_MSG_WRONG_PARAMETERS = "Wrong Parameters";

	public static final String RESPONSE_KEYWORD_CODE = "penem-returncode";
	public static final String RESPONSE_KEYWORD_MESSAGE = "penem-returnmessage";
	public static final String RESPONSE_KEYWORD_RESULT = "penem-result";	
	public static final String RESPONSE_KEYWORD_OK = "ok";
	public static final String RESPONSE_KEYWORD_DATA = "entity-data";
	
	public static final String HEADER_KEY_TECHNOLOGY = "PENEM_TECHNOLOGY";
	public static final String HEADER_KEY_CLIENT_ID = "PENEM_CLIENTID";
	public static final String HEADER_KEY_APP_NAME = "PENEM_APPNAME";
	public static final String HEADER_KEY_APP_VERSION = "PENEM_APPVERSION";
	public static final String HEADER_KEY_LANGUAGE = "PENEM_LANGUAGE";
	public static final String HEADER_KEY_CONTENT_LANGUAGE = "PENEM_CONTENTLANGUAGE";
	public static final String HEADER_KEY_NO_CACHE = "ZIGGY_NOCACHE";
	
	public static final String HEADER_KEY_USERNAME = "PENEM_USER";
	public static final String HEADER_KEY_PASSWORD = "PENEM_PASS";	
	public static final String HEADER_KEY_SSO_TOKEN = "PENEM_SSO_TOKEN";
	
	public static final String HEADER_KEY_BOOK_ID = "PENEM_BOOKID";
	public static final String HEADER_KEY_BOOK_TYPE = "PENEM_BOOKTYPE";
	public static final String HEADER_KEY_BOOK_PRODUCER_ID = "PENEM_BOOKPRODUCERID";
	
	public static final String HEADER_KEY_SEARCH_TEXT = "PENEM_SEARCHTEXT";
	public static final String HEADER_KEY_SEARCH_FILTER = "PENEM_SEARCHFILTER";
	public static final String HEADER_KEY_SEARCH_SORT = "PENEM_SEARCHSORT";
	public static final String HEADER_KEY_SEARCH_PAGE = "PENEM_SEARCHPAGE";
	public static final String HEADER_KEY_SEARCH_START = "PENEM_SEARCHSTART";
	
	public static final String HEADER_KEY_SEND_BOOK_ID = "PENEM_SENDBOOKID";
	public static final String HEADER_KEY_SEND_BOOK_PAGES = "PENEM_SENDBOOKPAGES";
	public static final String HEADER_KEY_SEND_BOOK_MAILTO = "PENEM_SENDBOOKEMAILTO";
	public static final String HEADER_KEY_SEND_BOOK_FROM = "PENEM_SENDBOOKFROM";
	public static final String HEADER_KEY_SEND_BOOK_NOTES = "PENEM_SENDBOOKNOTES";

	public static final String HEADER_KEY_SALES_OPERATION = "X-operation";
	public static final String HEADER_KEY_SALES_EMAIL = "X-email";
	public static final String HEADER_KEY_SALES_PWD = "X-password";
	public static final String HEADER_KEY_SALES_LANGUAGE = "X-language";
	public static final String HEADER_KEY_SALES_DEVICE = "X-device";
	public static final String HEADER_KEY_SALES_TYPE = "X-type";
			
	public static void addCommonHeaders(HttpPost httppost) {
		httppost.addHeader(HEADER_KEY_TECHNOLOGY, "" + DeviceData.technology);
		httppost.addHeader(HEADER_KEY_CLIENT_ID, "" + DeviceData.deviceId);
		httppost.addHeader(HEADER_KEY_APP_NAME, "" + DeviceData.appName);
		httppost.addHeader(HEADER_KEY_APP_VERSION, "" + DeviceData.appVersion);
		httppost.addHeader(HEADER_KEY_LANGUAGE, "" + DeviceData.language);	//lingua dell'App
		httppost.addHeader(HEADER_KEY_CONTENT_LANGUAGE, "" + DeviceData.language);	//lingua dei contenuti (se servizio supporta più lingue)
		httppost.addHeader(HEADER_KEY_NO_CACHE, "" + DeviceData.cache);
		
		if(DeviceData.currentUsername != null && DeviceData.currentPassword != null){
			httppost.addHeader(HEADER_KEY_USERNAME, "" + DeviceData.currentUsername);
			httppost.addHeader(HEADER_KEY_PASSWORD, "" + DeviceData.currentPassword);
		}
		
		if(DeviceData.currentSSSOToken != null){
			httppost.addHeader(HEADER_KEY_SSO_TOKEN, "" + DeviceData.currentSSSOToken);
		}
	}
	
	public static HashMap<String, String> atomicCall(HttpPost httppost) throws IOException {
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);

		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		//inserimento headers comuni a tutte le chiamate
		addCommonHeaders(httppost);

        final HttpResponse response = httpclient.execute(httppost);
		if(response != null){
			Header[] returnCode = response.getHeaders(RESPONSE_KEYWORD_CODE);
			Header[] returnMessage = response.getHeaders(RESPONSE_KEYWORD_MESSAGE);
			Header[] result = response.getHeaders(RESPONSE_KEYWORD_RESULT);

			if(returnCode != null && returnCode.length > 0)
				httpPostReturns.put(RESPONSE_KEYWORD_CODE, returnCode[0].getValue());
			if(returnMessage != null && returnMessage.length > 0)
				httpPostReturns.put(RESPONSE_KEYWORD_MESSAGE, returnMessage[0].getValue());
			
			if(result != null && result.length > 0){
				String resultValue = result[0].getValue(); 
				httpPostReturns.put(RESPONSE_KEYWORD_RESULT, resultValue);
				
				if(resultValue.compareToIgnoreCase(RESPONSE_KEYWORD_OK) == 0){					
					HttpEntity entity = response.getEntity();
					
					if (entity != null) {
			        	//entity contiene un oggetto gia' in formato stringa, quindi si ricava semplicemente estraendo lo stream su file su una stringa che viene restituita
						try {
							httpPostReturns.put(RESPONSE_KEYWORD_DATA, ConnectionUtilities.streamToString(response.getEntity().getContent()));
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
			        }
				}
			}
		}
			
		return httpPostReturns;
	}

	public static HashMap<String, String> checkCredentials(String producerID) throws IOException {
		HttpPost httppost = new HttpPost(CurrentState.currentUrl + ConnectionConstants.OPERATION_CHECK_CREDENTIALS);
		if(producerID != null)
			httppost.addHeader(HEADER_KEY_BOOK_PRODUCER_ID, "" + producerID);
		
		return atomicCall(httppost);
	}
	
	public static HashMap<String, String> getBooklist(String producerID) throws IOException {
		HttpPost httppost = new HttpPost(CurrentState.currentUrl + ConnectionConstants.OPERATION_GET_BOOK_LIST);
		httppost.addHeader(HEADER_KEY_BOOK_PRODUCER_ID, "" + producerID);
		
		return atomicCall(httppost);
	}
	
	public static HashMap<String, String> getFeedlist(String producerID) throws IOException {
		HttpPost httppost = new HttpPost(CurrentState.currentUrl + ConnectionConstants.OPERATION_GET_FEED_LIST);
		httppost.addHeader(HEADER_KEY_BOOK_PRODUCER_ID, "" + producerID);
		
		return atomicCall(httppost);
	}

	public static HashMap<String, String> getBookPages(String bookID, String producerID) throws IOException {
		HttpPost httppost = new HttpPost(CurrentState.currentUrl + ConnectionConstants.OPERATION_GET_BOOK_PAGES);
		httppost.addHeader(HEADER_KEY_BOOK_PRODUCER_ID, "" + producerID);
		httppost.addHeader(HEADER_KEY_BOOK_ID, "" + bookID);
		httppost.addHeader(HEADER_KEY_BOOK_TYPE, "pdf");
		
		return atomicCall(httppost);
	}

	public static HashMap<String, String> sendBookPages(String producerID, String bookID, String pages, String emailTo, String senderName, String notes) throws IOException {
		HttpPost httppost = new HttpPost(CurrentState.currentUrl + ConnectionConstants.OPERATION_SEND_BOOK_PAGES);
		httppost.addHeader(HEADER_KEY_BOOK_PRODUCER_ID, "" + producerID);
		httppost.addHeader(HEADER_KEY_SEND_BOOK_ID, "" + bookID);
		if(pages != null)
			httppost.addHeader(HEADER_KEY_SEND_BOOK_PAGES, "" + pages);
		httppost.addHeader(HEADER_KEY_SEND_BOOK_MAILTO, "" + emailTo);
		httppost.addHeader(HEADER_KEY_SEND_BOOK_FROM, "" + senderName);
		if(notes != null) {
			String notesToSend = (notes.length() > 400) ? notes.substring(0, 400) : notes;
			httppost.addHeader(HEADER_KEY_SEND_BOOK_NOTES, "" + notesToSend);
		}
		
		return atomicCall(httppost);
	}	
		
	public static HashMap<String, String>search(String producerID, String textToSearch, String start_str) throws IOException {
		Log.e("","START "+start_str);
		Integer start = null;
		try{
			 start = Integer.parseInt(start_str);
		}catch(Exception e){
			
		}
		return search(producerID, textToSearch, start, null, null, null, null);
	}
	
	public static HashMap<String, String>search(String producerID, String textToSearch, String filter, String sort) throws IOException {
		return search(producerID, textToSearch, null, null, null, filter, sort);		
	}
	
	public static HashMap<String, String> search(String producerID, String textToSearch, Integer start, Integer limit, String pages, String filter, String sort) throws IOException {
		HttpPost httppost = new HttpPost(CurrentState.currentUrl + ConnectionConstants.OPERATION_SEARCH);
		httppost.addHeader(HEADER_KEY_BOOK_PRODUCER_ID, "" + producerID);

		httppost.addHeader(HEADER_KEY_SEARCH_TEXT, "" + textToSearch);
		
		if(filter != null)
			httppost.addHeader(HEADER_KEY_SEARCH_FILTER, "" + filter);
		if(sort != null)
			httppost.addHeader(HEADER_KEY_SEARCH_SORT, "" + sort);
		if(start != null)
			httppost.addHeader(HEADER_KEY_SEARCH_START, "" + start);

		return atomicCall(httppost);
	}
	
	public static HashMap<String, String> salesActivation(String[] params) throws IOException {
		HashMap<String, String> httpPostReturns = new HashMap<String, String>();
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);

		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		String url = params[0];
		if (!url.endsWith("/")) {
			url += "/";
		}
		
		url += "Autocensus";
		Log.w("SALES ACTIVATION", "URL = " + url);
		String pwd = params[1];	
		
		HttpPost httppost = new HttpPost(url);
		httppost.addHeader(HEADER_KEY_SALES_OPERATION, "" + ConnectionConstants.OPERATION_SALES_ACTIVATION);
		httppost.addHeader(HEADER_KEY_SALES_EMAIL, "" + DeviceData.currentUsername);
		httppost.addHeader(HEADER_KEY_SALES_PWD, "" + pwd);
		httppost.addHeader(HEADER_KEY_SALES_DEVICE, "" + DeviceData.deviceId);
		httppost.addHeader(HEADER_KEY_SALES_LANGUAGE, "" + DeviceData.language);
		httppost.addHeader(HEADER_KEY_SALES_TYPE, "G"); // sempre 'G' per utilizzo app android

        final HttpResponse response = httpclient.execute(httppost);

		// Check if server response is valid.
        if(response != null){
        	Header[] returnCode = response.getHeaders("X-returncode");
			Header[] returnMessage = response.getHeaders("X-returnmessage");

			if(returnCode != null && returnCode.length > 0)
				httpPostReturns.put(RESPONSE_KEYWORD_CODE, returnCode[0].getValue());
			if(returnMessage != null && returnMessage.length > 0)
				httpPostReturns.put(RESPONSE_KEYWORD_MESSAGE, returnMessage[0].getValue());
			
			if(returnCode != null && returnCode.length > 0){
				if(returnCode[0].getValue().compareToIgnoreCase("0") == 0)
					httpPostReturns.put(RESPONSE_KEYWORD_RESULT, RESPONSE_KEYWORD_OK);
				else
					httpPostReturns.put(RESPONSE_KEYWORD_RESULT, returnCode[0].getValue());	
			}
        }
		return httpPostReturns;
	}
}
