package com.valtarel.slow_zone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.GreatCircleLineOverlay;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.OverlayItem.HotspotPlace;

import unnamed.SlowZonePoint;
import unnamed.SlowZonePolygon;

/**
 * Draggable markers for the vertices of a slow zone's first polygon. Each item's snippet is parsed
 * with Integer.parseInt as its vertex index, so it must be numeric.
 */
public class SlowZonePointsOverlay extends ItemizedOverlay<OverlayItem>
{
	private Logger logger = Logger.getLogger(SlowZonePointsOverlay.class);
	private ArrayList<OverlayItem> items  = new ArrayList<OverlayItem>();  // List of points for the polygon
	private OverlayItem draggedItem = null;		// Currently selected point
	private ImageView markerView = null;			// Cursor of selected point
	private boolean touchEnabled;
	private int markerHalfWidth = 0;
	private int markerHeight = 0;
	private int dragOffsetX = 0;

	private int dragOffsetY = 0;
	private Drawable drawable;
	private MapView mapView;
	private SlowZone slowZone;  // The slow zone being edited
	private int greatCircleStartIndex = 0;
	private int greatCircleEndIndex = 0;
	private Activity activity;
	private Context context;
	private SharedPreferences pref;
	/**
	 * Set on ACTION_DOWN when vertex 0 is picked up, and reused on ACTION_UP as the snippet of the
	 * closing copy.
	 */
	private int pointCount;  // Used to make sure first point and last point are the same

	private ArrayList<SlowZone> zones;

	public SlowZonePointsOverlay(Activity activity, ArrayList<SlowZone> zones, SlowZone slowZone, Drawable drawable, MapView mapmap)
	{
		super(drawable);
		this.activity = activity; // Activity is needed in order to add GreatCircle lines to the map
		this.drawable = drawable;
		this.touchEnabled = true;
		this.zones = zones;
		this.slowZone = slowZone;
		this.mapView = mapmap;

		this.markerView = (ImageView) activity.findViewById(R.id.marker);
		markerHalfWidth = markerView.getDrawable().getIntrinsicWidth() / 2;
		markerHeight = markerView.getDrawable().getIntrinsicHeight();
		
		context = SailGribApp.getAppContext();
		pref = PreferenceManager.getDefaultSharedPreferences(context);

	}

	// Add 1 point to the polygon
	public void addItem(GeoPoint p, String title, String snippet, double heading, int iterator)
	{
		// snippet corresponds to the numerotation of the point inside the polygon/path

		OverlayItem oi = new OverlayItem(title, snippet, p);

		// The first point is anchored at its bottom centre and every other point at its centre.
		if(iterator == 0)
		{			
			oi.setMarkerHotspot(HotspotPlace.BOTTOM_CENTER);
		}
		else
		{
			oi.setMarkerHotspot(HotspotPlace.CENTER);
		}		

		Drawable d = this.drawable;

		int incw = d.getIntrinsicWidth();
		int inch = d.getIntrinsicHeight();

		// this is the point around which the rotation will take
		// place (the center of the square)
		float px = incw / 2;
		// Integer division: a width of 25 gives a pivot of 12, not 12.5.
		float py = inch / 2;

		// rotation angle in degrees
		float rotationAngle = (float)heading;

		Matrix matrix = new Matrix();
		// Rotation turns the marker by the heading about its centre. The resulting bitmap can be
		// larger than the source for angles that are not multiples of 90.
		matrix.setRotate(rotationAngle, px, py);

		// create a bitmap of the original asset
		Bitmap originalBitmap = toBitmap(d);

		// create a bitmap object out of the rotated square
		Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
				incw, inch, matrix, false);

		// create a drawble object out of the rotated square
		Drawable bitmapDrawable = new BitmapDrawable(context.getResources(),
				rotatedBitmap);		

		oi.setMarker(bitmapDrawable);

		items.add(oi);
		// populate() must follow every change to items so that ItemizedOverlay re-reads size() and
		// createItem().
		populate();
	}


	// Tap a point
	@Override
	public boolean onTap(int pIndex)
	{      
		OverlayItem item = items.get(pIndex);      

		String slowZoneName = slowZone.getZoneName();
		String pointTitle = item.getTitle();


		String itemLat = GeoMath.convertLatitudeE6toDegMin(item.getPoint().getLatitudeE6());
		String itemLon = GeoMath.convertLongitudeE6toDegMin(item.getPoint().getLongitudeE6());

		Toast.makeText(context,
				"SlowZone : "+slowZoneName
				+"\nPt : "+pointTitle
				+"\nLat : "+itemLat
				+"\nLon : "+itemLon,

				Toast.LENGTH_LONG).show();

		// Returning true consumes the tap.
		return(true);
	}

	@Override
	public OverlayItem createItem(int i)
	{      
		return(items.get(i));	   
	}

	@Override
	public int size()
	{      
		return(items.size());	    
	}

	private static Bitmap toBitmap(Drawable drawable) 
	{
		if (drawable instanceof BitmapDrawable) 
		{
			return ((BitmapDrawable) drawable).getBitmap();
		}

		Bitmap bitmap = Bitmap.createBitmap(
				drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0,
				canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	// ----------------------------------------------
	// Drag and drop a point 
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView)
	{

		// Points can only be dragged when touch is enabled
		if(touchEnabled == false)
			return(false);

		boolean result = false;
		// ACTION_DOWN picks an item, ACTION_MOVE moves the marker view, and ACTION_UP writes the
		// new position back to the item and the zone.
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		Projection projection = mapView.getProjection();

		Point itemsPoint = new Point(0, 0);

		Rect screenRect = projection.getIntrinsicScreenRect();

		// on ACTION_DOWN, see if a pushpin was touched
		if (action == MotionEvent.ACTION_DOWN)
		{
			for (OverlayItem item : items) 
			{
				projection.fromPixels(x, y);
				projection.toPixels(item.getPoint(), itemsPoint);

				drawable=item.getDrawable();

				if (drawable == null || item == null)
					return(false);

				int hitX = -itemsPoint.x+screenRect.left+x-drawable.getBounds().right/2;
				int hitY = -itemsPoint.y+screenRect.top+y+drawable.getBounds().right/2;


				if (hitTest(item, drawable, hitX, hitY))
				{
					draggedItem = item;
					// The item leaves the overlay while the marker view stands in for it during
					// the drag.
					items.remove(draggedItem);

					// We dragged the polygon closing point => We remove the remaining closing point
					if(Integer.parseInt(draggedItem.getSnippet()) == 0)
					{
						// The first point and last point which is opposite are the same
						pointCount = items.size();
						// The closing copy has snippet equal to the remaining item count. For
						// example, with items 0..4 where 4 repeats 0, removing 0 leaves 4 items,
						// so snippet "4" is the copy.
						for(int i = 0; i < items.size(); i++)
						{
							if(Integer.parseInt(items.get(i).getSnippet()) == pointCount)
							{
								items.remove(i);
							}
						}
					}

					populate();

					// The offsets are zero for the first placement, so the marker appears at the
					// raw touch point. They are then set to the finger-to-item distance used for
					// every later move.
					dragOffsetX=0;
					dragOffsetY=0;

					positionMarker(x,y);

					markerView.setVisibility(View.VISIBLE);

					// Set offset from the item center to the finger hotspot
					dragOffsetX = -itemsPoint.x+screenRect.left+x;
					dragOffsetY = -itemsPoint.y+screenRect.top+y;

					result = true;
					break;
				}
			}
		}
		// If finger moves on the map after tapping a draggable item
		else if (action == MotionEvent.ACTION_MOVE && draggedItem != null)
		{
			markerView.setVisibility(View.VISIBLE);
			positionMarker(x,y);
			result = true;
		}
		// If the finger goes up after tapping and dragging a draggable item
		else if (action == MotionEvent.ACTION_UP && draggedItem != null)
		{
			markerView.setVisibility(View.GONE);

			// Subtracting the offset drops the point where the item sat relative to the finger,
			// not under the finger itself.
			GeoPoint pin = (GeoPoint) projection.fromPixels(x-dragOffsetX, y-dragOffsetY);

			OverlayItem newItem = new OverlayItem(draggedItem.getTitle(), draggedItem.getSnippet(), pin);
			newItem.setMarker(drawable);
			items.add(newItem);

			// It was the closing point => Add again the closing point (opposite to 0 due to double point)
			if(Integer.parseInt(newItem.getSnippet()) == 0)
			{
				// Restores the closing copy with the snippet number it had before the drag.
				newItem = new OverlayItem(draggedItem.getTitle(), String.valueOf(pointCount), pin);
				newItem.setMarker(drawable);
				items.add(newItem);
			}

			// Copy item properties in the slowZone object			
			slowZone.getPolygons().get(0).getPoints().get(Integer.parseInt(draggedItem.getSnippet())).setLatitude(pin.getLatitude());
			slowZone.getPolygons().get(0).getPoints().get(Integer.parseInt(draggedItem.getSnippet())).setLongitude(pin.getLongitude());

			// Last point (which is the same as first point)
			if(Integer.parseInt(draggedItem.getSnippet()) == 0)
			{
				int pointNumber = slowZone.getPolygons().get(0).getPointCount()-1;
				slowZone.getPolygons().get(0).getPoints().get(pointNumber).setLatitude(pin.getLatitude());
				slowZone.getPolygons().get(0).getPoints().get(pointNumber).setLongitude(pin.getLongitude());
			}

			populate();

			// Delete old GreatCircle and redraw it
			drawGreatCircleLines();

			// Save new point
			((SlowZoneOverlay) mapView.getOverlays().get(SailGribApp.getStaticOverlaySlowzones())).setSlowZone(zones);

			// Clearing draggedItem ends the drag, so later MOVE and UP events fall through to
			// super.
			draggedItem = null;
			result = true;
			
			projection.fromPixels(x, y);

			mapView.postInvalidate();
		}

		return (result || super.onTouchEvent(event, mapView));
	}


	private void positionMarker(int x, int y)
	{
		RelativeLayout.LayoutParams layoutParams = 
				(RelativeLayout.LayoutParams)markerView.getLayoutParams();

		// The margins put the marker's bottom centre at the finger, shifted by the drag offset.
		layoutParams.setMargins(x-markerHalfWidth-dragOffsetX,
				y-markerHeight-dragOffsetY,
				0, 0);

		markerView.setLayoutParams(layoutParams);
	}

	/**
	 * Replaces the previous range of great-circle overlays. It appends one GreatCircleLineOverlay
	 * for each consecutive pair of distinct vertices and records the first and last indices of the
	 * appended range.
	 */
	public void drawGreatCircleLines()
	{		
		GeoPoint p1 = null;

		// Get the overlay collection
		List<Overlay> overlays = mapView.getOverlays();

		// Check overlay count
		int OverlayNumber = overlays.size();

		// Check number of points of the slow zone
		int numPoints = slowZone.getPolygons().get(0).getPointCount();

		// Create new list with all points of this slow zone
		ArrayList<SlowZonePoint> points = slowZone.getPolygons().get(0).getPoints();

		// Remove all old GreatCircle overlays
		if(greatCircleStartIndex > 8 && greatCircleEndIndex > 8)
		{
			// Remove all overlays between startIndex and endIndex
			for(int i = greatCircleEndIndex; i >= greatCircleStartIndex; i--)
			{
				// Removing from the highest index down keeps the lower indices of the range from
				// shifting. Removal only happens when both indices are above 8.
				overlays.remove(i);
			}
		}

		// The new range starts at the current end of the overlay list.
		greatCircleStartIndex = overlays.size();

		// Draw great circle lines (for each pair of points generate a 20 intermediate lines)
		for (int i=0; i<points.size(); i++)
		{						
			// Actual position of touched screen
			p1 = new GeoPoint( (int) (points.get(i).getLatitude()*1000000), (int) (points.get(i).getLongitude()*1000000) );

			// Interpolate line if not first position
			if (i>=1)
			{
				// Generate 21 points : the beginning + the end + 19 interpolated points						
				double lat[] = new double[21];
				double lon[] = new double[21];
				int j = i - 1;

				// Get lat and lon of previous and actual waypoint
				double lat0 = points.get(j).getLatitude();
				double lon0 = points.get(j).getLongitude();

				double lat1 = points.get(i).getLatitude();
				double lon1 = points.get(i).getLongitude();

				// Waypoints are the same point => no need to draw great circle
				if( Math.abs(lat0-lat1) <= 0.0001 && Math.abs(lon0-lon1) <= 0.0001)
					continue;

				// Pairs whose coordinates are within 0.0001 degrees in both latitude and longitude
				// were skipped above. Each drawn pair gets 21 samples at ratios 0, 0.05, ... 1.0.
				double ratio = 0;

				// Calculate each of the 21 points between 2 waypoints
				for (int j2=0; j2<21; j2++)
				{
					lat[j2] = GeoMath.intermediate(lat0, lon0, lat1, lon1, ratio, "lat");
					lon[j2] = GeoMath.intermediate(lat0, lon0, lat1, lon1, ratio, "lng");

					ratio += 1/(double)20;
				}

				Overlay gclo = new GreatCircleLineOverlay(activity, lat, lon);

				// Add new Great Circle Line
				overlays.add(gclo);

				// Update index for new end (last point) GreatCircle element
				greatCircleEndIndex = overlays.size()-1;
			}
		}

	}


	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint, IMapView mapView) {
		// Returning false means the overlay never snaps to an item.
		return false;
	}

}
