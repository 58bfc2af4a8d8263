/*
 * Keeps a polygon's vertices and draws them into the path shared through the overlay. setGeoPoints
 * replaces the vertices and resets the projected flag. The next draw converts the points in place
 * to projected pixels once, and after that each draw only maps them to screen pixels and rebuilds
 * the path. Edges that cross the map's wrap are split so that each half runs toward the far side.
 * Scratch points and map metrics are borrowed from the overlay.
 */
package unnamed;

import android.graphics.Point;

import com.valtarel.paid.NoGoZoneOverlay;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;

// path of a no-go zone polygon, drawn into the overlay's path; projected points are cached
public class PolygonPath {

	/**
	 * Latitude and longitude in microdegrees as they were set. This class draws only from
	 * projectedPoints.
	 */
	int[][] pointsE6 = new int[0][2];
	ArrayList<Point> projectedPoints = new ArrayList<>();
	/**
	 * True once draw has converted projectedPoints in place. setGeoPoints resets it to false.
	 */
	boolean projected = false;
	final NoGoZoneOverlay overlay;

	public PolygonPath(NoGoZoneOverlay overlay) {
		this.overlay = overlay;
	}

	public void setGeoPoints(List<GeoPoint> points) {
		pointsE6 = new int[points.size()][2];
		projectedPoints = new ArrayList<>(pointsE6.length);
		int index = 0;
		for (GeoPoint p : points) {
			pointsE6[index][0] = p.getLatitudeE6();
			pointsE6[index][1] = p.getLongitudeE6();
			// The Point holds (latitudeE6, longitudeE6) as x and y until draw overwrites it with
			// projected coordinates.
			projectedPoints.add(new Point(p.getLatitudeE6(), p.getLongitudeE6()));
			index++;
		}
		projected = false;
	}

	/**
	 * draws the line.
	 */
	public void draw(final Projection pj) {

		final int size = projectedPoints.size();
		// With fewer than two points there is no edge, so nothing is drawn and the shared path is
		// left as it was.
		if (size < 2) { // not a line
			return;
		}

		if (!projected) {
			// Each point is passed as its own output, so after this pass x and y hold projected
			// pixels rather than microdegrees.
			for (int i = 0; i < size; i++) {
				Point point = projectedPoints.get(i);
				pj.toProjectedPixels(point.x, point.y, point);
			}
			projected = true;
		}

		Point currentProjectedPoint;
		// The first vertex goes into the overlay's first scratch point. That object then serves as
		// the running previous point and is changed as the loop advances.
		final Point previousProjectedPoint = pj.toPixelsFromProjected(projectedPoints.get(0), NoGoZoneOverlay.getFirstPoint(overlay));

		NoGoZoneOverlay.getPath(overlay).rewind();
		NoGoZoneOverlay.getPath(overlay).moveTo(previousProjectedPoint.x, previousProjectedPoint.y);
		// The loop starts at index 0 again, so the first pass compares the first point with itself
		// and the distance check skips it.
		for (int i = 0; i < size; i++) {

			currentProjectedPoint = pj.toPixelsFromProjected(projectedPoints.get(i), NoGoZoneOverlay.getSecondPoint(overlay));

			// A point within 1 pixel of the last drawn point, by Manhattan distance, is skipped. A
			// move of (1,0) adds no segment, while (1,1) does.
			if (Math.abs(currentProjectedPoint.x - previousProjectedPoint.x) + Math.abs(currentProjectedPoint.y - previousProjectedPoint.y) > 1) {

				// A segment is split when it spans more than half the map horizontally, or when
				// its ends lie on opposite sides of getMercatorBottomY.
				if ((Math.abs(currentProjectedPoint.x - previousProjectedPoint.x) > NoGoZoneOverlay.getHalfMapSize(overlay) | (currentProjectedPoint.y >= NoGoZoneOverlay.getMercatorBottomY(overlay)) != (previousProjectedPoint.y >= NoGoZoneOverlay.getMercatorBottomY(overlay)))) {
					// safe the old values
					final int $_previousProjectedPoint$_x = previousProjectedPoint.x;
					final int $_previousProjectedPoint$_y = previousProjectedPoint.y;
					final int $_currentProjectedPoint$_x = currentProjectedPoint.x;
					final int $_currentProjectedPoint$_y = currentProjectedPoint.y;
					// set new values, this values can become illegal / out of bounds of the screen
					// we need to correct them by adding / subtracting values to switch to the other side of the screen.

					if (Math.abs(currentProjectedPoint.x - previousProjectedPoint.x) > NoGoZoneOverlay.getHalfMapSize(overlay)) { // if true the path go off to the border of the screen
						// Both ends are moved a full map width (twice the half size) in opposite
						// directions. For example, with a half size of 512, a current x of 10
						// becomes 1034 and the previous point moves 1024 to the left.
						if (currentProjectedPoint.x < NoGoZoneOverlay.getScreenWidth(overlay) / 2) {
							currentProjectedPoint.x += 2 * NoGoZoneOverlay.getHalfMapSize(overlay);
							previousProjectedPoint.x -= 2 * NoGoZoneOverlay.getHalfMapSize(overlay);
						}
						else {
							currentProjectedPoint.x -= 2 * NoGoZoneOverlay.getHalfMapSize(overlay);
							previousProjectedPoint.x += 2 * NoGoZoneOverlay.getHalfMapSize(overlay);
						}
					}

					// The same full-width shift is applied on the vertical axis when the two ends
					// straddle getMercatorBottomY.
					if ((currentProjectedPoint.y >= NoGoZoneOverlay.getMercatorBottomY(overlay)) != (previousProjectedPoint.y >= NoGoZoneOverlay.getMercatorBottomY(overlay))) {
						if (currentProjectedPoint.y >= NoGoZoneOverlay.getMercatorBottomY(overlay)) {
							currentProjectedPoint.y -= 2 * NoGoZoneOverlay.getHalfMapSize(overlay);
							previousProjectedPoint.y += 2 * NoGoZoneOverlay.getHalfMapSize(overlay);
						}
						else {
							currentProjectedPoint.y += 2 * NoGoZoneOverlay.getHalfMapSize(overlay);
							previousProjectedPoint.y -= 2 * NoGoZoneOverlay.getHalfMapSize(overlay);
						}
					}
					// Together with the lineTo below, this draws the real previous point to the
					// shifted current point, and then the shifted previous point to the real
					// current point. Each half of the edge therefore leaves its own side of the
					// screen.
					NoGoZoneOverlay.getPath(overlay).lineTo((float) currentProjectedPoint.x, currentProjectedPoint.y);
					NoGoZoneOverlay.getPath(overlay).moveTo((float) previousProjectedPoint.x, previousProjectedPoint.y);

					// restore the old values
					currentProjectedPoint.x = $_currentProjectedPoint$_x;
					currentProjectedPoint.y = $_currentProjectedPoint$_y;
					previousProjectedPoint.x = $_previousProjectedPoint$_x;
					previousProjectedPoint.y = $_previousProjectedPoint$_y;
				}

				NoGoZoneOverlay.getPath(overlay).lineTo((float) currentProjectedPoint.x, currentProjectedPoint.y);
				// The previous point advances only when a segment was added, so skipped
				// near-duplicates are measured against the last drawn point.
				previousProjectedPoint.x = currentProjectedPoint.x;
				previousProjectedPoint.y = currentProjectedPoint.y;
			}
		}
		// close() joins the path back to the start of its current contour, which is its most
		// recent moveTo.
		NoGoZoneOverlay.getPath(overlay).close();
	}

}
