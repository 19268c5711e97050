/*
 * Gathers analytics events into traces held in the shared dmData.analytics object and posts them
 * to the configured URL as gzipped JSON. getTracker keeps one instance and re-reads identity
 * settings on each call, and a trace is opened by startSesison, a user change or a session
 * timeout. The trace methods wrap a payload in a timestamped event and pass it to addEvent, which
 * attaches position and orientation data and appends it to the current trace. startTask runs
 * flushData on the Handler once per dispatch interval, and TraceSender serializes in the
 * background and resets the traces after an HTTP 200. All reads and writes of the trace list and
 * event lists lock on dmData.analytics.
 */
package it.velreria.app.engine.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import it.velreria.app.DM_App;
import it.velreria.app.engine.DM_Config;
import it.velreria.app.engine.model.DMAdvEvent;
import it.velreria.app.engine.model.DM_Carrier;
import it.velreria.app.engine.model.DM_Obj;
import it.velreria.app.engine.model.DM_Trace;
import it.velreria.app.engine.model.DM_Trace_Event;
import it.velreria.app.engine.model.DM_Trace_Event_App;
import it.velreria.app.engine.model.DM_Trace_Event_Custom;
import it.velreria.app.engine.model.DM_Trace_Event_Location;
import it.velreria.app.engine.model.DM_Trace_Event_Sensor;
import it.velreria.app.engine.model.DM_Trace_Event_View;
import it.velreria.app.engine.model.SimpleResponse;
import it.velreria.app.utils.DM_Utils;
import it.velreria.app.utils.LogUtils;
import it.velreria.app.utils.TimeUtils;
import it.velreria.engine.shared.model.DetectedGeoPosition;
import it.velreria.engine.shared.model.KeyValue;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.UUID;

public class DM_Tracker {

    //MEMBERS
    private static DM_Tracker tracker;

    private static final String TAG = LogUtils.makeLogTag(DM_Tracker.class);
    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so
     * flushDataTimeout and its rescheduling run on that thread.
     */
    private Handler handler = new Handler();

    private String deviceId;
    private String trackerId;

    private String instanceCode;
    private String username;
    private String usertoken;
    private String sessionId;

    private DM_Trace trace;
    private DM_Obj dmData;
    private Context context;
    /**
     * Zero means no session-extending event yet; the first addEvent then sees an elapsed time
     * equal to the whole epoch time, which exceeds any realistic timeout and opens a new session.
     */
    private long lastEventTime = 0;
    private long startTime = 0;
    public boolean isRunning = false;

    /**
     * Set to 1 when a session opens and cleared by the first added event, so traces opened later
     * with addTrace(false) carry 0.
     */
    private int sessionStart = 1;

    //CONSTRUCTORS
    public static DM_Tracker getTracker(Context context){
        // Only the first caller's context is kept; later contexts are ignored, but init still runs
        // on every call.
        if(tracker==null){
            tracker = new DM_Tracker(context);
        }

        tracker.init();

        return tracker;
    }

    public DM_Tracker(Context context){
        this.context = context;
    }

    private boolean initialized = false;

    private void init(){
        dmData = DM_App.dmData.getData();
        deviceId = dmData.info.getUniqueId();
        instanceCode = dmData.info.getInstance();
        // With no traceId configured, the instance code doubles as tracker id.
        trackerId = (dmData.analyticsConf.traceId!=null ? dmData.analyticsConf.traceId : instanceCode);
        initialized = true;
    }


    //PUBLIC METHODS
    public void startSesison(){
        // Without a prior getTracker call dmData is still null, so nothing is opened.
        if(initialized)
            addTrace(true);
    }

    /**
     * Appends a new trace rather than replacing older ones; without initSession it reuses the
     * current sessionId and sessionStart, so the new trace continues the same session.
     */
    public void addTrace(boolean initSession){

        if(!DM_Config.SA_ENABLE)
            return;

        try {
            instanceCode    = dmData.info.getInstance();
            trackerId       = (dmData.analyticsConf.traceId!=null ? dmData.analyticsConf.traceId : instanceCode);
            username        = dmData.currentUser.getUserName();
            usertoken       = dmData.currentUser.getUserToken();

            if(initSession){
                sessionStart = 1;
                sessionId = generateSessionId();
            }

            // startTime is zeroed here and set again only by startTask.
            startTime = 0;
            trace = new DM_Trace(trackerId, deviceId, instanceCode, username, usertoken, sessionId, sessionStart);

            // TraceSender clears and serializes this same list, so additions take the same lock.
            synchronized (dmData.analytics) {
                dmData.analytics.traces.add(trace);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onUserChanged(){
        try {
            // A new trace is always opened for the new user, but it starts a new session only when
            // startSessionOnLogin equals 1.
            addTrace(dmData.analyticsConf.startSessionOnLogin==1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSessionChanged(){
        addTrace(true);
    }

    public void traceView(String viewName, int instanceNum){

        try {
            DM_Trace_Event_View viewEvent = new DM_Trace_Event_View(viewName, instanceNum);
            // The event type string is the enum constant's name, e.g. "view".
            DM_Trace_Event event = new DM_Trace_Event(TimeUtils.formatIso6801DateTime(System.currentTimeMillis()), EVENT_TYPE.view.name(), viewEvent);
            addEvent(event, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void traceAdv(DMAdvEvent adv){
        if(adv==null)
            return;
        try {
            DM_Trace_Event event = new DM_Trace_Event(TimeUtils.formatIso6801DateTime(System.currentTimeMillis()), EVENT_TYPE.adv.name(), adv);
            addEvent(event, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void traceCustom(String action, String actTarget, String serviceId, String actString, Integer actInt, Integer actValue, ArrayList<KeyValue> segmentation){

        try {
            DM_Trace_Event_Custom customEvent = new DM_Trace_Event_Custom(action, actTarget, serviceId, actString, actInt, actValue, segmentation);
            DM_Trace_Event event = new DM_Trace_Event(TimeUtils.formatIso6801DateTime(System.currentTimeMillis()), EVENT_TYPE.custom.name(), customEvent);
            addEvent(event, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void traceApp(String action, String actDesc){

        try {
            DM_Trace_Event_App appEvent = new DM_Trace_Event_App(action, actDesc);
            DM_Trace_Event event = new DM_Trace_Event(TimeUtils.formatIso6801DateTime(System.currentTimeMillis()), EVENT_TYPE.app.name(), appEvent);
            addEvent(event, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passing null falls back to the last stored detection.
     */
    public void traceLocation(DetectedGeoPosition lastPos, boolean sendLocationImmediately){

        try {
            if(lastPos==null)
                lastPos = dmData.lastDetection;

            // A fix at exactly (0,0) counts as no position and is skipped, while (0, 12.5) is
            // kept.
            if(lastPos!=null && (lastPos.getLatitude() != 0 || lastPos.getLongitude() != 0)){
                DM_Trace_Event_Location locationEvent = new DM_Trace_Event_Location(lastPos.getLatitude(), lastPos.getLongitude(), lastPos.getDetectionTime(), lastPos.getAccuracy(), lastPos.getAltitude(), lastPos.getSpeed(), lastPos.getSegmentation());
                DM_Trace_Event event = new DM_Trace_Event(TimeUtils.formatIso6801DateTime(System.currentTimeMillis()), EVENT_TYPE.location.name(), locationEvent);
                addEvent(event, true);
            }

            // The flush is requested even when no location event was added.
            if(sendLocationImmediately){
                flushData();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Events are dropped without notice unless analytics are enabled, the tracker is initialized
     * and tracing is active.
     */
    public void addEvent(DM_Trace_Event event, boolean extendSession){
        if(DM_Config.SA_ENABLE && initialized && dmData.analyticsConf.isTraceActivate()) {
            try {
                Double lat = dmData.lastDetection.getLatitude();
                Double lon = dmData.lastDetection.getLongitude();
                // Position (0,0) is sent as null coordinates instead of a real point at the
                // origin.
                if(lat != null && lon != null && lat == 0 && lon == 0){
                    lat = null;
                    lon = null;
                }

                String so       = DM_Utils.isLandscape(context) ? "L" : "P";
                String lastTime = null;

                if(dmData.lastDetection.getDetectionTime() != null)
                    lastTime = TimeUtils.formatIso6801DateTime(dmData.lastDetection.getDetectionTime());

                // Any failure while building sensor data is caught, so the event is still stored,
                // only without sensor data.
                event.setSensor(new DM_Trace_Event_Sensor(lat, lon, so, lastTime));

            } catch (Exception e) {
                e.printStackTrace();
            }

            long elapsedTime = System.currentTimeMillis()-lastEventTime;

            if(lastEventTime>0) {
                Log.d(TAG, " ELAPSED = " + TimeUtils.formatMillis(elapsedTime));
                Log.d(TAG, " SESSION TIMEOUT = " + TimeUtils.formatMillis(dmData.analyticsConf.getSessionTimeoutMillis()));
            }

            // For example, with a 30 minute timeout and the last extending event 31 minutes ago, a
            // new trace with a fresh sessionId is opened and this event goes into it.
            if(elapsedTime > dmData.analyticsConf.getSessionTimeoutMillis())
                onSessionChanged();

            synchronized (dmData.analytics) {
                trace.getEvents().add(event);
            }
            // Cleared after the first event so only the opening trace of a session is flagged.
            sessionStart =0;

            // Events passed with extendSession false are stored but do not push back the timeout.
            if(extendSession)
                lastEventTime = System.currentTimeMillis();
        }
    }

    // Periodically flushes the collected traces and reschedules itself
    private Runnable flushDataTimeout = new Runnable() {
        @Override
        public void run() {
            flushData();
            // Rescheduling after each flush makes this a repeating timer, stopped only by stopTask
            // removing the callback.
            handler.postDelayed(this, dmData.analyticsConf.getDispatchTimeoutMillis());
        }
    };

    public void startTask(){
        LogUtils.wtf(TAG, "SA_ENABLE? "+DM_Config.SA_ENABLE);
        LogUtils.wtf(TAG, "TRACKER INITALIZED? "+initialized);
        if(DM_Config.SA_ENABLE && initialized) {
            isRunning = true;
            LogUtils.wtf(TAG, "START_SENDER_TASK");
            startTime = System.currentTimeMillis();
            // The first flush happens one full dispatch interval after starting, not immediately.
            handler.postDelayed(flushDataTimeout, dmData.analyticsConf.getDispatchTimeoutMillis());
        }
    }

    public void stopTask(){
        isRunning = false;
        handler.removeCallbacks(flushDataTimeout);
    }

    public void flushData(){

        if(!DM_Config.SA_ENABLE)
            return;

        LogUtils.i(TAG, "FLUSH DATA?");
        if(initialized && dmData.analyticsConf.isTraceActivate()){
            try {

                // Without a network nothing is sent; the traces stay in dmData.analytics for the
                // next flush.
                if(NetworkHelper.checkConnection(context)){
                    LogUtils.wtf(TAG, "FLUSH DATA");
                    new TraceSender().execute();
                }else{
                    LogUtils.wtf(TAG, "NO NETWORK, SKIP FLUSH");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private String generateSessionId(){
        String uuid = UUID.randomUUID().toString();
        LogUtils.i(TAG, "uuid = "+uuid);
        return uuid;
    }

    class TraceSender extends AsyncTask<String, Integer, Boolean>{

        // the trace that was being filled when the data was written, and how many of its events went
        private DM_Trace sent = trace;
        private int sentEvents = 0;

        @Override
        protected Boolean doInBackground(String... params) {

            boolean success = false;
            SimpleResponse rsp = null;

            try {

                // Only the open trace exists and it is empty, so nothing is posted; returning true
                // still lets onPostExecute swap in a fresh trace.
                if(dmData.analytics.traces.size()<=1 && trace.getEvents().size()==0)
                    return true;

                dmData.analytics.sendTime = TimeUtils.formatIso6801DateTime(System.currentTimeMillis());

                if(dmData.info!=null)
                    dmData.analytics.groupCode = dmData.info.getGroup();

                // Send time, group code and carrier are set on the shared object just before
                // serialization so each post carries current values.
                dmData.analytics.carrier = new DM_Carrier(DM_Utils.getSimOperator(context), DM_Utils.getSimCountryISO(context), DM_Utils.getSimOperatorName(context));

                LogUtils.i(TAG, "SEND TIME: "+dmData.analytics.sendTime);
                String json;
                // Serializing and recording the trace and its event count under one lock keeps the
                // count equal to what the JSON contains.
                synchronized (dmData.analytics) {
                    json = DM_Utils.getJacksonMapper().writeValueAsString(dmData.analytics);
                    sent = trace;
                    sentEvents = trace.getEvents().size();
                }

                LogUtils.i(TAG, "DMA JSON: "+json);

                rsp = NetworkHelper.postGZippedJsonData(context, dmData.analyticsConf.getUrl(), json);

                if(rsp!=null){
                    LogUtils.i(TAG, "RESPONSE: "+rsp.code+" - "+rsp.message+" - "+rsp.data);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any code other than 200, a null response or an exception yields false, leaving all
            // traces in place to be resent on the next flush.
            success = rsp==null ? false : (rsp.code==HttpURLConnection.HTTP_OK);

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if(result){
                synchronized (dmData.analytics) {
                    // the events traced while the data was on its way were not sent: they stay
                    ArrayList<DM_Trace_Event> late = new ArrayList<DM_Trace_Event>(sent.getEvents().subList(sentEvents, sent.getEvents().size()));
                    dmData.analytics.traces.clear();
                    // addTrace(false) keeps the current sessionId, so the carried-over events stay
                    // in the same session.
                    addTrace(false);
                    trace.getEvents().addAll(late);
                }
            }

            super.onPostExecute(result);
        }
    }

    public enum EVENT_TYPE {

        view,
        custom,
        app,
        social,
        location,
        adv

    }

    public enum ACTION_TYPE {
        launch,
        foreground,
        background,
        terminate,
        crash
    }


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        // Used by traces opened afterwards, though the next getTracker call resets it from dmData.
        this.deviceId = deviceId;
    }

    public String getTrackerId() {
        return trackerId;
    }

    public void setTrackerId(String trackerId) {
        // addTrace reloads trackerId from the configuration, so a value set here lasts only until
        // the next trace is opened.
        this.trackerId = trackerId;
    }
}
