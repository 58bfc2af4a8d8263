/*
 * Builds filled contour bands from a gridded field of values and paints them as translucent
 * polygons on an osmdroid map. The constructor picks a sampling stride from the point count and
 * calls buildIsoPolygons once per level in a fixed ascending list. Each call walks the grid cell
 * by cell in two passes and appends value-tagged TrackPathRenderer pieces to polygons. draw later
 * walks that list in order and hands each piece the map projection. Whenever the tag changes, it
 * fills the shared path in a colour from setPaintForValue.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import unnamed.TrackPathRenderer;

/**
 * The polygons list is filled once during construction and only read in draw; the path, paint and
 * colour fields are scratch state reused on every frame.
 */
public class HGT500MapOverlay extends Overlay
{
/**
 * Every piece built by buildIsoPolygons, in creation order; draw groups consecutive pieces with
 * equal tags into one fill, so this order matters.
 */
private ArrayList<TrackPathRenderer> polygons;
/**
 * Default shared preferences, read on every draw for the two display switches.
 */
private SharedPreferences prefs;
/**
 * Alpha of the fill colour out of 255, so the bands stay see-through over the map.
 */
private int alpha = 100;
protected Paint mFillPaint;
/**
 * Node budget used only to derive inc.
 */
private int maxPoints = 10000;
/**
 * Grid stride in both directions: each cell spans inc rows and inc columns, and 1 uses every node.
 */
private int inc= 1;
/**
* The onscreen coordinates of the first segment point
*/
private final Point screenPoint1 = new Point();
/**
* The onscreen coordinates of the second segment point
*/
private final Point screenPoint2 = new Point();
/**
* The path representing this polygon.
*/
private final Path path;
/**
 * Point count passed to the constructor; it sets inc, and when it is 2 or less no polygons are
 * built.
 */
private int pointCount;
private boolean debug = false;
/**
 * Gates every two-crossing case except N-E.
 */
private boolean connectSegments = true;
/**
 * Piece being filled for the current cell; it is replaced with a fresh renderer before each cell's
 * cases and again between the two triangles of a saddle cell.
 */
private TrackPathRenderer currentPolygon;
/**
 * Colour components written by setPaintForValue; a NaN value matches no branch there and keeps the
 * previous colour.
 */
private int red;
private int green;
private int blue;

/**
 * These static accessors return the overlay's live scratch objects, not copies, so outside code
 * writes into the same instances that draw uses.
 */
public static Point getScreenPoint1(HGT500MapOverlay overlay)
{
	return overlay.screenPoint1;
}

public static Path getPath(HGT500MapOverlay overlay)
{
	return overlay.path;
}

public static Point getScreenPoint2(HGT500MapOverlay overlay)
{
	return overlay.screenPoint2;
}

/**
 * nLong and nLat are the grid's column and row counts. gx500hgt holds one value per node, row by
 * row at index row*nLong+col. nodes holds a longitude/latitude pair per node in the same order;
 * only the first row's longitudes and the first column's latitudes are read.
 */
public HGT500MapOverlay(Context ctx,int nLong, int nLat, float[] gx500hgt, double[] nodes, int numpoints)
{
super(ctx);
pointCount = numpoints;
prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

// Integer division comes first: 25000 points give 25000/10000 = 2, then sqrt 1.41 + 1, truncated
// to a stride of 2; anything under 10000 points gives a stride of 1.
inc= (int) (Math.sqrt(pointCount/maxPoints)+1);

// Placeholder only; buildIsoPolygons creates a new renderer for each qualifying cell.
currentPolygon = new TrackPathRenderer(this);
polygons = new ArrayList<TrackPathRenderer>();

path = new Path();

mFillPaint = new Paint();
mFillPaint.setAntiAlias(true);
mFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

mFillPaint.setStrokeWidth(1f);

if (this.debug) Log.v("HGT500MapOverlay", "nLong = "+nLong);
if (this.debug) Log.v("HGT500MapOverlay", "nLat = "+nLat);
if (this.debug) Log.v("HGT500MapOverlay", "nLong * nLat = "+nLong*nLat);
if (this.debug) Log.v("HGT500MapOverlay", "maxPoints = "+maxPoints);
if (this.debug) Log.v("HGT500MapOverlay", "inc = "+inc);


int i = 0;

if (this.debug) Log.v("HGT500MapOverlay", "Creating mPath");
// Levels in ascending order; each is built with the gap to the next level as its band height, so
// 1000 uses 4000 and 5000 uses 100.
int [] intervals = {1000, 5000, 5100,5200,5300,5400,5500,5600,5700,5800,5900,6000,10000};
// the last interval keeps the step of the previous one
double min = 0;
// With two points or fewer, polygons stays empty and draw paints nothing.
if (pointCount > 2)
{
	for (i=0;i<=intervals.length-1;i++)
	{	
		if (i < (intervals.length-1))
		{
			min = intervals[i+1]-intervals[i];
		}
		// Each call appends that level's pieces, so the list is ordered by level and, within a
		// level, pass 0 pieces come before top-pass pieces.
		buildIsoPolygons(nLong, nLat, intervals[i],(int) min, nodes, gx500hgt);
	}
}

}

/**
 * A marching-squares style walk. For each inc-by-inc cell whose corners touch the band [iso_val,
 * iso_val+step), it finds where the level crosses each edge by linear interpolation. It then adds
 * polygons covering one side of the crossing line, chosen by the crossing count and by which
 * corners are higher. It runs twice: pass 0 keeps the lower side and tags it iso_val-step. Pass 1
 * keeps the higher side, also adds cells lying wholly inside the band, and tags its pieces
 * iso_val.
 */
private void buildIsoPolygons(int nLong, int nLat,double isoval, int step, double[] nodes, float[] gx500hgt){
	// somewhat dirty approach to create closed polygons

	int i, j, k;
	double[] Pij = new double[2];
	// Shifted a tiny amount below the level, so a node value equal to the level sits strictly
	// above iso_val and the exact-equality exclusions in the edge tests rarely apply.
	double iso_val = isoval-0.0000031415926535897933;
	// value stored with the polygons: lower bound of the band, then the iso value itself
	double polygonValue = iso_val-step;
	// False on pass 0 and true on pass 1; it selects which side of each crossing is kept.
	boolean topLayer = false;

	// intersections of the iso line with the borders of the cell, kept from one cell to the next
	int x_W_inter = 0;
	int y_W_inter = 0;
	int x_E_inter = 0;
	int y_E_inter = 0;
	int x_N_inter = 0;
	int y_N_inter = 0;
	int x_S_inter = 0;
	int y_S_inter = 0;

	for (k=0;k<=1;k++)
	{
		if (k==1) 
		{
			polygonValue = iso_val;
			topLayer = true;
		}

		//passage a la couche de contour suivante
		for (i=0;i<nLat-inc;i+=inc)
		{
			// Rows and columns advance by inc and stop inc short of the edge, so each cell's far
			// corners (i+inc, j+inc) stay inside the grid; a grid with inc or fewer rows or
			// columns yields no cells.
			for (j=0;j<nLong-inc;j+=inc)
			{
				// Coordinates are scaled to millionths of a degree and truncated to int, the units
				// of osmdroid's integer GeoPoint constructor; a cell spans x0..x1 in longitude and
				// y0..y1 in latitude.
				int x0=(int) (nodes[2*j] * 1e6);
				int x1=(int) (nodes[2*(j+inc)] * 1e6);
				int y0=(int) (nodes[2*(i*nLong)+1] * 1e6);
				int y1=(int) (nodes[2*((i+inc)*nLong)+1] * 1e6);

				//recupere le parametre 1 au point x0,y0
				Pij[0]=x0;
				Pij[1]=y0;

				// Corner values: Si at (x0,y0), Si_plus_1 at (x1,y0), Sinc_j at (x0,y1) and
				// Sinc_jnc at (x1,y1). N is the y1 edge, S the y0 edge, W the x0 edge and E the x1
				// edge.
				int iIndiceS=(i)*nLong+j;
				double Si = gx500hgt[iIndiceS];
				//recupere le parametre 2 au point x1,y0
				Pij[0]=x1;
				double Si_plus_1 = gx500hgt[iIndiceS+inc];

				Pij[0]=x0;
				Pij[1]=y1;

				double Sinc_j = gx500hgt[(i+inc)*nLong+j];

				Pij[0]=x1;
				double Sinc_jnc = gx500hgt[(i+inc)*nLong+j+inc];

				// iRet=0 : pas de ligne iso
				// iRet=1 : iso
				int iRet = 0;

				// A cell is processed only if at least one corner lies in [iso_val, iso_val+step).
				// For level 5000 with step 100, corners 4980, 5020, 5110 and 5130 qualify through
				// the 5020 corner.
				if ( ( (Si>=iso_val) && (Si<iso_val+step) ) || 
						( (Sinc_j>=iso_val) && (Sinc_j<iso_val+step) ) || 
						( (Si_plus_1>=iso_val) && (Si_plus_1 <iso_val + step )) || 
						( (Sinc_jnc>=iso_val) && (Sinc_jnc < iso_val + step) ) 
						)
				{
					iRet=1;
				} else {
					iRet=0;
				}
				if (iRet==1)
				{
					//intersection a la ligne Nord ?
					int iRootNS = 0;
					int iInterN = 0;
					// The level crosses the N edge unless both corners sit on the same side of it;
					// a zero product, meaning a corner equals the level, still counts as a
					// crossing.
					if (!((Sinc_j - iso_val)*(Sinc_jnc-iso_val) > 0))
					{
						// Linear interpolation from the NE corner: with Sinc_j 5550, Sinc_jnc
						// 5450, level 5500, x0 0 and x1 1000, x = (0-1000)/100*(5500-5450)+1000 =
						// 500.
						x_N_inter=(int) ((x0-x1)/(Sinc_j-Sinc_jnc)*(iso_val-Sinc_jnc)+x1);
						y_N_inter=y1;
						// iRootNS gains 1 for each crossed N or S edge whose west corner is
						// higher.
						if (Sinc_j>Sinc_jnc)
						{
							iRootNS = 1;
						}
						iInterN = 1;
					}
					// Intersection SE-SW
					int iInterS = 0;
					if (!((Si-iso_val)*(Si_plus_1-iso_val) > 0))
					{
						x_S_inter = (int) (x1+(x0-x1)/(Si-Si_plus_1)*(iso_val-Si_plus_1));
						if (Si>Si_plus_1)
						{
							iRootNS++;
						}
						y_S_inter=y0;
						iInterS = 1;
					}
					// intersection a la colonne W
					int iRootWE = 0;
					int iInterW = 0;
					// Unlike the N and S tests, the W and E tests also require that neither corner
					// equals the level.
					if (!((Si-iso_val)*(Sinc_j-iso_val) > 0) && Si != iso_val && Sinc_j != iso_val)
					{
						y_W_inter=(int) ((y0-y1)/(Si-Sinc_j)*(iso_val-Sinc_j)+y1);
						x_W_inter=x0;
						// iRootWE gains 1 for each crossed W or E edge whose north corner is
						// higher.
						if (Sinc_j>Si)
						{
							iRootWE = 1;
						}
						iInterW = 1;
					}
					//intersection a la colonne E
					int iInterE = 0;
					if (!((Si_plus_1-iso_val)*(Sinc_jnc-iso_val) > 0) && Si_plus_1 != iso_val && Sinc_jnc != iso_val)
					{
						y_E_inter=(int) (y1+(y0-y1)/(Si_plus_1-Sinc_jnc)*(iso_val-Sinc_jnc));
						if (Sinc_jnc>Si_plus_1)
						{
							iRootWE++;
						}
						x_E_inter=x1;
						iInterE = 1;
					}

					// A renderer is added to polygons only if a case below matches, so cells with
					// one or three crossings add nothing.
					currentPolygon = new TrackPathRenderer(this);
					int iNumNS = iInterN + iInterS;
					int iIntersect = iNumNS + iInterW + iInterE;

					// no intersection: the whole cell may lie inside the band
					if (iIntersect==0 && topLayer)
					{
						// Only the top pass adds whole cells, and only when all four corners are
						// in the band, so such a cell is added once and tagged iso_val.
						double top = iso_val+step;
						if (Si<top && Sinc_j<top && Si_plus_1<top && Sinc_jnc<top
								&& Si>=iso_val && Sinc_j>=iso_val && Si_plus_1>=iso_val && Sinc_jnc>=iso_val)
						{
							List<GeoPoint> pointsMap = Arrays.asList(
									new GeoPoint(y0,x0),
									new GeoPoint(y0,x1),
									new GeoPoint(y1,x1),
									new GeoPoint(y1,x0));
							currentPolygon.setPoints(pointsMap, polygonValue);
							polygons.add(currentPolygon);
						}
					}

					// four intersections: saddle cell
					if (iIntersect==4)
					{
						// Four crossings form a saddle, and the mean of the corners decides its
						// shape. At or below the level, two triangles are cut around the two
						// higher diagonal corners. Above it, one hexagon joins those corners. Si
						// >= Si_plus_1 picks the diagonal. Both passes add the same shapes and
						// differ only in the tag.
						if ((Si+Si_plus_1+Sinc_j+Sinc_jnc)/4 <= iso_val)
						{
							if (Si>=Si_plus_1)
							{
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_S_inter,x_S_inter),
										new GeoPoint(y_W_inter,x_W_inter),
										new GeoPoint(y0,x0));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
								currentPolygon = new TrackPathRenderer(this);
								List<GeoPoint> pointsMap2 = Arrays.asList(
										new GeoPoint(y_N_inter,x_N_inter),
										new GeoPoint(y_E_inter,x_E_inter),
										new GeoPoint(y1,x1));
								currentPolygon.setPoints(pointsMap2, polygonValue);
								polygons.add(currentPolygon);
							} else {
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_E_inter,x_E_inter),
										new GeoPoint(y_S_inter,x_S_inter),
										new GeoPoint(y0,x1));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
								currentPolygon = new TrackPathRenderer(this);
								List<GeoPoint> pointsMap2 = Arrays.asList(
										new GeoPoint(y_W_inter,x_W_inter),
										new GeoPoint(y_N_inter,x_N_inter),
										new GeoPoint(y1,x0));
								currentPolygon.setPoints(pointsMap2, polygonValue);
								polygons.add(currentPolygon);
							}
						} else {
							if (Si>=Si_plus_1)
							{
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_S_inter,x_S_inter),
										new GeoPoint(y_E_inter,x_E_inter),
										new GeoPoint(y1,x1),
										new GeoPoint(y_N_inter,x_N_inter),
										new GeoPoint(y_W_inter,x_W_inter),
										new GeoPoint(y0,x0));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
							} else {
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_S_inter,x_S_inter),
										new GeoPoint(y0,x1),
										new GeoPoint(y_E_inter,x_E_inter),
										new GeoPoint(y_N_inter,x_N_inter),
										new GeoPoint(y1,x0),
										new GeoPoint(y_W_inter,x_W_inter));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
							}
						}
					}

					/////////////////////////////////////////
					//si il y deux intersections, on a une isoline
					if (iIntersect==2)
					{
						// N-S
						if (iNumNS==2 && connectSegments)
						{
							// In each two-crossing case, the top pass keeps the higher side of the
							// line and pass 0 the lower side, with iRootNS or iRootWE telling
							// which side is higher. Here, iRootNS 2 means both N and S edges rise
							// toward the west, so the west part is the higher side.
							if ((iRootNS==2 && topLayer) || (iRootNS!=2 && !topLayer))
							{
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_S_inter,x_S_inter),
										new GeoPoint(y_N_inter,x_N_inter),
										new GeoPoint(y1,x0),
										new GeoPoint(y0,x0));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
							} else {
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_S_inter,x_S_inter),
										new GeoPoint(y_N_inter,x_N_inter),
										new GeoPoint(y1,x1),
										new GeoPoint(y0,x1));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
							}
						}
						// N-E
						if (iInterN+iInterE==2)
						{
							// Only the N edge feeds iRootNS here, so 1 means NW is above NE; the
							// top pass then keeps the pentagon away from the NE corner.
							if ((iRootNS==1 && topLayer) || (iRootNS!=1 && !topLayer))
							{
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_E_inter,x_E_inter),
										new GeoPoint(y_N_inter,x_N_inter),
										new GeoPoint(y1,x0),
										new GeoPoint(y0,x0),
										new GeoPoint(y0,x1));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
							} else {
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_E_inter,x_E_inter),
										new GeoPoint(y_N_inter,x_N_inter),
										new GeoPoint(y1,x1));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
							}
						}
						// N-W
						if (iInterN+iInterW==2 && connectSegments)
						{
							// 1 means NW is above NE, so the NW triangle is the higher side.
							if ((iRootNS==1 && topLayer) || (iRootNS!=1 && !topLayer))
							{
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_N_inter,x_N_inter),
										new GeoPoint(y_W_inter,x_W_inter),
										new GeoPoint(y1,x0));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
							} else {
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_N_inter,x_N_inter),
										new GeoPoint(y_W_inter,x_W_inter),
										new GeoPoint(y0,x0),
										new GeoPoint(y0,x1),
										new GeoPoint(y1,x1));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
							}
						}
						// W-E
						if (iInterW+iInterE==2 && connectSegments)
						{
							// 2 means both the W and E edges rise to the north, so the north strip
							// is the higher side.
							if ((iRootWE==2 && topLayer) || (iRootWE!=2 && !topLayer))
							{
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_W_inter,x_W_inter),
										new GeoPoint(y_E_inter,x_E_inter),
										new GeoPoint(y1,x1),
										new GeoPoint(y1,x0));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
							} else {
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_W_inter,x_W_inter),
										new GeoPoint(y_E_inter,x_E_inter),
										new GeoPoint(y0,x1),
										new GeoPoint(y0,x0));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
							}
						}
						// W-S
						if (iInterW+iInterS==2 && connectSegments)
						{
							// Only the S edge feeds iRootNS here: 1 means SW is above SE, so the
							// SW triangle is higher.
							if ((iRootNS==1 && topLayer) || (iRootNS!=1 && !topLayer))
							{
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_W_inter,x_W_inter),
										new GeoPoint(y_S_inter,x_S_inter),
										new GeoPoint(y0,x0));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
							} else {
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_W_inter,x_W_inter),
										new GeoPoint(y_S_inter,x_S_inter),
										new GeoPoint(y0,x1),
										new GeoPoint(y1,x1),
										new GeoPoint(y1,x0));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
							}
						}
						// E-S
						if (iInterE+iInterS==2 && connectSegments)
						{
							// 1 means SW is above SE, so the SE triangle is the lower side and the
							// top pass keeps the rest of the cell.
							if ((iRootNS==1 && topLayer) || (iRootNS!=1 && !topLayer))
							{
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_S_inter,x_S_inter),
										new GeoPoint(y_E_inter,x_E_inter),
										new GeoPoint(y1,x1),
										new GeoPoint(y1,x0),
										new GeoPoint(y0,x0));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
							} else {
								List<GeoPoint> pointsMap = Arrays.asList(
										new GeoPoint(y_S_inter,x_S_inter),
										new GeoPoint(y_E_inter,x_E_inter),
										new GeoPoint(y0,x1));
								currentPolygon.setPoints(pointsMap, polygonValue);
								polygons.add(currentPolygon);
							}
						}
					}
				} 
			}
		}	
	}
	// The count is cumulative across all levels, because polygons is only ever appended to.
	if (debug) Log.v("HGT500Map calcIsoHGT500", "mPolygons : "+polygons.size());


}

/**
 * Maps a tag to a colour in 60-unit bands, from (0,255,190) below 5280 through yellow at
 * 5640..5700 to (255,0,0) at 5880 and above. For example, 5500 falls in 5460..5520 and gives
 * (65,255,0). The colour goes to p with the fixed alpha and is also left in red, green and blue.
 */
private void setPaintForValue(double value, Paint p ){
	if ((value)<5280)
	{
		red=0;
		green= 255;
		blue=190;
	} else if ((value)>=5280 && (value)<5340) {

		red=0;
		green=255;
		blue=126;

	} else if ((value)>=5340 && (value)<5400) {
		red=0;
		green=255;
		blue=63;
	} else if ((value)>=5400 && (value)<5460) {
		red=1;
		green=255;
		blue=0;
	} else if ((value)>=5460 && (value)<5520) {
		red=65;
		green=255;
		blue=0;
	} else if ((value)>=5520 && (value)<5580) {
		red=128;
		green=255;
		blue=0;
	} else if ((value)>=5580 && (value)<5640) {
		red=192;
		green=255;
		blue=0;
	} else if ((value)>=5640 && (value)<5700) {
		red=255;
		green=255;
		blue=0;
	} else if ((value)>=5700 && (value)<5760) {
		red=255;
		green=191;
		blue=0;
	} else if ((value)>=5760 && (value)<5820) {
		red=255;
		green=127;
		blue=0;
	} else if ((value)>=5820 && (value)<5880) {
		red=255;
		green=64;
		blue=0;
	} else if ((value)>=5880) {
		red=255;
		green=0;
		blue=0;
	}


	p.setARGB(alpha, red, green, blue);


}

/**
 * Each run of consecutive pieces with the same tag is painted with one drawPath. When the tag
 * changes, the path gathered so far is filled in the previous tag's colour and rewound, and the
 * final run is filled after the loop.
 */
@Override
public void draw(Canvas canvas, MapView mapView, boolean shadow){


	// Nothing is drawn on the shadow pass, or when either preference is off; both preferences
	// default to on.
	if (shadow) {
		return;
	}
	if(!prefs.getBoolean("display_grib", true)){
		return;
	}

	if(!prefs.getBoolean("display_hgt500", true)){
		return;
	}

	final Projection pj = mapView.getProjection();

	// Cleared at the start of each frame so no geometry carries over from the previous one.
	path.rewind();
	try
	{
		if (polygons.size()>0)
		{
			// Tags are compared with != on doubles, so only exactly equal tags share a run.
			double mIsoVal0 = polygons.get(0).distance;
			setPaintForValue(mIsoVal0, mFillPaint);


			for (final TrackPathRenderer polygon : polygons)
			{		

				if (polygon.distance != mIsoVal0) 
				{
					if (this.debug) Log.v("HGT500Map draw", "canvas.drawPath mIsoVal0 :"+mIsoVal0);

					setPaintForValue(mIsoVal0, mFillPaint);

					// on rempli l'interieur du polygone
					canvas.drawPath(path, mFillPaint);
					path.rewind();
					mIsoVal0 = polygon.distance;				
				}
				polygon.draw(canvas, mapView, shadow, pj);
			}
			setPaintForValue(mIsoVal0, mFillPaint);
			canvas.drawPath(path, mFillPaint);
		}
	}
	catch (IndexOutOfBoundsException e) {
		// An index error ends this frame after logging, and the unfilled remainder of the path is
		// not painted.
		Log.e("HGT500", "IndexOutOfBoundsException: "+e.getMessage());
	}

}



}
