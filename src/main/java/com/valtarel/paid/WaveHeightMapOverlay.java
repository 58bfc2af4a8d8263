/*
 * Fills colour bands of a gridded scalar field on an osmdroid map and can outline them, working as
 * a map overlay. The constructor stores a row-major value grid with interleaved lon,lat
 * coordinates. It also derives the grid spacing in microdegrees and finds where the lowest and
 * highest values lie. On each pass, draw reads display preferences and stores the map projection
 * in a field. It then calls drawContours once per level from 0.5 to 10. Each call walks the
 * visible grid squares, clips each square against the level by linear interpolation, and fills the
 * part at or above the level in a translucent colour from setValueColor, using polygon helpers
 * that share one Path and preallocated points.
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

/**
 * Draw the wave height bands on the map.
 *
 */
public class WaveHeightMapOverlay extends Overlay {
    /**
     * Tag for the Android log entry written when drawContours catches an index error.
     */
    private final static String TAG = WaveHeightMapOverlay.class.getSimpleName();
    /**
     * Log4j logger that receives the same index error as the Android log.
     */
    private Logger logger = Logger.getLogger(WaveHeightMapOverlay.class);
    /**
     * Pairs are in row-major order: point i has its longitude at 2*i and its latitude at 2*i+1,
     * with columns points per row. drawContours reads longitudes from row 0 and latitudes from
     * column 0 only, so every row is taken to share the same longitudes and every column the same
     * latitudes.
     */
    private double[] gridCoords; // points coordinates (lon,lat)
    /**
     * One value per grid point, indexed x + y * columns to match the coordinate order.
     * drawContours skips any square with a corner equal to 100.
     */
    private float[] gridValues; // points values
    private int columns; // grid columns
    private int rows; // grid rows
    /**
     * Compared against 2 in draw and against the on-screen cell count when drawContours chooses
     * its sampling stride.
     */
    private int sampleCount; // number of value samples
    /**
     * drawContours divides by this with integer division, so fewer than 1800 candidate cells
     * always give a stride of 1.
     */
    private int sampleDivisor = 1800; // divisor applied to sample count to reduce the number of samples actually drawn (higher value = less samples = faster but uglier)
    /**
     * When true, each clipped square also gets a line in linePaint along its isoline piece.
     */
    private boolean drawOutlines = true; // draw value band outlines
    /**
     * Read only in draw; while false, the min and max labels are skipped.
     */
    private boolean showLabels = false; // show min and max values labels
    private SharedPreferences prefs;
    /**
     * Read once in the constructor to pick the first paint colours; draw rereads the preference
     * itself on every pass.
     */
    private boolean satelliteView; // satellite map view preference
    private float density; // display density
    /**
     * linePaint colours the isoline outlines, fillPaint is recoloured by setValueColor before each
     * level, and textPaint draws the min and max labels.
     */
    private Paint linePaint, fillPaint, textPaint;
    /**
     * One Path reused by every polygon helper; each helper rewinds it before adding points, so
     * shapes never pile up between calls.
     */
    private Path path;
    /**
     * Visible box and map centre, recomputed at the start of each drawContours call from the
     * current projection.
     */
    private GeoPoint topLeft, bottomRight, mapCenter;
    /**
     * Reusable points whose coordinates are overwritten for every polygon. A helper must finish
     * with them before the next square sets them again.
     */
    private GeoPoint corner0, corner1, corner2, corner3, corner4, corner5;
    /**
     * Projected pixel positions. The helpers and draw reassign them from projection.toPixels, and
     * drawValueLabel reads pixel0 directly.
     */
    private Point pixel0, pixel1, pixel2, pixel3, pixel4, pixel5;
    /**
     * Assigned by draw at the start of each pass. Every drawing helper projects through this
     * field, so none of them may run before draw has set it.
     */
    private Projection projection;
    /**
     * Grid spacing in microdegrees (degrees times 1E6), used only to estimate how many grid cells
     * fall inside the view.
     */
    private double latStep;
    private double lonStep;
    /**
     * Microdegree position of the smallest value, where the min label is drawn.
     */
    private int minValueLatE6;
    private int minValueLonE6;
    private double minValue;
    /**
     * Microdegree position of the largest value under 200000, where the max label is drawn.
     */
    private int maxValueLatE6;
    private int maxValueLonE6;
    private double maxValue;
    /**
     * Outline opacity: fully opaque.
     */
    int alpha;
    /**
     * Opacity of every band fill. At 80 of 255 the fills are translucent, so stacked levels build
     * up where values are higher.
     */
    int fillAlpha;
    /**
     * Working colour components kept between setValueColor calls. A value that matches no range,
     * such as NaN, leaves the previous colour in place.
     */
    private int red;
    private int green;
    private int blue;

    // Constructeur
    public WaveHeightMapOverlay(Context context, int columns, int rows, float[] gridValues, double[] gridCoords, int sampleCount) {
        super(context);

        // grid points
        this.gridCoords = gridCoords;
        // The arrays are kept by reference, so later changes by the caller show up on the next
        // draw; the min/max label positions are not recomputed.
        this.gridValues = gridValues;
        this.sampleCount = sampleCount;
        this.columns = columns;
        this.rows = rows;
        // Kept so draw can reread the display switches and map style on every pass.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Check the satellite display preferences setting and store it locally for faster access
        satelliteView = prefs.getBoolean("satellite_view", false);

        // Display density, used for text size
        density = context.getResources().getDisplayMetrics().density;

        // Initialise Paint object
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        // drawLine ignores the paint style, so only colour and width matter for outlines.
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(1);
        alpha = 255;
        // Outlines are white over satellite imagery and black over the plain map; draw sets these
        // colours again on each pass.
        if (satelliteView) {
            linePaint.setARGB(alpha, 255, 255, 255);
        } else {
            linePaint.setARGB(alpha, 0, 0, 0);
        }
        // No colour is set here; setValueColor applies colour and fillAlpha before each level is
        // filled.
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(1);
        fillAlpha = 80;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(4);
        // Labels are centred horizontally on the projected point.
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (satelliteView) {
            textPaint.setColor(Color.rgb(255, 255, 255));
        } else {
            textPaint.setColor(Color.rgb(0, 0, 0));
        }

        // Pre-allocate objects for better performances
        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        // Placeholder coordinates; drawContours overwrites latitude and longitude before each use.
        corner0 = new GeoPoint(0, 0);
        corner1 = new GeoPoint(0, 0);
        corner2 = new GeoPoint(0, 0);
        corner3 = new GeoPoint(0, 0);
        corner4 = new GeoPoint(0, 0);
        corner5 = new GeoPoint(0, 0);

        pixel0 = new Point();
        pixel1 = new Point();
        pixel2 = new Point();
        pixel3 = new Point();
        pixel4 = new Point();
        pixel5 = new Point();

        // Latitude step compares point 0 with point columns (the first point of row 1), and
        // longitude step compares points 0 and 1. Example: latitudes 45.0 and 44.5 give latStep
        // 500000. The coordinate array therefore needs at least a second row.
        latStep = Math.abs(gridCoords[columns * 2 + 1] - gridCoords[1]) * 1E6;
        lonStep = Math.abs(gridCoords[2] - gridCoords[0]) * 1E6;

        // Compute min and max values to position the value labels
        int indexMin = 0;
        // Both searches start at index 0, so if every value is equal, both labels sit on the first
        // point. The maximum skips values of 200000 or more; the minimum has no cap.
        int indexMax = 0;
        minValue = gridValues[0];
        maxValue = gridValues[0];
        for (int i = 0; i < gridValues.length; i++) {
            if (gridValues[i] < minValue) {
                minValue = gridValues[i];
                indexMin = i;
            }
            if (gridValues[i] > maxValue && gridValues[i] < 200000) {
                maxValue = gridValues[i];
                indexMax = i;
            }
        }
        // Grid index i maps to coordinates 2*i (lon) and 2*i+1 (lat), stored here in microdegrees
        // for the labels.
        minValueLatE6 = (int) (gridCoords[(2 * indexMin) + 1] * 1E6);
        minValueLonE6 = (int) (gridCoords[(2 * indexMin) + 0] * 1E6);
        maxValueLatE6 = (int) (gridCoords[(2 * indexMax) + 1] * 1E6);
        maxValueLonE6 = (int) (gridCoords[(2 * indexMax) + 0] * 1E6);
    }

    /**
     * Picks a fill colour from one-unit ranges. It runs from blue below 1, through cyan and green
     * to yellow-green at 7 to 8, then orange, and red from 10 up, and writes it into myPaint.
     * Example: level 2 falls in the 2 to 3 range and gives (0, 255, 255). The ranges are tested
     * one after another without else, but they do not overlap, so at most one assigns.
     */
    private void setValueColor(double value, Paint myPaint) {
        if (value < 1) {
            red = 0;
            green = 0;
            blue = 255;
        }
        if (value >= 1 && value < 2) {
            red = 0;
            green = 128;
            blue = 255;
        }
        if (value >= 2 && value < 3) {
            red = 0;
            green = 255;
            blue = 255;
        }
        if (value >= 3 && value < 4) {
            red = 17;
            green = 255;
            blue = 170;
        }
        if (value >= 4 && value < 5) {
            red = 34;
            green = 255;
            blue = 85;
        }
        if (value >= 5 && value < 6) {
            red = 51;
            green = 255;
            blue = 0;
        }
        if (value >= 6 && value < 7) {
            red = 153;
            green = 255;
            blue = 0;
        }
        if (value >= 7 && value < 8) {
            red = 204;
            green = 255;
            blue = 0;
        }
        if (value >= 8 && value < 9) {
            red = 204;
            green = 119;
            blue = 0;
        }
        if (value >= 9 && value < 10) {
            red = 230;
            green = 77;
            blue = 0;
        }
        if (value >= 10) {
            red = 255;
            green = 0;
            blue = 0;
        }
        // Alpha comes from fillAlpha rather than from the caller, so every band has the same
        // translucency.
        myPaint.setARGB(fillAlpha, red, green, blue);
    }

    // ****************************************************************
    // Draw triangle
    // ****************************************************************
    private void drawTriangle(GeoPoint gp0, GeoPoint gp1, GeoPoint gp2, double dval, Canvas canvas, Paint paint, MapView mapView) {
        // Projects the three geographic vertices with the projection stored by draw, then fills
        // the closed path with the given paint.
        pixel0 = projection.toPixels(gp0, null);
        pixel1 = projection.toPixels(gp1, null);
        pixel2 = projection.toPixels(gp2, null);
        // Clears the shape left by the previous helper call before the new polygon is added.
        path.rewind();
        path.moveTo(pixel0.x, pixel0.y);
        path.lineTo(pixel1.x, pixel1.y);
        path.lineTo(pixel2.x, pixel2.y);
        path.lineTo(pixel0.x, pixel0.y); // same as close
        path.close();
        canvas.drawPath(path, paint);
    }

    // ****************************************************************
    // Draw quad
    // ****************************************************************
    private void drawQuad(GeoPoint gp0, GeoPoint gp1, GeoPoint gp2, GeoPoint gp3, double dval, Canvas canvas, Paint paint, MapView mapView) {
        // Vertices arrive in order around the clipped region, as built in drawContours; used for
        // whole squares and for the halves cut by an isoline crossing two opposite sides.
        pixel0 = projection.toPixels(gp0, null);
        pixel1 = projection.toPixels(gp1, null);
        pixel2 = projection.toPixels(gp2, null);
        pixel3 = projection.toPixels(gp3, null);
        path.rewind();
        path.moveTo(pixel0.x, pixel0.y);
        path.lineTo(pixel1.x, pixel1.y);
        path.lineTo(pixel2.x, pixel2.y);
        path.lineTo(pixel3.x, pixel3.y);
        path.lineTo(pixel0.x, pixel0.y); // same as close
        path.close();
        canvas.drawPath(path, paint);
    }

    // ****************************************************************
    // Draw pentagon
    // ****************************************************************
    private void drawPentagon(GeoPoint gp0, GeoPoint gp1, GeoPoint gp2, GeoPoint gp3, GeoPoint gp4, double dval, Canvas canvas, Paint paint, MapView mapView) {
        // Used when the isoline cuts off a single corner that lies below the level, leaving three
        // corners and two crossing points.
        pixel0 = projection.toPixels(gp0, null);
        pixel1 = projection.toPixels(gp1, null);
        pixel2 = projection.toPixels(gp2, null);
        pixel3 = projection.toPixels(gp3, null);
        pixel4 = projection.toPixels(gp4, null);
        path.rewind();
        path.moveTo(pixel0.x, pixel0.y);
        path.lineTo(pixel1.x, pixel1.y);
        path.lineTo(pixel2.x, pixel2.y);
        path.lineTo(pixel3.x, pixel3.y);
        path.lineTo(pixel4.x, pixel4.y);
        path.lineTo(pixel0.x, pixel0.y); // same as close
        path.close();
        canvas.drawPath(path, paint);
    }

    // ****************************************************************
    // Draw hexagon
    // ****************************************************************
    private void drawHexagon(GeoPoint gp0, GeoPoint gp1, GeoPoint gp2, GeoPoint gp3, GeoPoint gp4, GeoPoint gp5, double dval, Canvas canvas, Paint paint, MapView mapView) {
        // Used only for saddle squares whose corner average is above the level, where the filled
        // region joins the two high corners through the centre.
        pixel0 = projection.toPixels(gp0, null);
        pixel1 = projection.toPixels(gp1, null);
        pixel2 = projection.toPixels(gp2, null);
        pixel3 = projection.toPixels(gp3, null);
        pixel4 = projection.toPixels(gp4, null);
        pixel5 = projection.toPixels(gp5, null);
        path.rewind();
        path.moveTo(pixel0.x, pixel0.y);
        path.lineTo(pixel1.x, pixel1.y);
        path.lineTo(pixel2.x, pixel2.y);
        path.lineTo(pixel3.x, pixel3.y);
        path.lineTo(pixel4.x, pixel4.y);
        path.lineTo(pixel5.x, pixel5.y);
        path.lineTo(pixel0.x, pixel0.y); // same as close
        path.close();
        canvas.drawPath(path, paint);
    }

    // ****************************************************************
    // Draw segment
    // ****************************************************************
    private void drawSegment(GeoPoint gp0, GeoPoint gp1, double dval, Canvas canvas, Paint paint, MapView mapView) {
        // Draws the isoline piece between two crossing points, which gives each band its outline.
        pixel0 = projection.toPixels(gp0, null);
        pixel1 = projection.toPixels(gp1, null);
        canvas.drawLine(pixel0.x, pixel0.y, pixel1.x, pixel1.y, paint);
    }

    // ****************************************************************
    // Draw value label
    // ****************************************************************
    private void drawValueLabel(Canvas canvas, Point point, double dValue) {
        // Prints no decimals in a field three wide, so 7.6 becomes "  8 j/Kg"; String.format uses
        // the default locale.
        String val = String.format("%3.0f", dValue) + " j/Kg";
        // Draws at the pixel0 field rather than at the point argument; draw assigns pixel0 to the
        // label position just before each call, so the two agree.
        canvas.drawText(val, pixel0.x, pixel0.y, textPaint);
    }

    // ****************************************************************
    // Draw contours
    // ****************************************************************
    private void drawContours(int columns, int rows, double dVal, double dStep, double[] gridCoords, float[] gridValues, Canvas canvas, MapView mapView) {
        // Fills, for one level dVal, the parts of each visible grid square whose interpolated
        // value is at or above the level, and outlines their boundary. The colour is chosen from
        // the unshifted level, so level 1 uses the 1 to 2 colour (0, 128, 255). dStep is the gap
        // to the next level and only widens the quick reject test.
        double[] cornerCoords = new double[2];
        // set contour color
        setValueColor(dVal, fillPaint);
        // get top left geopoint
        topLeft = (GeoPoint) projection.fromPixels(0, 0);
        // get bottom right geopoint
        bottomRight = (GeoPoint) projection.fromPixels((mapView.getWidth() - 1), (mapView.getHeight() - 1));
        // get center
        mapCenter = (GeoPoint) mapView.getMapCenter();
        // hack to avoid glitches when crossing the 180 longitude meridian =========================
        if ((mapCenter.getLongitudeE6() < 0) && (Math.abs(topLeft.getLongitudeE6() + 180000000) < 1000000)) {
            // The screen corners give the box used to cull squares. When the view touches the 180
            // meridian, one corner longitude is replaced by the mirror of the other corner through
            // the centre, plus or minus 360. Example: centre -170 and bottom right -160 give top
            // left 2*(-170)+360+160 = 180. The shift below then makes the range 180 to 200.
            topLeft.setLongitude(2 * mapCenter.getLongitude() + 360 - bottomRight.getLongitude());
        } else if ((mapCenter.getLongitudeE6() > 0) && (Math.abs(bottomRight.getLongitudeE6() - 180000000) < 1000000)) {
            // Example: centre 170 and top left 160 give bottom right 340-360-160 = -180, which the
            // shift below turns into 180.
            bottomRight.setLongitude(2 * mapCenter.getLongitude() + (-360) - topLeft.getLongitude());
        }
        // Corners as integer microdegrees, the same unit the grid coordinates are converted to in
        // the loop.
        int topLeftLatE6 = topLeft.getLatitudeE6();
        int topLeftLonE6 = topLeft.getLongitudeE6();
        int bottomRightLatE6 = bottomRight.getLatitudeE6();
        int bottomRightLonE6 = bottomRight.getLongitudeE6();
        // A box whose left edge is east and right edge west spans the 180 meridian. Adding 360
        // degrees makes right greater than left, so the longitude culling below compares within
        // one continuous range.
        if ((topLeftLonE6 > 0) && (bottomRightLonE6 < 0)) bottomRightLonE6 = bottomRightLonE6 + 360000000;
        // Rough count of grid cells in view, as rows times columns, each truncated. Example: a 10
        // by 20 degree view with 0.5 degree spacing gives 20 * 40 = 800.
        int nbElementsOnScreen = (int) (Math.abs(topLeftLatE6 - bottomRightLatE6) / latStep) * (int) (Math.abs(topLeftLonE6 - bottomRightLonE6) / lonStep);
        // shift the level slightly so that grid values never equal it exactly
        dVal = dVal - Math.PI / 1000000;
        // draw every nth samples to adjust the number of drawn samples (and thus speed up rendering)
        int polygonStep = (int) (Math.sqrt(Math.min(sampleCount, nbElementsOnScreen) / sampleDivisor) + 1);
        double v0, v1, v2, v3;
        // isoline crossing positions, kept from one grid square to the next
        int lonCross0 = 0;
        int latCross0 = 0;
        int lonCross1 = 0;
        int latCross1 = 0;
        int lonCross2 = 0;
        int latCross2 = 0;
        int lonCross3 = 0;
        int latCross3 = 0;
        // The bounds keep x + polygonStep and y + polygonStep inside the grid. With a stride above
        // 1, any leftover rows or columns past the last full step are not drawn; for example, with
        // 10 columns and stride 4, columns 8 and 9 stay uncovered.
        for (int y = 0; y < rows - polygonStep; y += polygonStep) {
            for (int x = 0; x < columns - polygonStep; x += polygonStep) {
                // An index error ends this level only; draw goes on with the next level.
                try {
                    // Longitudes come from row 0 at columns x and x+step, and latitudes from
                    // column 0 at rows y and y+step, all in microdegrees.
                    int lon0 = (int)( 1E6 * gridCoords[2 * (x               )]);
                    int lon1 = (int)( 1E6 * gridCoords[2 * (x + polygonStep )]);

                    int lat0 = (int)( 1E6 * gridCoords[(2 * (y                ) * columns) + 1]);
                    int lat1 = (int)( 1E6 * gridCoords[(2 * (y + polygonStep  ) * columns) + 1]);
                    // Each of these four tests allows a margin of 1 degree (1000000 microdegrees)
                    // around the view box before skipping a square.
                    if (lat1 < (bottomRightLatE6 - 1000000)) { // desactiver ce test fait disparaitre une bande de couleur
                        continue;
                    }
                    if (lat0 > (topLeftLatE6 + 1000000)) { // desactiver ce test fait disparaitre une bande de couleur
                        continue;
                    }
                    if (lon1 < (topLeftLonE6 - 1000000)) { // desactiver ce test fait disparaitre une bande de couleur
                        continue;
                    }
                    if (lon0 > (bottomRightLonE6 + 1000000 )) { // desactiver ce test fait disparaitre une bande de couleur
                        continue;
                    }
                    // hack: avoid glitch in middle of pacific when lon0 and lon1 flip from +/-180 depending on current view area
                    if ((lon0 >= 180000000) && (lon1 >= 180000000)) {
                        // Applies only when both ends are at or past 180 degrees, so a square
                        // straddling 180 keeps its values. Example: 190 and 192.5 become -170 and
                        // -167.5.
                        lon0 = lon0 - 360000000;
                        lon1 = lon1 - 360000000;
                    }
                    cornerCoords[0] = lon0;
                    cornerCoords[1] = lat0;
                    // Corners: v0 at (lon0, lat0), v1 at (lon1, lat0), v2 at (lon0, lat1) and v3
                    // at (lon1, lat1). The square is then skipped if every corner is below dVal -
                    // dStep. For example, at level 3 with dStep 1, corners 1.5, 1.8, 1.9 and 1.2
                    // are all under 2. It is also skipped if any corner equals 100 exactly.
                    v0 = gridValues[x              + y                * columns];
                    cornerCoords[0] = lon1;
                    cornerCoords[1] = lat0;
                    v1 = gridValues[x + polygonStep + y                * columns];
                    cornerCoords[0] = lon0;
                    cornerCoords[1] = lat1;
                    v2 = gridValues[x              + (y + polygonStep) * columns];
                    cornerCoords[0] = lon1;
                    cornerCoords[1] = lat1;
                    v3 = gridValues[x + polygonStep + (y + polygonStep) * columns];
                    // reject areas with dVal outside of range
                    if ( ((v0 - dVal) + dStep < 0) && ((v2 - dVal) + dStep < 0) && ((v1 - dVal) + dStep < 0) && ((v3 - dVal) + dStep < 0) ) continue; // +-dStep to avoid artifacts
                    // reject areas with unknown values
                    if ( (v0 == 100) || (v2 == 100) || (v1 == 100) || (v3 == 100) ) continue;
                    // *********************************************************************************
                    // Clip grid square to isoline
                    // *********************************************************************************
                    int cross0 = 0; // side lat1 (v2, v3) crosses the isoline
                    int cross1 = 0; // side lat0 (v0, v1) crosses the isoline
                    int cross2 = 0; // side lon0 (v0, v2) crosses the isoline
                    int cross3 = 0; // side lon1 (v1, v3) crosses the isoline
                    int lon0HigherCount = 0; // crossing lat sides where the lon0 end is higher
                    int lat1HigherCount = 0; // crossing lon sides where the lat1 end is higher
                    // A side crosses when its end values straddle the level or one equals it, that
                    // is, when the product is not positive. The level was shifted by about 3.1E-6,
                    // so a corner at exactly 2.0 sits above level 2. The crossing point is
                    // interpolated linearly. Example: lon0 0, lon1 1000000, v2 4, v3 2 and level 3
                    // give 1000000 - 1000000/2*1 = 500000, the midpoint.
                    if ( !((v2-dVal)*(v3-dVal) > 0) ) { // this is a side of the grid square that crosses the isoline
                        cross0 = 1;
                        lonCross0 = (int) (lon1 + (lon0-lon1)/(v2-v3)*(dVal-v3));
                        latCross0 = lat1;
                        // Records which end is higher, so the fill can be placed on the side above
                        // the level.
                        if (v2>v3) {
                            lon0HigherCount++;
                        }
                    }
                    if ( !((v0-dVal)*(v1-dVal) > 0) ) { // this is a side of the grid square that crosses the isoline
                        cross1 = 1;
                        lonCross1 = (int) (lon1 + (lon0-lon1)/(v0-v1)*(dVal-v1));
                        latCross1 = lat0;
                        if (v0>v1) {
                            lon0HigherCount++;
                        }
                    }
                    // Unlike the lat sides, the lon sides also require that neither end equals the
                    // level exactly.
                    if ( !((v0-dVal)*(v2-dVal) > 0) && (v0 != dVal) && (v2 != dVal) ){ // this is a side of the grid square that crosses the isoline
                        cross2 = 1;
                        lonCross2 = lon0;
                        // Same interpolation along latitude, measured from lat1, where the value
                        // is v2.
                        latCross2 = ((int) ((lat0-lat1)/(v0-v2)*(dVal-v2) + lat1));
                        if (v2>v0) {
                            lat1HigherCount++;
                        }
                    }
                    if ( !((v1-dVal)*(v3-dVal) > 0) && (v1 != dVal) && ( v3 != dVal) ){ // this is a side of the grid square that crosses the isoline
                        cross3 = 1;
                        lonCross3 = lon1;
                        latCross3 = ((int) ((lat0-lat1)/(v1-v3)*(dVal-v3) + lat1));
                        if (v3>v1) {
                            lat1HigherCount++;
                        }
                    }
                    // Only totals of 0, 2 and 4 are drawn below; a total of 1 or 3 draws nothing
                    // for this square.
                    int latSideCrossings = cross0 + cross1;
                    int crossings = latSideCrossings + cross2 + cross3;
                    // ***********************************************************************************************************
                    // Full grid square (no crossing)
                    // ***********************************************************************************************************
                    if (crossings == 0 && v0 >= dVal) {
                        // With no crossing, all corners lie on the same side of the level, so v0
                        // alone decides. Squares wholly below draw nothing, and full squares get
                        // no outline.
                        corner0.setLatitude( (lat0 / 1E6) );
                        corner0.setLongitude( (lon0 / 1E6) );
                        corner1.setLatitude( (lat0 / 1E6) );
                        corner1.setLongitude( (lon1 / 1E6) );
                        corner2.setLatitude( (lat1 / 1E6) );
                        corner2.setLongitude( (lon1 / 1E6) );
                        corner3.setLatitude( (lat1 / 1E6) );
                        corner3.setLongitude( (lon0 / 1E6) );
                        drawQuad(corner0, corner1, corner2, corner3, dVal, canvas, fillPaint, mapView);
                    }
                    // *****************************************************
                    // Saddle (4 crossings)
                    // *****************************************************
                    if (crossings == 4) {
                        // In a saddle, high and low corners alternate, and the average picks how
                        // they connect. Example: corners 4, 1, 1, 4 at level 3 average 2.5, so the
                        // two high corners get separate triangles instead of a joined hexagon.
                        double vMoy = (v0+v1+v2+v3)/4;
                        if (vMoy <= dVal){
                            // v0 at least v1 means v0 and v3 are the high pair, so the triangles
                            // sit at the (lat0, lon0) and (lat1, lon1) corners.
                            if (v0 >=v1){
                                corner0.setLatitude( (latCross1 / 1E6) );
                                corner0.setLongitude( (lonCross1 / 1E6) );
                                corner1.setLatitude( (latCross2 / 1E6) );
                                corner1.setLongitude( (lonCross2 / 1E6) );
                                corner2.setLatitude( (lat0 / 1E6) );
                                corner2.setLongitude( (lon0 / 1E6) );
                                drawTriangle(corner0, corner1, corner2, dVal, canvas, fillPaint, mapView);
                                if (drawOutlines) drawSegment(corner0, corner1, dVal, canvas, linePaint, mapView);
                                corner3.setLatitude( (latCross0 / 1E6) );
                                corner3.setLongitude( (lonCross0 / 1E6) );
                                corner4.setLatitude( (latCross3 / 1E6) );
                                corner4.setLongitude( (lonCross3 / 1E6) );
                                corner5.setLatitude( (lat1 / 1E6) );
                                corner5.setLongitude( (lon1 / 1E6) );
                                drawTriangle(corner3, corner4, corner5, dVal, canvas, fillPaint, mapView);
                                if (drawOutlines) drawSegment(corner3, corner4, dVal, canvas, linePaint, mapView);
                            }
                            else{
                                // Otherwise v1 and v2 are high, and the triangles sit at (lat0,
                                // lon1) and (lat1, lon0).
                                corner0.setLatitude( (latCross3 / 1E6) );
                                corner0.setLongitude( (lonCross3 / 1E6) );
                                corner1.setLatitude( (latCross1 / 1E6) );
                                corner1.setLongitude( (lonCross1 / 1E6) );
                                corner2.setLatitude( (lat0 / 1E6) );
                                corner2.setLongitude( (lon1 / 1E6) );
                                drawTriangle(corner0, corner1, corner2, dVal, canvas, fillPaint, mapView);
                                if (drawOutlines) drawSegment(corner0, corner1, dVal, canvas, linePaint, mapView);
                                corner3.setLatitude( (latCross2 / 1E6) );
                                corner3.setLongitude( (lonCross2 / 1E6) );
                                corner4.setLatitude( (latCross0 / 1E6) );
                                corner4.setLongitude( (lonCross0 / 1E6) );
                                corner5.setLatitude( (lat1 / 1E6) );
                                corner5.setLongitude( (lon0 / 1E6) );
                                drawTriangle(corner3, corner4, corner5, dVal, canvas, fillPaint, mapView);
                                if (drawOutlines) drawSegment(corner3, corner4, dVal, canvas, linePaint, mapView);
                            }
                        }
                        else {
                            // The average is above the level, so one hexagon spans the high
                            // corners v0 and v3 through the centre, with one outline across each
                            // cut-off low corner.
                            if (v0 >= v1){
                                corner0.setLatitude( (latCross1 / 1E6) );
                                corner0.setLongitude( (lonCross1 / 1E6) );
                                corner1.setLatitude( (latCross3 / 1E6) );
                                corner1.setLongitude( (lonCross3 / 1E6) );
                                corner2.setLatitude( (lat1 / 1E6) );
                                corner2.setLongitude( (lon1 / 1E6) );
                                corner3.setLatitude( (latCross0 / 1E6) );
                                corner3.setLongitude( (lonCross0 / 1E6) );
                                corner4.setLatitude( (latCross2 / 1E6) );
                                corner4.setLongitude( (lonCross2 / 1E6) );
                                corner5.setLatitude( (lat0 / 1E6) );
                                corner5.setLongitude( (lon0 / 1E6) );
                                drawHexagon(corner0, corner1, corner2, corner3, corner4, corner5, dVal, canvas, fillPaint, mapView);
                                if (drawOutlines) drawSegment(corner0, corner1, dVal, canvas, linePaint, mapView);
                                if (drawOutlines) drawSegment(corner3, corner4, dVal, canvas, linePaint, mapView);
                            }
                            else {
                                // Hexagon through the high corners v1 and v2. Its outlines join
                                // corner0 to corner5 and corner2 to corner3, because those pairs
                                // are the crossing points that cut off the low corners (lat0,
                                // lon0) and (lat1, lon1).
                                corner0.setLatitude( (latCross1 / 1E6) );
                                corner0.setLongitude( (lonCross1 / 1E6) );
                                corner1.setLatitude( (lat0 / 1E6) );
                                corner1.setLongitude( (lon1 / 1E6) );
                                corner2.setLatitude( (latCross3 / 1E6) );
                                corner2.setLongitude( (lonCross3 / 1E6) );
                                corner3.setLatitude( (latCross0 / 1E6) );
                                corner3.setLongitude( (lonCross0 / 1E6) );
                                corner4.setLatitude( (lat1 / 1E6) );
                                corner4.setLongitude( (lon0 / 1E6) );
                                corner5.setLatitude( (latCross2 / 1E6) );
                                corner5.setLongitude( (lonCross2 / 1E6) );
                                drawHexagon(corner0, corner1, corner2, corner3, corner4, corner5, dVal, canvas, fillPaint, mapView);
                                if (drawOutlines) drawSegment(corner0, corner5, dVal, canvas, linePaint, mapView);
                                if (drawOutlines) drawSegment(corner2, corner3, dVal, canvas, linePaint, mapView);
                            }
                        }
                    }
                    // ****************************************
                    // Isoline crossing two sides (2 crossings)
                    // ****************************************
                    else if (crossings == 2) {
                        // both lat sides
                        if (latSideCrossings == 2) {
                            // Both lat sides cross. lon0HigherCount 2 means the lon0 column is
                            // above the level, so the quad takes the lon0 half; otherwise it takes
                            // the lon1 half.
                            corner0.setLatitude( (latCross1 / 1E6) );
                            corner0.setLongitude( (lonCross1 / 1E6) );
                            corner1.setLatitude( (latCross0 / 1E6) );
                            corner1.setLongitude( (lonCross0 / 1E6) );
                            if (lon0HigherCount == 2) {
                                corner2.setLatitude( (lat1 / 1E6) );
                                corner2.setLongitude( (lon0 / 1E6) );
                                corner3.setLatitude( (lat0 / 1E6) );
                                corner3.setLongitude( (lon0 / 1E6) );
                                drawQuad(corner0, corner1, corner2, corner3, dVal, canvas, fillPaint, mapView);
                            } else {
                                corner2.setLatitude( (lat1 / 1E6) );
                                corner2.setLongitude( (lon1 / 1E6) );
                                corner3.setLatitude( (lat0 / 1E6) );
                                corner3.setLongitude( (lon1 / 1E6) );
                                drawQuad(corner0, corner1, corner2, corner3, dVal, canvas, fillPaint, mapView);
                            }
                            // In every two-crossing case, the outline runs between the two
                            // crossing points, corner0 and corner1.
                            if (drawOutlines) drawSegment(corner0, corner1, dVal, canvas, linePaint, mapView);
                        }
                        // lat1 side and lon1 side
                        else if (cross0 + cross3 == 2) {
                            // Here lon0HigherCount 1 means v2 exceeds v3, so only the (lat1, lon1)
                            // corner is low and a pentagon covers the rest. Otherwise that corner
                            // alone is high and gets a triangle.
                            corner0.setLatitude( (latCross3 / 1E6) );
                            corner0.setLongitude( (lonCross3 / 1E6) );
                            corner1.setLatitude( (latCross0 / 1E6) );
                            corner1.setLongitude( (lonCross0 / 1E6) );
                            if (lon0HigherCount == 1) {
                                corner2.setLatitude( (lat1 / 1E6) );
                                corner2.setLongitude( (lon0 / 1E6) );
                                corner3.setLatitude( (lat0 / 1E6) );
                                corner3.setLongitude( (lon0 / 1E6) );
                                corner4.setLatitude( (lat0 / 1E6) );
                                corner4.setLongitude( (lon1 / 1E6) );
                                drawPentagon(corner0, corner1, corner2, corner3, corner4, dVal, canvas, fillPaint, mapView);
                            } else {
                                corner2.setLatitude( (lat1 / 1E6) );
                                corner2.setLongitude( (lon1 / 1E6) );
                                drawTriangle(corner0, corner1, corner2, dVal, canvas, fillPaint, mapView);
                            }
                            if (drawOutlines) drawSegment(corner0, corner1, dVal, canvas, linePaint, mapView);
                        }
                        // lat1 side and lon0 side
                        else if (cross0 + cross2 == 2) {
                            // v2 above v3 marks (lat1, lon0) as the only high corner, which gets a
                            // triangle. Otherwise it is the only low corner, and a pentagon covers
                            // the other three.
                            corner0.setLatitude( (latCross0 / 1E6) );
                            corner0.setLongitude( (lonCross0 / 1E6) );
                            corner1.setLatitude( (latCross2 / 1E6) );
                            corner1.setLongitude( (lonCross2 / 1E6) );
                            if (lon0HigherCount == 1) {
                                corner2.setLatitude( (lat1 / 1E6) );
                                corner2.setLongitude( (lon0 / 1E6) );
                                drawTriangle(corner0, corner1, corner2, dVal, canvas, fillPaint, mapView);
                            } else {
                                corner2.setLatitude( (lat0 / 1E6) );
                                corner2.setLongitude( (lon0 / 1E6) );
                                corner3.setLatitude( (lat0 / 1E6) );
                                corner3.setLongitude( (lon1 / 1E6) );
                                corner4.setLatitude( (lat1 / 1E6) );
                                corner4.setLongitude( (lon1 / 1E6) );
                                drawPentagon(corner0, corner1, corner2, corner3, corner4, dVal, canvas, fillPaint, mapView);
                            }
                            if (drawOutlines) drawSegment(corner0, corner1, dVal, canvas, linePaint, mapView);
                        }
                        // both lon sides
                        else if (cross2 + cross3 == 2) {
                            // Both lon sides cross. lat1HigherCount 2 means the lat1 row is above
                            // the level, so the quad takes the lat1 half; otherwise it takes the
                            // lat0 half.
                            corner0.setLatitude( (latCross2 / 1E6) );
                            corner0.setLongitude( (lonCross2 / 1E6) );
                            corner1.setLatitude( (latCross3 / 1E6) );
                            corner1.setLongitude( (lonCross3 / 1E6) );
                            if (lat1HigherCount == 2) {
                                corner2.setLatitude( (lat1 / 1E6) );
                                corner2.setLongitude( (lon1 / 1E6) );
                                corner3.setLatitude( (lat1 / 1E6) );
                                corner3.setLongitude( (lon0 / 1E6) );
                                drawQuad(corner0, corner1, corner2, corner3, dVal, canvas, fillPaint, mapView);
                            } else {
                                corner2.setLatitude( (lat0 / 1E6) );
                                corner2.setLongitude( (lon1 / 1E6) );
                                corner3.setLatitude( (lat0 / 1E6) );
                                corner3.setLongitude( (lon0 / 1E6) );
                                drawQuad(corner0, corner1, corner2, corner3, dVal, canvas, fillPaint, mapView);
                            }
                            if (drawOutlines) drawSegment(corner0, corner1, dVal, canvas, linePaint, mapView);
                        }
                        // lon0 side and lat0 side
                        else if (cross2 + cross1 == 2) {
                            // v0 above v1 means (lat0, lon0) is the only high corner, which gets a
                            // triangle. Otherwise it is the only low corner, and a pentagon fills
                            // the rest.
                            corner0.setLatitude( (latCross2 / 1E6) );
                            corner0.setLongitude( (lonCross2 / 1E6) );
                            corner1.setLatitude( (latCross1 / 1E6) );
                            corner1.setLongitude( (lonCross1 / 1E6) );
                            if (lon0HigherCount == 1) {
                                corner2.setLatitude( (lat0 / 1E6) );
                                corner2.setLongitude( (lon0 / 1E6) );
                                drawTriangle(corner0, corner1, corner2, dVal, canvas, fillPaint, mapView);
                            } else {
                                corner2.setLatitude( (lat0 / 1E6) );
                                corner2.setLongitude( (lon1 / 1E6) );
                                corner3.setLatitude( (lat1 / 1E6) );
                                corner3.setLongitude( (lon1 / 1E6) );
                                corner4.setLatitude( (lat1 / 1E6) );
                                corner4.setLongitude( (lon0 / 1E6) );
                                drawPentagon(corner0, corner1, corner2, corner3, corner4, dVal, canvas, fillPaint, mapView);
                            }
                            if (drawOutlines) drawSegment(corner0, corner1, dVal, canvas, linePaint, mapView);
                        }
                        // lon1 side and lat0 side
                        else if (cross3 + cross1 == 2) {
                            // v0 above v1 makes (lat0, lon1) the only low corner, so the pentagon
                            // skips it. Otherwise that corner alone is high and gets a triangle.
                            corner0.setLatitude( (latCross1 / 1E6) );
                            corner0.setLongitude( (lonCross1 / 1E6) );
                            corner1.setLatitude( (latCross3 / 1E6) );
                            corner1.setLongitude( (lonCross3 / 1E6) );
                            if (lon0HigherCount == 1) {
                                corner2.setLatitude( (lat1 / 1E6) );
                                corner2.setLongitude( (lon1 / 1E6) );
                                corner3.setLatitude( (lat1 / 1E6) );
                                corner3.setLongitude( (lon0 / 1E6) );
                                corner4.setLatitude( (lat0 / 1E6) );
                                corner4.setLongitude( (lon0 / 1E6) );
                                drawPentagon(corner0, corner1, corner2, corner3, corner4, dVal, canvas, fillPaint, mapView);
                            } else {
                                corner2.setLatitude( (lat0 / 1E6) );
                                corner2.setLongitude( (lon1 / 1E6) );
                                drawTriangle(corner0, corner1, corner2, dVal, canvas, fillPaint, mapView);
                            }
                            if (drawOutlines) drawSegment(corner0, corner1, dVal, canvas, linePaint, mapView);
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException ex) { Log.e(TAG, "ArrayIndexOutOfBoundsException: "+ex.getMessage(),ex); logger.error("WaveHeightMapMapOverlay, ArrayIndexOutOfBoundsException: "+ex.getMessage()); return; }
            }
        }
    }

    // ****************************************************************
    // Draw overlay
    // ****************************************************************
    @Override
    public void draw (Canvas canvas, MapView mapView, boolean shadow) {
        // Only the non-shadow pass draws.
        if (shadow) {
            return;
        }
        // Both switches default to true, so the overlay shows unless one of them is set to false.
        if (!prefs.getBoolean("display_grib", true)) return;
        if (!prefs.getBoolean("display_wave_height", true)) return;
        // satellite display mode preference setting
        if (prefs.getBoolean("satellite_view",false)) {
            // white paint on satellite view
            linePaint.setARGB(alpha,255,255,255);
            textPaint.setColor(Color.rgb(255,255,255));
        }
        else {
            // black paint otherwise
            linePaint.setARGB(alpha,0,0,0);
            textPaint.setColor(Color.rgb(0, 0, 0));
        }
        // Get current projection
        projection = mapView.getProjection();
        // The projection must be stored before drawContours runs, because every helper projects
        // through the field. With two samples or fewer, nothing is drawn.
        if (sampleCount > 2) {
            // Levels are drawn in ascending order. Each translucent fill lies over the lower ones,
            // so areas above several levels collect several layers.
            double[] dTab = {.5,1,2,3,4,5,6,7,8,9,10};
            for (int i = 0; i <= dTab.length - 1; i++) {
                double dStep = 0;
                // dStep is the gap to the next level: 0.5 for level 0.5, 1 for levels 1 to 9, and
                // 0 for the last level 10, whose reject test then compares with the level itself.
                if (i < dTab.length - 1) {
                    dStep = dTab[i + 1] - dTab[i];
                }
                // Draw contours
                drawContours(this.columns, this.rows, dTab[i], dStep, gridCoords, gridValues, canvas, mapView);
            }
            // The labels reuse corner0 and pixel0, which the contour pass no longer needs.
            if (showLabels) {
                // Display min and max value labels
                if (mapView.getZoomLevel() <= 13) {
                    // Text grows from 15.5 to 20.5 times the display density above zoom 13.
                    textPaint.setTextSize(density * 15.5f);
                }
                else {
                    textPaint.setTextSize(density * 20.5f);
                }
                corner0.setLatitude((minValueLatE6/1E6));
                corner0.setLongitude((minValueLonE6/1E6));
                // pixel0 is set here because drawValueLabel draws at that field rather than at its
                // point argument.
                pixel0 = projection.toPixels(corner0, null);
                drawValueLabel(canvas,pixel0,minValue);
                corner0.setLatitude((maxValueLatE6/1E6));
                corner0.setLongitude((maxValueLonE6/1E6));
                pixel0 = projection.toPixels(corner0, null);
                drawValueLabel(canvas,pixel0,maxValue);
            }
        }
    }
}
