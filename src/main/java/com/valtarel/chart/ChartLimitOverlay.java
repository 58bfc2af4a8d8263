/*
 * Draws offline chart boundaries and names on an osmdroid map. setOfflineCharts turns each chart's
 * polygon string, such as "POLYGON((lon lat,...))", into a ChartLimitPath. When the string is too
 * short or fails to parse, it uses the chart's north, south, east and west bounds as a rectangle.
 * draw first stores zoom-dependent values in fields that ChartLimitPath reads through the static
 * accessors. It then has each path fill the shared Path, which draw strokes and rewinds. All
 * outlines are drawn red, those with download status 0 are redrawn blue, and the names are drawn
 * the same way at each chart's centre.
 */
package com.valtarel.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import unnamed.ChartLimitPath;

public class ChartLimitOverlay extends Overlay {

    private static final String TAG = ChartLimitOverlay.class.getSimpleName();
    /**
     * This is used as a loop cursor by setOfflineCharts and draw, so it holds whichever chart was
     * visited last.
     */
    protected OfflineChart offlineChart;
    /**
     * draw pairs polygons.get(i) with offlineCharts.get(i). Both lists must have the same length
     * and order, which holds when this same list is the one passed to setOfflineCharts.
     */
    protected ArrayList<OfflineChart> offlineCharts;
    protected boolean debug = false;
    private Context context;
    private ChartLimitPath limitPolygon;
    private ArrayList<ChartLimitPath> polygons;
    List<GeoPoint> points;
    private GeoPoint point;
    private Paint linePaint;
    private Paint textPaint;
    private int lastX = 0;
    private int lastY = 0;
    /**
     * These objects are reused on every draw instead of being allocated. ChartLimitPath reaches
     * them through getPath, getTmpPoint and getTmpPoint2.
     */
    private final Path path = new Path();
    private final Point tmpPoint = new Point();
    private final Point tmpPoint2 = new Point();
    /**
     * draw recomputes these three before any outline is built. ChartLimitPath reads them through
     * the accessors.
     */
    private int halfMapSize;
    private int originY;
    private int screenWidth;
    private WindowManager windowManager;
    private Display display;
    private Point screenSize;

    public ChartLimitOverlay(Context context, ArrayList<OfflineChart> offlineCharts) {
        super(context);
        this.context = context;
        this.offlineCharts = offlineCharts;

        linePaint = new Paint();

        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(4);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAlpha(255);

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(2);
        textPaint.setColor(Color.RED);
        textPaint.setAntiAlias(true);
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float scale = metrics.density;
        // For example, a density of 2 gives 40 px. draw replaces this size.
        textPaint.setTextSize(20 * scale);

        // This is a placeholder. setOfflineCharts creates a new path for each chart.
        limitPolygon = new ChartLimitPath(this);

        polygons = new ArrayList<ChartLimitPath>();

        setOfflineCharts(offlineCharts);

    }

    /**
     * 42L returns 42. 3000000000L throws, because it exceeds Integer.MAX_VALUE.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    /**
     * Builds one outline per chart, from its polygon string or, when that is too short, from its bounds.
     */
    public boolean setOfflineCharts(ArrayList<OfflineChart> offline_charts) {
        // The list is replaced first, so a null argument leaves no outlines and returns false.
        polygons = new ArrayList<ChartLimitPath>();

        if (offline_charts == null) {
            return false;
        }

        try {
            for (int i = 0; i < offline_charts.size(); i++) {
                offlineChart = offline_charts.get(i);
                if (offlineChart != null) {

                    // A string of 10 characters or fewer counts as absent, and the bounds
                    // rectangle is drawn instead.
                    if (offlineChart.getPolygon_string().length() > 10) {
                        // For example, "POLYGON((1 45,2 45,2 46))" becomes "1 45,2 45,2 46". The
                        // vertex "2 45" then gives latitude 45 and longitude 2.
                        String polygon_string = offlineChart.getPolygon_string().replace("POLYGON((", "").replace("))", "");
                        String[] pointsLatLong = polygon_string.split(",");
                        points = new ArrayList<GeoPoint>(pointsLatLong.length);

                        limitPolygon = new ChartLimitPath(this);

                        try {
                            for (int jj = 0; jj < pointsLatLong.length; jj++) {

                                // each vertex is "longitude latitude"
                                String[] latLong = pointsLatLong[jj].split(" ");
                                point = new GeoPoint(Double.parseDouble(latLong[1]), Double.parseDouble(latLong[0]));

                                points.add(point);

                            }
                            limitPolygon.setCoordinates(points);
                            polygons.add(limitPolygon);
                        } catch (Exception e) {
                            Log.e(TAG, "" + e.getMessage());
                            // fall back to the chart bounds so the outlines stay aligned with the charts
                            points = new ArrayList<GeoPoint>(4);
                            points.add(new GeoPoint(offlineChart.getNorthlat(), offlineChart.getWestlong()));
                            points.add(new GeoPoint(offlineChart.getNorthlat(), offlineChart.getEastlong()));
                            points.add(new GeoPoint(offlineChart.getSouthlat(), offlineChart.getEastlong()));
                            points.add(new GeoPoint(offlineChart.getSouthlat(), offlineChart.getWestlong()));
                            limitPolygon.setCoordinates(points);
                            polygons.add(limitPolygon);
                        }
                    } else {

                        // draw a rectangle instead
                        points = new ArrayList<GeoPoint>(4);

                        limitPolygon = new ChartLimitPath(this);

                        point = new GeoPoint(offlineChart.getNorthlat(), offlineChart.getWestlong());
                        points.add(point);

                        point = new GeoPoint(offlineChart.getNorthlat(), offlineChart.getEastlong());
                        points.add(point);

                        point = new GeoPoint(offlineChart.getSouthlat(), offlineChart.getEastlong());
                        points.add(point);

                        point = new GeoPoint(offlineChart.getSouthlat(), offlineChart.getWestlong());
                        points.add(point);

                        limitPolygon.setCoordinates(points);

                        polygons.add(limitPolygon);
                    }
                } else {
                    // Null entries are removed from the caller's list. The i-- keeps the element
                    // that shifts into slot i from being skipped, so polygons stays aligned with
                    // the list.
                    offline_charts.remove(i--);
                }
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException: " + e.getMessage(), e);
        }

        return true;

    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Nothing is drawn on the shadow pass.
        if (shadow || polygons == null)
            return;

        final Projection pj = mapView.getProjection();
        path.rewind();

        // The values are recomputed for each frame's zoom. For example, with 256-pixel tiles at
        // zoom 3, MapSize is 2048 and halfMapSize is 1024.
        halfMapSize = TileSystem.MapSize(pj.getZoomLevel()) / 2;
        // This is the screen y of the projected point (0, full map size), i.e. twice halfMapSize.
        originY = pj.toPixelsFromMercator(0, halfMapSize * 2, null).y;

        windowManager=(WindowManager) SailGribApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        display=windowManager.getDefaultDisplay();
        screenSize = new Point();

        // The current display width is read on every draw.
        display.getSize(screenSize);
        screenWidth = screenSize.x;

        try {

            int color = 0;
            // The colour is reset to red on every frame, because the blue pass below leaves
            // linePaint blue.
            color = Color.RED;

            linePaint.setColor(color);

            for (ChartLimitPath p : polygons) {
                // drawPath fills the shared path. Rewinding after each stroke keeps the next
                // outline from being appended to this one and redrawn.
                p.drawPath(pj);
                canvas.drawPath(path, linePaint);
                path.rewind();
            }
            // This pass overdraws in blue the outlines of charts with download status 0. It relies
            // on the index alignment described at the offlineCharts field.
            for (int i = 0; i < offlineCharts.size(); i++) {
                offlineChart = offlineCharts.get(i);
                if (offlineChart != null) {
                    if (offlineChart.getDownload_status() == 0 ) {
                        color = Color.BLUE;
                        linePaint.setColor(color);
                        polygons.get(i).drawPath(pj);
                        canvas.drawPath(path, linePaint);
                        path.rewind();
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            Log.e(TAG, "ConcurrentModificationException" + e);
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e);
        }


        try {
            // The labels follow the same pattern as the outlines: every name red, then names with
            // status 0 redrawn blue. The colour is reset here because the blue pass leaves
            // textPaint blue.
            textPaint.setColor(Color.RED);
            for (int i = 0; i < offlineCharts.size(); i++) {
                offlineChart = offlineCharts.get(i);
                Point mapCenterPx = new Point();
                if (offlineChart != null) {
                    point.setLatitude(offlineChart.getCenterLat());
                    point.setLongitude(offlineChart.getCenterLon());

                    mapCenterPx = pj.toPixels(point, null);

                    final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    final float scale = metrics.density;
                    // The text grows with zoom. For example, zoom 10 with density 2 gives 10 × 2 ×
                    // 1.5 = 30 px.
                    textPaint.setTextSize(mapView.getZoomLevel() * scale * 1.5f);
                    canvas.drawText(offlineChart.getName(), mapCenterPx.x, mapCenterPx.y, textPaint);
                }

            }
            for (int i = 0; i < offlineCharts.size(); i++) {
                offlineChart = offlineCharts.get(i);
                Point mapCenterPx = new Point();
                if (offlineChart != null) {
                    if (offlineChart.getDownload_status() == 0 ) {

                        point.setLatitude(offlineChart.getCenterLat());
                        point.setLongitude(offlineChart.getCenterLon());

                        mapCenterPx = pj.toPixels(point, null);

                        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        final float scale = metrics.density;

                        textPaint.setColor(Color.BLUE);
                        textPaint.setTextSize(mapView.getZoomLevel() * scale * 1.5f);

                        canvas.drawText(offlineChart.getName(), mapCenterPx.x, mapCenterPx.y, textPaint);
                    }
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    // Accessors for ChartLimitPath
    public static Path getPath(ChartLimitOverlay overlay) {
        return overlay.path;
    }

    public static Point getTmpPoint(ChartLimitOverlay overlay) {
        return overlay.tmpPoint;
    }

    public static Point getTmpPoint2(ChartLimitOverlay overlay) {
        return overlay.tmpPoint2;
    }

    public static int getHalfMapSize(ChartLimitOverlay overlay) {
        return overlay.halfMapSize;
    }

    public static int getOriginY(ChartLimitOverlay overlay) {
        return overlay.originY;
    }

    public static int getScreenWidth(ChartLimitOverlay overlay) {
        return overlay.screenWidth;
    }

}
