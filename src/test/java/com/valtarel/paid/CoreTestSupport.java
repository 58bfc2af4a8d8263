package com.valtarel.paid;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.preference.PreferenceManager;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up helpers shared by the core tests: permissions granted as the user would, the device
 * offline (so the map asks no tile server), then the splash and the map screen.
 */
public final class CoreTestSupport {

    static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET};

    private CoreTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /**
     * The app targets SDK 29 (manifest), where LocationManager.getGpsStatus still answers and
     * SharedPreferences.Editor.clear() calls no listener; the host's compatibility framework
     * enables every change regardless of the target, so the changes the app meets (GPS status
     * blocked, and listeners called with a null key on clear(): SharedPreferencesImpl's private
     * CALLBACK_ON_CLEAR_CHANGE, both from target R on) are set back to the target's behaviour.
     */
    static void applyTargetSdkCompatibility() {
        android.compat.Compatibility.setOverrides(new android.compat.Compatibility.ChangeConfig(
                java.util.Collections.<Long>emptySet(),
                new java.util.HashSet<>(java.util.Arrays.asList(android.location.LocationManager.BLOCK_GPS_STATUS_USAGE, 119147584L))));
    }

    /** Grants the splash's permissions and takes the device offline. */
    public static void grantPermissionsAndGoOffline() {
        applyTargetSdkCompatibility();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Not the first run: no help screen, no change log, no tutorial prompt. */
    public static void markNotFirstRun() {
        ChangeLog cl = new ChangeLog(context());
        prefs().edit()
                .putBoolean("splash_first_run", false)
                .putString(ChangeLog.VERSION_KEY, cl.getThisVersion())
                .putBoolean("showPrompt_fab_action", false)
                .commit();
    }

    public static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class)).setup();
        idle();
        return c;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * A finger's drag on the map screen: down just above the point (on its pin), moved by dx, dy
     * pixels, up. Returns where the point should land.
     */
    public static GeoPoint drag(MainActivity main, GeoPoint from, int dx, int dy) {
        MapView map = main.mapView;
        // drawn once, as the user sees it, so the pins have their bounds
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        Point p = map.getProjection().toPixels(from, null);
        Rect screen = map.getProjection().getIntrinsicScreenRect();
        int[] at = new int[2];
        map.getLocationInWindow(at);
        float x = at[0] + p.x - screen.left, y = at[1] + p.y - screen.top - 4;
        GeoPoint to = (GeoPoint) map.getProjection().fromPixels(p.x - screen.left + dx, p.y - screen.top + dy);
        View root = main.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2f, y + dy / 2f, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
        return to;
    }

    /** The alert dialog shown with this message (the start's licence dialog may lie over it). */
    public static AlertDialog shownDialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && message.contentEquals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return (AlertDialog) d;
        }
        throw new AssertionError("no dialog says " + message);
    }

    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
