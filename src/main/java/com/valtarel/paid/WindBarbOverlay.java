package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.Log;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * Overlay that draw wind barbs that show direction and speed of wind at a geographical point.
 * Also used to draw waves, but arrows are drawn in that case and the drawing is simpler
 */
public class WindBarbOverlay extends Overlay {
    private int nPoints; // total number of points
    /**
     * barbScale is 100 pixels until the first draw() measures the grid.
     */
    private int fullBarbs = 0, halfBarbs = 0, barbScale = 100; // Number of flags, number of lines, barb scale in pixels

    private double[] speeds, coords, directions; // direction in radians

    private Context context;
    private GeoPoint gridMin, gridMax, topLeft, bottomRight, mapCenter;
    private double dx, dy, tipDx, tipDy, barbAngle;
    private float flagX, flagY, tipX, tipY, lineStartX, lineStartY, lineEndX, lineEndY, shaftStartX, shaftStartY, shaftEndX, shaftEndY, calmRadius;

    private RectF calmOval; // Oval used to draw calm
    private Projection projection;
    private int gridRows, gridCols, colorIndex, red, green, blue, hasHalfBarb, i;
    private int maxSamples = 600;
    private boolean debugLog = false;
    private Path path;
    private Paint strokePaint, fillPaint;
    private Point gridMinPixel, gridMaxPixel;
    private GeoPoint reusablePoint;
    private SharedPreferences prefs;
    private boolean satelliteView, thinBarbs, waveDirection; //If the current display is a satellite view
    private int minLatE6, minLonE6, maxLatE6, maxLonE6;
    private Point screenPoint; // pixel coordinates of current grid point
    private int baseStrokeWidth; // Default stroke width for main barb indicator

    /**
     * coords holds interleaved lon,lat pairs, one pair per grid point, in row-major order with
     * gridCols points per row. count is the number of points.
     */
    public WindBarbOverlay(Context context, int cols, int rows, int start, int stop, double[] directions, double[] speeds, double[] coords, int count) {
        super(context);
        this.context = context;
        this.coords = coords;
        this.speeds = speeds;
        this.directions = directions;
        this.nPoints = count;
        gridCols = cols;
        gridRows = rows;
        gridMin = new GeoPoint(0, 0);
        gridMax = new GeoPoint(0, 0);

        // gridMin and gridMax are grid points 0 and 1, the two ends of the first cell along a row.
        // draw() uses them to measure cell width in pixels.
        if (coords.length >= 4) {
            // Stored in micro-degrees because these GeoPoint constructors take E6 integers.
            minLatE6 = (int) (coords[1] * 1E6);
            minLonE6 = (int) (coords[0] * 1E6);
            maxLatE6 = (int) (coords[3] * 1E6);
            maxLonE6 = (int) (coords[2] * 1E6);

            gridMin = new GeoPoint(minLatE6, minLonE6);
            gridMax = new GeoPoint(maxLatE6, maxLonE6);
        }

        gridMinPixel = new Point(0, 0);
        gridMaxPixel = new Point(0, 0);
        reusablePoint = new GeoPoint(0, 0);

        path = new Path();

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        float scale = context.getResources().getDisplayMetrics().density;
        fillPaint.setTextSize((int) (14 * scale));
        fillPaint.setStrokeWidth(4);
        fillPaint.setTextAlign(Paint.Align.CENTER);

        // draw() re-reads satellite_view and sets this colour again on every pass.
        if (satelliteView) {
            fillPaint.setColor(Color.rgb(255, 255, 255));
        } else {
            fillPaint.setColor(Color.rgb(0, 0, 0));
        }

        // Preferences are read here and re-read in draw(), so changes show without rebuilding the
        // overlay.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        satelliteView = (prefs.getBoolean("satellite_view", false));
        thinBarbs = (prefs.getBoolean("thin_windbarbs", false));
        waveDirection = (prefs.getBoolean("display_wave_direction", false));
        baseStrokeWidth = prefs.getInt("windbarbs_width", 3);

        if (prefs.getBoolean("monochrome_windbarbs", false)) {
            if (satelliteView) {
                strokePaint.setColor(Color.rgb(255, 255, 255));
            } else {
                strokePaint.setColor(Color.rgb(0, 0, 0));
            }
        }

        // Uses the starting barbScale of 100, which gives baseStrokeWidth + 3 for wind.
        updateStrokeWidth();
    }

    // Methods below draw the barb indicators
    // Flag = 50 knots
    private void drawBarbFlag(int x, int y, double length, double width, double direction, Canvas canvas, Paint paint) {
        // Angles are clockwise from north. Screen y grows downward, so y - dy moves north when
        // direction is 0.
        dx = length * Math.sin(direction);
        dy = length * Math.cos(direction);
        // The flag base ends at 60% of length along the shaft. For length 40, the flag runs from
        // 40 px back to 24 px.
        tipDx = (length - length / 2.5) * Math.sin(direction);
        tipDy = (length - length / 2.5) * Math.cos(direction);

        flagX = (float) (x + dx);
        flagY = (float) (y - dy);
        tipX = (float) (x + tipDx);
        tipY = (float) (y - tipDy);

        // 1.2566370614359172 is 2π/5 radians.
        double flagDirection = direction + 1.2566370614359172; // direction of the flag edge, 72 degrees off the shaft
        double flagDx = width * Math.sin(flagDirection);
        double flagDy = width * Math.cos(flagDirection);

        float flagPointX = (float) (flagX + flagDx); // outer point of the flag
        float flagPointY = (float) (flagY - flagDy);

        // The shared path is rewound rather than allocated, to avoid creating an object per flag
        // during drawing.
        path.rewind();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(flagX, flagY);
        path.lineTo(flagPointX, flagPointY);
        path.lineTo(tipX, tipY);
        path.lineTo(flagX, flagY);
        path.close();

        // Fill makes the triangle solid. The style is reset to STROKE afterwards because the same
        // paint then draws shafts and lines.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
    }

    // Line = 10 knots
    private void drawBarbLine(int x, int y, double length, double width, double direction, Canvas canvas, Paint paint) {
        // The line starts on the shaft at length pixels from the grid point and leans width pixels
        // out at 72 degrees.
        dx = length * Math.sin(direction);
        dy = length * Math.cos(direction);
        lineStartX = (float) (x + dx);
        lineStartY = (float) (y - dy);

        barbAngle = direction + 1.2566370614359172;
        tipDx = width * Math.sin(barbAngle);
        tipDy = width * Math.cos(barbAngle);

        lineEndX = (float) (lineStartX + tipDx);
        lineEndY = (float) (lineStartY - tipDy);

        canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);
    }

    /**
     * Draws the wind barb
     *
     * @param geoPoint  The Geopoint to draw the wind barb
     * @param direction The direction in radians
     * @param speed     The speed in m/s
     */
    private void drawWindBarb(GeoPoint geoPoint, double direction, double speed,
                              Canvas canvas, Paint paint,
                              MapView mapView, boolean shadow, Context context) {

        // projection is set by draw() before this method is called.
        screenPoint = projection.toPixels(geoPoint, null); //Converts Geopoint to screen coordinates

        // Color coding based on speed

        if (prefs.getBoolean("monochrome_windbarbs", false) == false) {

            // Color coding based on wind speed, from blue at 0 knots to red at 35 knots and up
            colorIndex = (int) Math.min(1020, Math.floor(speed * 1.0 * 3600.0 / 1852.0 * 1020.0 / 35.0));

            // 35 knots maps to index 1020. Example: 10 m/s is about 19.44 knots, which gives index
            // 566, so red 56, green 255, blue 0. A negative speed matches no branch, and the red,
            // green and blue from the previous barb are reused.
            if (colorIndex >= 0 && colorIndex < 255) {
                red = 0;
                green = colorIndex;
                blue = 200;
            } else if (colorIndex >= 255 && colorIndex < 510) {
                red = 0;
                green = 255;
                blue = Math.min(200, 510 - colorIndex);
            } else if (colorIndex >= 510 && colorIndex < 765) {
                red = colorIndex - 510;
                green = 255;
                blue = 0;
            } else if (colorIndex >= 765 && colorIndex <= 1020) {
                red = 255;
                green = 1020 - colorIndex;
                blue = 0;
            }

            paint.setColor(Color.rgb(red, green, blue));

        }
        else {
            if (satelliteView) {
                paint.setColor(Color.rgb(255, 255, 255));
            } else {
                paint.setColor(Color.rgb(0, 0, 0));
            }
        }

        // Half the shaft length. barbScale 100 gives 40 px on each side of the point.
        double barbSize = 0.8 * barbScale / 2.0;
        // Notes on unit conversions. Velocity is an input is m/s. Multiply by 3600 (seconds in an hour) and then divide by 1852 m/nautical mile to get knots
        double knots = 3600.0 * speed / 1852.0;

        // Draw calm indicator below one knot
        if (knots > 1) {
            if (!waveDirection) {
                // Draw the shaft of the wind barb.
                dx = barbSize * Math.sin(direction);
                // The shaft is centred on the grid point. Flags and lines hang off the end that
                // lies in the direction.
                dy = barbSize * Math.cos(direction);

                shaftStartX = (float) (screenPoint.x - dx);
                shaftStartY = (float) (screenPoint.y + dy);
                shaftEndX = (float) (screenPoint.x + dx);
                shaftEndY = (float) (screenPoint.y - dy);

                canvas.drawLine(shaftStartX, shaftStartY, shaftEndX, shaftEndY, paint);

                // In knots, for counting barbs.
                double speedInKnots = speed * 1.94384449;
                // Adding 2.5 rounds to the nearest 5 knots for counting. 47.6 knots becomes 50.1,
                // which is one flag and no lines. 17 knots becomes 19.5, which is one line, and
                // its remainder of 7 adds a half barb.
                double speedKnots = speedInKnots + 2.5;

                // Number of flags (50 knots each)
                fullBarbs = (int) (Math.floor((speedKnots / 50.0) > 0 ? (speedKnots / 50.0) : 0));
                // Number of lines (10 knots each)
                halfBarbs = (int) Math.floor(speedKnots / 10) - fullBarbs * 5;
                // If the remainder is between 2.5 and 7.5 knots, draw a half barb.
                hasHalfBarb = 0;
                // The bounds are strict, so a remainder of exactly 2.5 or 7.5 draws no half barb.
                if (speedInKnots % 10 > 2.5 && speedInKnots % 10 < 7.5)
                    hasHalfBarb = 1;

                // Draw flags
                for (i = 0; i < (fullBarbs * 2); i += 2) {
                    // Each flag takes two slots of barbSize/2.5 along the shaft, counted inward
                    // from the end. i is a field and stays at the next free slot after the loop.
                    drawBarbFlag(screenPoint.x, screenPoint.y,
                            barbSize - (i * barbSize / 2.5),
                            barbSize * 1., direction,
                            canvas, paint);
                }

                // Draw lines
                for (i = (fullBarbs * 2); i < (halfBarbs + (fullBarbs * 2)); i++) {
                    // Lines continue from the first slot after the flags, one slot each.
                    drawBarbLine(screenPoint.x, screenPoint.y,
                            barbSize - (i * barbSize / 2.5),
                            barbSize * 1.0, direction,
                            canvas, paint);
                }

                // Draw half barb at the end of the shaft
                if (hasHalfBarb == 1 && knots > 2.5) { // Don't draw a half barb for one knot
                    // If there are no other barbs, move the half barb away from the end of the shaft.
                    if (i == 0) i = 1;

                    // i is the slot after the last flag or line. When nothing else was drawn, slot
                    // 1 keeps the half barb off the shaft end.
                    drawBarbLine(screenPoint.x, screenPoint.y,
                            (barbSize - (i * barbSize / 2.5)),
                            barbSize * 0.5, direction,
                            canvas, paint);
                }
            } else {
                // WAVE DIRECTION

                // Draw the shaft of the wind barb.
                dx = barbSize * Math.sin(direction);
                // Wave mode draws the shaft from the point outward only. It uses slots of
                // barbSize/5 and half-width marks, so the result looks like an arrow.
                dy = barbSize * Math.cos(direction);

                shaftStartX = screenPoint.x;
                shaftStartY = screenPoint.y;
                shaftEndX = (float) (screenPoint.x + dx);
                shaftEndY = (float) (screenPoint.y - dy);

                canvas.drawLine(shaftStartX, shaftStartY, shaftEndX, shaftEndY, paint);

                // In knots, for counting barbs.
                double speedInKnots = speed * 1.94384449;
                // Uses the same counting rules as the wind barbs above.
                double speedKnots = speedInKnots + 2.5;

                // Number of flags (50 knots each)
                fullBarbs = (int) (Math.floor((speedKnots / 50.0) > 0 ? (speedKnots / 50.0) : 0));
                // Number of lines (10 knots each)
                halfBarbs = (int) Math.floor(speedKnots / 10) - fullBarbs * 5;
                // If the remainder is between 2.5 and 7.5 knots, draw a half barb.
                hasHalfBarb = 0;
                if (speedInKnots % 10 > 2.5 && speedInKnots % 10 < 7.5)
                    hasHalfBarb = 1;

                // Draw flags
                for (i = 0; i < (fullBarbs * 2); i += 2) {
                    drawBarbFlag(screenPoint.x, screenPoint.y,
                            barbSize - (i * barbSize / 5.0),
                            barbSize * 0.5, direction,
                            canvas, paint);
                }

                // Draw lines
                for (i = (fullBarbs * 2); i < (halfBarbs + (fullBarbs * 2)); i++) {
                    drawBarbLine(screenPoint.x, screenPoint.y,
                            barbSize - (i * barbSize / 5.0),
                            barbSize * 0.5, direction,
                            canvas, paint);
                }

                // Draw half barb at the end of the shaft
                if (hasHalfBarb == 1 && knots > 2.5) { // Don't draw a half barb for one knot
                    // If there are no other barbs, move the half barb away from the end of the shaft.
                    if (i == 0) i = 1;

                    // The half mark is a quarter of barbSize wide in this mode.
                    drawBarbLine(screenPoint.x, screenPoint.y,
                            (barbSize - (i * barbSize / 5.0)),
                            barbSize * 0.25, direction,
                            canvas, paint);
                }
            }
        } else {
            // Draw calm indicator

            drawCalm(screenPoint.x, screenPoint.y,
                    barbSize, barbSize * 1.0, direction,
                    canvas, paint);
        }

    }

    /**
     * Draws the calm indicator (a circle) at specified pixel coordinates
     *
     * @param x      X pixel coordinate of the point.
     * @param y      Y pixel coordinate of the point.
     * @param canvas The canvas.
     */
    private void drawCalm(int x, int y,
                          double length, double width, double direction,
                          Canvas canvas, Paint paint) {
        // The radius depends only on barbScale; length, width and direction are ignored. barbScale
        // 100 gives 8 px. The paint's STROKE style draws a ring, not a disc.
        calmRadius = (float) (0.8 * barbScale / 10.0);
        calmOval = new RectF(x - calmRadius, y - calmRadius, x + calmRadius, y + calmRadius);
        canvas.drawOval(calmOval, paint);
    }

    /**
     * Stroke width grows with barbScale, meaning zoom. Wind barbs add 1 to 3 px to the preference
     * value; wave arrows add 0 or 1 px.
     */
    private void updateStrokeWidth() {
        if (waveDirection == false) {
            // Change stroke width depending on zoom level
            if (barbScale < 20) {
                strokePaint.setStrokeWidth(baseStrokeWidth + 1);
            } else if (barbScale < 100) {
                strokePaint.setStrokeWidth(baseStrokeWidth + 2);
            } else {
                strokePaint.setStrokeWidth(baseStrokeWidth + 3);
            }
        } else {
            // Change stroke width depending on zoom level
            if (barbScale < 20) {
                strokePaint.setStrokeWidth(baseStrokeWidth);
            } else {
                strokePaint.setStrokeWidth(baseStrokeWidth + 1);
            }
        }
    }

    /**
     * Draws the wind barbs for the whole grid
     *
     * @param canvas  The canvas.
     * @param mapView The map view
     * @param shadow  Whether this is the shadow pass
     */

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Everything is drawn in the non-shadow pass only.
        if (shadow)
            return;

        // only display wind barbs if setting is turned on
        if (!prefs.getBoolean("display_grib", true))
            return;

        // Both display_grib and display_wind must be on, each defaulting to true.
        if (!prefs.getBoolean("display_wind", true))
            return;

        boolean monochrome = prefs.getBoolean("monochrome_windbarbs", false);

        // Re-read on every pass so preference changes apply on the next redraw.
        satelliteView = (prefs.getBoolean("satellite_view", false));
        thinBarbs = (prefs.getBoolean("thin_windbarbs", false));
        waveDirection = (prefs.getBoolean("display_wave_direction", false));

        if (satelliteView) {
            fillPaint.setColor(Color.rgb(255, 255, 255));
        } else {
            fillPaint.setColor(Color.rgb(0, 0, 0));
        }

        // With colour coding on, the stroke colour is set per barb in drawWindBarb instead.
        if (monochrome) {
            if (satelliteView) {
                strokePaint.setColor(Color.rgb(255, 255, 255));
            } else {
                strokePaint.setColor(Color.rgb(0, 0, 0));
            }
        }

        // need the projection to convert from lat/lon to screen pixels
        projection = mapView.getProjection();
        // only display if more than two points
        if (nPoints > 2) {
            // Reading the row spacing below needs coords[2 * gridCols + 1], so at least a second
            // row must exist.
            try {
                gridMinPixel = projection.toPixels(gridMin, null); //Convert Geopoint to pixels
                gridMaxPixel = projection.toPixels(gridMax, null);

                // The y distance is used when the first two points share a column of pixels. That
                // fallback is not clamped to 5..150.
                barbScale = Math.abs(gridMaxPixel.x - gridMinPixel.x); // pixel width of the first grid cell
                if (barbScale == 0) {
                    barbScale = Math.abs(gridMaxPixel.y - gridMinPixel.y);
                } else if (barbScale < 5) {
                    barbScale = 5;
                } else if (barbScale > 150) {
                    barbScale = 150;
                }

                // change stroke width to match scale
                updateStrokeWidth();

                // fromPixels takes the corners of the view, inset by one pixel.
                topLeft = (GeoPoint) projection.fromPixels(0, 0); //Get the top-left coordinates of current screen
                bottomRight = (GeoPoint) projection.fromPixels(mapView.getWidth() - 1, mapView.getHeight() - 1); //Get the bottom-right coordinates of current screen

                // Hack to get world wrapping to work with barbs
                mapCenter = (GeoPoint) mapView.getMapCenter();

                if (mapCenter.getLongitudeE6() < 0) { // center of projection is in the West hemisphere
                    // 1000000 E6 is one degree. When the left edge is at 180W, it is mirrored
                    // about the centre. Centre -170 with right -150 gives left 170, which then
                    // makes adjRightE6 210.
                    if (Math.abs((topLeft.getLongitudeE6() + 180000000)) < 1000000) { // 180 degrees West is at the left edge of the display
                        topLeft.setLongitude(mapCenter.getLongitude() * 2 + 360 - bottomRight.getLongitude());
                    }
                }
                if (mapCenter.getLongitudeE6() > 0) { // center of projection is in the East hemisphere
                    // Mirror case for 180E at the right edge. Centre 170 with left 150 gives right
                    // -170.
                    if (Math.abs((bottomRight.getLongitudeE6() - 180000000)) < 1000000) { // 180 degrees East is at the right edge of the display
                        bottomRight.setLongitude(mapCenter.getLongitude() * 2 + (-360) - topLeft.getLongitude());
                    }
                }

                // The bounds below are in micro-degrees, the same as lat and lon in the loop.
                int topE6 = topLeft.getLatitudeE6();
                int leftE6 = topLeft.getLongitudeE6();
                int bottomE6 = bottomRight.getLatitudeE6();
                int rightE6 = bottomRight.getLongitudeE6();

                // Row spacing comes from point 0 versus the first point of row 1. Column spacing
                // comes from points 0 and 1.
                double gridLatSpacing = Math.abs((coords[2 * gridCols + 1] - coords[1]) * 1E6);
                double gridLonSpacing = Math.abs((coords[2] - coords[0]) * 1E6);

                // Number of points to draw
                int nPointsToDraw = (int) (Math.abs(topE6 - bottomE6) / gridLatSpacing) *
                        (int) (Math.abs((leftE6 > 0 && rightE6 < 0 ? rightE6 + 360E6 : rightE6) - leftE6) / gridLonSpacing);

                // right longitude?
                int adjRightE6 = rightE6;
                // A view that crosses 180 gets a right edge past 180E6, so one range test works.
                if (leftE6 > 0 && rightE6 < 0)
                    adjRightE6 += 360E6;

                // skipping points, to draw faster
                int inc = (int) (Math.sqrt((double) Math.min(nPoints, nPointsToDraw) / maxSamples) + 1);
                // Barbs grow with the skip step because drawn points are inc cells apart. For
                // example, 2400 visible points with maxSamples 600 give inc 3.
                barbScale = barbScale * inc;

                // The loops stop at gridRows - inc and gridCols - inc, so r and c never reach a
                // partial step at the edge.
                for (int r = 0; r <= gridRows - inc; r += inc) {
                    for (int c = 0; c <= gridCols - inc; c += inc) {
                        // i is a field that drawWindBarb reuses as its slot counter, so it is
                        // recomputed from r and c for every point.
                        i = r * gridCols + c;

                        int lat = (int) (coords[i * 2 + 1] * 1E6);
                        int lon = (int) (coords[i * 2] * 1E6);

                        // fix for lon > 180 deg
                        if (lon > 180E6) lon -= 360E6;
                        // Set before the shift past 180 below, so the projection gets a longitude
                        // between -180 and 180.
                        reusablePoint.setLatitude(lat / 1E6);
                        reusablePoint.setLongitude(lon / 1E6);

                        // right longitude?
                        if (adjRightE6 >= 180E6) {
                            // shift western longitudes past 180 degrees East
                            if (lon < 0)
                                lon += 360E6;
                        }

                        // point on screen?
                        if (lat >= bottomE6 && lat <= topE6 && lon >= leftE6 && lon <= adjRightE6) {
                            // valid speed?
                            if (!Double.isInfinite(speeds[i]) && speeds[i] <= 1000) {
                                // Infinite speeds or speeds above 1000 m/s count as missing. NaN
                                // also fails the <= test and is skipped.
                                drawWindBarb(reusablePoint, directions[i], speeds[i],
                                        canvas, strokePaint,
                                        mapView, shadow, context);
                            }
                        }
                    }
                }
                // inc is the skip step, nPointsDraw the visible estimate, nPoints the grid size.
                if (debugLog) Log.v("Wind", " inc: " + inc + " nPointsDraw = " + nPointsToDraw + " nPoints: " + nPoints);
            } catch (ArrayIndexOutOfBoundsException e) {
                // Grid dimensions that do not match the arrays end this pass here; later passes
                // try again.
                Log.e("WindBarbOverlay.draw", "ArrayIndexOutOfBoundsException: " + e.getMessage(), e);
            }
        }
    }
}
