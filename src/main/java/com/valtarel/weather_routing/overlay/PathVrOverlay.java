/*
 * Draws a polyline on an osmdroid map through points added as latitude and longitude in
 * microdegrees. Each point is stored as an android Point. On the first draw after it was added,
 * that Point is overwritten in place with its projected pixel position, so later draws only
 * convert projected pixels to screen pixels. Drawing walks the list from last to first and skips
 * segments outside the visible area and points within a pixel of the last drawn one. clearPath
 * discards all points and must run before any addPoint, which the constructor ensures.
 */
package com.valtarel.weather_routing.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class PathVrOverlay extends Overlay {

	/** Paint settings. */
	protected Paint mPaint = new Paint();

	// ===========================================================
	// Constructors
	// ===========================================================

	public PathVrOverlay(final int pColor) {
		// The paint is stroke-only with width 4, so the path is drawn as a line rather than a
		// filled shape.
		mPaint.setColor(pColor);
		mPaint.setStrokeWidth(4.0f);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		clearPath();
	}

	public PathVrOverlay(final int pColor, final Context pContext) {
		// The context is not used; this simply delegates to the color-only constructor.
		this(pColor);
	}

	// ===========================================================
	// Getter / Setter
	// ===========================================================

	public void setColor(int color) {
		this.mPaint.setColor(color);
	}

	public void setAlpha(int alpha) {
		this.mPaint.setAlpha(alpha);
	}

	public Paint getPaint() {
		return this.mPaint;
	}

	public void setPaint(final Paint pPaint) {
		// Null is rejected because draw paints with this field without checking it.
		if (pPaint == null) {
			throw new IllegalArgumentException("pPaint argument cannot be null");
		}
		this.mPaint = pPaint;
	}

	// ===========================================================
	// Methods from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void draw(final Canvas canvas, final MapView mapView,
			final boolean shadow) {
		if (shadow) {
			return;
		}

		if (this.points.size() < 2) {
			// nothing to paint
			return;
		}

		final Projection pj = mapView.getProjection();
		final int size = this.points.size();

		// projectedCount marks how many leading points already hold projected pixels, so only
		// newer points are converted. Each conversion writes into the same Point, so a point must
		// never be projected twice.
		for (; this.projectedCount < size; this.projectedCount++) {
			final Point projectedPoint = this.points.get(this.projectedCount);
			pj.toProjectedPixels(projectedPoint.x, projectedPoint.y,
					projectedPoint);
		}

		final BoundingBoxE6 bb = pj.getBoundingBoxE6();
		// Screen bounds are expressed in projected pixels so they can be compared directly with
		// the stored points, without converting each point to screen coordinates first.
		final Point topLeft = pj.toProjectedPixels(bb.getLatNorthE6(),
				bb.getLonWestE6(), null);
		final Point bottomRight = pj.toProjectedPixels(bb.getLatSouthE6(),
				bb.getLonEastE6(), null);
		final Rect screenRect = new Rect(topLeft.x, topLeft.y, bottomRight.x,
				bottomRight.y);

		// Rewinding drops the previous frame's segments while keeping the path's storage.
		this.path.rewind();
		Point projectedPoint2 = this.points.get(size - 1);
		// dirtyRect starts at the last point and grows to cover every point visited since the last
		// drawn vertex, so it bounds the segment being tested for visibility.
		this.dirtyRect.set(projectedPoint2.x, projectedPoint2.y,
				projectedPoint2.x, projectedPoint2.y);

		boolean started = false;

		// draw in backward order, from the last point to the first one
		for (int i = size - 2; i >= 0; i--) {
			// compute next visible point
			final Point projectedPoint1 = this.points.get(i);
			this.dirtyRect.union(projectedPoint1.x, projectedPoint1.y);
			// A segment whose bounds miss the screen is skipped. Clearing started makes the next
			// visible segment begin with moveTo instead of a line across the gap.
			if (!Rect.intersects(screenRect, this.dirtyRect)) {
				projectedPoint2 = projectedPoint1;
				started = false;
				continue;
			}

			if (!started) {
				started = true;
				// startPoint holds the pen's screen position; it is set here to the segment's far
				// end and then follows each drawn vertex.
				final Point screenPoint0 = pj.toPixelsFromProjected(
						projectedPoint2, this.startPoint);
				this.path.moveTo(screenPoint0.x, screenPoint0.y);
			}

			// A point at a Manhattan distance of 1 pixel or less from the pen is skipped. For
			// example, pen (100,100) and point (101,100) give 1 and the point is skipped, while
			// (101,101) gives 2 and is drawn. A skipped point leaves the pen unchanged and lets
			// dirtyRect keep growing.
			final Point screenPoint1 = pj.toPixelsFromProjected(
					projectedPoint1, this.scratchPoint);
			// skip this point, too close to previous point
			if (Math.abs(screenPoint1.x - this.startPoint.x)
					+ Math.abs(screenPoint1.y - this.startPoint.y) <= 1) {
				continue;
			}

			this.path.lineTo(screenPoint1.x, screenPoint1.y);
			// update starting point to next position
			this.startPoint.x = screenPoint1.x;
			this.startPoint.y = screenPoint1.y;
			// After each drawn vertex, the visibility rectangle restarts at that vertex.
			this.dirtyRect.set(projectedPoint1.x, projectedPoint1.y,
					projectedPoint1.x, projectedPoint1.y);
			projectedPoint2 = projectedPoint1;
		}

		canvas.drawPath(this.path, this.mPaint);
	}

	/** The actual points of the path. */
	private ArrayList<Point> points;

	/**
	 * Number of leading entries in points already converted to projected pixels; clearPath resets
	 * it.
	 */
	private int projectedCount;

	private final Path path = new Path();

	/** Optimization-related fields. * */

	/** the starting point of the path */
	private final Point startPoint = new Point();

	/** a point to reduce allocations */
	private final Point scratchPoint = new Point();

	/** dirtyRect to save allocations during onDraw * */
	private final Rect dirtyRect = new Rect();

	/**
	 * Empties the overlay of all points, leaving an empty overlay.
	 */
	public void clearPath() {
		// A new list replaces the old one, and projectedCount returns to zero so the next draw
		// projects from the first point.
		this.points = new ArrayList<Point>();
		this.projectedCount = 0;
	}

	public void addPoint(final GeoPoint pt) {
		this.addPoint(pt.getLatitudeE6(), pt.getLongitudeE6());
	}

	public void addPoint(final int latitudeE6, final int longitudeE6) {
		// x holds latitude and y holds longitude until draw replaces both with projected pixels.
		this.points.add(new Point(latitudeE6, longitudeE6));
	}

	/**
	 * @return the number of points in the path.
	 */
	public int getNumberOfPoints() {
		return this.points.size();
	}

}
