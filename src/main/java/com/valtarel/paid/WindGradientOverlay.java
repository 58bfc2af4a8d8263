/*
 * Paints the wind speed grid as shaded cells over an osmdroid map, each cell colored from the
 * speeds at its four corners. The constructor works out the grid's latitude and longitude spacing
 * from coords, which holds longitude and latitude pairs row by row. draw finds the visible area
 * from the projection and picks a stride that thins the grid as the visible cell count grows past
 * sampleLimit. It then paints each visible cell with corner colors from colorForSpeed and an alpha
 * taken from the mean speed. Drag events lower sampleLimit so panning paints fewer cells.
 */
package com.valtarel.paid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import org.apache.log4j.Logger;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * Overlay to draw the wind speed gradient
 */
public class WindGradientOverlay extends Overlay {
    private static final String TAG = "WindGradientOverlay";
    private Logger log = Logger.getLogger(WindGradientOverlay.class);

    private int count; // number of points
    private int nCols, nRows;

    private Matrix matrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();

    private double[] speeds, coords;
    private Point southWestPixel, northEastPixel;
    private GeoPoint southWestPoint, northEastPoint;
    private GeoPoint topLeft, bottomRight, mapCenter;
    private double speedNW, speedNE, speedSE, speedSW, lonStep, latStep;

    private Projection projection;

    private int cellLeftE6, cellTopE6, cellRightE6, cellBottomE6;
    private int totalCells, latCells, lonCells;

    /**
     * This is the budget of cells that sets the stride; onTouchEvent swaps it between
     * moveSampleLimit and idleSampleLimit.
     */
    private int sampleLimit, moveSampleLimit = 600, idleSampleLimit = 1000;
    private int topLatE6, leftLonE6, bottomLatE6, rightLonE6;

    private Path path;

    private int red, green, blue;

    private final Paint paint = new Paint();
    /**
     * The four cell corners are stored as interleaved x, y pairs in slots 0 to 3, and
     * triangleIndices splits that quad into triangles 0-1-3 and 1-2-3.
     */
    private final float[] vertexX = new float[8];
    private final float[] vertexY = new float[8];
    private final int[] colors = new int[8];
    private final short[] triangleIndices = new short[]{0, 1, 3, 1, 2, 3};

    public WindGradientOverlay(Context context, int cols, int rows,
                               double[] speeds, double[] coords, int count) {
        super(context);
        this.coords = coords;
        this.speeds = speeds;
        this.count = count;
        nCols = cols;
        nRows = rows;

        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        southWestPoint = new GeoPoint(0, 0);
        northEastPoint = new GeoPoint(0, 0);

        try {
            // Point cols is the first point of the second row, so its latitude minus point 0's
            // latitude gives the row step, and point 1 minus point 0 gives the column step, both
            // in micro-degrees; latitudes 10.0 and 10.5 give 500000.
            latStep = Math.abs(coords[cols * 2 + 1] - coords[1]) * 1E6;
            lonStep = Math.abs(coords[2] - coords[0]) * 1E6;
        } catch (ArrayIndexOutOfBoundsException ex) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException: " + ex.getMessage(), ex);
            log.error(TAG + ex.getMessage());
            return;
        } catch (NullPointerException ex) {
            Log.e(TAG, "NullPointerException: " + ex.getMessage(), ex);
            log.error(TAG + ex.getMessage());
            return;
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.getMessage(), ex);
            log.error(TAG + ex.getMessage());
            return;
        }
        sampleLimit = idleSampleLimit;
    }

    private void drawGradient(Canvas canvas, MapView mapView) {
        topLeft = (GeoPoint) projection.fromPixels(0, 0); //Get the top-left coordinates of current screen
        bottomRight = (GeoPoint) projection.fromPixels(
                mapView.getWidth() - 1, mapView.getHeight() - 1); //Get the bottom-right coordinates of current screen

        // Hack to get world wrapping to work with gradient
        mapCenter = (GeoPoint) mapView.getMapCenter();

        // When the view touches the antimeridian, the edge longitude is replaced by its mirror
        // about the map center so the visible span stays continuous; a center of -170 and a right
        // edge of -160 give a left of 2·(-170)+360+160 = 180.
        if (mapCenter.getLongitudeE6() < 0) { // center of projection is in the West hemisphere
            if (Math.abs((topLeft.getLongitudeE6() + 180000000)) < 1000000) { // 180 degrees West is at the left edge of the display
                topLeft.setLongitude(mapCenter.getLongitude() * 2 + 360 - bottomRight.getLongitude());
            }
        }
        if (mapCenter.getLongitudeE6() > 0) { // center of projection is in the East hemisphere
            if (Math.abs((bottomRight.getLongitudeE6() - 180000000)) < 1000000) { // 180 degrees East is at the right edge of the display
                bottomRight.setLongitude(mapCenter.getLongitude() * 2 + (-360) - topLeft.getLongitude());
            }
        }

        topLatE6 = topLeft.getLatitudeE6();
        leftLonE6 = topLeft.getLongitudeE6();
        bottomLatE6 = bottomRight.getLatitudeE6();
        rightLonE6 = bottomRight.getLongitudeE6();

        // right longitude?
        if ((leftLonE6 > 0) && (rightLonE6 < 0))
            rightLonE6 += 360000000;

        latCells = (int) (Math.abs(topLatE6 - bottomLatE6) / latStep);
        lonCells = (int) (Math.abs(leftLonE6 - rightLonE6) / lonStep);
        totalCells = latCells * lonCells;

        // skipping points, to draw faster
        int inc = (int) (Math.sqrt(((double) Math.min(count, totalCells)) / sampleLimit) + 1);
        // The stride inc is the square root of the visible cell count, capped at count, over
        // sampleLimit, plus one, so both axes are thinned alike: 4000 cells with a limit of 1000
        // gives sqrt(4)+1 = 3, which paints every third row and column.
        try {
            // The loops stop inc short of the last row and column, so r + inc and c + inc stay
            // inside the grid as the far corners.
            for (int r = 0; r < nRows - inc; r += inc) {
                for (int c = 0; c < nCols - inc; c += inc) {
                    // A cell runs from point (r, c) to point (r + inc, c + inc), with longitudes
                    // read from row 0 and latitudes from column 0.
                    cellLeftE6 = (int) (coords[2 * c] * 1E6);
                    cellRightE6 = (int) (coords[2 * (c + inc)] * 1E6);
                    cellBottomE6 = (int) (coords[2 * (r * nCols) + 1] * 1E6);
                    cellTopE6 = (int) (coords[2 * ((r + inc) * nCols) + 1] * 1E6);

                    // cell on screen?
                    if ((cellTopE6 >= (bottomLatE6 - 1E6)) && (cellBottomE6 <= (topLatE6 + 1E6)) &&
                            (((cellRightE6 >= (leftLonE6 - 1E6)) && (cellLeftE6 <= (rightLonE6 + 1E6))) ||
                            ((cellRightE6 - 360E6 >= (leftLonE6 - 1E6)) && (cellLeftE6 - 360E6 <= (rightLonE6 + 1E6))))) {

                        // convert to -180..180 if necessary
                        if (cellLeftE6 >= 180E6 && cellRightE6 >= 180E6) {
                            // Grids stored in 0..360 longitude are moved into the -180..180 range
                            // the screen bounds use; the on-screen test above also accepts the
                            // shifted copy.
                            cellLeftE6 -= 360E6;
                            cellRightE6 -= 360E6;
                        }

                        // Speed in m/s
                        speedNW = speeds[nCols * r + c];
                        // Corner speeds come from the grid points at the cell's actual corners,
                        // inc rows and columns apart.
                        speedNE = speeds[nCols * r + c + inc];
                        speedSW = speeds[nCols * (r + inc) + c];
                        speedSE = speeds[nCols * (r + inc) + c + inc];

                        // Skip cells with no data
                        if (speedNW > 1000 ||
                                speedSW > 1000 ||
                                speedNE > 1000 ||
                                speedSE > 1000) {
                            // A corner above 1000 m/s marks missing data, so the whole cell is
                            // skipped.
                            continue;
                        }

                        southWestPoint.setLatitude((double) cellBottomE6 / 1E6);
                        southWestPoint.setLongitude((double) cellLeftE6 / 1E6);
                        northEastPoint.setLatitude((double) cellTopE6 / 1E6);
                        northEastPoint.setLongitude((double) cellRightE6 / 1E6);

                        southWestPixel = projection.toPixels(southWestPoint, null);
                        northEastPixel = projection.toPixels(northEastPoint, null);

                        // Each corner's pixel position goes into both arrays; vertexX gives the
                        // vertex positions and vertexY the texture coordinates passed to
                        // drawVertices.
                        setVertex(vertexY, 0, southWestPixel.x, southWestPixel.y);
                        setVertex(vertexY, 1, southWestPixel.x, northEastPixel.y);
                        setVertex(vertexY, 2, northEastPixel.x, northEastPixel.y);
                        setVertex(vertexY, 3, northEastPixel.x, southWestPixel.y);
                        setVertex(vertexX, 0, southWestPixel.x, southWestPixel.y);
                        setVertex(vertexX, 1, southWestPixel.x, northEastPixel.y);
                        setVertex(vertexX, 2, northEastPixel.x, northEastPixel.y);
                        setVertex(vertexX, 3, northEastPixel.x, southWestPixel.y);

                        // Corner colors, interpolated across the cell
                        colors[0] = colorForSpeed(speedNW);
                        colors[1] = colorForSpeed(speedSW);
                        colors[2] = colorForSpeed(speedSE);
                        colors[3] = colorForSpeed(speedNE);

                        // Opacity is the mean corner speed in knots times 5, capped at 200, so a
                        // mean of 10 m/s, about 19.4 knots, gives 97.
                        paint.setAlpha(alphaForSpeeds(speedNW, speedSW, speedNE, speedSE));

                        matrix.invert(inverseMatrix);
                        canvas.save();
                        canvas.concat(matrix);

                        canvas.drawVertices(Canvas.VertexMode.TRIANGLES,
                                vertexX.length, vertexX, 0, vertexY, 0, colors, 0, triangleIndices, 0, 6, paint);

                        // Restoring after concat stops the matrix from carrying into later cells
                        // and other overlays.
                        canvas.restore();
                    }
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException: " + e.getMessage(), e);
            log.error(TAG + e.getMessage());
        }
    }

    private int alphaForSpeeds(double speedNW, double speedSW, double speedNE, double speedSE) {
        return (int) Math.min(200, ((speedNW + speedSW + speedNE + speedSE) / 4.0) * 3600. / 1852.0 * 5);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow)
            return;

        projection = mapView.getProjection();
        // only display gradient if more than two points
        if (count > 2) {
            drawGradient(canvas, mapView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        // A drag lowers the cell budget so panning repaints faster, and any other event restores
        // the idle limit; returning false leaves the event for other handlers.
        if (event.getAction() == MotionEvent.ACTION_MOVE)
            sampleLimit = moveSampleLimit;
        else
            sampleLimit = idleSampleLimit;

        return false;
    }

    // Helper method
    private static void setVertex(float[] v, int ndx, float x, float y) {
        // Slot ndx owns floats 2·ndx and 2·ndx+1, so slots 0 to 3 fill the eight-float arrays.
        int i = ndx * 2;
        v[i + 0] = x;
        v[i + 1] = y;
    }

    private int colorForSpeed(double speed) {
        // Color coding depending on wind speed, from blue at 0 knots to red at 35 knots and up
        int colorIndex = (int) Math.min(1020, Math.floor(speed * 1.0 * 3600.0 / 1852.0 * 1020.0 / 35.0));

        // The index spreads 0 to 35 knots over 0..1020 in four bands 255 wide, running from blue
        // through green and yellow to red; 5 m/s is about 9.7 knots, which gives index 283 in the
        // second band and color (0, 255, 200).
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

        // Alpha 250 and the three channels are formatted as an #AARRGGBB string for
        // Color.parseColor.
        return Color.parseColor(String.format("#%02x%02x%02x%02x", 250, red, green, blue));
    }
}
