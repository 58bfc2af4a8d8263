package com.valtarel.paid;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;

/**
 * The application: holds the application context for the many classes that need one outside an
 * activity, the build constants (version, package, billing SKUs), the storage sub-folders, the
 * wake locks used by the external data service, the loaded GRIB and the fixed slots of the map's
 * overlay list (MainActivity adds its static overlays in this order; everything above
 * getStaticOverlaysLastIndex() is dynamic and gets cleared).
 */
public class SailGribApp extends Application {

    private static final String tag = "SailGribApp";

    private static Context appContext;
    private static SailGribApp instance;

    // 1 = paid build (default of pref "sailgrib_free_paid")
    private static final int version = 1;
    private static final String mPackageName = "com.valtarel.paid";

    // Beta-tester token salt (MD5 of ANDROID_ID + salt): not part of the sources, like the keys below.
    private static final String salt = "";

    // Play licence keys are not part of the sources; the licensing and billing stand-ins refuse.
    private static final String base64PublicKeyFree = "";
    private static final String base64PublicKeyPaid = "";

    private static final String[] inappSkus = {"premium_lifetime"};
    private static final String[] subSkus = {"premium_1m_12.5", "premium_1y_25"};

    // Folders relative to the external storage root
    private static final String beaconPath = "sailgrib/beacons";
    private static final String racePath = "sailgrib/race";
    private static final String weatherChartPath = "sailgrib/weather_charts";

    // Fixed overlay slots of MainActivity's map view
    private static final int staticOverlayPath = 0;
    private static final int staticOverlayShoreline = 1;
    private static final int staticOverlayNogozones = 2;
    private static final int staticOverlaySlowzones = 3;
    private static final int staticOverlayCurrentatlas = 4;
    private static final int staticOverlayMapcentertarget = 5;
    private static final int staticOverlayMapcentervalues = 6;
    private static final int staticOverlayTides = 7;
    // after the named slots the AIS overlay's info marker (which it adds itself), then MainActivity's
    // other permanent overlays (boat, compass, marks, AIS, GRIB region, map events), so the GRIB
    // and routing redraws and the clear buttons leave them in place
    private static final int staticOverlaysLastIndex = 16;

    private static PowerManager.WakeLock partialWakeLock;
    private static PowerManager.WakeLock screenDimWakeLock;

    // the GRIB file loaded last (a Grib); held untyped so the application class does not depend
    // on the GRIB reader
    private static Object grib;
    private static boolean autoSaveImageFiles = true;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        try {
            ConfigureLog4J.configure();
        } catch (Exception e) {
            Log.e(tag, "log4j configuration failed: " + e.getMessage());
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static SailGribApp getInstance() {
        return instance;
    }

    public static int getVersion() {
        return version;
    }

    public static String getMPackageName() {
        return mPackageName;
    }

    public static String getSalt() {
        return salt;
    }

    public static String getBase64PublicKeyFree() {
        return base64PublicKeyFree;
    }

    public static String getBase64PublicKeyPaid() {
        return base64PublicKeyPaid;
    }

    public static String[] getInappSkus() {
        return inappSkus;
    }

    public static String[] getSubSkus() {
        return subSkus;
    }

    public static String getBeaconPath() {
        return beaconPath;
    }

    public static String getRacePath() {
        return racePath;
    }

    public static String getWeatherChartPath() {
        return weatherChartPath;
    }

    public static int getStaticOverlayPath() {
        return staticOverlayPath;
    }

    public static int getStaticOverlayShoreline() {
        return staticOverlayShoreline;
    }

    public static int getStaticOverlayNogozones() {
        return staticOverlayNogozones;
    }

    public static int getStaticOverlaySlowzones() {
        return staticOverlaySlowzones;
    }

    public static int getStaticOverlayCurrentatlas() {
        return staticOverlayCurrentatlas;
    }

    public static int getStaticOverlayMapcentertarget() {
        return staticOverlayMapcentertarget;
    }

    public static int getStaticOverlayMapcentervalues() {
        return staticOverlayMapcentervalues;
    }

    public static int getStaticOverlayTides() {
        return staticOverlayTides;
    }

    public static int getStaticOverlaysLastIndex() {
        return staticOverlaysLastIndex;
    }

    public static Object getGrib() {
        return grib;
    }

    public static void setGrib(Object g) {
        grib = g;
    }

    public static void setAutoSaveImageFiles(boolean b) {
        autoSaveImageFiles = b;
    }

    public static synchronized void acquirePartialWakeLock() {
        if (partialWakeLock == null) {
            PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sailgrib:partial");
        }
        if (!partialWakeLock.isHeld()) {
            partialWakeLock.acquire();
        }
    }

    public static synchronized void releasePartialWakeLock() {
        if (partialWakeLock != null && partialWakeLock.isHeld()) {
            partialWakeLock.release();
        }
    }

    @SuppressWarnings("deprecation")
    public static synchronized void acquireScreenDimWakeLock() {
        if (screenDimWakeLock == null) {
            PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            screenDimWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "sailgrib:screen_dim");
        }
        if (!screenDimWakeLock.isHeld()) {
            screenDimWakeLock.acquire();
        }
    }

    public static synchronized void releaseScreenDimWakeLock() {
        if (screenDimWakeLock != null && screenDimWakeLock.isHeld()) {
            screenDimWakeLock.release();
        }
    }

    /**
     * Deletes the app's private data (preferences, databases, files, cache), keeping the lib
     * folder, as the system's "clear data" would.
     */
    public void clearApplicationData() {
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            if (children != null) {
                for (String s : children) {
                    if (!s.equals("lib")) {
                        deleteDir(new File(appDir, s));
                        Log.i(tag, "File /data/data/APP_PACKAGE/" + s + " DELETED");
                    }
                }
            }
        }
    }

    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    if (!deleteDir(new File(dir, child))) {
                        return false;
                    }
                }
            }
        }
        return dir != null && dir.delete();
    }
}
