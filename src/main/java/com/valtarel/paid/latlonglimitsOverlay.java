/*
 * Lets the user mark a rectangular region on the map with two taps and turns it into whole-degree
 * latitude and longitude bounds. Odd-numbered taps store a start point. Even-numbered taps store
 * an end point and write the bounds into static fields that other code can read. draw follows the
 * same parity: after a start tap it shows a red dot, after an end tap a translucent red rectangle
 * between the two points, and nothing while the custom_region preference is off.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * Overlay that allows the selection of a custom region
 */
public class latlonglimitsOverlay extends Overlay {

    private Context context;
    /**
     * Shared by all instances: mLat1 comes from the larger latitude, mLat2 from the smaller,
     * mLong1 from the smaller longitude and mLong2 from the larger, all in whole degrees.
     */
    public static int mLat1;
    public static int mLat2;
    public static int mLong1;
    public static int mLong2;
    private double startLatitude, startLongitude, endLatitude, endLongitude;
    /**
     * Its parity decides which point the next tap sets and what draw shows; at 0 nothing is drawn.
     */
    private int tapCount = 0;
    private GeoPoint startPoint, endPoint;
    private boolean customRegionEnabled;

    public latlonglimitsOverlay(Context ctx) {
        super(ctx);
        context = ctx;
    }

    @Override
    public void draw(Canvas canvas, MapView mapview, boolean shadow) {

        Projection pj = mapview.getProjection();

        // Read on every draw, so toggling the preference takes effect at the next redraw.
        customRegionEnabled = PreferenceManager.getDefaultSharedPreferences(mapview.getContext()).getBoolean("custom_region", false);

        if (customRegionEnabled) {
            Paint p = new Paint();
            p.setARGB(25, 255, 0, 0);
            p.setAntiAlias(true);
            p.setFakeBoldText(true);

            if (tapCount > 0 && tapCount % 2 == 1) {
                Point a = new Point();
                pj.toPixels(startPoint, a);

                // A 10-pixel circle centred on the start tap, drawn almost opaque instead of with
                // the translucent fill.
                RectF rectpoint = new RectF(a.x - 5, a.y - 5, a.x + 5, a.y + 5);
                p.setARGB(250, 255, 0, 0);
                canvas.drawOval(rectpoint, p);

            } else if (tapCount > 0 && tapCount % 2 == 0) {
                Point b = new Point();
                pj.toPixels(endPoint, b);
                Point a = new Point();
                pj.toPixels(startPoint, a);
                p.setARGB(25, 255, 0, 0);
                RectF rect = new RectF(a.x, a.y, b.x, b.y);
                canvas.drawRect(rect, p);
            }
        }

    }

    public boolean onTap(GeoPoint p, MapView mapview) {
        customRegionEnabled = PreferenceManager.getDefaultSharedPreferences(mapview.getContext()).getBoolean("custom_region", false);
        // Taps are counted even while the preference is off, so the parity carries over when it is
        // turned on.
        tapCount++;
        if (tapCount % 2 == 0) {
            endLatitude = ((double) p.getLatitudeE6()) / 1e6;
            endLongitude = ((double) p.getLongitudeE6()) / 1e6;

            // Each bound lands on a whole degree inside the tapped rectangle. For example,
            // latitudes 45.3 and 43.7 give mLat1 = 45 and mLat2 = 44, and longitudes -5.2 and 2.4
            // give mLong1 = -5 and mLong2 = 2.
            if (startLatitude >= endLatitude) {
                mLat1 = (int) Math.floor(startLatitude);
                mLat2 = (int) Math.floor(endLatitude) + 1;
            } else {
                mLat1 = (int) Math.floor(endLatitude);
                mLat2 = (int) Math.floor(startLatitude) + 1;
            }

            if (startLongitude <= endLongitude) {
                mLong1 = (int) Math.floor(startLongitude) + 1;
                mLong2 = (int) Math.floor(endLongitude);
            } else {
                mLong1 = (int) Math.floor(endLongitude) + 1;
                mLong2 = (int) Math.floor(startLongitude);
            }

            // startPoint comes from the previous odd tap, so after this both corners exist for the
            // rectangle in draw.
            endPoint = new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());

        } else {
            startLatitude = ((double) p.getLatitudeE6()) / 1e6;
            startLongitude = ((double) p.getLongitudeE6()) / 1e6;
            startPoint = new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
        }

        // Returning true consumes the tap.
        return true;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        customRegionEnabled = sharedPreferences.getBoolean("custom_region", false);
    }

}
