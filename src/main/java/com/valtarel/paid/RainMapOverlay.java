/*
 * Shades a gridded scalar field on an osmdroid map as stacked, translucent bands, one layer for
 * each level that the field reaches. The constructor keeps the interleaved longitude/latitude
 * array and the value array, derives the grid spacing, and finds the extreme values and where they
 * lie. Each draw call reads the display preferences, stores the current projection in a field, and
 * then calls drawContours once per level, from 0.5 upward in steps of 1.0. drawContours walks the
 * visible grid cells marching-squares style, works out which cell edges the level crosses, and
 * fills the part at or above the level through the polygon helpers, which share one Path and the
 * scratch point fields. Those helpers read the projection field, so they only work after draw has
 * set it.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.Log;

import org.apache.log4j.Logger;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class RainMapOverlay extends Overlay {
    /**
     * Log4j logger; errors here go both to it and to Android's Log under TAG.
     */
    private Logger logger = Logger.getLogger(RainMapOverlay.class);
    /**
     * Grid size in points; values holds rows × columns entries laid out row after row, so point
     * (i, j) is index i * columns + j.
     */
    private int columns, rows;
    /**
     * One value per grid point, indexed as i * columns + j; the constructor scans its full length
     * for the extremes.
     */
    private float[] values;
    /**
     * Count supplied by the caller; draw does nothing unless it exceeds 2, and drawContours caps
     * its visible-cell estimate with it.
     */
    private int valueCount;
    private SharedPreferences prefs;
    /**
     * edgePaint draws contour lines, fillPaint the translucent bands (its colour is reset for each
     * level) and textPaint the min/max labels.
     */
    private Paint edgePaint, fillPaint, textPaint;
    /**
     * One Path reused for every polygon; each fill helper rewinds it before tracing and draws it
     * at once, so no shape carries into the next.
     */
    private Path path;
    /**
     * Set at the start of each draw; every toPixels or fromPixels call in the helpers relies on
     * it, so none of them can run before the first draw.
     */
    private Projection projection;
    /**
     * Scratch GeoPoints filled with polygon corners before each fill or segment call, plus the
     * view corners and centre read in drawContours.
     */
    private GeoPoint cornerGeo1, cornerGeo2, cornerGeo3, cornerGeo4, cornerGeo5, cornerGeo6, topLeft, bottomRight, mapCenter;
    /**
     * Screen positions from the last projection; drawValueLabel reads pixel1 directly.
     */
    private Point pixel1, pixel2, pixel3, pixel4, pixel5, pixel6;
    /**
     * Interleaved pairs: coords[2 * n] is the longitude and coords[2 * n + 1] the latitude of grid
     * point n, in degrees.
     */
    private double[] coords;
    /**
     * When true, each contour level also draws its boundary segments in edgePaint.
     */
    private boolean drawEdges = true;
    /**
     * When false, draw never places the min/max value labels.
     */
    private boolean showLabels = false;
    /**
     * Grid spacing in millionths of a degree, the same E6 units the view bounds use in
     * drawContours.
     */
    private double cellLatSpan, cellLonSpan;
    /**
     * Rough upper bound on the number of cells drawn per level; a larger value gives a smaller
     * step and finer shading.
     */
    private int targetCells = 600;
    /**
     * Scratch colour channels written by setValueColor.
     */
    private int red, green, blue;
    /**
     * Lowest value, and highest value below 200000, found in the constructor; maxValue sets how
     * many levels draw renders.
     */
    private double minValue, maxValue;
    /**
     * Positions of those two values in E6 degrees, used to place the labels.
     */
    private int minLatE6, maxLatE6, minLonE6, maxLonE6;
    private static final String TAG = RainMapOverlay.class.getSimpleName();
    /**
     * Read once here; draw reads the preference again, so a change takes effect on the next
     * redraw.
     */
    private boolean satelliteView;
    /**
     * Alpha for contour lines (opaque) and for fills (40 of 255); stacked levels build up opacity
     * where the field is high.
     */
    int lineAlpha, fillAlpha;
    /**
     * Screen density, used to scale label text size to pixels.
     */
    private float density;

    /**
     * Keeps references to the caller's arrays and precomputes the grid spacing and extremes. An
     * index past an array end is caught and logged; the fields not yet assigned at that point keep
     * their defaults.
     */
    public RainMapOverlay(final Context context, int columns, int rows,
                          final float[] values, final double coords[], final int count) {
        super(context);

        this.coords = coords;
        this.values = values;
        this.valueCount = count;
        this.columns = columns;
        this.rows = rows;
        // Default shared preferences, read again on every draw.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.satelliteView = prefs.getBoolean("satellite_view", false);
        this.density = context.getResources().getDisplayMetrics().density;

        this.edgePaint = new Paint();
        this.edgePaint.setAntiAlias(true);
        this.edgePaint.setStyle(Paint.Style.FILL);
        this.edgePaint.setStrokeWidth(1);
        // Line colour follows satellite_view: white when it is on, black otherwise.
        lineAlpha = 255;
        if (satelliteView)
            this.edgePaint.setARGB(lineAlpha, 255, 255, 255);
        else
            this.edgePaint.setARGB(lineAlpha, 0, 0, 0);

        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStrokeWidth(1);
        // fillAlpha is applied by setValueColor, so fillPaint gets no colour until a level is
        // drawn.
        fillAlpha = 40;

        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setStrokeWidth(4);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        if (satelliteView)
            this.textPaint.setColor(Color.rgb(255, 255, 255));
        else
            this.textPaint.setColor(Color.rgb(0, 0, 0));

        this.path = new Path();
        // Even-odd filling would leave the overlapping part of a self-crossing outline unfilled.
        this.path.setFillType(Path.FillType.EVEN_ODD);

        // Scratch points allocated once and changed in place for every polygon.
        this.cornerGeo1 = new GeoPoint(0, 0);
        this.cornerGeo2 = new GeoPoint(0, 0);
        this.cornerGeo3 = new GeoPoint(0, 0);
        this.cornerGeo4 = new GeoPoint(0, 0);
        this.cornerGeo5 = new GeoPoint(0, 0);
        this.cornerGeo6 = new GeoPoint(0, 0);
        this.pixel1 = new Point();
        this.pixel2 = new Point();
        this.pixel3 = new Point();
        this.pixel4 = new Point();
        this.pixel5 = new Point();
        this.pixel6 = new Point();

        // Index of the latitude of grid point number columns, which is the first point of the
        // second row.
        int k = 2 * columns + 1;
        try {
            // Spacing is taken from the first two rows and the first two columns and scaled to E6;
            // for example, latitudes 40.0 and 40.25 give 250000.
            cellLatSpan = 1E6 * Math.abs(coords[k] - coords[1]);
            cellLonSpan = 1E6 * Math.abs(coords[2] - coords[0]);
            minValue = values[0];
            maxValue = values[0];
            int iMin = 0, iMax = 0;
            int size = values.length;
            // Every element, including the last, can set the minimum or maximum.
            for (int i = 0; i < size; i++) {
                if (values[i] < minValue) {
                    minValue = values[i];
                    iMin = i;
                }
                // Values of 200000 or more cannot raise the maximum, though values[0] seeds it
                // whatever its size.
                if (values[i] > maxValue && values[i] < 200000) {
                    maxValue = values[i];
                    iMax = i;
                }
            }
            // Each point's pair starts at 2 * index in coords; latitude is the odd slot, longitude
            // the even one.
            k = 2 * iMin;
            minLatE6 = (int) (1E6 * coords[k + 1]);
            minLonE6 = (int) (1E6 * coords[k + 0]);
            k = 2 * iMax;
            maxLatE6 = (int) (1E6 * coords[k + 1]);
            maxLonE6 = (int) (1E6 * coords[k + 0]);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException: " + e.getMessage(), e);
            logger.error("RainMapOverlay, ArrayIndexOutOfBoundsException: " + e.getMessage());
        }
    }

    /**
     * Maps a level to a colour. The value × 102 is floored; up to 255, green falls from 255 and
     * blue rises from 51. Above 255, green is 0, red rises once the scaled value passes 510, and
     * blue falls to match. Level 1.5 gives 153, so green 102 and blue 204; level 3.5 gives 357, so
     * pure blue; level 6.5 gives 663, so red 153 and blue 102.
     */
    private void setValueColor(double value, Paint trianglePaint) {
        double alpha = Math.floor(value * 102.0);
        if (alpha <= 255) {
            red = 0;
            green = 255 - (int) alpha;
            alpha += 51;
            blue = (int) Math.min(255, alpha);
        } else {
            red = (int) Math.max(0, Math.min(255, alpha - 255 - 255));
            green = 0;
            blue = Math.max(0, 255 - red);
        }
        // The result goes to the given paint with the shared fillAlpha; the red, green and blue
        // fields keep the last colour.
        trianglePaint.setARGB(fillAlpha, red, green, blue);
    }


    //Draw a triangle
    private void fillTriangle(GeoPoint a, GeoPoint b, GeoPoint c,
                              double value, Canvas canvas, Paint trianglePaint, MapView mapView) {
        // Each corner is projected to a new screen point stored in the pixel fields and traced in
        // the order given, so callers must pass corners in order around the shape.
        pixel1 = projection.toPixels(a, null);
        pixel2 = projection.toPixels(b, null);
        pixel3 = projection.toPixels(c, null);
        // rewind clears the previous polygon but keeps the path's storage for reuse.
        path.rewind();
        path.moveTo(pixel1.x, pixel1.y);
        path.lineTo(pixel2.x, pixel2.y);
        path.lineTo(pixel3.x, pixel3.y);
        path.lineTo(pixel1.x, pixel1.y);
        path.close();
        canvas.drawPath(path, trianglePaint);

    }

    //Draw a quad
    private void fillQuad(GeoPoint a, GeoPoint b, GeoPoint c, GeoPoint d,
                          double value, Canvas canvas, Paint quadPaint, MapView mapView) {
        // Four-corner version of fillTriangle, used for whole cells and for cells split by a
        // contour running from one side to the opposite side.
        pixel1 = projection.toPixels(a, null);
        pixel2 = projection.toPixels(b, null);
        pixel3 = projection.toPixels(c, null);
        pixel4 = projection.toPixels(d, null);
        path.rewind();
        path.moveTo(pixel1.x, pixel1.y);
        path.lineTo(pixel2.x, pixel2.y);
        path.lineTo(pixel3.x, pixel3.y);
        path.lineTo(pixel4.x, pixel4.y);
        path.lineTo(pixel1.x, pixel1.y);
        path.close();
        canvas.drawPath(path, quadPaint);
    }


    //Draw a pentagon
    private void fillPentagon(GeoPoint a, GeoPoint b, GeoPoint c, GeoPoint d,
                              GeoPoint e, double value,
                              Canvas canvas, Paint pentagonPaint, MapView mapView) {
        // Five-corner version, used where the contour cuts off one low corner and the other three
        // corners lie at or above the level.
        pixel1 = projection.toPixels(a, null);
        pixel2 = projection.toPixels(b, null);
        pixel3 = projection.toPixels(c, null);
        pixel4 = projection.toPixels(d, null);
        pixel5 = projection.toPixels(e, null);
        path.rewind();
        path.moveTo(pixel1.x, pixel1.y);
        path.lineTo(pixel2.x, pixel2.y);
        path.lineTo(pixel3.x, pixel3.y);
        path.lineTo(pixel4.x, pixel4.y);
        path.lineTo(pixel5.x, pixel5.y);
        path.lineTo(pixel1.x, pixel1.y);
        path.close();
        canvas.drawPath(path, pentagonPaint);
    }

    //Draw a hexagon
    private void fillHexagon(GeoPoint a, GeoPoint b, GeoPoint c, GeoPoint d,
                             GeoPoint e, GeoPoint f, double value,
                             Canvas canvas, Paint hexagonPaint, MapView mapView) {
        // Six-corner version, used for saddle cells whose middle lies above the level.
        pixel1 = projection.toPixels(a, null);
        pixel2 = projection.toPixels(b, null);
        pixel3 = projection.toPixels(c, null);
        pixel4 = projection.toPixels(d, null);
        pixel5 = projection.toPixels(e, null);
        pixel6 = projection.toPixels(f, null);
        path.rewind();
        path.moveTo(pixel1.x, pixel1.y);
        path.lineTo(pixel2.x, pixel2.y);
        path.lineTo(pixel3.x, pixel3.y);
        path.lineTo(pixel4.x, pixel4.y);
        path.lineTo(pixel5.x, pixel5.y);
        path.lineTo(pixel6.x, pixel6.y);
        path.lineTo(pixel1.x, pixel1.y);
        path.close();
        canvas.drawPath(path, hexagonPaint);
    }


    //Draw a segment
    private void drawSegment(GeoPoint a, GeoPoint b,
                             double value, Canvas canvas, Paint trianglePaint, MapView mapView) {
        // Draws the straight contour piece between two crossing points; Canvas.drawLine always
        // strokes, so edgePaint's FILL style still gives a 1-pixel line.
        pixel1 = projection.toPixels(a, null);
        pixel2 = projection.toPixels(b, null);
        canvas.drawLine(pixel1.x, pixel1.y, pixel2.x, pixel2.y, trianglePaint);
    }

    //Draw a value label
    private void drawValueLabel(Canvas canvas, Point pixel, double value) {
        // Prints the value with one decimal (12.345 becomes 12.3), centred horizontally on
        // pixel1's coordinates; draw assigns pixel1 just before each call.
        canvas.drawText(String.format("%3.1f", value), pixel1.x, pixel1.y, textPaint);
    }

    /**
     * Shades every visible cell at or above one level and can outline the level. It finds the
     * view's geographic box, picks a grid step from how many cells are visible, then for each step
     * × step cell reads its four corner values, finds where the level crosses the edges by linear
     * interpolation, and fills the high part case by case. zoomFactor only widens the early skip
     * of low cells; coords and parameters follow the layout of the coords and values fields.
     */
    private void drawContours(int cols, int rows, double contourValue, double zoomFactor,
                              double coords[], float parameters[], Canvas canvas, MapView mapView) {

        double[] tmpCoord = new double[2];

        int xMinView, xMaxView, yMinView, yMaxView;
        int xp0, xp1, yp0, yp1;
        double v00, v01, v10, v11;
        double lat0, lon0, lat1, lon1;
        // Factor from degrees to E6 units.
        double step10 = 1.0E6;
        // Points where the contour crosses the cell edges (E6 degrees), kept across cells
        int xCol0 = 0, yCol0 = 0, xCol1 = 0, yCol1 = 0;
        int xRow0 = 0, yRow0 = 0, xRow1 = 0, yRow1 = 0;

        // Sets fillPaint's colour once for the whole level.
        setValueColor(contourValue, fillPaint);

        xMinView = yMinView = 0;
        // Screen corners of the map view, turned into geographic corners below.
        xMaxView = mapView.getWidth() - 1;
        yMaxView = mapView.getHeight() - 1;
        topLeft = (GeoPoint) this.projection.fromPixels(xMinView, yMinView);
        bottomRight = (GeoPoint) this.projection.fromPixels(xMaxView, yMaxView);
        mapCenter = (GeoPoint) mapView.getMapCenter();
        // If the west edge lies within 1° of -180 while the centre is west of 0, the west edge is
        // rebuilt by mirroring the east edge about the centre and adding 360; for example, centre
        // -170 and east edge -150 give 170, which the crossing test below then handles.
        if (mapCenter.getLongitudeE6() < 0 && Math.abs(topLeft.getLongitudeE6() + 180000000) < 1000000) { //near -180
            topLeft.setLongitude(mapCenter.getLongitude() * 2 + 360.0 - bottomRight.getLongitude());
        }
        // Mirror case near +180: centre 170 and west edge 150 give an east edge of -170.
        if (mapCenter.getLongitudeE6() > 0 && Math.abs(bottomRight.getLongitudeE6() - 180000000) < 1000000) { //near +180
            bottomRight.setLongitude(mapCenter.getLongitude() * 2 + (-360.0) - topLeft.getLongitude());
        }
        // From here the view box is in E6 units: y is latitude, with the top in yMinView, and x is
        // longitude.
        yMinView = topLeft.getLatitudeE6();
        xMinView = topLeft.getLongitudeE6();
        yMaxView = bottomRight.getLatitudeE6();
        xMaxView = bottomRight.getLongitudeE6();
        // Adding 360° keeps xMinView below xMaxView; for example, 150E6 to -170E6 becomes 150E6 to
        // 190E6.
        if (xMinView > 0 && xMaxView < 0) //view crosses the antimeridian
            xMaxView += 360000000;
        // This counts whole grid cells across the visible box.
        int visibleCells = (int) (Math.abs(yMinView - yMaxView) / cellLatSpan) * (int) (Math.abs(xMinView - xMaxView) / cellLonSpan);
        // The level is lowered by π·1E-6 so a grid value is unlikely to equal it exactly; the
        // same-side tests below treat a zero product as a crossing, and the column tests reject an
        // end equal to vMin2.
        double vMin2 = contourValue - Math.PI * 1E-6;
        // Skip grid points so that at most about targetCells cells are drawn
        int step = (int) (Math.sqrt(Math.min(valueCount, visibleCells) / targetCells) + 1.0);
        // Cells span step rows and columns; the strict bounds keep i + step and j + step inside
        // the grid, so with 11 rows and step 3, cells start at rows 0, 3 and 6, and row 10 is not
        // covered.
        for (int i = 0; i < rows - step; i = i + step) {
            for (int j = 0; j < cols - step; j = j + step) {
                try {
                    // Longitudes are read from row 0 and latitudes from column 0, so the grid is
                    // treated as rectilinear; all four bounds are in E6.
                    xp0 = (int) (coords[j * 2] * step10);
                    xp1 = (int) (coords[(j + step) * 2] * step10);
                    yp0 = (int) (coords[i * 2 * cols + 1] * step10);
                    yp1 = (int) (coords[(i + step) * 2 * cols + 1] * step10);
                    // Skips cells wholly outside the view plus a 1° margin, treating yp0..yp1 and
                    // xp0..xp1 as ascending ranges.
                    if (yp1 < yMaxView - 1000000 || yp0 > yMinView + 1000000 || xp1 < xMinView - 1000000 || xp0 > xMaxView + 1000000)
                        continue;
                    // Cells whose two longitudes both lie at or beyond 180° are moved down by
                    // 360°, for example 190E6 to -170E6, so 0..360 grids line up with the view.
                    if (xp0 >= 180000000 && xp1 >= 180000000) { //near +180
                        xp0 -= 360000000;
                        xp1 -= 360000000;
                    }
                    // Corner names: v00 at (lat0, lon0), v01 at (lat0, lon1), v10 at (lat1, lon0),
                    // v11 at (lat1, lon1); the first digit is the row step and the second the
                    // column step.
                    lon0 = xp0;
                    tmpCoord[0] = lon0;
                    lat0 = yp0;
                    tmpCoord[1] = lat0;
                    v00 = parameters[i * cols + j];
                    lon1 = xp1;
                    tmpCoord[0] = lon1;
                    tmpCoord[1] = lat0;
                    v01 = parameters[i * cols + j + step];
                    tmpCoord[0] = lon0;
                    lat1 = yp1;
                    tmpCoord[1] = lat1;
                    v10 = parameters[(i + step) * cols + j];
                    tmpCoord[0] = lon1;
                    tmpCoord[1] = lat1;
                    v11 = parameters[(i + step) * cols + j + step];
                    // Early skip when all four corners lie more than zoomFactor below the level;
                    // with level 2.5 and zoomFactor 1, corners all below about 1.5 are skipped.
                    // Cells nearer the level still go through the cases, where an all-low cell
                    // draws nothing.
                    if (   (v00 - vMin2 + zoomFactor < 0) && (v10 - vMin2 + zoomFactor < 0)
                            && (v01 - vMin2 + zoomFactor < 0) && (v11 - vMin2 + zoomFactor < 0))
                        continue;

                    // rowPosition counts latitude edges whose higher end is at lon0, and
                    // colPosition counts longitude edges whose higher end is at lat1; each cross
                    // flag is 1 where the level crosses that edge.
                    int rowPosition, colPosition;
                    int crossRow0, crossRow1, crossCol0, crossCol1;

                    // Edge between v10 and v11 (latitude lat1)
                    if ((v10 - vMin2) * (v11 - vMin2) > 0) {
                        rowPosition = 0;
                        crossRow1 = 0;
                    } else {
                        // Linear interpolation from lon1 toward lon0: with lon0 10E6, lon1 11E6,
                        // v10 3, v11 1 and a level of 2, xRow1 = 11E6 + (-1E6 / 2) × 1 = 10.5E6.
                        xRow1 = (int) (lon1 + (xp0 - xp1) / (v10 - v11) * (vMin2 - v11));
                        yRow1 = yp1;
                        // 1 when the high end of this edge is at lon0.
                        if (v10 > v11) {
                            rowPosition = 1;
                        } else {
                            rowPosition = 0;
                        }
                        crossRow1 = 1;
                    }
                    // Edge between v00 and v01 (latitude lat0)
                    if ((v00 - vMin2) * (v01 - vMin2) > 0) {
                        crossRow0 = 0;
                    } else {
                        xRow0 = (int) (lon1 + (xp0 - xp1) / (v00 - v01) * (vMin2 - v01));
                        if (v00 > v01) {
                            // A second edge that is high at lon0 makes rowPosition 2.
                            rowPosition++;
                        }
                        crossRow0 = 1;
                        yRow0 = yp0;
                    }
                    // Edge between v00 and v10 (longitude lon0)
                    if (!((v00 - vMin2) * (v10 - vMin2) > 0) && v00 != vMin2 && v10 != vMin2) {
                        // Interpolates from lat1 (at v10) toward lat0 (at v00).
                        yCol0 = (int) ((yp0 - yp1) / (v00 - v10) * (vMin2 - v10) + lat1);
                        xCol0 = xp0;
                        // 1 when the high end of this edge is at lat1.
                        if (v10 > v00) {
                            colPosition = 1;
                        } else {
                            colPosition = 0;
                        }
                        crossCol0 = 1;
                    } else {
                        colPosition = 0;
                        crossCol0 = 0;
                    }
                    // Edge between v01 and v11 (longitude lon1)
                    if (!((v01 - vMin2) * (v11 - vMin2) > 0) && v01 != vMin2 && v11 != vMin2) {
                        yCol1 = (int) ((yp0 - yp1) / (v01 - v11) * (vMin2 - v11) + lat1);
                        xCol1 = xp1;
                        if (v11 > v01) {
                            // Both longitude edges high at lat1 make colPosition 2.
                            colPosition++;
                        }
                        crossCol1 = 1;
                    } else {
                        crossCol1 = 0;
                    }

                    /* Number of cell edges crossed by the contour:
                     * 0 fills the whole cell when it is above the level,
                     * 4 fills two corner triangles or a hexagon (saddle point),
                     * 2 fills the part of the cell on the high side of the contour.*/
                    switch (crossRow1 + crossRow0 + crossCol0 + crossCol1) {
                        // Counts of 1 or 3 match no case, so such a cell draws nothing for this
                        // level.
                        case 0:
                            // With no crossing, all corners share a side, so v00 alone decides;
                            // the quad covers the cell with its corners in order around it.
                            if (v00 >= vMin2) {
                                cornerGeo1.setLatitude(lat0 / 1E6);
                                cornerGeo1.setLongitude(lon0 / 1E6);
                                cornerGeo2.setLatitude(lat0 / 1E6);
                                cornerGeo2.setLongitude(lon1 / 1E6);
                                cornerGeo3.setLatitude(lat1 / 1E6);
                                cornerGeo3.setLongitude(lon1 / 1E6);
                                cornerGeo4.setLatitude(lat1 / 1E6);
                                cornerGeo4.setLongitude(lon0 / 1E6);
                                fillQuad(cornerGeo1, cornerGeo2, cornerGeo3, cornerGeo4, vMin2,
                                        canvas, fillPaint, mapView);
                            }
                            break;
                        case 4: {

                            // The mean of the four corners stands in for the cell centre: at or
                            // below the level, the two high corners get separate triangles; above
                            // it, one hexagon joins them.
                            if ((v00 + v01 + v10 + v11) / 4.0 <= vMin2) {
                                // In a saddle, diagonal corners share a side, so v00 ≥ v01 means
                                // v00 and v11 are the high pair.
                                if (v00 >= v01) {

                                    // Triangle at corner 00 bounded by the lat0 and lon0
                                    // crossings; the segment between the two crossings is the
                                    // contour piece.
                                    cornerGeo1.setLatitude(yRow0 / 1E6);
                                    cornerGeo1.setLongitude(xRow0 / 1E6);
                                    cornerGeo2.setLatitude(yCol0 / 1E6);
                                    cornerGeo2.setLongitude(xCol0 / 1E6);
                                    cornerGeo3.setLatitude(lat0 / 1E6);
                                    cornerGeo3.setLongitude(lon0 / 1E6);
                                    fillTriangle(cornerGeo1, cornerGeo2, cornerGeo3, vMin2,
                                            canvas, fillPaint, mapView);
                                    if (drawEdges) {
                                        drawSegment(cornerGeo1, cornerGeo2, vMin2,
                                        canvas, edgePaint, mapView);
                                    }

                                    // Matching triangle at the opposite high corner 11.
                                    cornerGeo4.setLatitude(yRow1 / 1E6);
                                    cornerGeo4.setLongitude(xRow1 / 1E6);
                                    cornerGeo5.setLatitude(yCol1 / 1E6);
                                    cornerGeo5.setLongitude(xCol1 / 1E6);
                                    cornerGeo6.setLatitude(lat1 / 1E6);
                                    cornerGeo6.setLongitude(lon1 / 1E6);
                                    fillTriangle(cornerGeo4, cornerGeo5, cornerGeo6, vMin2,
                                            canvas, fillPaint, mapView);
                                    if (drawEdges) {
                                        drawSegment(cornerGeo4, cornerGeo5, vMin2,
                                                canvas, edgePaint, mapView);
                                    }

                                } else {

                                    // Here v01 and v10 are high: a triangle at corner 01 (lon1 and
                                    // lat0 crossings), then one at corner 10.
                                    cornerGeo1.setLatitude(yCol1 / 1E6);
                                    cornerGeo1.setLongitude(xCol1 / 1E6);
                                    cornerGeo2.setLatitude(yRow0 / 1E6);
                                    cornerGeo2.setLongitude(xRow0 / 1E6);
                                    cornerGeo3.setLatitude(lat0 / 1E6);
                                    cornerGeo3.setLongitude(lon1 / 1E6);
                                    fillTriangle(cornerGeo1, cornerGeo2, cornerGeo3, vMin2,
                                            canvas, fillPaint, mapView);
                                    if (drawEdges) {
                                        drawSegment(cornerGeo1, cornerGeo2, vMin2,
                                                canvas, edgePaint, mapView);
                                    }

                                    cornerGeo4.setLatitude(yCol0 / 1E6);
                                    cornerGeo4.setLongitude(xCol0 / 1E6);
                                    cornerGeo5.setLatitude(yRow1 / 1E6);
                                    cornerGeo5.setLongitude(xRow1 / 1E6);
                                    cornerGeo6.setLatitude(lat1 / 1E6);
                                    cornerGeo6.setLongitude(lon0 / 1E6);
                                    fillTriangle(cornerGeo4, cornerGeo5, cornerGeo6, vMin2,
                                            canvas, fillPaint, mapView);
                                    if (drawEdges) {
                                        drawSegment(cornerGeo4, cornerGeo5, vMin2,
                                                canvas, edgePaint, mapView);
                                    }
                                }
                            } else {
                                if (v00 >= v01) {

                                    // Hexagon leaving out low corners 01 and 10: lat0 crossing,
                                    // lon1 crossing, corner 11, lat1 crossing, lon0 crossing,
                                    // corner 00.
                                    cornerGeo1.setLatitude(yRow0 / 1E6);
                                    cornerGeo1.setLongitude(xRow0 / 1E6);
                                    cornerGeo2.setLatitude(yCol1 / 1E6);
                                    cornerGeo2.setLongitude(xCol1 / 1E6);
                                    cornerGeo3.setLatitude(lat1 / 1E6);
                                    cornerGeo3.setLongitude(lon1 / 1E6);
                                    cornerGeo4.setLatitude(yRow1 / 1E6);
                                    cornerGeo4.setLongitude(xRow1 / 1E6);
                                    cornerGeo5.setLatitude(yCol0 / 1E6);
                                    cornerGeo5.setLongitude(xCol0 / 1E6);
                                    cornerGeo6.setLatitude(lat0 / 1E6);
                                    cornerGeo6.setLongitude(lon0 / 1E6);
                                    fillHexagon(cornerGeo1, cornerGeo2, cornerGeo3, cornerGeo4, cornerGeo5, cornerGeo6, vMin2,
                                            canvas, fillPaint, mapView);
                                    // The two contour pieces are the hexagon sides that cut off
                                    // those corners.
                                    if (drawEdges)
                                        drawSegment(cornerGeo1, cornerGeo2, vMin2,
                                                canvas, edgePaint, mapView);
                                    if (drawEdges)
                                        drawSegment(cornerGeo4, cornerGeo5, vMin2,
                                                canvas, edgePaint, mapView);

                                } else {

                                    // Low corners are 00 and 11, so the hexagon runs lat0
                                    // crossing, corner 01, lon1 crossing, lat1 crossing, corner
                                    // 10, lon0 crossing.
                                    cornerGeo1.setLatitude(yRow0 / 1E6);
                                    cornerGeo1.setLongitude(xRow0 / 1E6);
                                    cornerGeo2.setLatitude(lat0 / 1E6);
                                    cornerGeo2.setLongitude(lon1 / 1E6);
                                    cornerGeo3.setLatitude(yCol1 / 1E6);
                                    cornerGeo3.setLongitude(xCol1 / 1E6);
                                    cornerGeo4.setLatitude(yRow1 / 1E6);
                                    cornerGeo4.setLongitude(xRow1 / 1E6);
                                    cornerGeo5.setLatitude(lat1 / 1E6);
                                    cornerGeo5.setLongitude(lon0 / 1E6);
                                    cornerGeo6.setLatitude(yCol0 / 1E6);
                                    cornerGeo6.setLongitude(xCol0 / 1E6);
                                    fillHexagon(cornerGeo1, cornerGeo2, cornerGeo3, cornerGeo4, cornerGeo5, cornerGeo6, vMin2,
                                            canvas, fillPaint, mapView);
                                    // Sides 1–6 and 3–4 are the cuts across corners 00 and 11.
                                    if (drawEdges)
                                        drawSegment(cornerGeo1, cornerGeo6, vMin2,
                                                canvas, edgePaint, mapView);
                                    if (drawEdges)
                                        drawSegment(cornerGeo3, cornerGeo4, vMin2,
                                                canvas, edgePaint, mapView);

                                }
                            }
                            break;
                        }
                        case 2:
                            // The contour crosses both latitude edges, splitting the cell into a
                            // lon0 part and a lon1 part; rowPosition 2 means both edges are high
                            // at lon0, so that part is filled, otherwise the lon1 part.
                            if (crossRow1 + crossRow0 == 2) {
                                cornerGeo1.setLatitude(yRow0 / 1E6);
                                cornerGeo1.setLongitude(xRow0 / 1E6);
                                cornerGeo2.setLatitude(yRow1 / 1E6);
                                cornerGeo2.setLongitude(xRow1 / 1E6);
                                if (rowPosition == 2) {
                                    cornerGeo3.setLatitude(lat1 / 1E6);
                                    cornerGeo3.setLongitude(lon0 / 1E6);
                                    cornerGeo4.setLatitude(lat0 / 1E6);
                                    cornerGeo4.setLongitude(lon0 / 1E6);
                                    fillQuad(cornerGeo1, cornerGeo2, cornerGeo3, cornerGeo4, vMin2,
                                            canvas, fillPaint, mapView);
                                } else {
                                    cornerGeo3.setLatitude(lat1 / 1E6);
                                    cornerGeo3.setLongitude(lon1 / 1E6);
                                    cornerGeo4.setLatitude(lat0 / 1E6);
                                    cornerGeo4.setLongitude(lon1 / 1E6);
                                    fillQuad(cornerGeo1, cornerGeo2, cornerGeo3, cornerGeo4, vMin2,
                                            canvas, fillPaint, mapView);
                                }
                                // In every branch of this case, the segment between the two
                                // crossing points is the contour piece.
                                if (drawEdges)
                                    drawSegment(cornerGeo1, cornerGeo2, vMin2,
                                            canvas, edgePaint, mapView);
                            } else if (crossRow1 + crossCol1 == 2) {
                                // The contour cuts off corner 11. rowPosition is just the lat1
                                // edge flag here: 1 means v10 > v11, so corner 11 is low and the
                                // other three corners form a pentagon; otherwise only the
                                // corner-11 triangle is filled.
                                cornerGeo1.setLatitude(yCol1 / 1E6);
                                cornerGeo1.setLongitude(xCol1 / 1E6);
                                cornerGeo2.setLatitude(yRow1 / 1E6);
                                cornerGeo2.setLongitude(xRow1 / 1E6);
                                if (rowPosition == 1) {
                                    cornerGeo3.setLatitude(lat1 / 1E6);
                                    cornerGeo3.setLongitude(lon0 / 1E6);
                                    cornerGeo4.setLatitude(lat0 / 1E6);
                                    cornerGeo4.setLongitude(lon0 / 1E6);
                                    cornerGeo5.setLatitude(lat0 / 1E6);
                                    cornerGeo5.setLongitude(lon1 / 1E6);
                                    fillPentagon(cornerGeo1, cornerGeo2, cornerGeo3, cornerGeo4, cornerGeo5,
                                            vMin2, canvas, fillPaint, mapView);
                                } else {
                                    cornerGeo3.setLatitude(lat1 / 1E6);
                                    cornerGeo3.setLongitude(lon1 / 1E6);
                                    fillTriangle(cornerGeo1, cornerGeo2, cornerGeo3, vMin2,
                                            canvas, fillPaint, mapView);
                                }
                                if (drawEdges)
                                    drawSegment(cornerGeo1, cornerGeo2, vMin2, canvas, edgePaint, mapView);

                            } else if (crossRow1 + crossCol0 == 2) {

                                // The contour cuts off corner 10; rowPosition 1 means v10 > v11,
                                // so corner 10 is high and only its triangle is filled, otherwise
                                // the pentagon through corners 00, 01 and 11.
                                cornerGeo1.setLatitude(yRow1 / 1E6);
                                cornerGeo1.setLongitude(xRow1 / 1E6);
                                cornerGeo2.setLatitude(yCol0 / 1E6);
                                cornerGeo2.setLongitude(xCol0 / 1E6);
                                if (rowPosition == 1) {
                                    cornerGeo3.setLatitude(lat1 / 1E6);
                                    cornerGeo3.setLongitude(lon0 / 1E6);
                                    fillTriangle(cornerGeo1, cornerGeo2, cornerGeo3, vMin2,
                                            canvas, fillPaint, mapView);
                                } else {
                                    cornerGeo3.setLatitude(lat0 / 1E6);
                                    cornerGeo3.setLongitude(lon0 / 1E6);
                                    cornerGeo4.setLatitude(lat0 / 1E6);
                                    cornerGeo4.setLongitude(lon1 / 1E6);
                                    cornerGeo5.setLatitude(lat1 / 1E6);
                                    cornerGeo5.setLongitude(lon1 / 1E6);
                                    fillPentagon(cornerGeo1, cornerGeo2, cornerGeo3, cornerGeo4, cornerGeo5, vMin2,
                                            canvas, fillPaint, mapView);
                                }
                                if (drawEdges)
                                    drawSegment(cornerGeo1, cornerGeo2, vMin2,
                                        canvas, edgePaint, mapView);

                            } else if (crossCol0 + crossCol1 == 2) {

                                // The contour runs between the two longitude edges; colPosition 2
                                // means both edges are high at lat1, so the lat1 half is filled,
                                // otherwise the lat0 half.
                                cornerGeo1.setLatitude(yCol0 / 1E6);
                                cornerGeo1.setLongitude(xCol0 / 1E6);
                                cornerGeo2.setLatitude(yCol1 / 1E6);
                                cornerGeo2.setLongitude(xCol1 / 1E6);
                                if (colPosition == 2) {
                                    cornerGeo3.setLatitude(lat1 / 1E6);
                                    cornerGeo3.setLongitude(lon1 / 1E6);
                                    cornerGeo4.setLatitude(lat1 / 1E6);
                                    cornerGeo4.setLongitude(lon0 / 1E6);
                                    fillQuad(cornerGeo1, cornerGeo2, cornerGeo3, cornerGeo4, vMin2,
                                            canvas, fillPaint, mapView);
                                } else {
                                    cornerGeo3.setLatitude(lat0 / 1E6);
                                    cornerGeo3.setLongitude(lon1 / 1E6);
                                    cornerGeo4.setLatitude(lat0 / 1E6);
                                    cornerGeo4.setLongitude(lon0 / 1E6);
                                    fillQuad(cornerGeo1, cornerGeo2, cornerGeo3, cornerGeo4, vMin2,
                                            canvas, fillPaint, mapView);
                                }
                                if (drawEdges)
                                    drawSegment(cornerGeo1, cornerGeo2, vMin2,
                                        canvas, edgePaint, mapView);

                            } else if (crossCol0 + crossRow0 == 2) {

                                // The contour cuts off corner 00; rowPosition comes from the lat0
                                // edge alone, so 1 means v00 > v01 and the corner-00 triangle is
                                // filled, otherwise the pentagon of the other three corners.
                                cornerGeo1.setLatitude(yCol0 / 1E6);
                                cornerGeo1.setLongitude(xCol0 / 1E6);
                                cornerGeo2.setLatitude(yRow0 / 1E6);
                                cornerGeo2.setLongitude(xRow0 / 1E6);
                                if (rowPosition == 1) {
                                    cornerGeo3.setLatitude(lat0 / 1E6);
                                    cornerGeo3.setLongitude(lon0 / 1E6);
                                    fillTriangle(cornerGeo1, cornerGeo2, cornerGeo3, vMin2,
                                            canvas, fillPaint, mapView);
                                } else {
                                    cornerGeo3.setLatitude(lat0 / 1E6);
                                    cornerGeo3.setLongitude(lon1 / 1E6);
                                    cornerGeo4.setLatitude(lat1 / 1E6);
                                    cornerGeo4.setLongitude(lon1 / 1E6);
                                    cornerGeo5.setLatitude(lat1 / 1E6);
                                    cornerGeo5.setLongitude(lon0 / 1E6);
                                    fillPentagon(cornerGeo1, cornerGeo2, cornerGeo3, cornerGeo4, cornerGeo5, vMin2,
                                            canvas, fillPaint, mapView);
                                }
                                if (drawEdges)
                                    drawSegment(cornerGeo1, cornerGeo2, vMin2,
                                            canvas, edgePaint, mapView);

                            } else if (crossCol1 + crossRow0 == 2) {

                                // The contour cuts off corner 01; rowPosition 1 means v00 > v01,
                                // so corner 01 is low and the pentagon through corners 11, 10 and
                                // 00 is filled, otherwise the corner-01 triangle.
                                cornerGeo1.setLatitude(yRow0 / 1E6);
                                cornerGeo1.setLongitude(xRow0 / 1E6);
                                cornerGeo2.setLatitude(yCol1 / 1E6);
                                cornerGeo2.setLongitude(xCol1 / 1E6);
                                if (rowPosition == 1) {
                                    cornerGeo3.setLatitude(lat1 / 1E6);
                                    cornerGeo3.setLongitude(lon1 / 1E6);
                                    cornerGeo4.setLatitude(lat1 / 1E6);
                                    cornerGeo4.setLongitude(lon0 / 1E6);
                                    cornerGeo5.setLatitude(lat0 / 1E6);
                                    cornerGeo5.setLongitude(lon0 / 1E6);
                                    fillPentagon(cornerGeo1, cornerGeo2, cornerGeo3, cornerGeo4, cornerGeo5, vMin2,
                                            canvas, fillPaint, mapView);
                                } else {
                                    cornerGeo3.setLatitude(lat0 / 1E6);
                                    cornerGeo3.setLongitude(lon1 / 1E6);
                                    fillTriangle(cornerGeo1, cornerGeo2, cornerGeo3, vMin2,
                                            canvas, fillPaint, mapView);
                                }
                                if (drawEdges)
                                    drawSegment(cornerGeo1, cornerGeo2, vMin2,
                                            canvas, edgePaint, mapView);
                            }
                            break;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // An index past an array end stops this level at once: its remaining cells are
                    // not drawn, while draw still goes on to the next level.
                    Log.e(TAG, "ArrayIndexOutOfBoundsException: " + e.getMessage(), e);
                    logger.error("RainMapOverlay, ArrayIndexOutOfBoundsException: " + e.getMessage());
                    return;
                }
            }
        }
    }


    /**
     * Skips the shadow pass and returns early when either display preference is off (both default
     * to on). Otherwise it refreshes the paint colours, stores the projection the helpers need,
     * and draws one translucent layer per level. Levels sit at i + 0.5 for i from 0 to max(1,
     * floor(maxValue) + 1), so maxValue 4.3 gives six levels, 0.5 to 5.5. Each layer covers only
     * cells at or above its level, so higher values get more stacked layers, each in its level's
     * colour.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView,
                     boolean shadow) {

        if (shadow)
            return;
        if (!prefs.getBoolean("display_grib", true))
            return;
        if (!prefs.getBoolean("display_precipitation", true))
            return;

        // Colours follow the preference on every draw, not just the value read in the constructor.
        if (prefs.getBoolean("satellite_view", false)) {
            this.edgePaint.setARGB(lineAlpha, 255, 255, 255);
            this.textPaint.setColor(Color.rgb(255, 255, 255));
        } else {
            this.edgePaint.setARGB(lineAlpha, 0, 0, 0);
            this.textPaint.setColor(Color.rgb(0, 0, 0));
        }

        // Must be set before drawContours, whose projection calls and fill helpers all read this
        // field.
        this.projection = mapView.getProjection();

        double level_step = 1.0;
        // With two values or fewer, nothing is drawn.
        if (valueCount > 2) {
            double x = Math.floor(maxValue / level_step);
            // At least two levels are drawn even when maxValue is below 1; maxValue 0.4 gives
            // levels 0.5 and 1.5.
            int maxLevel = (int) Math.max(1, x + 1) + 0;
            for (int i = 0; i <= maxLevel; i++) {
                // level_step is also passed as zoomFactor, so the early skip drops cells more than
                // one level below.
                drawContours(this.columns, this.rows, (i * level_step + level_step / 2), level_step, coords, values, canvas, mapView);
            }
            if (showLabels) {
                // Larger text from zoom level 14 up, scaled by screen density.
                if (mapView.getZoomLevel() <= 13)
                    textPaint.setTextSize(density * 15.5f);
                else
                    textPaint.setTextSize(density * 20.5f);
                // The min and max labels reuse cornerGeo1 and pixel1; drawValueLabel reads pixel1,
                // so each projection must come right before its label.
                cornerGeo1.setLatitude(minLatE6 / 1E6);
                cornerGeo1.setLongitude(minLonE6 / 1E6);
                pixel1 = projection.toPixels(cornerGeo1, null);
                drawValueLabel(canvas, pixel1, minValue);
                cornerGeo1.setLatitude(maxLatE6 / 1E6);
                cornerGeo1.setLongitude(maxLonE6 / 1E6);
                pixel1 = projection.toPixels(cornerGeo1, null);
                drawValueLabel(canvas, pixel1, maxValue);
            }
        }

    }
}
