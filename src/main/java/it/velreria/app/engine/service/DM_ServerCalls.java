/*
 * Sends the app's requests to the server as HTTP POSTs and turns the replies into plain maps or
 * bundles. Each public static method builds a fresh DM_ServerCalls, whose constructor sets up an
 * HttpClient and a POST that already carries the common identity headers read from the shared
 * DM_Data helper. The method then sets the endpoint URL, adds its own headers or an XML body and
 * runs the request synchronously. getResponseMap copies the dm-returnCode, dm-returnMessage and
 * dm-result headers and the whole body into a map, and some methods then add extra reply headers.
 * The image methods read the body as a Bitmap or write it to a file.
 */
package it.velreria.app.engine.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import it.velreria.app.DM_App;
import it.velreria.app.engine.DM_Config;
import it.velreria.app.engine.helpers.DM_Data;
import it.velreria.app.utils.Connectivity;
import it.velreria.app.utils.DM_Utils;
import it.velreria.app.utils.EngineFileCache;
import it.velreria.app.utils.FileUtils;
import it.velreria.app.utils.LogUtils;
import it.velreria.app.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;

/**
 * One instance serves one request: its fields hold a POST whose headers are filled in step by step
 * and then executed once. Callers never keep an instance. They use the static methods, which
 * create one internally, so headers set for one call never carry over into another.
 */
public class DM_ServerCalls {

    // =================================================================================================================
    // CLASSE DI SERVIZIO PER L'INVOCO DEI SERVLET SERVERSIDE
    // =================================================================================================================

    private static final String TAG = LogUtils
            .makeLogTag(DM_ServerCalls.class);

    /**
     * Passed to DM_Utils.getUserAgent in the constructor. It is never assigned in this class.
     */
    Context context;
    /**
     * Static and refreshed by every constructor call. The static methods read it after they build
     * their instance to get the URL base, group, instance and other client data. Because it is
     * shared, every instance sees the helper returned by the most recent DM_Data.getHelper() call.
     */
    static DM_Data dmData;

    // Keyword dei risultati restituiti dal server
    public static final String RESULT_KEYWORD_NO_INSTANCE    = "noInstance";
    public static final String RESULT_KEYWORD_NO_ZONE    = "noZone";
    public static final String RESULT_KEYWORD_BAD_CODE    = "badCode";
    public static final String RESULT_KEYWORD_BAD_SIM = "badSim";
    public static final String RESULT_KEYWORD_BAD_DEVICE    = "badDevice";
    public static final String RESULT_KEYWORD_NO_UPDATE   = "noUpdate";
    public static final String RESULT_KEYWORD_MAINTENANCE = "manteinance";
    public static final String RESULT_KEYWORD_UPDATE      = "update";
    public static final String RESULT_KEYWORD_REQUIRED_CODE      = "requiredCode";
    /**
     * The only result keyword this class itself checks. downloadImage and getImage compare it
     * case-insensitively with the dm-result reply header, so "OK" or "Ok" also count as success
     * before the body is read as image data.
     */
    public static final String RESULT_KEYWORD_OK          = "ok";
    public static final String RESULT_KEYWORD_ERROR       = "error";
    public static final String RESULT_KEYWORD_SAVED       = "saved";
    public static final String RESULT_KEYWORD_DO_REGISTRATION_CHECK  = "registrationCheck";
    public static final String RESULT_KEYWORD_COMPLETE_USER_REGISTRATION  = "completeUserRegistration";
    public static final String RESULT_KEYWORD_DO_LOGOUT  = "doLogout";

    // Keyword di base utilizzate in alcuni HEADER
    public static final String HEADER_KEY_AUTH_TOKEN        = "dm-token";
    /**
     * Sent by the constructor whenever a current user exists, and set again explicitly by
     * doLogout. doLogin and doFBLogin also read it back from the reply headers and store the new
     * token in the result map under this same key.
     */
    public static final String HEADER_KEY_ACCESS_TOKEN      = "dm-accessToken";
    public static final String HEADER_KEY_USER_TOKEN        = "dm-userToken";
    /**
     * Read only from replies. registration, doLogin and doFBLogin store its value under
     * HEADER_KEY_REGISTRATION_CODE, not under this key.
     */
    public static final String HEADER_KEY_USER_REGISTRATION_CODE      = "dm-userRegistrationCode";
    public static final String HEADER_KEY_USERNAME          = "dm-username";
    public static final String HEADER_KEY_PASSWORD          = "dm-password";
    public static final String HEADER_KEY_FORCE_UPDATE      = "dm-forceUpdate";
    /**
     * Used both as a request header by registration and as the map key for registration codes read
     * back from replies.
     */
    public static final String HEADER_KEY_REGISTRATION_CODE = "dm-registrationCode";
    public static final String HEADER_KEY_ACTIVATION_CODE   = "dm-activationCode";
    /**
     * Holds the same header name as HEADER_KEY_RENEWAL further down, so a value set through either
     * constant ends up in the same header.
     */
    public static final String HEADER_KEY_RENEWAL_CODE   = "dm-renewalCode";
    public static final String HEADER_KEY_MESSAGE_ID        = "dm-messageId";
    public static final String HEADER_KEY_OVERWRITE         = "dm-overwrite";
    public static final String HEADER_KEY_SIM               = "dm-sim";
    public static final String HEADER_KEY_DEVICE_ROOTED     = "dm-rooted";
    public static final String HEADER_KEY_AMOUNT            = "dm-amount";
    public static final String HEADER_KEY_TRANSACTION_ID    = "dm-transactionId";
    public static final String HEADER_KEY_TIMESTAMP         = "dm-timestamp";
    public static final String HEADER_KEY_STATUS            = "dm-status";
    public static final String HEADER_KEY_INFO              = "dm-info";
    public static final String HEADER_KEY_USER_INFO         = "dm-userInfo";
    public static final String HEADER_KEY_TOKEN_INFO        = "dm-tokenInfo";
    public static final String HEADER_KEY_PROTOCOL_VERSION  = "dm-protocolVersion";
    public static final String HEADER_KEY_LANGUAGE          = "dm-language";
    public static final String HEADER_KEY_INSTANCE_CODE     = "dm-instanceCode";
    public static final String HEADER_KEY_GROUP_CODE        = "dm-groupCode";
    public static final String HEADER_KEY_ZONE_CODE         = "dm-zoneCode";
    public static final String HEADER_KEY_TECHNOLOGY        = "dm-technology";
    public static final String HEADER_KEY_ORGANIZATION      = "dm-organization";
    public static final String HEADER_KEY_RENEWAL_ID        = "dm-renewalId";
    public static final String HEADER_KEY_MAIN_VERSION        = "dm-mainVersion";
    public static final String HEADER_KEY_MENU_NUMBER        = "dm-menuNumber";
    public static final String HEADER_KEY_SERVICE_ID        = "dm-serviceId";
    public static final String HEADER_KEY_PAYMODE        = "dm-paymode";
    public static final String HEADER_KEY_THEME_ID        = "dm-themeId";
    public static final String HEADER_KEY_THEME_NUMBER        = "dm-themeNumber";
    public static final String HEADER_KEY_IMAGE_ID        = "dm-imageId";
    public static final String HEADER_KEY_HEIGHT        = "dm-height";
    public static final String HEADER_KEY_WIDTH        = "dm-width";
    /**
     * Request header name for the client id. The server returns the id it assigns under a
     * different name, HEADER_RESPONSE_KEY_UNIQUE_ID.
     */
    public static final String HEADER_KEY_UNIQUE_ID        = "dm-clientId";
    /**
     * Read by getUniqueID and copied into its result map under this same name.
     */
    public static final String HEADER_RESPONSE_KEY_UNIQUE_ID        = "dm-uniqueClientId";

    public static final String HEADER_KEY_PUSH_ACTION = "dm-pushAction";
    public static final String HEADER_KEY_PUSH_TOKEN = "dm-pushToken";
    public static final String HEADER_KEY_ACK_TYPE = "dm-ackType";

    public static final String HEADER_KEY_SCREEN_RESOLUTION        = "dm-screenResolution";
    public static final String HEADER_KEY_OS_VERSION        = "dm-osVersion";
    public static final String HEADER_KEY_DEVICE_MODEL        = "dm-deviceModel";
    public static final String HEADER_KEY_SCALE_DENSITY        = "dm-screenScale";
    public static final String HEADER_KEY_GENERATED_ID        = "dm-generatedId";
    public static final String HEADER_KEY_UNIVERSAL_ID        = "dm-universalId";
    public static final String HEADER_KEY_WIFI_MAC        = "dm-wifi";
    public static final String HEADER_KEY_BLUETOOTH_MAC        = "dm-bluetooth";
    public static final String HEADER_KEY_ETHERNET_MAC        = "dm-ethernet";
    public static final String HEADER_KEY_IMEI        = "dm-imei";
    public static final String HEADER_KEY_SERIAL        = "dm-serialNumber";
    public static final String HEADER_KEY_TICKET = "dm-ticket";

    public static final String HEADER_KEY_MARKET_SERVICE_ID = "dm-idService";
    public static final String HEADER_KEY_MARKET_CATEGORY_ID = "dm-idCategory";
    public static final String HEADER_KEY_MARKET_SERVICE_STATUS = "dm-action";
    public static final String HEADER_KEY_USER_AGENT = "dm-user-agent";

    public static final String HEADER_KEY_STAGE = "dm-stage";

    public static final String HEADER_KEY_CURRENCY  = "dm-currency";

    /**
     * Same string as HEADER_KEY_RENEWAL_CODE, so the two constants are interchangeable as header
     * names.
     */
    public static final String HEADER_KEY_RENEWAL  = "dm-renewalCode";


    // Keyword utilizzate negli HEADER delle risposte
    public static final String HEADER_KEY_CONTENT_LENGHT =  "Content-Lenght";
    public static final String HEADER_KEY_CONTENT_TYPE =  "Content-Type";

    // Chiavi delle mappe restituite dalle chiamate
    public static final String HASHMAP_KEY_RETURN_CODE    = "dm-returnCode";
    /**
     * getResponseMap stores the message decoded from MIME encoded-words, with the return code and
     * a space in front when a code is present.
     */
    public static final String HASHMAP_KEY_RETURN_MESSAGE = "dm-returnMessage";
    public static final String HASHMAP_KEY_RESULT          = "dm-result";
    /**
     * Map key for the reply body as a string. In the Bundle returned by downloadImage, the same
     * key holds a Bitmap instead.
     */
    public static final String HASHMAP_KEY_ENTITY          = "entity";
    public static final String HASHMAP_KEY_DM_VERSION     = "dm-dmVersion";
    public static final String HASHMAP_KEY_DM_URL             = "dm-dmUrl";
    /**
     * checkUpdate always puts this key in its map, using "0" when the server sends no such header.
     */
    public static final String HASHMAP_KEY_DM_UPDATE_MANDATORY = "dm-dmMandatory";
    public static final String HASHMAP_KEY_DM_RELEASE = "dm-dmRelease";
    public static final String HASHMAP_KEY_CHANGE_ZONE = "dm-changeZone";
    public static final String HASHMAP_KEY_DM_TESTER = "dm-testerStatus";
    public static final String HASHMAP_KEY_DM_SERVER_MODE = "dm-mode";
    /**
     * Same string as HEADER_KEY_USER_TOKEN, so a login result map holds only one entry for both
     * names.
     */
    public static final String HASHMAP_KEY_RETURN_TOKEN    = "dm-userToken";
    public static final String HASHMAP_KEY_RETURN_SESSION_TOKEN    = "dm-sessionToken";

    /**
     * Both timeouts are 45000 ms, which is 45 seconds. The first limits opening the connection and
     * the second limits waiting for data on the open socket. A call on an unresponsive server can
     * therefore block for up to about 45 seconds at each of those stages before an IOException is
     * thrown.
     */
    private static final int TIMEOUT_CONNECTION     = 45000;
    private static final int TIMEOUT_SOCKET         = 45000;

    /**
     * Built in the constructor with the common headers. Each static method then sets its URI and
     * extra headers on it before execution. setHeader replaces an existing header of the same
     * name, while addHeader appends another one.
     */
    private HttpPost httppost   = null;
    /**
     * Configured in the constructor through Connectivity.getSecureClient with the parameters built
     * there. A new client is created for each request.
     */
    private HttpClient httpClient;

    /**
     * Passes every hostname check straight to the platform's default HttpsURLConnection verifier,
     * so it accepts exactly the hosts that verifier accepts. It is package-visible and is not used
     * by the code in this class.
     */
    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {

            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);

        }

    };

    /**
     * Prepares one ready-to-send POST. It refreshes the shared dmData first, because every header
     * below and the URL base used later by the calling static method come from it. After
     * construction only the URI still has to be set before execution.
     */
    public DM_ServerCalls() {

        dmData = DM_Data.getHelper();

        // Routes plain http through port 80 and https through port 443 with the library's default
        // socket factories.
        SchemeRegistry schemeRegistry = new SchemeRegistry();

        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(
                new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // UTF-8 is the default content charset. Expect: 100-continue is turned off, so a body is
        // sent without first waiting for the server's interim response. Stale-connection checking
        // is also disabled to save a round trip per request.
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUserAgent(params, "TestAgent/1.1");
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // Allows at most 5 pooled connections in total and 5 per route. With a single server host,
        // the per-route limit is the one that applies.
        ConnManagerParams.setMaxTotalConnections(params, 5);
        ConnManagerParams.setMaxConnectionsPerRoute(params,
                new ConnPerRouteBean(5));

        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);

        // The parameters must be complete before this line, since they are handed to the client
        // when it is created here.
        httpClient = Connectivity.getSecureClient(params);
        httppost = new HttpPost();

        // Header comuni a tutte le chiamate
        httppost.setHeader(HEADER_KEY_USER_AGENT, DM_Utils.getUserAgent(context));
        // Every request identifies the client by group, instance and technology, plus the protocol
        // version and the device language. instanceList removes the instance header again for its
        // one call.
        httppost.setHeader(HEADER_KEY_GROUP_CODE, dmData.getData().info.getGroup());
        httppost.setHeader(HEADER_KEY_INSTANCE_CODE, dmData.getData().info.getInstance());
        httppost.setHeader(HEADER_KEY_TECHNOLOGY, dmData.getData().info.getTechnology());
        // Sent only once a unique id exists, so the very first calls, before getUniqueID has run,
        // go out without a client id header.
        if (dmData.getData().info.getUniqueId() !=null) httppost.setHeader(HEADER_KEY_UNIQUE_ID, dmData.getData().info.getUniqueId());
        httppost.setHeader(HEADER_KEY_PROTOCOL_VERSION, dmData.getData().info.getProtocolVersion());
        httppost.setHeader(HEADER_KEY_LANGUAGE, DM_App.deviceInfo.getLanguage());

        // The access token is attached only when someone is logged in. Anonymous calls simply omit
        // it.
        if(dmData.getData().currentUser!=null)
            httppost.setHeader(HEADER_KEY_ACCESS_TOKEN, dmData.getData().currentUser.getAccessToken());
    }

    // **************************************************
    // PUBLIC METHODS
    // **************************************************


    public static HashMap<String, String> registrationCheck() throws Exception{

        // Asks the server whether this device must register. Besides the common headers it sends
        // screen resolution, OS version, model and scaled density, plus a root flag sent as "1"
        // for rooted and "0" otherwise. The reply is returned as the map built by getResponseMap.
        LogUtils.d(TAG, "registrationCheck");
        DM_ServerCalls sc = new DM_ServerCalls();
        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "registration-check"));
        sc.httppost.setHeader(DM_ServerCalls.HEADER_KEY_SCREEN_RESOLUTION, DM_App.deviceInfo.getScreenResolution());
        sc.httppost.setHeader(DM_ServerCalls.HEADER_KEY_OS_VERSION, DM_App.deviceInfo.getOsVersion());
        sc.httppost.setHeader(DM_ServerCalls.HEADER_KEY_DEVICE_ROOTED, DM_App.deviceInfo.isRooted() ? "1" : "0");
        sc.httppost.setHeader(DM_ServerCalls.HEADER_KEY_DEVICE_MODEL, DM_App.deviceInfo.getDeviceModel());
        sc.httppost.setHeader(DM_ServerCalls.HEADER_KEY_SCALE_DENSITY, ""+DM_App.deviceInfo.getScaledDensity());
        HttpResponse response = sc.httpClient.execute(sc.httppost);
        return getResponseMap(response);

    }

    /**
     * Registers the client, sending the registration code header only when a code is given. A null
     * code still performs the call, just without that header.
     */
    public static HashMap<String, String> registration(String registrationCode) throws IOException{

        LogUtils.d(TAG, "registration");
        DM_ServerCalls sc = new DM_ServerCalls();
        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "registration"));
        if (registrationCode!=null)
            sc.httppost.setHeader(DM_ServerCalls.HEADER_KEY_REGISTRATION_CODE, registrationCode);

        HttpResponse response = sc.httpClient.execute(sc.httppost);
        HashMap<String, String> responseMap = getResponseMap(response);

        // Reply headers can still be read after getResponseMap has consumed the body, which is why
        // they are checked here.
        Header[] serverRegistrationCode = response.getHeaders(HEADER_KEY_REGISTRATION_CODE);
        if (serverRegistrationCode!=null && serverRegistrationCode.length>0)
            responseMap.put(HEADER_KEY_REGISTRATION_CODE, serverRegistrationCode[0].getValue());

        // Stored under the same key as the code above. When the server sends both headers, this
        // value overwrites the one from dm-registrationCode.
        Header[] serverUserRegistrationCode = response.getHeaders(HEADER_KEY_USER_REGISTRATION_CODE);
        if (serverUserRegistrationCode!=null && serverUserRegistrationCode.length>0)
            responseMap.put(HEADER_KEY_REGISTRATION_CODE, serverUserRegistrationCode[0].getValue());

        return responseMap;

    }

    /**
     * Fetches the list of zones. The reply body ends up as a string under HASHMAP_KEY_ENTITY in
     * the returned map.
     */
    public static HashMap<String, String> zoneList() throws IOException{

        LogUtils.d(TAG, "zoneList");
        DM_ServerCalls sc = new DM_ServerCalls();
        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "zoneList"));

        HttpResponse response = sc.httpClient.execute(sc.httppost);

        return getResponseMap(response);

    }


    /**
     * Asks the server to switch this client to the given zone code, sent in the dm-zoneCode
     * header.
     */
    public static HashMap<String, String> zoneChange(String zone) throws IOException{

        LogUtils.d(TAG, "zoneChange");
        DM_ServerCalls sc = new DM_ServerCalls();
        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "zoneChange"));
        sc.httppost.setHeader(HEADER_KEY_ZONE_CODE, zone);

        HttpResponse response = sc.httpClient.execute(sc.httppost);
        return getResponseMap(response);

    }

    /**
     * Sends the installed app version and, when known, the current menu number, so the server can
     * report pending updates. The extra update headers are merged into the standard response map
     * after it is built.
     */
    public static HashMap<String, String> checkUpdate(String menuNumber) throws IOException{

        LogUtils.d(TAG, "checkUpdate");
        HashMap<String, String> responseMap = new HashMap<String, String>();

        DM_ServerCalls sc = new DM_ServerCalls();
        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "checkUpdate"));
        sc.httppost.setHeader(HEADER_KEY_MAIN_VERSION, DM_App.deviceInfo.getAppVersion());
        if (menuNumber!=null)
            sc.httppost.setHeader(HEADER_KEY_MENU_NUMBER, menuNumber);

        HttpResponse response = sc.httpClient.execute(sc.httppost);
        // The map stays empty when there is no response.
        if(response != null){
            responseMap = getResponseMap(response);

            Header[] dmVersion = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_DM_VERSION);
            Header[] dmUrl = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_DM_URL);
            Header[] dmMandatory = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_DM_UPDATE_MANDATORY);
            Header[] dmRelease = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_DM_RELEASE);
            Header[] dmChangeZone = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_CHANGE_ZONE);
            Header[] dmTester = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_DM_TESTER);
            Header[] dmServerMode = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_DM_SERVER_MODE);

            if (dmVersion != null && dmVersion.length > 0)
            {
                responseMap.put(HASHMAP_KEY_DM_VERSION, dmVersion[0].getValue());
            }

            if (dmUrl != null && dmUrl.length > 0)
            {
                responseMap.put(HASHMAP_KEY_DM_URL, dmUrl[0].getValue());
            }

            if (dmChangeZone != null && dmChangeZone.length > 0)
                responseMap.put(HASHMAP_KEY_CHANGE_ZONE, dmChangeZone[0].getValue());

            if (dmRelease != null && dmRelease.length > 0)
                responseMap.put(HASHMAP_KEY_DM_RELEASE, dmRelease[0].getValue());

            if (dmTester != null && dmTester.length > 0)
                responseMap.put(HASHMAP_KEY_DM_TESTER, dmTester[0].getValue());

            if (dmServerMode != null && dmServerMode.length > 0)
                responseMap.put(HASHMAP_KEY_DM_SERVER_MODE, dmServerMode[0].getValue());

            // Defaults to "0" so callers always find the mandatory flag. For example, a reply
            // without dm-dmMandatory yields "0", while a reply carrying "1" yields "1".
            String isMandatory = "0";
            if (dmMandatory != null && dmMandatory.length > 0)
            {
                isMandatory = dmMandatory[0].getValue() ;
            }
            responseMap.put(HASHMAP_KEY_DM_UPDATE_MANDATORY, isMandatory);
        }

        return responseMap;

    }

    /**
     * Submits an activation code for a service. The service id travels in the dm-renewalId header,
     * not in dm-serviceId.
     */
    public static HashMap<String, String> activationCode(String service_id, String activationCode) throws IOException{

        LogUtils.d(TAG, "activationCode");
        DM_ServerCalls sc = new DM_ServerCalls();
        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "activationCode"));
        sc.httppost.setHeader(HEADER_KEY_RENEWAL_ID, service_id);
        sc.httppost.setHeader(HEADER_KEY_ACTIVATION_CODE, activationCode);

        HttpResponse response = sc.httpClient.execute(sc.httppost);
        return getResponseMap(response);

    }

    /**
     * Reports a completed purchase to the server. dm-paymode is always sent as "1" and dm-status
     * always as "OK", and the paymode argument is not read. The other arguments are copied into
     * headers as they are.
     */
    public static HashMap<String, String> sendPurchaseNotify(String renewal_code, String paymode, String amount, String currency, String transaction_id, String timestamp, String info) throws IOException{

        LogUtils.d(TAG, "sendPurchaseNotify");
        DM_ServerCalls sc = new DM_ServerCalls();
        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "purchaseNotification"));
        sc.httppost.setHeader(HEADER_KEY_RENEWAL_CODE, renewal_code);
        sc.httppost.setHeader(HEADER_KEY_PAYMODE, "1");
        sc.httppost.setHeader(HEADER_KEY_AMOUNT, amount);
        sc.httppost.setHeader(HEADER_KEY_CURRENCY, currency);
        sc.httppost.setHeader(HEADER_KEY_TRANSACTION_ID, transaction_id);
        sc.httppost.setHeader(HEADER_KEY_TIMESTAMP, timestamp);
        sc.httppost.setHeader(HEADER_KEY_STATUS, "OK");
        sc.httppost.setHeader(HEADER_KEY_INFO, info);

        HttpResponse response = sc.httpClient.execute(sc.httppost);
        return getResponseMap(response);

    }

    /**
     * Downloads the menu. Its content is the string under HASHMAP_KEY_ENTITY in the returned map.
     */
    public static HashMap<String, String> getMenu() throws IOException{

        LogUtils.d(TAG, "getMenu");
        DM_ServerCalls sc = new DM_ServerCalls();

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "getMenu"));

        HttpResponse response = sc.httpClient.execute(sc.httppost);
        return getResponseMap(response);

    }

    /**
     * Downloads the service list in the same way as getMenu, through the "getServices" endpoint.
     */
    public static HashMap<String, String> getServices() throws IOException{
        LogUtils.d(TAG, "getServices");
        DM_ServerCalls sc = new DM_ServerCalls();

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "getServices"));

        HttpResponse response = sc.httpClient.execute(sc.httppost);
        return getResponseMap(response);

    }

    /**
     * Requests a theme by id. Resolution and theme number are added only when non-null. The reply
     * body is returned as a string in the map.
     */
    public static HashMap<String, String> downloadTheme(String themeId, String themeNumber, String screenResolution) throws IOException{

        LogUtils.d(TAG, "downloadTheme");

        DM_ServerCalls sc = new DM_ServerCalls();

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "downloadTheme"));
        sc.httppost.addHeader(HEADER_KEY_THEME_ID, themeId);
        if (screenResolution!= null) sc.httppost.addHeader(HEADER_KEY_SCREEN_RESOLUTION, screenResolution);
        if (themeNumber!= null) sc.httppost.addHeader(HEADER_KEY_THEME_NUMBER, themeNumber);


        HttpResponse response = sc.httpClient.execute(sc.httppost);
        return getResponseMap(response);

    }

    /**
     * Downloads one image and returns it in a Bundle instead of a map. The three status headers
     * are copied raw, so the return message is not decoded and carries no code prefix here. The
     * body is read only when dm-result equals "ok" ignoring case. Width, height and overwrite are
     * sent only when non-null.
     */
    public static Bundle downloadImage(String imageId, String width, String height, String overwrite) throws IOException{

        LogUtils.d(TAG, "downloadImage");
        Bundle b = new Bundle();

        DM_ServerCalls sc = new DM_ServerCalls();

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "downloadImage"));
        sc.httppost.addHeader(HEADER_KEY_IMAGE_ID, imageId);
        if (width!= null) sc.httppost.addHeader(HEADER_KEY_WIDTH, width);
        if (height!= null) sc.httppost.addHeader(HEADER_KEY_HEIGHT, height);
        if (overwrite!= null) sc.httppost.addHeader(HEADER_KEY_OVERWRITE, overwrite);

        HttpResponse response = sc.httpClient.execute(sc.httppost);

        if(response != null){

            Header[] returnCode = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_RETURN_CODE);
            Header[] returnMessage = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_RETURN_MESSAGE);
            Header[] result = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_RESULT);

            if (returnCode != null && returnCode.length > 0)
                b.putString(DM_ServerCalls.HASHMAP_KEY_RETURN_CODE, returnCode[0].getValue());

            if (returnMessage != null && returnMessage.length > 0)
                b.putString(DM_ServerCalls.HASHMAP_KEY_RETURN_MESSAGE, returnMessage[0].getValue());

            if (result != null && result.length > 0) {
                String resultValue = result[0].getValue();
                b.putString(DM_ServerCalls.HASHMAP_KEY_RESULT, resultValue);
                if(resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) ==0){
                    // The entity stream is handed directly to BitmapFactory. If the bytes cannot
                    // be decoded, Android returns null and the Bundle then holds a null Bitmap
                    // under HASHMAP_KEY_ENTITY.
                    Bitmap img = BitmapFactory.decodeStream(response.getEntity().getContent());
                    b.putParcelable(HASHMAP_KEY_ENTITY, img);
                }
            }


        }
        return b;

    }

    /**
     * Downloads an image directly into the file named filename inside EngineFileCache's storage,
     * instead of holding it in memory. Nothing is written unless dm-result is "ok", ignoring case.
     * The download time is logged whether or not a file was written.
     */
    public static void getImage(String imageId, String width, String height, Context c, String filename) throws IOException{

        long start = System.currentTimeMillis();
        DM_ServerCalls sc = new DM_ServerCalls();

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "downloadImage"));
        sc.httppost.addHeader(HEADER_KEY_IMAGE_ID, imageId);
        if (width!= null) sc.httppost.addHeader(HEADER_KEY_WIDTH, width);
        if (height!= null) sc.httppost.addHeader(HEADER_KEY_HEIGHT, height);

        HttpResponse response = sc.httpClient.execute(sc.httppost);

        if(response != null){

            Header[] returnCode = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_RETURN_CODE);
            Header[] returnMessage = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_RETURN_MESSAGE);
            Header[] result = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_RESULT);

            if (returnCode != null && returnCode.length > 0){

            }
            if (returnMessage != null && returnMessage.length > 0)
            {
            }

            if (result != null && result.length > 0) {
                String resultValue = result[0].getValue();
                if(resultValue.compareToIgnoreCase(RESULT_KEYWORD_OK) ==0){

                    EngineFileCache fc = new EngineFileCache(c);
                    // The file is resolved and the stream is written by the cache helper, so where
                    // the file lives and whether an existing one is replaced is decided there.
                    File f = fc.getFile(filename);

                    InputStream is = response.getEntity().getContent();
                    fc.saveToFile(is, f);

                }
            }
        }
        // Measured from before the client is built, so the logged time also includes setup, not
        // just the transfer.
        long elapsed = (System.currentTimeMillis() - start);
        LogUtils.w(TAG, "GET IMAGE: " + imageId + " width: "+width+" height: "+height+" DOWNLOAD-TIME: " + TimeUtils.formatMillis(elapsed));
    }

    /**
     * Builds a GET-style URL for the same downloadImage endpoint, carrying in the query string the
     * identity data that POST calls send as headers. Values are appended as they are. Height is
     * added only together with a non-null width. For example, imageId "42" with width "100" and
     * height "50" produces urlBase + "downloadImage&imageId=42&width=100&height=50&groupCode=…".
     * It reads the shared dmData without building an instance, so it depends on a DM_ServerCalls
     * having been constructed earlier.
     */
    public static String getImageUrl(String imageId, String width, String height) throws Exception{
        String url = dmData.getData().info.getUrlBase() + "downloadImage&imageId="+imageId;
        if (width!=null)
            url = url + "&width="+width+"&height="+height;

        url = url+"&groupCode="+dmData.getData().info.getGroup();
        url = url+"&instanceCode="+dmData.getData().info.getInstance();
        url = url+"&technology="+dmData.getData().info.getTechnology();
        url = url+"&protocolVersion="+dmData.getData().info.getProtocolVersion();
        url = url+"&language="+ DM_App.deviceInfo.getLanguage();
        // As with the header, clientId is added only once a unique id exists.
        if (dmData.getData().info.getUniqueId() !=null) url = url+"&clientId="+dmData.getData().info.getUniqueId();

        LogUtils.wtf(TAG, "URL " + url);

        return url;
    }

    /**
     * Posts the given XML as the request body. A null XML returns null at once, with no request
     * made, so callers must handle a null map as well as a map without a result.
     */
    public static HashMap<String, String> sendFeedbackData(String xml) throws IOException{
        if(xml == null){
            return null;
        } else{

            LogUtils.d(TAG, "sendFeedbackData");
            DM_ServerCalls sc = new DM_ServerCalls();
            sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "sendFeedbackData"));
            StringEntity stringEntity = new StringEntity(xml);
            sc.httppost.setEntity(stringEntity);
            HttpResponse response = sc.httpClient.execute(sc.httppost);
            return getResponseMap(response);
        }
    }

    /**
     * Posts the XML describing the services' state as the request body. Unlike sendFeedbackData
     * there is no null check before the entity is created.
     */
    public static HashMap<String, String> servicesStatus(String xml) throws IOException{

        LogUtils.d(TAG, "servicesStatus");
        DM_ServerCalls sc = new DM_ServerCalls();
        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "servicesStatus"));
        StringEntity stringEntity = new StringEntity(xml);
        sc.httppost.setEntity(stringEntity);
        HttpResponse response = sc.httpClient.execute(sc.httppost);
        return getResponseMap(response);

    }


    /**
     * Requests the renewal packages available for one service, identified by the dm-serviceId
     * header.
     */
    public static HashMap<String, String> renewalPackages(String serviceId) throws IOException{

        LogUtils.d(TAG, "renewalPackages");
        DM_ServerCalls sc = new DM_ServerCalls();

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "renewalPackages"));
        sc.httppost.addHeader(HEADER_KEY_SERVICE_ID, serviceId);

        HttpResponse response = sc.httpClient.execute(sc.httppost);
        return getResponseMap(response);

    }

    /**
     * Lists the instances of the group. The instance header added by the constructor is removed
     * first, so the server receives only the group code.
     */
    public static HashMap<String, String> instanceList() throws IOException{

        LogUtils.d(TAG, "instanceList");
        DM_ServerCalls sc = new DM_ServerCalls();
        sc.httppost.removeHeaders(DM_ServerCalls.HEADER_KEY_INSTANCE_CODE);
        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "instanceGroupList"));

        HttpResponse response = sc.httpClient.execute(sc.httppost);
        return getResponseMap(response);

    }

    /**
     * Registers or updates this device for push notifications. The action and token are passed
     * through in headers as given.
     */
    public static HashMap<String, String> pushRegistration(String pushAction, String pushToken) throws IOException{

        LogUtils.d(TAG, "pushRegistration");
        DM_ServerCalls sc = new DM_ServerCalls();
        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "push-registration"));
        sc.httppost.setHeader(HEADER_KEY_PUSH_ACTION, pushAction);
        sc.httppost.setHeader(HEADER_KEY_PUSH_TOKEN, pushToken);

        HttpResponse response = sc.httpClient.execute(sc.httppost);
        return getResponseMap(response);

    }

    /**
     * Acknowledges a push message. The timestamp comes from the device clock at call time,
     * formatted with the server date pattern in the device's default time zone.
     */
    public static HashMap<String, String> pushAck(String messageId, String ackType) throws IOException{

        LogUtils.d(TAG, "pushAck");
        DM_ServerCalls sc = new DM_ServerCalls();

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "push-ack"));
        sc.httppost.setHeader(HEADER_KEY_MESSAGE_ID, messageId);
        sc.httppost.setHeader(HEADER_KEY_ACK_TYPE, ackType);

        SimpleDateFormat s = new SimpleDateFormat(DM_Config.DM_SERVER_DATE_FORMAT);
        String formatTimestamp = s.format(new Date());
        sc.httppost.setHeader(HEADER_KEY_TIMESTAMP, formatTimestamp);

        HttpResponse response = sc.httpClient.execute(sc.httppost);
        return getResponseMap(response);

    }

    /**
     * Asks the push-tail endpoint for its data. The reply is returned as the standard map.
     */
    public static HashMap<String, String> pushTail() throws IOException{

        LogUtils.d(TAG, "pushTail");
        DM_ServerCalls sc = new DM_ServerCalls();
        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "push-tail"));

        HttpResponse response = sc.httpClient.execute(sc.httppost);
        return getResponseMap(response);

    }

    /**
     * Registers a session with the server and adds the session token from the reply headers, when
     * present, to the map. The Bundle argument is not sent. With no response the method returns an
     * empty map.
     */
    public static HashMap<String, String> sessionEvent(Bundle bundle) throws IOException{

        LogUtils.d(TAG, "sessionEvent");
        HashMap<String, String> responseMap = new HashMap<String, String>();

        DM_ServerCalls sc = new DM_ServerCalls();

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "session-register"));


        HttpResponse response = sc.httpClient.execute(sc.httppost);
        if(response != null){
            responseMap = getResponseMap(response);
            Header[] sessionTokenResult = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_RETURN_SESSION_TOKEN);
            if (sessionTokenResult != null && sessionTokenResult.length > 0){
                responseMap.put(DM_ServerCalls.HASHMAP_KEY_RETURN_SESSION_TOKEN, sessionTokenResult[0].getValue());
            }
        }

        return responseMap;
    }

    /**
     * Turns a market service on or off. A status of 1 sends "active", and any other value, for
     * example 0 or 2, sends "deactive".
     */
    public static HashMap<String, String> serviceOnDemand(String serviceID, String categoryID, int status) throws IOException{
        LogUtils.d(TAG, "serviceOnDemand");
        DM_ServerCalls sc = new DM_ServerCalls();

        String MARKET_SERVICE_ENABLED = "active";
        String MARKET_SERVICE_DISABLED = "deactive";

        String s = (status == 1) ? MARKET_SERVICE_ENABLED : MARKET_SERVICE_DISABLED;

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "serviceOnDemand"));
        sc.httppost.addHeader(HEADER_KEY_MARKET_SERVICE_ID, serviceID);
        sc.httppost.addHeader(HEADER_KEY_MARKET_CATEGORY_ID, categoryID);
        sc.httppost.addHeader(HEADER_KEY_MARKET_SERVICE_STATUS, s);
        HttpResponse response = sc.httpClient.execute(sc.httppost);
        return getResponseMap(response);
    }

    public static HashMap<String, String> getMarkets() throws IOException{
        LogUtils.d(TAG, "getMarkets");
        DM_ServerCalls sc = new DM_ServerCalls();

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "market"));

        HttpResponse response = sc.httpClient.execute(sc.httppost);
        return getResponseMap(response);
    }

    /**
     * Asks the server for a unique client id. Each device identifier is sent only when the device
     * info can supply it, while the OS version is always sent. The assigned id comes back in the
     * dm-uniqueClientId header and is copied into the map under that name. The constructor later
     * sends that id as dm-clientId once the info object holds it.
     */
    public static HashMap<String, String> getUniqueID() throws IOException{

        LogUtils.d(TAG, "getUniqueID");
        DM_ServerCalls sc = new DM_ServerCalls();

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "getUniqueClientId"));
        if (DM_App.deviceInfo.getGeneratedId() != null)
            sc.httppost.setHeader(HEADER_KEY_GENERATED_ID, DM_App.deviceInfo.getGeneratedId());
        if (DM_App.deviceInfo.getUniversalId() != null)
            sc.httppost.setHeader(HEADER_KEY_UNIVERSAL_ID, DM_App.deviceInfo.getUniversalId());
        if (DM_App.deviceInfo.getWifiMac() != null)
            sc.httppost.setHeader(HEADER_KEY_WIFI_MAC, DM_App.deviceInfo.getWifiMac());
        if (DM_App.deviceInfo.getBluetoothMac() != null)
            sc.httppost.setHeader(HEADER_KEY_BLUETOOTH_MAC, DM_App.deviceInfo.getBluetoothMac());
        if (DM_App.deviceInfo.getEthernetMac() != null)
            sc.httppost.setHeader(HEADER_KEY_ETHERNET_MAC, DM_App.deviceInfo.getEthernetMac());
        if (DM_App.deviceInfo.getImei() != null)
            sc.httppost.setHeader(HEADER_KEY_IMEI, DM_App.deviceInfo.getImei());
        if (DM_App.deviceInfo.getSerialNumber() != null)
            sc.httppost.setHeader(HEADER_KEY_SERIAL, DM_App.deviceInfo.getSerialNumber());

        sc.httppost.setHeader(HEADER_KEY_OS_VERSION, DM_App.deviceInfo.getOsVersion());

        HttpResponse response = sc.httpClient.execute(sc.httppost);

        HashMap<String, String> responseMap = new HashMap<String, String>();
        if(response != null){
            responseMap = getResponseMap(response);
            Header[] uniqueClientId = response.getHeaders(HEADER_RESPONSE_KEY_UNIQUE_ID);
            if (uniqueClientId!=null && uniqueClientId.length>0)
                responseMap.put(HEADER_RESPONSE_KEY_UNIQUE_ID, uniqueClientId[0].getValue());
        }
        return responseMap;

    }


    /**
     * Logs in with username and password sent as headers. The "1" flags ask the server to include
     * user and token information in the reply. If either credential is null, the method returns
     * null without making a request, even though the instance has already been built.
     */
    public static HashMap<String, String> doLogin(String username, String password) throws IOException{

        LogUtils.d(TAG, "doLogin");
        HashMap<String, String> responseMap = new HashMap<String, String>();

        DM_ServerCalls sc = new DM_ServerCalls();

        if (username==null || password==null) return null;

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "sso-login"));
        sc.httppost.setHeader(HEADER_KEY_MAIN_VERSION, DM_App.deviceInfo.getAppVersion());
        sc.httppost.setHeader(HEADER_KEY_USERNAME, username);
        sc.httppost.setHeader(HEADER_KEY_PASSWORD, password);
        sc.httppost.setHeader(HEADER_KEY_USER_INFO, "1");
        sc.httppost.setHeader(HEADER_KEY_TOKEN_INFO, "1");

        HttpResponse response = sc.httpClient.execute(sc.httppost);

        responseMap = getResponseMap(response);

        // Tokens, organization, registration code and force-update flag are read from headers
        // after the body has been turned into the map. Each one is added only when present, so
        // callers must treat a missing key as "not sent".
        Header[] dmAccessToken = response.getHeaders(DM_ServerCalls.HEADER_KEY_ACCESS_TOKEN);
        Header[] dmUserToken = response.getHeaders(DM_ServerCalls.HEADER_KEY_USER_TOKEN);
        Header[] dmOrganization = response.getHeaders(DM_ServerCalls.HEADER_KEY_ORGANIZATION);
        Header[] serverUserRegistrationCode = response.getHeaders(HEADER_KEY_USER_REGISTRATION_CODE);

        if (dmAccessToken != null && dmAccessToken.length > 0)
            responseMap.put(DM_ServerCalls.HEADER_KEY_ACCESS_TOKEN, dmAccessToken[0].getValue());

        if (dmUserToken != null && dmUserToken.length > 0)
            responseMap.put(DM_ServerCalls.HEADER_KEY_USER_TOKEN, dmUserToken[0].getValue());

        if (dmOrganization != null && dmOrganization.length > 0)
            responseMap.put(DM_ServerCalls.HEADER_KEY_ORGANIZATION, dmOrganization[0].getValue());

        // The user registration code is stored under the registration code key, the same place
        // registration uses.
        if (serverUserRegistrationCode!=null && serverUserRegistrationCode.length>0)
            responseMap.put(HEADER_KEY_REGISTRATION_CODE, serverUserRegistrationCode[0].getValue());

        Header[] forceUpdate = response.getHeaders(DM_ServerCalls.HEADER_KEY_FORCE_UPDATE);
        if (forceUpdate!=null && forceUpdate.length>0)
            responseMap.put(HEADER_KEY_FORCE_UPDATE, forceUpdate[0].getValue());

        return responseMap;
    }

    /**
     * Enrolls the device with the given ticket. A null ticket returns null without a request. Only
     * the standard response map is returned.
     */
    public static HashMap<String, String> doMDMEnroll(String ticket) throws IOException{

        LogUtils.d(TAG, "doMDMEnroll");
        HashMap<String, String> responseMap = new HashMap<String, String>();

        DM_ServerCalls sc = new DM_ServerCalls();

        if (ticket==null) return null;

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "mdm-enrollment"));
        sc.httppost.setHeader(HEADER_KEY_TICKET, ticket);

        HttpResponse response = sc.httpClient.execute(sc.httppost);

        responseMap = getResponseMap(response);

        return responseMap;
    }


    /**
     * Calls the mdm-retire endpoint with the common headers only and returns the standard map.
     */
    public static HashMap<String, String> doMDMRetire() throws IOException{

        LogUtils.d(TAG, "doMDMRetire");
        HashMap<String, String> responseMap = new HashMap<String, String>();

        DM_ServerCalls sc = new DM_ServerCalls();

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "mdm-retire"));

        HttpResponse response = sc.httpClient.execute(sc.httppost);

        responseMap = getResponseMap(response);

        return responseMap;
    }

    /**
     * Same flow as doLogin, but it authenticates with an external access token sent in dm-token
     * instead of username and password. A null token returns null without a request.
     */
    public static HashMap<String, String> doFBLogin(String accessToken) throws IOException{

        LogUtils.d(TAG, "doFBLogin");
        HashMap<String, String> responseMap = new HashMap<String, String>();

        DM_ServerCalls sc = new DM_ServerCalls();

        if (accessToken==null) return null;

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "sso-login-facebook"));
        sc.httppost.setHeader(HEADER_KEY_MAIN_VERSION, DM_App.deviceInfo.getAppVersion());
        sc.httppost.setHeader(HEADER_KEY_AUTH_TOKEN, accessToken);
        sc.httppost.setHeader(HEADER_KEY_USER_INFO, "1");
        sc.httppost.setHeader(HEADER_KEY_TOKEN_INFO, "1");

        HttpResponse response = sc.httpClient.execute(sc.httppost);

        responseMap = getResponseMap(response);

        Header[] dmAccessToken = response.getHeaders(DM_ServerCalls.HEADER_KEY_ACCESS_TOKEN);
        Header[] dmUserToken = response.getHeaders(DM_ServerCalls.HEADER_KEY_USER_TOKEN);
        Header[] dmOrganization = response.getHeaders(DM_ServerCalls.HEADER_KEY_ORGANIZATION);
        Header[] serverUserRegistrationCode = response.getHeaders(HEADER_KEY_USER_REGISTRATION_CODE);

        if (dmAccessToken != null && dmAccessToken.length > 0)
            responseMap.put(DM_ServerCalls.HEADER_KEY_ACCESS_TOKEN, dmAccessToken[0].getValue());

        if (dmUserToken != null && dmUserToken.length > 0)
            responseMap.put(DM_ServerCalls.HEADER_KEY_USER_TOKEN, dmUserToken[0].getValue());

        if (dmOrganization != null && dmOrganization.length > 0)
            responseMap.put(DM_ServerCalls.HEADER_KEY_ORGANIZATION, dmOrganization[0].getValue());

        if (serverUserRegistrationCode!=null && serverUserRegistrationCode.length>0)
            responseMap.put(HEADER_KEY_REGISTRATION_CODE, serverUserRegistrationCode[0].getValue());

        Header[] forceUpdate = response.getHeaders(DM_ServerCalls.HEADER_KEY_FORCE_UPDATE);
        if (forceUpdate!=null && forceUpdate.length>0)
            responseMap.put(HEADER_KEY_FORCE_UPDATE, forceUpdate[0].getValue());

        return responseMap;
    }

    /**
     * Logs out. currentUser must be non-null here, because its token is read directly, without the
     * null check the constructor uses. The reply may carry a new registration code and a
     * force-update flag, which are added to the map.
     */
    public static HashMap<String, String> doLogout() throws IOException{

        LogUtils.d(TAG, "doLogout");
        DM_ServerCalls sc = new DM_ServerCalls();

        sc.httppost.setURI(URI.create(dmData.getData().info.getUrlBase() + "sso-logout"));
        sc.httppost.setHeader(HEADER_KEY_ACCESS_TOKEN, dmData.getData().currentUser.getAccessToken());

        HttpResponse response = sc.httpClient.execute(sc.httppost);

        HashMap<String, String> responseMap = getResponseMap(response);
        Header[] serverRegistrationCode = response.getHeaders(HEADER_KEY_REGISTRATION_CODE);
        if (serverRegistrationCode!=null && serverRegistrationCode.length>0)
            responseMap.put(HEADER_KEY_REGISTRATION_CODE, serverRegistrationCode[0].getValue());

        Header[] forceUpdate = response.getHeaders(DM_ServerCalls.HEADER_KEY_FORCE_UPDATE);
        if (forceUpdate!=null && forceUpdate.length>0)
            responseMap.put(HEADER_KEY_FORCE_UPDATE, forceUpdate[0].getValue());

        return responseMap;
    }

    // **************************************************
    // PRIVATE METHODS
    // **************************************************

    private static HashMap<String, String> getResponseMap(HttpResponse response)
            throws IllegalStateException, IOException {

        // Shared by nearly every call to turn a reply into a map. Each of the three status headers
        // is added only when present, using only the first value of each. The body, if any, is
        // read completely into a string. That consumes the stream, so callers can still read
        // headers afterwards but not the body.
        LogUtils.d(TAG, "=====================================================");
        LogUtils.d(TAG, "READ RESPONSE");
        LogUtils.d(TAG, "=====================================================");
        HashMap<String, String> responseMap = new HashMap<String, String>();

        if(response != null){
            Header[] returnCode = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_RETURN_CODE);
            Header[] returnMessage = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_RETURN_MESSAGE);
            Header[] result = response.getHeaders(DM_ServerCalls.HASHMAP_KEY_RESULT);

            String code = null;
            if (returnCode != null && returnCode.length > 0){
                code = returnCode[0].getValue();
                responseMap.put(DM_ServerCalls.HASHMAP_KEY_RETURN_CODE, code);
                LogUtils.d(TAG, "RETRUN CODE = "+code);
            }

            if (returnMessage != null && returnMessage.length > 0)
            {
                // The code is prefixed to make the message self-describing. For example, code
                // "E01" with a decoded message "Zona non valida" is stored as "E01 Zona non
                // valida". Without a code, only the decoded message is stored.
                String message = ((code!=null)?  code + " " : "") + decodeText(returnMessage[0].getValue());
                responseMap.put(DM_ServerCalls.HASHMAP_KEY_RETURN_MESSAGE, message);
                LogUtils.d(TAG, "RETRUN MESSAGE = "+message);
            }

            if (result != null && result.length > 0) {
                String resultValue = result[0].getValue();
                LogUtils.d(TAG, "RESULT = "+result[0].getValue());
                responseMap.put(DM_ServerCalls.HASHMAP_KEY_RESULT, resultValue);
            }

            HttpEntity entity = response.getEntity();
            LogUtils.d(TAG, "ENTITY IS NULL? = "+(entity==null));
            // A reply without a body leaves HASHMAP_KEY_ENTITY out of the map, rather than storing
            // an empty string.
            if(entity != null){
                String returnData = FileUtils.convertStreamToString(response.getEntity().getContent());
                responseMap.put(DM_ServerCalls.HASHMAP_KEY_ENTITY, returnData);
            }
        }
        return responseMap;
    }


    /**
     * Decodes RFC 2047 encoded-words, which is how non-ASCII text can travel in HTTP headers, into
     * plain text. Text without encoded-words is returned unchanged. The SILENT monitor means
     * malformed words produce no errors or logging.
     */
    private static String decodeText(String text) {
        //Mime4j DecodeEncodeWords
        String decoded = DecoderUtil.decodeEncodedWords(text, DecodeMonitor.SILENT);

        return decoded;
    }

}
