/*
 * Draws a great-circle line, given as 21 latitude and longitude samples, on an osmdroid map, with
 * a bearing and distance label laid along the same curve. draw projects each sample to screen
 * pixels and builds a Path that skips near-duplicate points. It splits segments that jump more
 * than half the world width in x, or that cross the equatorY row, and then strokes the path in
 * red. The label is drawn on a second path built from the smaller to the larger longitude, with
 * arrows for direction, and how much of it shows depends on the pixel distance between the
 * endpoints. setGreatCircleLineCoordinates replaces the samples, and show and hide toggle drawing.
 */
package com.valtarel.paid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * 
 * This will draw a Great Circle line on the map between two selected points
 *
 * 
 */


public class GreatCircleLineOverlay extends Overlay{
	@SuppressWarnings("unused")
	private static final String tag = "GreatCircleLineOverlay";
	/**
	 * Must hold at least 21 entries, since draw reads indices 0 to 20; index 0 is the start and
	 * index 20 the end of the line.
	 */
	private double[] latitudes;
	private double[] longitudes;
	/**
	 * Rebuilt on each draw, first for the stroked line and then for the label path.
	 */
	private ArrayList<Point> projectedPoints;
	private Paint linePaint, textPaint;
	private Path path, textPath;
	private Display mDisplay;
	private Point screenSize;
	private Point centerPixel, firstPixel;
	private GeoPoint origin, firstPoint;
	/**
	 * Recomputed on each draw from the current zoom and screen; halfMapSize is half the world
	 * width in pixels.
	 */
	private int screenWidth,halfMapSize, equatorY;
	private Projection projection;
	private WindowManager mWindowManager;

	private boolean visible;
	private String title;

	/** Constructs an overlay for the specified great circle line.
	 * @param ctx the context */
	public GreatCircleLineOverlay(final Context ctx, double[] latitudes, double[] longitudes) {
		super(ctx);
		this.latitudes = latitudes;
		this.longitudes = longitudes;
		visible = true;

		// Line Paint
		linePaint = new Paint();
		linePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
		linePaint.setColor(Color.rgb(255, 0, 0));
		linePaint.setAntiAlias(true);
		// Text size scales with screen density, e.g. 15.5 x 2.0 = 31 pixels on a density-2
		// display.
		linePaint.setTextSize(15.5f*ctx.getResources().getDisplayMetrics().density);

		// Text Paint
		textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(2);
		textPaint.setColor(Color.rgb(255, 0, 0));
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(15.5f*ctx.getResources().getDisplayMetrics().density);

		//text path
		textPath = new Path();
		textPath.setFillType(Path.FillType.EVEN_ODD);

		origin = new GeoPoint(0,0);
		firstPoint = new GeoPoint(0,0);
		centerPixel = new Point();
		firstPixel = new Point();
		title = "";
	}

	/** Constructs a visible overlay for the specified great circle line with a title.
	 * @param ctx the context 
	 * @param title the title of the line */
	public GreatCircleLineOverlay(final Context ctx, double[] latitudes, double[] longitudes, String title) {
		super(ctx);
		this.latitudes = latitudes;
		this.longitudes = longitudes;
		this.title = title;
		visible = true;

		// Line Paint
		linePaint = new Paint();
		linePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
		linePaint.setColor(Color.rgb(255, 0, 0));
		linePaint.setAntiAlias(true);
		linePaint.setTextSize(15.5f*ctx.getResources().getDisplayMetrics().density);

		// Text Paint
		textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(2);
		textPaint.setColor(Color.rgb(255, 0, 0));
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(15.5f*ctx.getResources().getDisplayMetrics().density);

		//text path
		textPath = new Path();
		textPath.setFillType(Path.FillType.EVEN_ODD);

		origin = new GeoPoint(0,0);
		firstPoint = new GeoPoint(0,0);
		centerPixel = new Point();
		firstPixel = new Point();
	}

	/** Constructs a hidden overlay without coordinates.
	 * @param ctx the context 
	 * @param title the title of the line */
	public GreatCircleLineOverlay(final Context ctx, String title) {
		// Without coordinates latitudes stays null, so draw returns early until
		// setGreatCircleLineCoordinates is called; show is also needed because visible starts
		// false.
		super(ctx);
		this.title = title;
		visible = false;

		// Line Paint
		linePaint = new Paint();
		linePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
		linePaint.setColor(Color.rgb(255, 0, 0));
		linePaint.setAntiAlias(true);
		linePaint.setTextSize(15.5f*ctx.getResources().getDisplayMetrics().density);

		// Text Paint
		textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(2);
		textPaint.setColor(Color.rgb(255, 0, 0));
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(15.5f*ctx.getResources().getDisplayMetrics().density);

		//text path
		textPath = new Path();
		textPath.setFillType(Path.FillType.EVEN_ODD);

		origin = new GeoPoint(0,0);
		firstPoint = new GeoPoint(0,0);
		centerPixel = new Point();
		firstPixel = new Point();
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Makes the line visible
	 */
	public void show() {
		this.visible = true;
	}

	/**
	 * Hides the line
	 */
	public void hide() {
		this.visible = false;
	}

	/**
	 * @param latitudes the latitudes of the line points
	 * @param longitudes the longitudes of the line points
	 */
	public void setGreatCircleLineCoordinates(double[] latitudes, double[] longitudes) {
		// The arrays are stored by reference and used on the next draw; both need at least 21
		// entries.
		this.latitudes = latitudes;
		this.longitudes = longitudes;
	}

	/**
	 * Each call recomputes the projection-dependent values and rebuilds both paths from the
	 * current coordinates.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) 
	{
		//nothing to draw in the shadow pass
		if (shadow) {return;}

		if (!visible) {
			return;
		}

		// A null latitudes array means no coordinates were given, as with the title-only
		// constructor.
		if (latitudes == null) {
			return;
		}

		projection = mapView.getProjection();
		// With 256-pixel tiles at zoom 3 the world is 2048 pixels wide, so halfMapSize is 1024;
		// segments wider than this are treated as wrapping around.
		halfMapSize = TileSystem.MapSize(projection.getZoomLevel()) / 2;
		equatorY = projection.toPixelsFromMercator(0,halfMapSize * 2,null).y;
		mWindowManager = (WindowManager) SailGribApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		mDisplay = mWindowManager.getDefaultDisplay();
		screenSize = new Point();
		mDisplay.getSize(screenSize);
		// screenWidth/2 decides which side a wrapped segment is shifted toward.
		screenWidth = screenSize.x;

		Point pt =  new Point();
		Point pt2 =  new Point();
		projectedPoints = new ArrayList<Point>(21);

		path = new Path();

		// Each sample becomes a Point holding microdegrees, latitude in x and longitude in y (45.5
		// becomes 45500000); toProjectedPixels then rewrites it in place to projected coordinates,
		// which toPixelsFromProjected later turns into screen pixels.
		for(int i=0;i<21;++i) {
			projectedPoints.add(new Point(
					(int) (latitudes[i] * 1E6),
					(int) (longitudes[i] * 1E6)));
			Point p = projectedPoints.get(i);
			projection.toProjectedPixels(p.x, p.y, p);
		}

		Point pnt =  projectedPoints.get(0);
		Point pntFirst = projection.toPixelsFromProjected(pnt,pt);

		path.rewind();
		path.moveTo(pntFirst.x, pntFirst.y);

		for(int i=0;i<21;++i) {
			pnt =  projectedPoints.get(i);
			pnt = mapView.getProjection().toPixelsFromProjected(pnt,pt2);

			// Points within one pixel (sum of x and y offsets) of the last drawn vertex are
			// skipped, and pntFirst is left unchanged, so the next point is compared with that
			// vertex.
			if(Math.abs(pnt.x - pntFirst.x) + Math.abs(pnt.y - pntFirst.y) <= 1)
				continue;
			// If the segment wraps around the map, split it so it does not cross the whole world map
			if((Math.abs(pnt.x - pntFirst.x) > halfMapSize) || ((pnt.y >= equatorY) != (pntFirst.y >= equatorY))){
				int moveToX = pntFirst.x;
				int moveToY = pntFirst.y;
				int lineToX = pnt.x;
				int lineToY = pnt.y;
				// Example with halfMapSize 1024: pntFirst.x 1900 and pnt.x 100 on the left half
				// give a line to 2148 and a move to -148, so the stroke leaves one map edge and
				// re-enters from the other before the lineTo below reaches 100.
				if(Math.abs(pnt.x - pntFirst.x) > halfMapSize){
					if(pnt.x < (screenWidth/2)){
						lineToX = pnt.x + halfMapSize*2;
						moveToX = pntFirst.x - halfMapSize*2;
					}else{
						lineToX = pnt.x - halfMapSize*2;
						moveToX = pntFirst.x + halfMapSize*2;
					}
				}
				// The same split in y, applied when the two points lie on different sides of the
				// equatorY row, shifting by the full map size.
				if((pnt.y >= equatorY) != (pntFirst.y >= equatorY)){
					if(pnt.y >= equatorY){
						lineToY = pnt.y - halfMapSize*2;
						moveToY = pntFirst.y + halfMapSize*2;
					}else{
						lineToY = pnt.y + halfMapSize*2;
						moveToY = pntFirst.y - halfMapSize*2;
					}
				}
				path.lineTo(lineToX, lineToY); 
				path.moveTo(moveToX, moveToY);
			}
			path.lineTo(pnt.x, pnt.y); 

			// pntFirst becomes the previous vertex for the next duplicate and wrap checks.
			pntFirst.x = pnt.x;
			pntFirst.y = pnt.y;
		}
		canvas.drawPath(path, linePaint);

		//Display bearing and distance of the line
		double avgDistance = GeoMath.distance (latitudes[0],
				longitudes[0],
				latitudes[20],
				longitudes[20]);
		double avgBearing = GeoMath.loxo_bearing (latitudes[0],
				longitudes[0],
				latitudes[20],
				longitudes[20]);
		String txtGreatCircleLine;

		// Below 100 NM one decimal is kept, e.g. 42.37 shows as 42.4; from 100 up there are none,
		// e.g. 1234.6 shows as 1,235. The bearing is rounded to a whole number, e.g. 87.6 gives
		// 88.
		if (avgDistance <100) {
			txtGreatCircleLine = Math.round(avgBearing) + 
					"° - " + String.format("%1$,.1f",avgDistance) + " NM " ;		
		} else {
			txtGreatCircleLine = Math.round(avgBearing) + 
					"° - " + String.format("%1$,.0f",avgDistance) + " NM " ;
		}

		//Find orientation of the line's label
		projectedPoints = new ArrayList<Point>(21);
		// The label path always runs from the smaller to the larger longitude, so it is built in
		// sample order here with ">>" after the text, and in reverse order below with "<<" before
		// it.
		if(longitudes[0] <= longitudes[20]){
			for(int i=0;i<21;++i) {
				projectedPoints.add(new Point(
						(int) (latitudes[i] * 1E6),
						(int) (longitudes[i] * 1E6)));
				Point p = projectedPoints.get(i);

				projection.toProjectedPixels(p.x, p.y, p);
			}

			pnt =  projectedPoints.get(0);
			pntFirst = projection.toPixelsFromProjected(pnt,pt);
			textPath.rewind();


			textPath.moveTo(pntFirst.x, pntFirst.y);

			for(int i=0;i<21;++i) {
				pnt =  projectedPoints.get(i);
				pnt = mapView.getProjection().toPixelsFromProjected(pnt,pt2);

				if(Math.abs(pnt.x - pntFirst.x) + Math.abs(pnt.y - pntFirst.y) <= 1)
					continue;
				if((Math.abs(pnt.x - pntFirst.x) > halfMapSize) || ((pnt.y >= equatorY) != (pntFirst.y >= equatorY))){
					int moveToX = pntFirst.x;
					int moveToY = pntFirst.y;
					int lineToX = pnt.x;
					int lineToY = pnt.y;
					if(Math.abs(pnt.x - pntFirst.x) > halfMapSize){
						if(pnt.x < (screenWidth/2)){
							lineToX = pnt.x + halfMapSize*2;
							moveToX = pntFirst.x - halfMapSize*2;
						}else{
							lineToX = pnt.x - halfMapSize*2;
							moveToX = pntFirst.x + halfMapSize*2;
						}
					}
					if((pnt.y >= equatorY) != (pntFirst.y >= equatorY)){
						if(pnt.y >= equatorY){
							lineToY = pnt.y - halfMapSize*2;
							moveToY = pntFirst.y + halfMapSize*2;
						}else{
							lineToY = pnt.y + halfMapSize*2;
							moveToY = pntFirst.y - halfMapSize*2;
						}
					}
					textPath.lineTo(lineToX, lineToY); 
					textPath.moveTo(moveToX, moveToY);
				}
				textPath.lineTo(pnt.x, pnt.y); 

				pntFirst.x = pnt.x;
				pntFirst.y = pnt.y;
			}
			String txt = txtGreatCircleLine + ">>";
			//draw text on path depending zoom level
			int lat1 = (int) (latitudes[0]*1E6);
			int lng1 = (int) (longitudes[0]*1E6);		
			firstPoint.setLatitude(lat1/1E6);
			firstPoint.setLongitude(lng1/1E6);
			// centerPixel holds the end point, so this is the on-screen pixel length between the
			// start and end points.
			firstPixel = projection.toPixels(firstPoint, null);
			origin.setLatitude(latitudes[20]);
			origin.setLongitude(longitudes[20]);
			centerPixel = projection.toPixels(origin, centerPixel);
			// Label size depends on this pixel length: dx 90 and dy 120 give 150, above 120, so
			// the full text is drawn; 100 gives only the bearing; 70 or less draws no label.
			double distance = Math.sqrt(((firstPixel.y - centerPixel.y)*(firstPixel.y - centerPixel.y)) + ((firstPixel.x - centerPixel.x)*(firstPixel.x - centerPixel.x))); 
			if(distance > 120){
				canvas.drawTextOnPath(txt,textPath,0,-0.025f,textPaint);
			}
			else if(distance > 70){
				canvas.drawTextOnPath(String.format("%1$,.0f",avgBearing)+"° >>",textPath,0,-0.025f,textPaint);
			}
		}
		else{
			// Reversed order starts the path at index 20, the endpoint with the smaller longitude.
			for(int i=0;i<21;++i) {
				projectedPoints.add(new Point(
						(int) (latitudes[20 - i] * 1E6),
						(int) (longitudes[20 - i] * 1E6)));
				Point p = projectedPoints.get(i);

				projection.toProjectedPixels(p.x, p.y, p);
			}

			pnt =  projectedPoints.get(0);
			pntFirst = projection.toPixelsFromProjected(pnt,pt);
			textPath.rewind();


			textPath.moveTo(pntFirst.x, pntFirst.y);

			for(int i=0;i<21;++i) {
				pnt =  projectedPoints.get(i);
				pnt = mapView.getProjection().toPixelsFromProjected(pnt,pt2);

				if(Math.abs(pnt.x - pntFirst.x) + Math.abs(pnt.y - pntFirst.y) <= 1)
					continue;
				// If the segment wraps around the map, split it so it does not cross the whole world map
				if((Math.abs(pnt.x - pntFirst.x) > halfMapSize) || ((pnt.y >= equatorY) != (pntFirst.y >= equatorY))){
					int moveToX = pntFirst.x;
					int moveToY = pntFirst.y;
					int lineToX = pnt.x;
					int lineToY = pnt.y;
					if(Math.abs(pnt.x - pntFirst.x) > halfMapSize){
						if(pnt.x < (screenWidth/2)){
							lineToX = pnt.x + halfMapSize*2;
							moveToX = pntFirst.x - halfMapSize*2;
						}else{
							lineToX = pnt.x - halfMapSize*2;
							moveToX = pntFirst.x + halfMapSize*2;
						}
					}
					if((pnt.y >= equatorY) != (pntFirst.y >= equatorY)){
						if(pnt.y >= equatorY){
							lineToY = pnt.y - halfMapSize*2;
							moveToY = pntFirst.y + halfMapSize*2;
						}else{
							lineToY = pnt.y + halfMapSize*2;
							moveToY = pntFirst.y - halfMapSize*2;
						}
					}
					textPath.lineTo(lineToX, lineToY); 
					textPath.moveTo(moveToX, moveToY);
				}
				textPath.lineTo(pnt.x, pnt.y); 

				pntFirst.x = pnt.x;
				pntFirst.y = pnt.y;
			}
			//draw text on path depending zoom level
			String txt = "<< " + txtGreatCircleLine;
			int lat1 = (int) (latitudes[0]*1E6);
			int lng1 = (int) (longitudes[0]*1E6);		
			firstPoint.setLatitude(lat1/1E6);
			firstPoint.setLongitude(lng1/1E6);
			firstPixel = projection.toPixels(firstPoint, null);
			origin.setLatitude(latitudes[20]);
			origin.setLongitude(longitudes[20]);
			centerPixel = projection.toPixels(origin, centerPixel);
			double distance = Math.sqrt(((firstPixel.y - centerPixel.y)*(firstPixel.y - centerPixel.y)) + ((firstPixel.x - centerPixel.x)*(firstPixel.x - centerPixel.x))); 
			// Same thresholds as above; the short form keeps the arrow before the bearing.
			if(distance > 120){
				canvas.drawTextOnPath(txt,textPath,0,-0.025f,textPaint);
			}
			else if(distance > 70){
				canvas.drawTextOnPath("<< " + String.format("%1$,.0f",avgBearing)+"°",textPath,0,-0.025f,textPaint);
			}
		}
	}
}
