/*
 * Loads the nmsdk native library when the class is first used and runs the SDK startup. Startup
 * creates the app directories, installs the basemap and asset archives, and registers a
 * connectivity receiver. It calls native setup only when the library loaded. The application
 * context and foreground activity are found by reflection on android.app.ActivityThread, so none
 * of the helpers take a Context. The helpers also start and stop the NMSLocationProvider service
 * and report connectivity as 1 or 0.
 */
package com.brinotor.android.nms.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.brinotor.android.nms.core.util.NMSBasemapUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * To initialize core.
 *
 */
public class JNIHelper {

    private static final String TAG = JNIHelper.class.getSimpleName();

    /**
     * Stays false when loadLibrary fails; NMSMap reads it through isNativeLoaded to pick
     * implementation classes.
     */
    private static boolean nativeLoaded;

    static {
        // The native library loads once, when the class is first used, so the native setup() below
        // is linked before init() calls it. Without it the SDK runs on its Java stand-in (NMSMap).
        try {
            System.loadLibrary("nmsdk");
            nativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "native library nmsdk not available");
        }
    }

    public static boolean isNativeLoaded() {
        return nativeLoaded;
    }


    public static void init() {

        // Directories must exist before assets are extracted into them; an exception in any step
        // is logged and the remaining steps are skipped.
        try {
            initPath();
            initAssets(JNIHelper.getContext());
            initServices();
            if (nativeLoaded) setup();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public static void check()
    {

    }

    /**
     * Each call registers a fresh NMSNetworkChangeReceiver; NMSMap.start guards init so this
     * normally happens once.
     */
    static void initServices() {
        IntentFilter intentFilter= new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        JNIHelper.getContext().registerReceiver(new NMSNetworkChangeReceiver(), intentFilter);
    }


    static void startGPS() {
        JNIHelper.getContext().startService(new Intent(JNIHelper.getContext(), NMSLocationProvider.class));
    }

    static void stopGPS() {
        JNIHelper.getContext().stopService(new Intent(JNIHelper.getContext(), NMSLocationProvider.class));
    }

    /**
     * Returns 1 when the active network is connected or connecting, and 0 otherwise, including
     * when there is no active network.
     */
    public static int getConnectionStatus() {

        ConnectivityManager cm =
                (ConnectivityManager) JNIHelper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected ? 1 : 0;
    }

    public static NMSApplicationPath getPaths() {
        return NMSApplicationPath.getInstance();
    }

    private static void initAssets(final Context context) throws IOException {

        Log.i(TAG,"Installing basemaps");

        // Basemaps are copied, initialised and unzipped first; the archives after them go into
        // directories taken from NMSApplicationPath.
        NMSBasemapUtils.copyRawProtoPlani(JNIHelper.getContext(), true);
        NMSBasemapUtils.initBasemaps(JNIHelper.getContext(), false);
        NMSBasemapUtils.unzipBasemaps();

        NMSBasemapUtils.install(context, "tcicon.zip", JNIHelper.getPaths().bitmaps);

     // isTablet returns false here, so buoysIcons.zip is the archive installed.
     if(isTablet())
            NMSBasemapUtils.install(context, "buoysIconsTablet.zip", JNIHelper.getPaths().bitmaps);
        else
            NMSBasemapUtils.install(context, "buoysIcons.zip", JNIHelper.getPaths().bitmaps);

        NMSBasemapUtils.install(context, "textures.zip", JNIHelper.getPaths().textures);
        NMSBasemapUtils.install(context, "weatherIcons.zip", JNIHelper.getPaths().bitmaps);
        NMSBasemapUtils.install(context, "fonts.zip", JNIHelper.getPaths().fonts);
        NMSBasemapUtils.install(context, "langDB.zip", JNIHelper.getPaths().langDB);
    }

    private static void initPath() {
        NMSApplicationPath path = JNIHelper.getPaths();
        path.checkAndCreateAppDirs();
    }

    /**
     * Finishes the context when it is an Activity, then ends the whole process with
     * System.exit(0).
     */
    private static void shutdown() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        } else if (getContext() instanceof AppCompatActivity) {
            ((AppCompatActivity) getContext()).finish();
        }
        System.exit(0);
    }

    private static native void setup();

    /**
     * Walks ActivityThread's mActivities map and returns the activity of the first record whose
     * paused flag is false. It returns null when the map is null or every record is paused.
     * Reflection failures are thrown to the caller.
     */
    public static Activity getActivity()
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Class activityThreadClass = Class.forName("android.app.ActivityThread");
        Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
        Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
        activitiesField.setAccessible(true);
        Map activities = (Map) activitiesField.get(activityThread);
        if(activities == null)
            return null;
        // When several activities are unpaused, the map's iteration order decides which one is
        // returned.
        for (Object activityRecord : activities.values()) {
            Class activityRecordClass = activityRecord.getClass();
            Field pausedField = activityRecordClass.getDeclaredField("paused");
            pausedField.setAccessible(true);
            if (!pausedField.getBoolean(activityRecord)) {
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                return (Activity) activityField.get(activityRecord);
            }
        }
        return null;
    }

    /**
     * getApplicationUsingReflection returns null on any failure, in which case this call throws a
     * NullPointerException.
     */
    public static Context getContext() {
        return getApplicationUsingReflection().getApplicationContext();
    }

    public static Application getApplicationUsingReflection() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (Exception e) {
            return null;
        }
    }

    static boolean isTablet() {
        return false;
    }

}
