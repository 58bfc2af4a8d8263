package com.valtarel.weather_charts;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers for weather charts.
 */
public class WeatherChartUtil {

    /**
     * Returns the bitmap turned clockwise by the given angle in degrees (a new bitmap; the same one
     * when the angle is 0).
     */
    public static Bitmap rotateBitmap(Bitmap source, float degreesClockwise) {
        if (source == null || degreesClockwise == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degreesClockwise);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
