/*
 * Draws a computed route on an osmdroid map, reading it from a flat double array where each group
 * of 15 values is one leg. Each leg is a straight line, dashed when its flag is set. Each leg can
 * also get a wind barb and a coloured current arrow at its start, plus a course label along the
 * leg. Only draw is called by the map; on each non-shadow pass it reads display preferences,
 * builds fresh Paint objects and walks the rows once per layer, so lines are painted first and
 * labels last. drawWindBarb and drawCourseArrow turn a geographic point into pixels and build the
 * symbol from the smaller shape helpers. The barbScale field is shared by both symbol kinds, and
 * drawCourseArrow changes it.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.Log;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class RoutingKmlOverlay extends Overlay{
	private static final String TAG = "RoutingKmlOverlay";

	protected boolean debug = false;
	/**
	 * Base pixel size for symbols; 100 gives a wind barb stem of 40 px. drawCourseArrow sets it to
	 * 160, so any barb or calm circle drawn afterwards uses a 64 px stem.
	 */
	double barbScale = 100.0;
	protected Context ctx;
	protected int mIsochrone;
	/**
	 * Row layout read by draw: 1–2 start lat/lon, 3–4 end lat/lon, 5 course shown as label, 8 wind
	 * speed in knots, 9 wind bearing in degrees, 12 dash flag, 13 current speed in knots, 14
	 * current direction in degrees. Trailing values that do not fill a whole row are ignored
	 * because the loops run to length/15.
	 */
	protected double[] mBestRouteForDrawing;

	

	public RoutingKmlOverlay(Context context, Integer isochrone, double[] bestRouteForDrawing) {
		super(context);
		ctx = context;
		mBestRouteForDrawing = bestRouteForDrawing;
		mIsochrone = isochrone;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		// Everything is drawn in the non-shadow pass only; the shadow pass returns without
		// drawing.
		if (!shadow)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

			boolean drawCurrent = prefs.getBoolean("grib_current", false);
			boolean drawCurrentArrows = prefs.getBoolean("draw_best_route_current_arrows", true);
			boolean drawOpaqueWindbarbs = prefs.getBoolean("monochrome_windbarbs", false);

			Paint mPaint = new Paint();// Objet servant à dessiner
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3);

			Paint mPaintOpaque = new Paint();// Objet servant à dessiner
			mPaintOpaque.setStrokeWidth(4);
			mPaintOpaque.setStyle(Paint.Style.STROKE);
			mPaintOpaque.setColor(Color.rgb(0,0, 205));
			mPaintOpaque.setAntiAlias(true);

			Paint mPaintOpaqueText = new Paint();// Objet servant à dessiner
			mPaintOpaqueText.setStrokeWidth(1);
			mPaintOpaqueText.setStyle(Paint.Style.FILL);
			mPaintOpaqueText.setTextAlign(Paint.Align.CENTER);
			mPaintOpaqueText.setColor(Color.rgb(0,0, 205));
			mPaintOpaqueText.setAntiAlias(true);
			// Text size is 15.5 density-independent pixels, so labels keep the same physical size
			// across screen densities.
			float scale = ctx.getResources().getDisplayMetrics().density;
			mPaintOpaqueText.setTextSize(15.5f*scale );

			GeoPoint gPt_start = new GeoPoint(0,0);
			GeoPoint gPt_end = new GeoPoint(0,0);
			Point pt_start;
			Point pt_end;
			mapView.getProjection().toPixels(gPt_start, null);
			mapView.getProjection().toPixels(gPt_end, null);

			int lat_start, lon_start, lat_end, lon_end;

			// draw route
			Path path = new Path();
			// Coordinates are truncated to micro-degrees, and any longitude below -180 is shifted
			// by 360. For example, -190.5 becomes -190500000, then 169500000, which is 169.5
			// degrees.
			for (int row = 0; row < mBestRouteForDrawing.length/15; row++) {
				lat_start = (int) (mBestRouteForDrawing[row*15+1] * 1E6);
				lon_start = (int) (mBestRouteForDrawing[row*15+2] * 1E6);
				lat_end = (int) (mBestRouteForDrawing[row*15+3] * 1E6);
				lon_end = (int) (mBestRouteForDrawing[row*15+4] * 1E6);

				if(lon_start<-180*1E6)
					lon_start+=360*1E6;
				if(lon_end<-180*1E6)
					lon_end+=360*1E6;

				gPt_start.setCoords((double)lat_start/1e6,(double)lon_start/1e6);
				gPt_end.setCoords((double)lat_end/1e6,(double)lon_end/1e6);

				pt_start = mapView.getProjection().toPixels(gPt_start, null);
				pt_end = mapView.getProjection().toPixels(gPt_end, null);
				
				// DashPathEffect {10, 5, 5, 5} gives a 10 px dash, a 5 px gap, a 5 px dash and a 5
				// px gap, starting 3 px into that pattern. The effect is cleared for solid rows
				// because the same Paint is reused for every leg.
				if (mBestRouteForDrawing[row*15+12] == 1) {
					//dotted line
					mPaintOpaque.setPathEffect(new DashPathEffect(new float[]{10, 5, 5, 5}, 3));
				} else {
					//normal line
					mPaintOpaque.setPathEffect(null);
				}

				// The one Path is rewound so each leg is stroked alone rather than adding to the
				// earlier legs.
				path.rewind();
				path.moveTo(pt_start.x,  pt_start.y);
				path.lineTo(pt_end.x, pt_end.y);
				canvas.drawPath(path, mPaintOpaque);

			}

			if (prefs.getBoolean("draw_best_route_windbarbs", false)) {
				// In monochrome mode all barbs take one colour, white over the aerial tile source
				// named here and black otherwise. drawWindBarb repeats this choice and overwrites
				// the colour anyway.
				if (drawOpaqueWindbarbs) {
					if (mapView.getTileProvider().getTileSource().name().equals("MapquestAerial")) {
						mPaint.setColor(Color.rgb(255,255,255));
					} else {
						mPaint.setColor(Color.rgb(0,0,0));
					}
				}

				// draw points
				for (int row = 0; row < mBestRouteForDrawing.length/15; row++) {
					lat_start = (int) (mBestRouteForDrawing[row*15+1] * 1E6);
					lon_start = (int) (mBestRouteForDrawing[row*15+2] * 1E6);

					if(lon_start<-180*1E6)
						lon_start+=360*1E6;

					gPt_start.setCoords((double)lat_start/1e6,(double)lon_start/1e6);

					// Wind speed is stored in knots but drawWindBarb expects metres per second, so
					// it is multiplied by 1852/3600; 10 knots becomes about 5.14 m/s. The bearing
					// is passed in radians. Rows with zero or negative wind get no symbol.
					if (mBestRouteForDrawing[row*15+8]>0) {
						drawWindBarb(gPt_start, GeoMath.toRadians(mBestRouteForDrawing[row*15+9]), mBestRouteForDrawing[row*15+8]*1852.0/3600.0, canvas, mPaint, mapView, shadow, ctx);
					}

				}
			}
			
			if ( drawCurrent && drawCurrentArrows) {
				if (drawOpaqueWindbarbs) {
					if (mapView.getTileProvider().getTileSource().name().equals("MapquestAerial")) {
						mPaint.setColor(Color.rgb(255,255,255));
					} else {
						mPaint.setColor(Color.rgb(0,0,0));
					}				
				}

				path.setFillType(Path.FillType.EVEN_ODD);
				// draw points
				for (int row = 0; row < mBestRouteForDrawing.length/15; row++) {
					lat_start = (int) (mBestRouteForDrawing[row*15+1] * 1E6);
					lon_start = (int) (mBestRouteForDrawing[row*15+2] * 1E6);

					if(lon_start<-180*1E6)
						lon_start+=360*1E6;

					gPt_start.setCoords((double)lat_start/1e6,(double)lon_start/1e6);

					// Current speed is likewise converted from knots to m/s for drawCourseArrow,
					// while the direction stays in degrees; drawCourseArrow converts it itself.
					double crspeed = mBestRouteForDrawing[row*15+13]*1852.0/3600.0;
			
					double crdir = mBestRouteForDrawing[row*15+14];
					if (crspeed > 0) {
						// The route's Path is handed over and rewound inside, so no extra Path is
						// allocated per arrow.
						drawCourseArrow(gPt_start, crspeed, crdir, canvas, mPaint, path, mapView, shadow, ctx);
					}
				}

			}
			if ( prefs.getBoolean("draw_best_route_cogs", true)) {
				//on trace le cap
				//opaque
				String text;
				path.setFillType(Path.FillType.EVEN_ODD);
				// draw points
				for (int row = 0; row < mBestRouteForDrawing.length/15; row++) {
					lat_start = (int) (mBestRouteForDrawing[row*15+1] * 1E6);
					lon_start = (int) (mBestRouteForDrawing[row*15+2] * 1E6);
					lat_end = (int) (mBestRouteForDrawing[row*15+3] * 1E6);
					lon_end = (int) (mBestRouteForDrawing[row*15+4] * 1E6);

					if(lon_start<-180*1E6)
						lon_start+=360*1E6;
					if(lon_end<-180*1E6)
						lon_end+=360*1E6;

					gPt_start.setCoords((double)lat_start/1e6,(double)lon_start/1e6);
					gPt_end.setCoords((double)lat_end/1e6,(double)lon_end/1e6);

					if (mBestRouteForDrawing[row*15+7]<100) {
						text = String.format("%1$,.0f", mBestRouteForDrawing[row*15+5]) + "°";
					} else {
						text = String.format("%1$,.0f", mBestRouteForDrawing[row*15+5]) + "°";
					}

					// drawTextOnPath lays text along the path's direction. The path is therefore
					// built from the smaller to the larger longitude, keeping labels running left
					// to right instead of upside down on westward legs.
					if (lon_start<=lon_end) {
						path.rewind();
						pt_start = mapView.getProjection().toPixels(gPt_start, null);
						pt_end = mapView.getProjection().toPixels(gPt_end, null);			

						// A label is drawn only when the leg is longer than 50 px on screen. A
						// 30×40 px leg is exactly 50 and is skipped; shorter legs would clip the
						// text.
						if (Math.sqrt(((pt_end.y - pt_start.y) * (pt_end.y - pt_start.y))+((pt_end.x - pt_start.x) * (pt_end.x - pt_start.x)))>50) {
							path.moveTo(pt_start.x,  pt_start.y);
							path.lineTo(pt_end.x, pt_end.y);
							canvas.drawTextOnPath(text, path, -2  , -2, mPaintOpaqueText);
						}
					} else {
						path.rewind();
						pt_start = mapView.getProjection().toPixels(gPt_start, null);
						pt_end = mapView.getProjection().toPixels(gPt_end, null);
						if (Math.sqrt(((pt_end.y - pt_start.y) * (pt_end.y - pt_start.y))+((pt_end.x - pt_start.x) * (pt_end.x - pt_start.x)))>50) {
							path.moveTo(pt_end.x, pt_end.y);
							path.lineTo(pt_start.x,  pt_start.y);
							canvas.drawTextOnPath(text, path, (float)0.1  , (float)0.1, mPaintOpaqueText);
						}
					}

				}
			}
		}

		return;
	}

	/**
	 * Draws a WindBarb at the specified coordinates. <br></br>
	 * 
	 * @param gPt GeoPoint
	 * @param windBearing double Radians
	 * @param windSpeed double meter/sec
	 * @param canvas Canvas
	 * @param mypaint Paint
	 * @param mapView MapView
	 * @param ctx Application Context
	 */
	private void drawWindBarb(GeoPoint gPt, double windBearing, double windSpeed, Canvas canvas, Paint mypaint,MapView mapView, boolean shadow, Context ctx) {

		Point myPoint = new Point();
		myPoint = mapView.getProjection().toPixels(gPt, null);

		// Preferences are read again here because this method can be called on its own, without
		// the flags draw already holds.
		boolean drawOpaqueWindbarbs = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("monochrome_windbarbs", false);

		if (!drawOpaqueWindbarbs)
		{

			//change color depending on wind speed (knots). (scale between 0 and 35 knots)
			int wind = (int) Math.min(255*4, Math.floor(windSpeed*1.0*3600.0/1852.0*1020.0/35.0));

			int iR=0;   // Reset red to 0   
			int iG=0;   // Reset green to 0   
			int iB=0;   // Reset blue to 0
			if (wind >= 0 && wind < 256)   
			{   
				iG = wind;
				iB = 255;   
			}   
			// At exactly 255 both this band and the previous one match; this later band wins,
			// giving cyan with blue 255.
			if (wind >= 255 && wind < 255*2)
			{   
				iG = 255;
				iB = (255*2)-wind;
			}   
			if (wind >= 255*2 && wind < 255*3)
			{   
				iR = wind - 255*2;
				iG = 255;
				iB = 0;
			}   
			if (wind >= 255*3 && wind <= 255*4)
			{   
				iR = 255; 
				iG = 255*4 - wind;
				iB = 0;
			}
			mypaint.setColor(Color.rgb(iR,iG,iB));
		} else {

			if (mapView.getTileProvider().getTileSource().name().equals("MapquestAerial")) {
					mypaint.setColor(Color.rgb(255,255,255));
			} else {
					mypaint.setColor(Color.rgb(0,0,0));
			}

		}

		// Stem length is 0.4 of barbScale, and barbs and flags are spaced along it in fifths of
		// this length.
		double windbarbRadius = barbScale*0.8/2;

		double windSpeedKnots = 3600*windSpeed/1852;


		if (windSpeedKnots > 1){  

			//Stem 
			double line_x = windbarbRadius*Math.sin(windBearing);
			double line_y = windbarbRadius*Math.cos(windBearing);
			// Screen y grows downward, so the north component is subtracted, making a bearing of 0
			// point straight up.
			canvas.drawLine((float) myPoint.x, (float) myPoint.y, (float)(myPoint.x + line_x), (float)(myPoint.y - line_y), mypaint);

			//draw line for flags and 10 knots barbs


			double barbLen = windbarbRadius*0.5;



			double knots = windSpeed*1.94384449;

			// 2.5 knots is added before dividing so that speeds round to the nearest 5 knots. Take
			// 67 knots: 69.5/50 gives one 50-knot flag, and floor(6.95) − 5 leaves one 10-knot
			// line. Since 67 % 10 = 7, a 5-knot half barb is also drawn.
			double numbarbs = Math.floor(Math.max(0,(knots+2.5)/50)); //50 knots flag
			int after50kn = (int) Math.floor((knots+2.5)/10)-5*((int) numbarbs);

			//Is there a 5 knot barb?
			boolean is5kn = false;
			if (knots % 10 > 2.5 && knots % 10 < 7.5)
			{
				is5kn = true;
			}

			int m=0;		//Zähler

			// Each flag takes two slots along the stem, which is why m steps by 2. The first flag
			// sits at the tip, at slot 0.
			for(m=0;m<numbarbs*2;m=m+2){
				drawTriangle(myPoint.x, myPoint.y, windbarbRadius-(windbarbRadius*m/5), barbLen, windBearing, canvas, mypaint);
			}

			// Ten-knot lines continue from the slot where the flags stopped. In the 67-knot
			// example the flag ends at m=2, so one line is drawn at 0.6 of the stem and m ends at
			// 3.
			for(m=m;m<after50kn+2*numbarbs;m++){
				drawBarbLine(myPoint.x, myPoint.y, windbarbRadius-(windbarbRadius*m/5), barbLen, windBearing, canvas, mypaint);
			}

			// The half barb goes into the next free slot, with a quarter-length line. In the
			// 67-knot example that is slot 3, at 0.4 of the stem.
			if (is5kn == true && windSpeedKnots > 2.5)
			{
				if(m==0)
					m=1;//damit der barb weiter vorne ist, auch ohne die anderen kurzen wind barbels

				double barbLen2 = windbarbRadius*0.25;
				drawBarbLine(myPoint.x, myPoint.y, windbarbRadius-(windbarbRadius*m/5), barbLen2, windBearing, canvas, mypaint);
			}


		}
		else
		{
			//Calm Symbol
			drawCircle(myPoint.x, myPoint.y, windbarbRadius, windbarbRadius*1, windBearing, canvas, mypaint);
		}
	}

	/**
	 * Builds a filled triangle. It runs from the point at radius along the stem, out by flagWidth
	 * at 0.4π (72°) from the stem, back to the stem at 0.6 of radius, and closes. The paint is
	 * reset to STROKE afterwards because the same Paint then draws lines.
	 */
	private void drawTriangle(int centerX, int cenerY, double radius, double flagWidth, double degreeNorthOrientation, Canvas canvas, Paint mypaint) {        
		double radiantOrient = degreeNorthOrientation;

		double flagLenght_x = radius*Math.sin(radiantOrient);
		double flagLenght_y = radius*Math.cos(radiantOrient);

		double flagHead_x = (radius - ((radius/2.5))) * Math.sin(radiantOrient);
		double flagHead_y = (radius - ((radius/2.5))) * Math.cos(radiantOrient);

		float flagEnd_x = (float)(centerX + flagLenght_x);
		float flagEnd_y = (float)(cenerY - flagLenght_y);

		flagLenght_x = flagWidth*Math.sin(radiantOrient + 0.4 * Math.PI);
		flagLenght_y = flagWidth*Math.cos(radiantOrient + 0.4 * Math.PI);

		float flagWidth_x = (float)(flagEnd_x + flagLenght_x);
		float flagWidth_y = (float)(flagEnd_y - flagLenght_y);

		Path flagPath = new Path();
		flagPath.setFillType(Path.FillType.EVEN_ODD);
		flagPath.moveTo(flagEnd_x, flagEnd_y);
		flagPath.lineTo(flagWidth_x, flagWidth_y);
		flagPath.lineTo((float)(centerX + flagHead_x), (float)(cenerY - flagHead_y));
		flagPath.lineTo(flagEnd_x, flagEnd_y);
		flagPath.close();
		mypaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(flagPath, mypaint);       
		mypaint.setStyle(Paint.Style.STROKE);
	}

	/** Draws a barb-like line on the requested position. In the diagram below, '.' are
	 *  points on the screen, '-' is the line drawn.
	 * <pre>
	 * ...
	 * .  \
	 *.     -
	 * .       \
	 * .         .
	 * .         .
	 * .         .
	 * </pre>
	 * where centerX,Y is the starting point.
	 * @param centerX start x position in pixels
	 * @param cenerY start y position in pixels
	 * @param radius line lenght
	 * @param flagWidth width of the horizontal line
	 * @param degreeNorthOrientation measured in radians
	 * @param canvas the canvas on which to draw.
	 * @param mypaint the Paint used to draw on the canvas.
	 */
	private void drawBarbLine(int centerX, int cenerY, double radius, double flagWidth, double degreeNorthOrientation, Canvas canvas, Paint mypaint) {        
		//radiant orientation and length, calculating EndPositionfor Starting (flag length)
		double radiantOrient = degreeNorthOrientation;
		// The line starts where the stem reaches radius from the centre. It then leaves at 0.4π
		// from the stem direction, the same angle drawTriangle uses, so lines and flags lean the
		// same way.
		double flagLenght_x = radius*Math.sin(radiantOrient);
		double flagLenght_y = radius*Math.cos(radiantOrient);

		float flagEnd_x = (float)(centerX + flagLenght_x);
		float flagEnd_y = (float)(cenerY - flagLenght_y);

		//width half, calculating EndPositionfor flag width
		flagLenght_x = flagWidth*Math.sin(radiantOrient + 0.4 * Math.PI);
		flagLenght_y = flagWidth*Math.cos(radiantOrient + 0.4 * Math.PI);

		float flagWidth_x = (float)(flagEnd_x + flagLenght_x);
		float flagWidth_y = (float)(flagEnd_y - flagLenght_y);

		canvas.drawLine(flagEnd_x, flagEnd_y, flagWidth_x, flagWidth_y, mypaint);
	}

	private void drawCircle(int centerX, int cenerY, double radius, double flagWidth, double degreeNorthOrientation, Canvas canvas, Paint mypaint) {        
		// Only the centre is used; the size comes from barbScale alone. RectF gets its corners in
		// reversed order.
		float flagLenght = (float) ((barbScale*0.8)/10);
		RectF oval_bg = new RectF(centerX+flagLenght, cenerY+flagLenght, centerX-flagLenght, cenerY-flagLenght);
		canvas.drawOval(oval_bg, mypaint);
	}


	private void drawCourseArrow(GeoPoint gPt, double currentSpeed, double currentDirection, Canvas canvas, Paint mypaint, Path arrowPath, MapView mapView, boolean shadow, Context ctx) {

		Point myPoint = new Point();
		myPoint = mapView.getProjection().toPixels(gPt, null);

		if (debug == true) {	
			Log.v(TAG, "curdir: "  + currentDirection + "/ curspeed: " + currentSpeed*1.94384449);
		}
		// Colour follows current speed on a 0–5 knot scale instead of the 35-knot wind scale, so
		// weak currents still show colour.
		setSpeedColor(currentSpeed, mypaint);

		barbScale = 160;
		// Arrow length grows with speed up to 1 m/s (about 1.94 knots), then stays at barbScale/3.
		// With barbScale 160, 0.5 m/s gives about 26.7 px and anything faster than 1 m/s gives
		// about 53.3 px.
		double windbarbRadius = Math.min(currentSpeed, 1.0)*barbScale/3.0;

		float flagLengthX = (float) (windbarbRadius*Math.sin(Math.toRadians(currentDirection)));
		float flagLengthY = (float) (windbarbRadius*Math.cos(Math.toRadians(currentDirection)));

		//arrow like
		double bodyLen = barbScale/10.0;
		double bodyWidth = bodyLen/3.0;
		float x1=0,x2=0,y1=0,y2=0;

		// The body is a quad as wide as 2*bodyWidth (about 10.7 px at scale 160), with its two
		// base corners set square to the current direction. It is then pushed forward by the
		// length vector.
		x1 = (float) (myPoint.x + bodyWidth*Math.sin(Math.toRadians(currentDirection+90.0)));
		y1 = (float) (myPoint.y - bodyWidth*Math.cos(Math.toRadians(currentDirection+90.0)));
		x2 = (float) (myPoint.x + bodyWidth*Math.sin(Math.toRadians(currentDirection-90.0)));
		y2 = (float) (myPoint.y - bodyWidth*Math.cos(Math.toRadians(currentDirection-90.0)));


		arrowPath.rewind(); // Must do that to re-use same Path object
		arrowPath.moveTo(x1,  y1);
		arrowPath.lineTo(x2, y2);
		arrowPath.lineTo(x2+flagLengthX,  y2-flagLengthY);
		arrowPath.lineTo(x1+flagLengthX, y1-flagLengthY);
		arrowPath.close();
		// The style is set to FILL here and not set back. Later STROKE drawings with this Paint
		// depend on the next draw creating a new Paint.
		mypaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(arrowPath, mypaint);

		//water
		double barbLength = bodyLen;

		//upper part
		double dx1 = barbLength*Math.sin(Math.toRadians(currentDirection+90.0));
		// The head is a triangle at the body's far end: a base spanning bodyLen to each side of
		// the direction, and an apex bodyLen further ahead.
		double dy1 = barbLength*Math.cos(Math.toRadians(currentDirection+90.0));

		double dx2 = barbLength*Math.sin(Math.toRadians(currentDirection-90.0));
		double dy2 = barbLength*Math.cos(Math.toRadians(currentDirection-90.0));

		float x11=0,x22=0,y11=0,y22=0;

		x11 = (float) (myPoint.x + dx2 + flagLengthX);
		y11 = (float) (myPoint.y - dy2 - flagLengthY);

		x22 = (float) (myPoint.x +  barbLength*Math.sin(Math.toRadians(currentDirection)) + flagLengthX);
		y22 = (float) (myPoint.y -  barbLength*Math.cos(Math.toRadians(currentDirection)) - flagLengthY);


		arrowPath.rewind(); // Must do that to re-use same Path object
		arrowPath.moveTo((float) (myPoint.x + dx1 + flagLengthX),   (float) (myPoint.y - dy1 - flagLengthY));
		arrowPath.lineTo(x11, y11);
		arrowPath.lineTo(x22, y22);

		arrowPath.close();
		canvas.drawPath(arrowPath, mypaint);       
	}

	private void setSpeedColor(double spd, Paint mypaint) {
		// Same blue-to-red ramp as the wind colour, but 1020 units span only 5 knots. For example,
		// 2.5 knots gives 510 (green), and 5 knots or more is clamped to red.
		int wind = (int) Math.min(255*4, Math.floor(spd*3600.0/1852.0*1020.0/5.0));

		int iR=0;   // Reset red to 0   
		int iG=0;   // Reset green to 0   
		int iB=0;   // Reset blue to 0
		if (wind >= 0 && wind < 256)   
		{   
			iG = wind;
			iB = 255;   
		}   
		if (wind >= 255 && wind < 255*2)
		{   
			iG = 255;
			iB = (255*2)-wind;
		}   
		if (wind >= 255*2 && wind < 255*3)
		{   
			iR = wind - 255*2;
			iG = 255;
			iB = 0;
		}   
		if (wind >= 255*3 && wind <= 255*4)
		{   
			iR = 255; 
			iG = 255*4 - wind;
			iB = 0;
		}
		mypaint.setColor(Color.rgb(iR,iG,iB));
	}

}
