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
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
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

/**Displays waypoints of a given route. Implements drag and drop function*/

public class RouteWaypointsOverlay extends ItemizedOverlay<OverlayItem>    {
	
	private static final String logTag=RouteWaypointsOverlay.class.getSimpleName();
	private Logger logger = Logger.getLogger(RouteWaypointsOverlay.class);
	private ArrayList<OverlayItem> waypointItems = new ArrayList<OverlayItem>(); 
	private Activity activity;
	private Drawable defaultIcon;
	private Drawable iconAltitudeZero;
	private Drawable iconAltitudeTwo;
	private Drawable iconAltitudeMinusTwo;
	private Drawable iconAltitudeThree;
	private Drawable iconAltitudeMinusThree;
	private Drawable iconAltitudeOne;
	private Drawable iconAltitudeMinusOne;
	private OverlayItem draggedItem=null;
	private ImageView routeMarkerView=null;
	private int markerHalfWidth=0, markerHeight=0;
	private int dragOffsetX=0, dragOffsetY=0;
	private boolean editable;
	private Route route;
	private int baseOverlayCount=0,lastLineOverlayIndex=0;
	private MapView mapView;
	private Context appContext;
	private SharedPreferences preferences;

	public RouteWaypointsOverlay(Activity activity, Route route, Drawable defaultMarker, boolean editable, MapView mapView) {
		super(defaultMarker);
		this.activity = activity;
		defaultIcon = defaultMarker;
		this.editable = editable;
		this.route = route;
		this.mapView = mapView;
		// The activity layout must contain RouteMarkerImage, and it must have a drawable. Its size
		// is measured once, here, even though addItem later swaps its image.
		routeMarkerView=(ImageView) activity.findViewById(R.id.RouteMarkerImage);
		markerHalfWidth = routeMarkerView.getDrawable().getIntrinsicWidth()/2;
		markerHeight = routeMarkerView.getDrawable().getIntrinsicHeight();
		appContext = SailGribApp.getAppContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		// Retrieving marker icons for different altitudes
		iconAltitudeZero = appContext.getResources().getDrawable(R.drawable.marker_alt_zero_white);
		iconAltitudeTwo = appContext.getResources().getDrawable(R.drawable.marker_alt_two_positive_white);
		iconAltitudeMinusTwo = appContext.getResources().getDrawable(R.drawable.marker_alt_two_negative_white);
		iconAltitudeThree = appContext.getResources().getDrawable(R.drawable.marker_alt_three_positive_white);
		iconAltitudeMinusThree = appContext.getResources().getDrawable(R.drawable.marker_alt_three_negative_white);
		iconAltitudeOne = appContext.getResources().getDrawable(R.drawable.marker_alt_one_positive_white);
		iconAltitudeMinusOne = appContext.getResources().getDrawable(R.drawable.marker_alt_one_negative_white);
	}
	
	//////////////////////////////////////////////////////////////// 
	//Methods to create the items that will be overlaid
	///////////////////////////////////////////////////////////////
	/**
	   * Create item for an overlay.
	   * @param point contains the lat/lon of the item
	   * @param title title
	   * @param snippet snippet
	   * @param rotation drawable rotation
	   * @param htspot anchor point on the drawable
	   */
	public void addItem(GeoPoint point, String title, String snippet, double rotation, int htspot) {
		OverlayItem item = new OverlayItem(title, snippet, point);
		// 0 anchors the icon's bottom centre on the point; any other value centres it.
		if (htspot == 0 ) {item.setMarkerHotspot(HotspotPlace.BOTTOM_CENTER);}
		else {item.setMarkerHotspot(HotspotPlace.CENTER);}
		
		// Different icon depending altitude (altitude is an "offset" of the order (+- 3) for each point).
		// Drawable icon is immutable (shared between all instances) so to "rotate" it, a new bitmap
		// has to be "created" 
		
		Drawable icon = defaultIcon; 
		// The floating drag image is reset here and then follows each added item, so it ends up
		// showing the icon of the most recently added waypoint.
		routeMarkerView.setImageResource(R.drawable.marker_alt_zero_white);
		// Exact comparisons: only altitudes of -3 to 3 get a dedicated icon. Any other value keeps
		// defaultIcon, which onTouchEvent may have replaced with the drawable of the last item it
		// tested.
		if (point.getAltitude() == 0.) {
			icon = iconAltitudeZero;
			routeMarkerView.setImageResource(R.drawable.marker_alt_zero_white);
		}
		else if (point.getAltitude() == 3.) {
			icon = iconAltitudeThree;
			routeMarkerView.setImageResource(R.drawable.marker_alt_three_positive_white);
		}
		else if (point.getAltitude() == 2.) {
			icon = iconAltitudeTwo;
			routeMarkerView.setImageResource(R.drawable.marker_alt_two_positive_white);
		}
		else if (point.getAltitude() == 1.) {
			icon = iconAltitudeOne;
			routeMarkerView.setImageResource(R.drawable.marker_alt_one_positive);
		}
		else if (point.getAltitude() == -1.) {
			icon = iconAltitudeMinusOne;
			routeMarkerView.setImageResource(R.drawable.marker_alt_one_negative);
		}
		else if (point.getAltitude() == -2.) {
			icon = iconAltitudeMinusTwo;
			routeMarkerView.setImageResource(R.drawable.marker_alt_two_negative_white);
		}
		else if (point.getAltitude() == -3.) {
			icon = iconAltitudeMinusThree;
			routeMarkerView.setImageResource(R.drawable.marker_alt_three_negative_white);
		}
		//Rotate the marker by the given angle around its center.
		float angleToRotate = (float) rotation;
		int height = icon.getIntrinsicHeight();
		int width = icon.getIntrinsicWidth();
		// Integer division happens before the float conversion, so an odd width of 25 gives a
		// pivot of 12, not 12.5.
		float rotateX = width/2;
		float rotateY = height/2;
		Matrix matrixTemp = new Matrix();
		matrixTemp.setRotate(angleToRotate,  rotateX, rotateY);
		// For a BitmapDrawable this is the bitmap shared by every item that uses that icon, so it
		// must only be read here.
		Bitmap bitmapTemp = toBitmap(icon);
		Resources resources = appContext.getResources();
		// createBitmap returns a new bitmap sized to the bounding box of the rotated icon, so the
		// shared icon's bitmap is never changed. For example, a 20x40 icon rotated by 90 comes out
		// 40x20.
		BitmapDrawable bmapDraw = new BitmapDrawable(resources, Bitmap.createBitmap(bitmapTemp, 0, 0, width, height, matrixTemp,  false));
		item.setMarker(bmapDraw);
		waypointItems.add(item);
		populate();
	}
	
	/**
	   * Handle taps on an item.
	   * @param index of item that has been tapped
	   */
	@Override
    public boolean onTap(int index) {
		final OverlayItem item = waypointItems.get(index);
    	Toast.makeText(appContext, 
    			"Route : " + route.getName() + "\nWpt : " + item.getTitle() +  "\nLat : " + GeoMath.convertLatitudeE6toDegMin(item.getPoint().getLatitudeE6()) +  
    			"\nLon : " + GeoMath.convertLongitudeE6toDegMin(item.getPoint().getLongitudeE6()), Toast.LENGTH_LONG).show(); 
		return true;
	}
	
	@Override
	public OverlayItem createItem(int i) {
		return waypointItems.get(i);
	}

	@Override
	public int size() {
		return waypointItems.size();
	}
	
	private static Bitmap toBitmap(Drawable drawable) {
		if(drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable)drawable).getBitmap();
		}

		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(bitmap); 
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); 
		drawable.draw(canvas); 
		return bitmap;
	}
	
	////////////////////////////////////////////////////////////////////////
	/////////////////// Drag and drop stuff ///////////////////////////
	///////////////////////////////////////////////////////////////////////
	
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		boolean result=false;
		// When not editable, the event is refused without reaching the superclass.
		if (this.editable) {
		final int action=event.getAction();
	    final int x=(int)event.getX();
	    final int y=(int)event.getY();
	   

	    Projection pj=mapView.getProjection();
	    Point coords = new Point(0, 0);
	    Point pjScreenCoords = new Point(0, 0);
	    Rect pjrect = pj.getIntrinsicScreenRect();
	    
	   
	    if (action==MotionEvent.ACTION_DOWN) {
	      for (OverlayItem item : waypointItems) {
	        pj.fromPixels(x, y);
	        pj.toPixels(item.getPoint(), pjScreenCoords);
	        // defaultIcon is overwritten with each tested item's drawable. The one left after the
	        // loop is the icon given to the dropped item.
	        defaultIcon = item.getDrawable();
	        if (defaultIcon==null || item == null) {
	        	return false;
	        }
	        // Converts the touch into the marker's own frame: the touch, minus the item's
	        // projected pixel position, plus the projection rectangle origin.
	        if (hitTest(item, defaultIcon, -pjScreenCoords.x+pjrect.left+x-defaultIcon.getBounds().right/2, -pjScreenCoords.y+pjrect.top+y+defaultIcon.getBounds().top/2)) {
	        	draggedItem=item;
	        	// The break right after this removal is required, because continuing the for-each
	        	// loop over a modified list would throw ConcurrentModificationException.
	        	waypointItems.remove(draggedItem);
	        	populate();
	        	// for floating image
	        	dragOffsetX = 0; dragOffsetY=0;
	        	updateMarkerPosition(x, y);
	        	routeMarkerView.setVisibility(View.VISIBLE);
	        	dragOffsetX = -pjScreenCoords.x+pjrect.left+x;
	        	dragOffsetY = -pjScreenCoords.y+pjrect.top+y;	
	        	result=true;
	          break;
	        }
	      }
	    }
	    // when draging marker
	    else if (action==MotionEvent.ACTION_MOVE && draggedItem!=null) {
	    	routeMarkerView.setVisibility(View.VISIBLE);
	    	updateMarkerPosition(x, y);
	      result=true;
	    }
	    // when drop the marker (new position)
	    else if (action==MotionEvent.ACTION_UP && draggedItem!=null) {
	    	routeMarkerView.setVisibility(View.GONE);
	      GeoPoint gp=(GeoPoint)pj.fromPixels(x-dragOffsetX, y-dragOffsetY);
	      OverlayItem toDrop=
	    		new OverlayItem(draggedItem.getTitle(),
	    	    		draggedItem.getSnippet(),
	    	    		gp);
	      toDrop.setMarker(defaultIcon);
	      waypointItems.add(toDrop);
	      // Relies on the snippet holding the waypoint's route index, as set by drawWaypoints. Any
	      // other snippet makes parseInt throw.
	      route.moveWaypoint(Integer.parseInt(toDrop.getSnippet()), gp.getLatitude(), gp.getLongitude());
	      populate();
	      route.calcShortestRouteLength();
	      // Redraw waypoints (will set marker altitude correctly)
	      waypointItems.clear();
	      drawWaypoints();
	      // Redraw lines between waypoints
	      drawGreatCircleLines();
	      // Save update route 
	      saveRoute();
	      // Reset draggedItem (Null)
	      draggedItem=null;
	  	  pj.fromPixels(x, y);
	      if (coords.x - pjScreenCoords.x == dragOffsetX) {
	    	  if (coords.y - pjScreenCoords.y == dragOffsetY) {
	    	  }
	      }
	      // Update screen
	      mapView.postInvalidate();
	      result=true;
	    }
	    
	} else {
		return false;
	}
    // Even a handled event is passed on to the superclass; the result is true if either side
    // handled it.
    result = result || super.onTouchEvent(event, mapView);
	return result;
	}
	
	private void updateMarkerPosition(int x, int y) {
		/* x, y is the touched point
		 * markerHalfWidth is substracted from x to set the cross on the the center of the marker image 
		 * markerHeight is substracted from y to set the cross on the the center of the marker image.
		 * dragOffsetX and dragOffsetY are the distance between marker center and "touched point" 
		 * takes into account middle of screen is not at iconTopLeft.y = 0 */
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) routeMarkerView.getLayoutParams();
		// Example: a 40x60 marker touched at (300,500) with zero offsets gets margins (280,440),
		// which puts its bottom centre under the finger.
		params.setMargins(x - markerHalfWidth - dragOffsetX, y - markerHeight - dragOffsetY, 0, 0);
		routeMarkerView.setLayoutParams(params);
	}	
	
	// Erase waypoint icons on map
	public void eraseWaypoints () {
		waypointItems.clear();
	}
	
	// Take each waypoint from the route object and add it to the overlay. 
	public void drawWaypoints() {
		List<Waypoint> wpts = route.getWaypoints();
		for (int i=0; i<wpts.size(); i++) {
			// GeoPoint's int constructor takes microdegrees, and the cast truncates toward zero.
			// For example, 45.1234567 becomes 45123456. Altitude is truncated too, so 2.7 becomes
			// 2.
			int lat = (int) (wpts.get(i).getLatitude()*1e6);
			int lon = (int) (wpts.get(i).getLongitude()*1e6);
			int alt = (int) (wpts.get(i).getAltitude());
			String title = wpts.get(i).getName();
			// The list index is stored as the snippet so that a drop can find the waypoint again.
			String snippet = Integer.toString(i);
			addItem(new GeoPoint(lat, lon, alt), title, snippet, 0, 0);
		}
	}
	
	// Draw great circle lines between consecutive waypoints
	public void drawGreatCircleLines() {
		// All overlays
		final List<Overlay> overlays = mapView.getOverlays();
		overlays.size();
		int j=0;
		int wptListSize = route.waypoints.size();
		//Clear the overlays
		if (baseOverlayCount > 12 && lastLineOverlayIndex >12)  {
			for (int i=lastLineOverlayIndex;i>=baseOverlayCount;i--) {
				overlays.remove(i);
			}
		}
		// Recorded after the clean-up, so the next call removes from this index upward.
		baseOverlayCount = overlays.size();
		
		//Redraw line between waypoints (skipping waypoints whose altitude is beyond +-2)
		for (int i=0; i<wptListSize-1; i++) {
			// Waypoints whose absolute altitude exceeds 2 never start or end a line.
			if (Math.abs(route.waypoints.get(i).getAltitude()) > 2) {
				continue;
			}
			// Next waypoint within altitude +-2; j stays equal to i if there is none
			j=i;
			for (int k=i+1;k<wptListSize; k++) {
				if (Math.abs(route.waypoints.get(k).getAltitude()) <= 2) {
					j=k;
					break;
				}
			}
			// 21 samples at fractions 0, 0.05, ..., 1.0 draw the arc as 20 segments.
			double[] lats=new double[21];
			double[] lons=new double[21];

			double startLat=route.waypoints.get(i).getLatitude();
			double startLon=route.waypoints.get(i).getLongitude();
			double endLat=route.waypoints.get(j).getLatitude();
			double endLon=route.waypoints.get(j).getLongitude();

			// Pairs closer than 1e-4 degrees in both latitude and longitude (about 11 m of
			// latitude) get no line. This includes i equal to j.
			if (Math.abs(startLat - endLat)>1e-4 || Math.abs(startLon - endLon)>1e-4) {

				double pas = 0.;
				for (int k=0; k<21; k++) {
					lats[k] = GeoMath.intermediate(startLat, startLon, endLat, endLon, pas, "lat");
					lons[k] = GeoMath.intermediate(startLat, startLon, endLat, endLon, pas, "lng");					
					pas = pas + 0.05;
				}

				// Add the overlay to the map
				overlays.add(new GreatCircleLineOverlay(activity, lats, lons));
				
				// Only updated when a line is added, so it may still refer to an earlier call.
				lastLineOverlayIndex = overlays.size()-1; 
			}			
		}							
	}

	private void saveRoute() {
		// Save new Route in KML file
		
		
		// Create new filename, based on routeName
		String filename = route.getName() + ".kml";

		// Any existing file with the route's name is overwritten.
		File file = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route/"+filename);

		// Generate KML file from the Route object
		try{
			RouteKmlFileWriter.writeKmlRouteFile(route.getName(), route.getWaypoints(), file);	

		}catch (IOException exeptio) {
			// A failed write is only logged, and the moved waypoint stays in memory.
			Log.e(logTag, "IOException: " + exeptio.getMessage(), exeptio);
			logger.error("MyRouteWaypointsOverlay saveRoute IOException: " + exeptio.getMessage());
		}
	}

	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint, IMapView mapView) {
		// Snapping to items is disabled.
		return false;
	}

}
