/*
 * Holds a polyline's points and appends them to a PressureMapOverlay's shared Path. setPoints
 * stores each GeoPoint as microdegree integers and as a Point. drawPath converts the Points to
 * projected pixels once, then to screen pixels, and draws lines between points more than one pixel
 * apart. Segments that jump more than half the map width, or cross the map's vertical offset line,
 * are split so they wrap around the map edge. The Path and scratch points belong to the overlay,
 * so drawing writes into shared state.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Point;

import com.valtarel.paid.PressureMapOverlay;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

// analog to the Polyline class
public class PressureMapPolyline {
	final PressureMapOverlay overlay;
	public double scale;
	// Coords are kept in basic arrays
	int[][] points;
	// Points are kept now as Point objects
	ArrayList<Point> projectedPoints;
	/**
	 * Set once drawPath has converted projectedPoints in place; setPoints clears it, so new points
	 * are converted once on the next draw.
	 */
	boolean projected;


	public PressureMapPolyline(PressureMapOverlay overlay) {
		this.overlay = overlay;
		scale = 0.0;
		points = new int[0][2];
		projectedPoints = new ArrayList<>();
		scale = 0.0;
		projected = false;
	}

	/**
	 * Each point becomes x = latitude E6 and y = longitude E6, so 45.5° becomes 45500000; any
	 * earlier projection of the points is discarded.
	 */
	public void setPoints(List<GeoPoint> ppoints, double scale) {
		points = new int[ppoints.size()][2];
		projectedPoints = new ArrayList<>(ppoints.size());
		int i = 0;
		for (GeoPoint p : ppoints) {
			points[i][0] = p.getLatitudeE6();
			points[i][1] = p.getLongitudeE6();
			projectedPoints.add(new Point(p.getLatitudeE6(), p.getLongitudeE6()));
			i++;
		}
		projected = false;
		this.scale = scale;
	}

	public void drawPath(Canvas canvas, MapView mapView, boolean shift, Projection pj) {

		int size;
		// Fewer than two points leave the shared Path untouched.
		if ((size = projectedPoints.size()) < 2) {
			return;
		}
		int i;
		Point p;
		if (!projected) {
			for (i = 0; i < size; i++) {
				p = projectedPoints.get(i);
				pj.toProjectedPixels(p.x, p.y, p);
			}
			projected = true;
		}

		// The first point uses pj, while later points use mapView's current projection;
		// screenCoords0 is the overlay's scratch point and serves as the last drawn position.
		Point screenCoords0 = pj.toPixelsFromProjected(projectedPoints.get(0), PressureMapOverlay.getScratchPixel(overlay));
		PressureMapOverlay.getPath(overlay).moveTo(screenCoords0.x, screenCoords0.y);
		for (i = 0; i < size; i++) {
			Point p1 = projectedPoints.get(i);
			Projection projection = mapView.getProjection();
			Point screenCoords1 = projection.toPixelsFromProjected(p1, PressureMapOverlay.getScratchPixel2(overlay));
			// Points within one pixel, counting x and y distance together, are skipped without
			// moving the last position, so the first pass, which compares point 0 with itself,
			// draws nothing.
			if (!(Math.abs(screenCoords1.x - screenCoords0.x) + Math.abs(screenCoords1.y - screenCoords0.y) > 1)) continue;

			if ((Math.abs(screenCoords1.x - screenCoords0.x) <= PressureMapOverlay.getMapHalfSize(overlay))
					&&
					((screenCoords1.y >= PressureMapOverlay.getMapOffsetY(overlay)) == (screenCoords0.y >= PressureMapOverlay.getMapOffsetY(overlay)))) {
				PressureMapOverlay.getPath(overlay).lineTo(screenCoords1.x, screenCoords1.y);
				screenCoords0.x = screenCoords1.x;
				screenCoords0.y = screenCoords1.y;
			} else {
				// the segment wraps around the map edge: draw to the shifted end, then move to the shifted start
				int x1 = screenCoords0.x;
				int y1 = screenCoords0.y;
				int x2 = screenCoords1.x;
				int y2 = screenCoords1.y;

				// Example: half size 512, screen width 800, previous x 1000, current x 100: the
				// gap of 900 exceeds 512 and 100 < 400, so x1 becomes -24 and x2 becomes 1124.
				if (Math.abs(screenCoords1.x - screenCoords0.x) > PressureMapOverlay.getMapHalfSize(overlay)) {
					if (screenCoords1.x < PressureMapOverlay.getScreenWidth(overlay) / 2) {
						x1 -= PressureMapOverlay.getMapHalfSize(overlay) * 2;
						x2 += PressureMapOverlay.getMapHalfSize(overlay) * 2;
					} else {
						x1 += PressureMapOverlay.getMapHalfSize(overlay) * 2;
						x2 -= PressureMapOverlay.getMapHalfSize(overlay) * 2;
					}
				}
				if ((screenCoords1.y >= PressureMapOverlay.getMapOffsetY(overlay)) != (screenCoords0.y >= PressureMapOverlay.getMapOffsetY(overlay))) {
					if (screenCoords1.y >= PressureMapOverlay.getMapOffsetY(overlay)) {
						y1 += PressureMapOverlay.getMapHalfSize(overlay) * 2;
						y2 -= PressureMapOverlay.getMapHalfSize(overlay) * 2;
					} else {
						y1 -= PressureMapOverlay.getMapHalfSize(overlay) * 2;
						y2 += PressureMapOverlay.getMapHalfSize(overlay) * 2;
					}
				}
				// Draws to the shifted end past the edge, jumps to the shifted start on the other
				// side, then finishes at the real end point.
				PressureMapOverlay.getPath(overlay).lineTo(x2, y2);
				PressureMapOverlay.getPath(overlay).moveTo(x1, y1);
				PressureMapOverlay.getPath(overlay).lineTo(screenCoords1.x, screenCoords1.y);
				screenCoords0.x = screenCoords1.x;
				screenCoords0.y = screenCoords1.y;
			}
		}
		PressureMapOverlay.getPath(overlay).close();
	}
}
