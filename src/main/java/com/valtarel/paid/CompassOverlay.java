/*
 * Lets the user place two draggable points on the map and shows the distance in nautical miles and
 * the loxodromic bearing between them. showCompass creates two ItemizedOverlay items tagged "1"
 * and "2", two osmdroid Markers carrying the text, and stores the positions in startWaypoint and
 * endWaypoint. onTouchEvent drags an item: on press it lifts the item out of the list and shows a
 * separate handle view, on move the handle follows the finger, and on release both items are
 * rebuilt from the dropped point and the stored partner waypoint and the titles recomputed. When
 * enabled, a great-circle line between the waypoints is handed to GreatCircleLineOverlay, and
 * hideCompass removes markers, items and line.
 */
package com.valtarel.paid;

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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

public class CompassOverlay extends ItemizedOverlay<OverlayItem> {
	
		/**
		 * Backing list for the ItemizedOverlay; populate must run after each change so that size
		 * and createItem are read again.
		 */
		private ArrayList<OverlayItem> items=new ArrayList<OverlayItem>();
	    /**
	     * Item lifted out of items by the current drag, or null when no drag is in progress; move
	     * and up events are ignored while it is null.
	     */
	    private OverlayItem draggedItem=null;
	    /**
	     * View shown in place of the dragged item while the finger moves.
	     */
	    private ImageView dragHandle = null;
	    /**
	     * Base drawable that addItem rotates; onTouchEvent replaces it with the drawable of each
	     * item it hit-tests and reuses it for the dropped item.
	     */
	    private Drawable markerIcon;
	    /**
	     * Half the handle width and its full height, so that the handle's bottom centre sits at
	     * the touch point.
	     */
	    private int handleOffsetX = 0;
	    private int handleOffsetY = 0;
	    /**
	     * Offset from the item's projected point to the touch at press time, subtracted on release
	     * so the point moves by the finger's travel instead of jumping to the finger.
	     */
	    private int dragOffsetX = 0;
	    private int dragOffsetY = 0;
	    private MapView mapView;
	    /**
	     * Last known start and end positions; after a drag the partner item is rebuilt from these.
	     */
	    private Waypoint startWaypoint=new Waypoint();
		private Waypoint endWaypoint=new Waypoint();
		private DecimalFormat distanceFormat;
		private GreatCircleLineOverlay greatCircleOverlay;
		private String coordinateFormat;
		private Activity activity;
		
		/**
		 * Markers carrying the position, distance and bearing text for points 1 and 2; set by
		 * showCompass and needed by the release handling.
		 */
		private Marker firstMarker;
		private Marker secondMarker;

		private Context appContext;

		/**
		 * When false, drawGreatCircleLines returns at once and no line is shown.
		 */
		private boolean lineEnabled;
		
		private Logger logger = Logger.getLogger(CompassOverlay.class);
		
		private static final String TAG = CompassOverlay.class.getSimpleName();

	
	
	public CompassOverlay(Activity ctx, Drawable marker, MapView MapView,GreatCircleLineOverlay gCLineOverlay, boolean lineEnabled) {
		
		super(marker);
		
		
		this.activity = ctx;
		this.markerIcon = marker;
		this.mapView=MapView;
		this.greatCircleOverlay = gCLineOverlay;
		this.lineEnabled = lineEnabled;
		
	
		appContext = SailGribApp.getAppContext();
		
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Coordinate unit for formatPosition, read here and again on each drop so later preference
        // changes reach the titles.
        coordinateFormat = prefs.getString("unit_coordinates", "ddm");
		
        // The activity layout must contain R.id.drag_handle with a drawable, since its size is
        // read right away.
        dragHandle = (ImageView) activity.findViewById( R.id.drag_handle );
		handleOffsetX = dragHandle.getDrawable().getIntrinsicWidth()/2;
		handleOffsetY = dragHandle.getDrawable().getIntrinsicHeight();
	    
	    distanceFormat = new DecimalFormat("0.0");
	}
	
	

	/**
	 * Display the Compass between a first point and a second point halfway to the top of the screen
	 * @param p the first point, used when usePoint is true
	 * @param usePoint if false, the current map center is used as first point
	 */
	public void showCompass(GeoPoint p, boolean usePoint)
	{
        // Start point as floats, also used to build both GeoPoints below.
        float lat = 0;     
        float lon = 0;
        
		if (startWaypoint == null) {
			 startWaypoint = new Waypoint();
		}
		if (endWaypoint == null) {
			endWaypoint = new Waypoint();
		}
		if (usePoint == false){
			// use current map center
			GeoPoint gp = (GeoPoint) this.mapView.getMapCenter();
			lat = gp.getLatitudeE6() / 1E6f;
			lon = gp.getLongitudeE6() / 1E6f;
			
			startWaypoint.setLatitude(lat);
			startWaypoint.setLongitude(lon);             	
		}else {
			// use passed point
			lat = (float) p.getLatitude();
			lon = (float) p.getLongitude();
			startWaypoint.setLatitude(p.getLatitude());
			startWaypoint.setLongitude(p.getLongitude());
		}
      
        
        // The end point sits on the same meridian, halfway between the start latitude and the
        // latitude at the top screen edge: start 45 and top 47 give 46.
        float maxLat = ((GeoPoint) mapView.getProjection().fromPixels(0, 0)).getLatitudeE6() / 1E6f;
        maxLat = lat + ((maxLat - lat)/2);
        
        
        endWaypoint.setLatitude(maxLat);
        endWaypoint.setLongitude(lon);            
        
        GeoPoint startPoint=new GeoPoint(lat,lon,0.0);
        GeoPoint endPoint=new GeoPoint(maxLat,lon,0.0);
        
        addItem(startPoint, "geoPoint1", "1", 0, 0);        
        addItem(endPoint, "geoPoint2", "2", 0, 0);
        
        String startLatLon = formatPosition(startPoint);
        String endLatLon = formatPosition(endPoint);
        // Both titles give the same distance to one decimal; point 1 shows the bearing from point
        // 2 to point 1, point 2 the bearing from point 1 to point 2.
        String snippet1 = distanceFormat.format(GeoMath.distance(startPoint.getLatitude(),startPoint.getLongitude(),endPoint.getLatitude(),endPoint.getLongitude())) + "NM - " + distanceFormat.format(GeoMath.loxo_bearing(endPoint.getLatitude(),endPoint.getLongitude(),startPoint.getLatitude(),startPoint.getLongitude())) + "\u00b0";
        String snippet2 = distanceFormat.format(GeoMath.distance(startPoint.getLatitude(),startPoint.getLongitude(),endPoint.getLatitude(),endPoint.getLongitude())) + "NM - " + distanceFormat.format(GeoMath.loxo_bearing(startPoint.getLatitude(),startPoint.getLongitude(),endPoint.getLatitude(),endPoint.getLongitude())) + "\u00b0";
        firstMarker = new Marker(mapView);
        firstMarker.setPosition(startPoint);
        // Anchored at the bottom centre, like the items' hotspot, so marker and item point at the
        // same spot.
        firstMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        firstMarker.setIcon(appContext.getResources().getDrawable(R.drawable.compassmarker));
        firstMarker.setTitle(startLatLon + "\n" + snippet1);
        mapView.getOverlays().add(firstMarker);
        secondMarker = new Marker(mapView);
        secondMarker.setPosition(endPoint);
        secondMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        secondMarker.setIcon(appContext.getResources().getDrawable(R.drawable.compassmarker));
        secondMarker.setTitle(endLatLon + "\n" + snippet2);
        mapView.getOverlays().add(secondMarker);
        // Only the second marker's info window opens at first.
        secondMarker.showInfoWindow();
        
		drawGreatCircleLines();
	}


	/**
	 * Hide the Compass 
	 */
	public void hideCompass()
	{
		List<Overlay> mapOverlays = mapView.getOverlays();
		// Walks backwards from the end down to just above the static overlays so that removals do
		// not shift indices still to be visited; overlays at or below that index are kept.
		for(int i = mapOverlays.size() - 1; i>SailGribApp.getStaticOverlaysLastIndex();i--) 
		{

			try
			{


				// Every Marker above the static overlays is removed here, not only the two compass
				// markers.
				Marker m = (Marker)mapOverlays.get(i);
				m.closeInfoWindow();
				mapOverlays.remove(m);			

			}
			catch(Exception e)
			{

				// not a Marker: leave it in place
			}
		}
		this.items.clear();
	    populate();
	    greatCircleOverlay.hide();
	    
		// postInvalidate schedules a redraw and may be called off the UI thread.
		this.mapView.postInvalidate();
	}

	
	/**
	 * Add an overlay item to the Overlay
	 * @param p position of the item
	 * @param title item title
	 * @param snippet item snippet ("1" or "2")
	 * @param heading rotation of the marker in degrees
	 * @param hotSpot 0 for a bottom-centered hotspot, otherwise centered
	 */
	public void addItem(GeoPoint p, String title, String snippet, double heading, int hotSpot) {

		OverlayItem item = new OverlayItem(title, snippet, p);
       // Every call in this class passes 0, giving the bottom-centre hotspot.
       if (hotSpot == 0)
        {
     	   item.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        }
        else
        {
     	   item.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
        }

		
		Drawable newMarker=this.markerIcon;
		// The handle always shows the compass marker image, whatever drawable the item gets.
		dragHandle.setImageResource(R.drawable.compassmarker);
		
		int h=newMarker.getIntrinsicHeight();
	    int w=newMarker.getIntrinsicWidth();
	    // Integer division, so an odd width of 25 gives a rotation centre of 12.
	    float x = w / 2;
	    float y = h / 2;
	        
	    Matrix matrix = new Matrix();
	    matrix.setRotate((float) heading, x, y);
	    // The marker is rotated by heading degrees about its centre and becomes the item's own
	    // drawable.
	    Bitmap bmp = drawableToBitmap(newMarker);
	    Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, false);
	    Resources res = appContext.getResources();
	    BitmapDrawable bmd = new BitmapDrawable(res, bitmap);	
		item.setMarker(bmd);				
				
	    
		items.add(item);
		// populate rebuilds the overlay's internal item list through size and createItem.
		populate();
	  }

	
	/**
	 * Get the number of items in the Compass
	 */
	  @Override
	  public int size() {
	    return items.size();
	  }
	  
	  /**
	   * Get the item for the position passed
	   */
	  @Override
	  public OverlayItem createItem(int i) {
	    // Called by populate with indices from 0 to size()-1.
	    return items.get(i);
	  }




/**
 * Returns a BitmapDrawable's own bitmap; any other drawable is rendered at its intrinsic size into
 * a new ARGB_8888 bitmap, and one without an intrinsic size (-1) makes createBitmap throw.
 */
private static Bitmap drawableToBitmap(Drawable drawable) {
    if (drawable instanceof BitmapDrawable) {
        return ((BitmapDrawable)drawable).getBitmap();
    }
    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);

    return bitmap;
}


	/**
	 * Take care of drag events, detect first or second waypoint and compute the compass
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView)
	{
				
		final int action=event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();
	    int eventM = MotionEvent.ACTION_MOVE;
	    int eventD = MotionEvent.ACTION_DOWN;
	    int eventU = MotionEvent.ACTION_UP;

	    Projection proj = mapView.getProjection();
	    
	    
	    Point item_xy = new Point(0,0);

	    
	    // Origin of the visible screen rect, added to the hit-test and drag offsets below.
	    Rect sBounds = proj.getIntrinsicScreenRect();
	    boolean result=false;
	    
		if (action==eventD) {
		      for (OverlayItem item : items) {
		    	  proj.fromPixels(x, y);


		        
		    	  // item_xy receives the item's projected pixel position.
		    	  proj.toPixels(item.getPoint(),item_xy);
		    	  
		    	  

		        // markerIcon is reassigned to this item's drawable; a null drawable ends the
		        // handling with false.
		        markerIcon = item.getDrawable();
		        if ((markerIcon == null) || (item == null)) return false;
		        // Hit-tests the touch offset from the item's point, adjusted by the screen rect
		        // origin.
		        if (hitTest(item, markerIcon, -item_xy.x + sBounds.left + x, -item_xy.y + sBounds.top + y))
		        {
		          result=true;
		          draggedItem=item;
		          
		          // The hit item leaves the list so only the handle shows it during the drag; the
		          // loop breaks straight after, so the modified list is not iterated further.
		          items.remove(draggedItem);
		          populate();
		          
		          // Zeroed so this first placement puts the handle's bottom centre at the finger;
		          // the offsets stored next make later moves keep the item's original distance
		          // from the finger.
		          dragOffsetX = 0;
		          dragOffsetY = 0;
		          positionHandle(x,y);
		          dragHandle.setVisibility(View.VISIBLE);		          
		          dragOffsetX = -item_xy.x + sBounds.left + x;
		          dragOffsetY = -item_xy.y + sBounds.top + y;		          
		          
		      
		          break;
		        }
		      }
	    }
		else if ((action == eventM) && (draggedItem != null))
		{
           // Consumes each move while dragging so the map does not pan under the finger.
           result = true;
           dragHandle.setVisibility(View.VISIBLE);
           positionHandle(x,y);
           
           
		}
		else if ((action == eventU) && (draggedItem != null))
        {
            result = true;
            dragHandle.setVisibility(View.GONE);
            // Drop point is the touch minus the press offset: pressed 10 px right of the anchor
            // and released at x=300, the point lands at x=290.
            GeoPoint pt = (GeoPoint) proj.fromPixels(x - dragOffsetX, y - dragOffsetY);
            // toDrop stays in items only in the fall-through case, because branches 1 and 2 clear
            // the list and rebuild both items.
            OverlayItem toDrop = new OverlayItem(draggedItem.getTitle(), draggedItem.getSnippet(), pt);
            Drawable newMarker = markerIcon;
            toDrop.setMarker(newMarker);
            items.add(toDrop);
            GeoPoint geoPoint1;
            GeoPoint geoPoint2;
            
            // Re-read so the titles use the current coordinate unit.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            coordinateFormat = prefs.getString("unit_coordinates", "ddm");
            
            // The snippet tells which point was dragged; parseInt throws on a non-numeric snippet,
            // and every snippet set in this class is "1" or "2".
            if (Integer.parseInt(draggedItem.getSnippet()) == 1)
            {
                items.clear();
                geoPoint1 = pt;
                addItem(geoPoint1, "geoPoint1", "1", 0, 0);
                // The undragged end point is rebuilt from its stored waypoint, and items are
                // re-added in 1, 2 order.
                double lat2 = endWaypoint.getLatitude();
                double lon2 = endWaypoint.getLongitude();
                geoPoint2 = new GeoPoint(lat2,lon2,0.0);
                addItem(geoPoint2, "geoPoint2","2", 0, 0);
                // Stores the new start so a later drag of point 2 rebuilds point 1 here.
                startWaypoint.setLatitude(geoPoint1.getLatitude());
                startWaypoint.setLongitude(geoPoint1.getLongitude());             
                firstMarker.setPosition(geoPoint1);
                secondMarker.setPosition(geoPoint2);
                String pos = formatPosition(geoPoint1);
               
                // Bearings follow showCompass: point 1's title uses the bearing from 2 to 1, point
                // 2's the bearing from 1 to 2.
                String snippet = distanceFormat.format(GeoMath.distance(geoPoint1.getLatitude(),geoPoint1.getLongitude(),geoPoint2.getLatitude(),geoPoint2.getLongitude())) + "NM - " + distanceFormat.format(GeoMath.loxo_bearing(geoPoint2.getLatitude(),geoPoint2.getLongitude(),geoPoint1.getLatitude(),geoPoint1.getLongitude())) + "\u00b0";
                firstMarker.setTitle(pos + "\n" + snippet);
                secondMarker.setTitle(formatPosition(geoPoint2) + "\n" + distanceFormat.format(GeoMath.distance(geoPoint1.getLatitude(),geoPoint1.getLongitude(),geoPoint2.getLatitude(),geoPoint2.getLongitude())) + "NM - " + distanceFormat.format(GeoMath.loxo_bearing(geoPoint1.getLatitude(),geoPoint1.getLongitude(),geoPoint2.getLatitude(),geoPoint2.getLongitude())) + "\u00b0");
                // Opens the info window of the marker just moved.
                firstMarker.showInfoWindow();
            }
            else if (Integer.parseInt(draggedItem.getSnippet()) == 2)
            {
                items.clear();
                geoPoint2 = pt;
                double lat1=startWaypoint.getLatitude();
                double lon1 = startWaypoint.getLongitude();
                geoPoint1 = new GeoPoint(lat1,lon1,0.0);
                addItem(geoPoint1, "geoPoint1","1", 0, 0);
                addItem(geoPoint2, "geoPoint2","2", 0, 0);
                // Stores the new end so a later drag of point 1 rebuilds point 2 here.
                endWaypoint.setLatitude(geoPoint2.getLatitude());
                endWaypoint.setLongitude(geoPoint2.getLongitude());                
                firstMarker.setPosition(geoPoint1);
                secondMarker.setPosition(geoPoint2);
                String pos = formatPosition(geoPoint2);
                
                String snippet = distanceFormat.format(GeoMath.distance(geoPoint1.getLatitude(),geoPoint1.getLongitude(),geoPoint2.getLatitude(),geoPoint2.getLongitude())) + "NM - " + distanceFormat.format(GeoMath.loxo_bearing(geoPoint1.getLatitude(),geoPoint1.getLongitude(),geoPoint2.getLatitude(),geoPoint2.getLongitude())) + "\u00b0";
                secondMarker.setTitle(pos + "\n" + snippet);
                firstMarker.setTitle(formatPosition(geoPoint1) + "\n" + distanceFormat.format(GeoMath.distance(geoPoint1.getLatitude(),geoPoint1.getLongitude(),geoPoint2.getLatitude(),geoPoint2.getLongitude())) + "NM - " + distanceFormat.format(GeoMath.loxo_bearing(geoPoint2.getLatitude(),geoPoint2.getLongitude(),geoPoint1.getLatitude(),geoPoint1.getLongitude())) + "\u00b0");
                secondMarker.showInfoWindow();
            }
            else
            	Log.w(TAG, "wrong snippet");
            
            
			// Redraws the line for the new waypoints; draggedItem is then cleared so further moves
			// are ignored.
			drawGreatCircleLines();
			
            draggedItem = null;


            proj.fromPixels(x, y);

            mapView.postInvalidate();
        }



        // Returns true when this overlay handled the event, otherwise whatever the
        // ItemizedOverlay's own handling returns.
        if ((result == false) && (!super.onTouchEvent(event, mapView)))
            return (false);
        else
            return (true);
    }
	
	
	// Position the drag handle.
	private void positionHandle(int x,int y)
	{
	    // The handle must sit in a RelativeLayout; its top-left margins put its bottom centre at
	    // the touch point, shifted back by the drag offset. Example: a 40 by 60 handle, touch at
	    // (200,500) and zero offsets give margins (180,440).
	    RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)dragHandle.getLayoutParams();
	    
	    params.setMargins(x - handleOffsetX - dragOffsetX, y - handleOffsetY - dragOffsetY, 0, 0);
	    dragHandle.setLayoutParams(params);
	}
	  

	
	  /***************************************************************************
	   *  erase waypoints
	   */
	  
	  public void eraseWaypoints () {
		  // Clears only the items; markers, stored waypoints and the line stay as they are.
		  this.items.clear();
		  populate();
	  }

	  // Position text in the current coordinate unit. Any unit other than dd or dms, including the
	  // default ddm, gives degree-minute text.
	  private String formatPosition(GeoPoint gp) {
		  if (coordinateFormat.equals("dd"))
			  return GeoMath.convertLatitudeDectoDec(gp.getLatitude()) + "\n" + GeoMath.convertLongitudeDectoDec(gp.getLongitude());
		  if (coordinateFormat.equals("dms"))
			  return GeoMath.convertLatitudeDectoDegMinSec(gp.getLatitude()) + "\n" + GeoMath.convertLongitudeDectoDegMinSec(gp.getLongitude());
		  return GeoMath.convertLatitudeDectoDegMin(gp.getLatitude()) + "\n" + GeoMath.convertLongitudeDectoDegMin(gp.getLongitude());
	  }

	  
	  /***************************************************************************
	   *  drawGreatCircleLines
	   * This function is used to draw Great Circle line from startWaypoint to endWayPoint,
	   * using 21 points evenly spaced along the route, both ends included.
	   */
	  
	  public void drawGreatCircleLines () {
	      if (!lineEnabled) return;
	      List<?> overlayList = this.mapView.getOverlays();

	      double lat[] = new double[21];
	      double lon[] = new double[21];

	      double startLat=startWaypoint.getLatitude();
	      double startLon=startWaypoint.getLongitude();
	      double endLat=endWaypoint.getLatitude();
	      double endLon=endWaypoint.getLongitude();
	    
	      // Drawn only when the ends differ by more than 0.0001 degrees in latitude or longitude;
	      // otherwise any earlier line is left unchanged.
	      if ((Math.abs(startLat-endLat)>0.0001) || (Math.abs(startLon-endLon)>0.0001))
	      { 
	    	  // f runs 0, 0.05 and so on up to about 1.0 by repeated addition, giving fractions
	    	  // from start to end.
	    	  double f=0;
	    	  for (int i=0;i<21;i++)
	    	  {
	    		  lat[i]=GeoMath.intermediate(startLat, startLon, endLat, endLon, f,"lat");
	    		  lon[i]=GeoMath.intermediate(startLat, startLon, endLat, endLon, f,"lng");
	    		  f+=0.05;
	    	  }
	          
	          // Coordinates go to the line overlay, which is shown before a redraw is requested.
	          greatCircleOverlay.setGreatCircleLineCoordinates(lat, lon);
	          greatCircleOverlay.show();
	          mapView.postInvalidate();
	      }
	      return;
	  }
	  
	  @Override
	  public boolean onSnapToItem(int x, int y , Point snapPoint,
	      IMapView mapView) {
	    // Returning false turns off snapping to items.
	    return false;
	  }


}
