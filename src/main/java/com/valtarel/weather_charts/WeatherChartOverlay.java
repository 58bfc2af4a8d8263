package com.valtarel.weather_charts;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * Map overlay of a georeferenced weather chart: the image is stretched over the map between its
 * north-west corner (mirror of the south-east corner through the centre, in map pixels, so that
 * the Mercator chart lies on the Mercator map) and its south-east corner.
 */
public class WeatherChartOverlay extends Overlay {
    private Drawable image;
    private GeoPoint centerPosition;
    private GeoPoint southEastPosition;
    private float bearing;
    private int transparency;
    private int width;
    private int height;
    private boolean doDraw = false;

    public WeatherChartOverlay() {
        super();
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public void setCenterPosition(GeoPoint centerPosition) {
        this.centerPosition = centerPosition;
    }

    public void setSouthEastPosition(GeoPoint southEastPosition) {
        this.southEastPosition = southEastPosition;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    /** 0 = opaque, 255 = invisible */
    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    /** size of the chart in image pixels */
    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setDoDraw(boolean doDraw) {
        this.doDraw = doDraw;
    }

    public boolean isDoDraw() {
        return doDraw;
    }

    /**
     * Screen rectangle the chart covers, or null when it is not positioned yet.
     */
    public Rect getScreenRect(Projection projection) {
        if (centerPosition == null || southEastPosition == null) {
            return null;
        }
        Point c = projection.toPixels(centerPosition, null);
        Point se = projection.toPixels(southEastPosition, null);
        int left = 2 * c.x - se.x;
        int top = 2 * c.y - se.y;
        return new Rect(Math.min(left, se.x), Math.min(top, se.y), Math.max(left, se.x), Math.max(top, se.y));
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || !doDraw || image == null) {
            return;
        }
        Rect rect = getScreenRect(mapView.getProjection());
        if (rect == null || rect.isEmpty()) {
            return;
        }
        image.setBounds(rect);
        image.setAlpha(Math.max(0, Math.min(255, 255 - transparency)));
        canvas.save();
        if (bearing != 0) {
            canvas.rotate(bearing, rect.centerX(), rect.centerY());
        }
        image.draw(canvas);
        canvas.restore();
    }
}
