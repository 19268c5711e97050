/*
 * Application subclass whose onCreate builds process-wide state and keeps it in public static
 * fields. This covers crash reporting, config properties, preferences, a cache directory, device
 * and stored data, a tracker, a helper, the image loader, fonts, a provider helper and a periodic
 * timer. Several steps catch and print their exceptions so the rest of startup still runs. Until
 * onCreate has run, these statics are null or at their defaults.
 */
package it.velreria.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.velreria.app.engine.DM_Config;
import it.velreria.app.engine.DM_Constants;
import it.velreria.app.engine.acra.CrashReportSender;
import it.velreria.app.engine.helpers.DM_Data;
import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.helpers.DM_Tracker;
import it.velreria.app.engine.location.LocationService;
import it.velreria.app.engine.model.DeviceInfo;
import it.velreria.app.engine.threads.DM_PeriodicOperationsTask;
import it.velreria.app.utils.EngineFileCache;
import it.velreria.app.utils.LogUtils;
import it.velreria.app.utils.UIUtils;
import it.velreria.engine.shared.DM_ProviderHelper;
import it.velreria.mdm.R;

import java.io.File;
import java.util.Timer;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey ="it.velreria.app.acra")
public class DM_App extends MultiDexApplication{

    private static Context context;
    public static DM_ProviderHelper providerHelper;
    public static final String TAG = LogUtils.makeLogTag(DM_App.class);
    public static DM_Tracker tracker;
    public static SharedPreferences mPrefs;
    public static DM_Helper dmHelper;
    public static DM_Data dmData;
    public static File cacheDir = null;
    private static String path;
    public static ImageLoader imgLoader;
    public static DisplayImageOptions options;
    public static DeviceInfo deviceInfo;
    public static boolean appIsReady = false;
    public static Timer timer;
    public static EngineFileCache fc;

    private static DM_App instance;

    @Override
    public void onCreate() {

        super.onCreate();
        // Stored first so getInstance returns this object to any code run by the later setup
        // steps.
        instance = this;

        context = this;
        // Set up before the other steps, so a crash in them goes through the custom sender with
        // APP_NAME attached.
        ACRA.init(this);
        CrashReportSender mySender = new CrashReportSender();
        ACRA.getErrorReporter().setReportSender(mySender);
        ACRA.getErrorReporter().putCustomData("APP_NAME", getResources().getString(R.string.app_name));

        // Must precede initData, which falls back to DM_Config.INSTANCE_CODE, a value only set by
        // this call.
        DM_Config.loadProperties(context);

        mPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        fc=new EngineFileCache(this);

        //get cacheDir
        if (this.getExternalCacheDir()!=null)
            cacheDir=this.getExternalCacheDir();
        else
            cacheDir=this.getCacheDir();
        // cacheDir is the external cache when getExternalCacheDir is non-null, else the internal
        // one; mkdirs then creates it if absent.
        if (!cacheDir.exists())
            cacheDir.mkdirs();

        deviceInfo=new DeviceInfo(context);
        dmData=new DM_Data(context);

        // A failure here is printed and startup continues.
        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initTracker();
        dmHelper = new DM_Helper(context);
        try {
            dmHelper.initCallback();
        } catch (Exception e) {

            e.printStackTrace();
        }

        initImageLoader(context);

        try {
            UIUtils.initFonts(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        providerHelper = new DM_ProviderHelper(context, DM_Constants.AUTHORITY);

        timer=new Timer();
        // First run after TASK_DELAY (60,000 ms), then every PERIODIC_TASK (21,600,000 ms); at a
        // fixed rate, late runs are followed by quick catch-up runs.
        timer.scheduleAtFixedRate(new DM_PeriodicOperationsTask(context), DM_Config.TASK_DELAY, DM_Config.PERIODIC_TASK);
    }

    public static void initTracker() {
        tracker=DM_Tracker.getTracker(context);
        tracker.startTask();
    }

    public void startLocatorService(Bundle params){
        Intent locationServiceGoogle=new Intent(this,LocationService.class);
        locationServiceGoogle.putExtras(params);
        this.startService(locationServiceGoogle);
    }

    public void stopLocatorService(){
        Intent locationServiceGoogle=new Intent(this,LocationService.class);
        this.stopService(locationServiceGoogle);
    }

    /**
     * Loads stored data, and a timestamp of 0 is taken as no saved info, so info is initialised
     * fresh. Otherwise the on-start manager is reset and re-initialised with the saved instance.
     * Either way, an instance still null at the end is set to DM_Config.INSTANCE_CODE from
     * config.properties.
     */
    private void initData() throws Exception {

        LogUtils.i(TAG, "INIT DATA");
        dmData.loadData();
        if (dmData.getData().info.timestamp == 0) {
            dmData.data.initInfo(context, null);
        } else {
            try {
                dmData.data.onstartManager.reset();
                dmData.data.onstartManager.init(dmData.data.info.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dmData.getData().info.getInstance() == null) {
            dmData.getData().info.setInstance(DM_Config.INSTANCE_CODE);
        }
    }

    /**
     * Thread priority is NORM_PRIORITY - 1 = 4, and the LRU memory cache holds 2 * 1024 * 1024 =
     * 2,097,152 bytes. The shared options use one drawable for loading, empty URI and failure, and
     * RGB_565 decoding at 2 bytes per pixel instead of 4.
     */
    public static void initImageLoader(Context context) {

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY - 1)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .build();
        ImageLoader.getInstance().init(config);
        imgLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(it.velreria.pedemontana.R.drawable.btn_circle_layer)
                .showImageForEmptyUri(it.velreria.pedemontana.R.drawable.btn_circle_layer)
                .showImageOnFail(it.velreria.pedemontana.R.drawable.btn_circle_layer)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

    }

    /**
     * Uses the internal cache directory, not the cacheDir field, and adds a trailing separator
     * when absent, so a/cache becomes a/cache/ and a/cache/ stays as is. The result is also kept
     * in the static path.
     */
    public String getAppPath() {
        path = getCacheDir().getAbsolutePath();

        if (!path.endsWith(File.separator))
            path = path + File.separator;

        return path;

    }

    /**
     * A single flag for the whole app: the last activityResumed or activityPaused call decides
     * what isActivityVisible reports.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static DM_App getInstance() {
        return instance;
    }

    public static Context getContext(){
        return context;
    }

}
