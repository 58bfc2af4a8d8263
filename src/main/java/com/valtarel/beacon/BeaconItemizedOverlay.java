/*
 * An osmdroid overlay that shows the stored beacons on the map and lets one beacon be dragged in
 * edit mode. drawBeacons reloads the beacon list from DB_Beacons and rebuilds the OverlayItem list
 * used for taps and hit tests. draw paints bitmaps straight from the same beacon list, and shows
 * an orange circle when the map zoom is below the beacon_zoom_level_switch preference.
 * onTouchEvent only acts when the bBeaconEditMode preference is true and allowedDragId is
 * positive. It lifts a hit item, moves a floating ImageView with the finger, and on release stores
 * the new position, moves a matching active waypoint and schedules a reset runnable three seconds
 * later.
 */
package com.valtarel.beacon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.MainActivity;
import com.valtarel.paid.NavPanel;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.Waypoint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import unnamed.BeaconOverlayResetRunnable;

/**
 * An overlay to draw beacons on a map.
 */
public class BeaconItemizedOverlay extends ItemizedOverlay<OverlayItem> implements SharedPreferences.OnSharedPreferenceChangeListener  {
	private static final String LOG_TAG = BeaconItemizedOverlay.class.getSimpleName();
	
	/**
	 * Database id of the beacon nearest the grabbed item. Move and up events only act while it
	 * equals allowedDragId.
	 */
	private int movingBeaconId;
	
	private Toast toast;
	private boolean beaconEditMode;
	private ScheduledFuture<?> redrawFuture;
	private int zoomLevel;
	private List<Beacon> beacons;
	/**
	 * The list the ItemizedOverlay base reads through createItem and size. Each change to it is
	 * followed by populate() so the base class sees the new contents.
	 */
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private OverlayItem draggedItem = null;
	private ImageView markerView = null;
	/**
	 * offsetX and offsetY are half the floating marker's drawable size. dragOffsetX and
	 * dragOffsetY are the distance from the touch to the item's anchor, recorded at ACTION_DOWN.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	private int dragOffsetX = 0;
	private int dragOffsetY = 0;
	/**
	 * Scratch objects reused on every draw call instead of being allocated per frame.
	 */
	private final float[] matrixValues = new float[9];
	private GeoPoint tmpPoint = new GeoPoint(0, 0);
	private GeoPoint tmpPoint1 = new GeoPoint(0, 0);
	private GeoPoint tmpPoint2 = new GeoPoint(0, 0);
	private final Matrix canvasMatrix = new Matrix();
	private final Matrix bitmapMatrix = new Matrix();
	private Point pixelPoint = new Point();
	private Point pixelPoint1 = new Point();
	private Point pixelPoint2 = new Point();
	protected Bitmap beacon_bitmap;
	/**
	 * Only measured. The iconCenterX and iconHeight taken from it are applied to every beacon
	 * bitmap drawn.
	 */
	protected final Bitmap DIRECTION_BEACON_BITMAP;
	protected final Paint bitmapPaint = new Paint();
	private final float iconCenterX;
	private final float iconHeight;
	private int textSize;
	private Paint textPaint;
	private boolean showBeaconName;
	private Drawable dragDrawable;
	private MapView mapView;
	private MainActivity mainActivity;
	private Activity activity;
	private SharedPreferences prefs;
	private Context context;
	private Drawable defaultIcon;
	/**
	 * 0 disables dragging. A positive value names the only beacon id that may be moved.
	 */
	private int allowedDragId;
	private String coordinateUnit;
	private DB_Beacons db;

	public static int updateAllowedDragId(BeaconItemizedOverlay overlay, int id) {
		overlay.allowedDragId = id;
		return id;
	}
	
	/**
	 * The activity must already contain R.id.markerview with a drawable, because its size is read
	 * here.
	 */
	public BeaconItemizedOverlay(Activity activity1, MainActivity mainActivity1, Drawable defaultMarker, MapView mapView1) {
		super(defaultMarker);
		dragDrawable = defaultMarker;
		mapView = mapView1;
		activity = activity1;
		mainActivity = mainActivity1;
		allowedDragId = 0;
		markerView = (ImageView) activity.findViewById(R.id.markerview);
		offsetX = markerView.getDrawable().getIntrinsicWidth() / 2;
		offsetY = markerView.getDrawable().getIntrinsicHeight() / 2;
		
		context = SailGribApp.getAppContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(this);
		db = new DB_Beacons(activity);
		// marker used below the beacon zoom level switch
		defaultIcon = context.getResources().getDrawable(R.drawable.ico_circle_orange);
		if (dragDrawable == null) { 
			dragDrawable = context.getResources().getDrawable(R.drawable.default_beacon);
		}
		coordinateUnit = prefs.getString("unit_coordinates", "ddm");
	
		DIRECTION_BEACON_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.beacon_cardinal_east);
		// Integer division comes first, so a 49 px wide bitmap gives 24 - 0.5 = 23.5.
		iconCenterX = DIRECTION_BEACON_BITMAP.getWidth() / 2 - 0.5f;
        iconHeight = (float) DIRECTION_BEACON_BITMAP.getHeight();
        
        showBeaconName = prefs.getBoolean("show_beacon_name", false); 
		
        float density = context.getResources().getDisplayMetrics().density;
		// 14 dp in pixels, for example 28 px at density 2.0.
		textSize = (int) (14.0f * density);
		textPaint = new Paint();
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(3f);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.DKGRAY);
		
		// When show_beacons is off, the overlay is disabled and drawBeacons returns before loading
		// anything.
		if(prefs.getBoolean("show_beacons", true)) {
			this.setEnabled(true);
			drawBeacons(mapView.getZoomLevel());
			
		}
		else
			this.setEnabled(false);

	}

	public void setAllowedDragId(int id) {
	    this.allowedDragId = id;
	  }
	
/**
 * mapZoom chooses the icons, while the zoomLevel field is refreshed from the map itself.
 */
public void drawBeacons(int mapZoom) {
		
		zoomLevel = mapView.getZoomLevel();
		
		if(!this.isEnabled())
			return;
		
		items = new ArrayList<OverlayItem>();
		
		// Populating the empty list first makes the base class drop the old items even when no
		// beacons are stored.
		populate(); 

		beacons = db.getBeaconList();
		
		for (int i = 0; i < beacons.size(); i++) {


			// E6 integers, for example 43.123456 becomes 43123456. The cast truncates toward zero.
			int beaconLat = (int)(beacons.get(i).getLatitude()*1E6);
			int beaconLon = (int)(beacons.get(i).getLongitude()*1E6);

			String beaconDesc = beacons.get(i).getComment()+ "\n" + beacons.get(i).getLight();
			String beaconName = beacons.get(i).getName();
			String beaconImage = beacons.get(i).getImage_filename();

			GeoPoint point = new GeoPoint (beaconLat, beaconLon, 0);

			Drawable icon_beacon;
			// A non-numeric zoom preference, a file name without a dot, or a name with no matching
			// drawable (getIdentifier returns 0) all end in the catch and fall back to the orange
			// circle.
			try {
				// check zoom level of map before drawing
				if (mapZoom >= Integer.parseInt(prefs.getString("beacon_zoom_level_switch", "12"))) {						
					int resId = context.getResources().getIdentifier(beaconImage.substring(0, beaconImage.lastIndexOf('.')), "drawable",	context.getPackageName());
					icon_beacon = context.getResources().getDrawable(resId);

				}
				else {
					icon_beacon = defaultIcon;
				}
			} catch (Exception e) {
				icon_beacon = defaultIcon;
			}

			// Items whose image is beacon_other_mob.png are anchored at their center; all others
			// at their bottom center.
			if(!beaconImage.equalsIgnoreCase("beacon_other_mob.png"))
				addItem(point,beaconName, beaconDesc, icon_beacon,0);
			else
				addItem(point,beaconName, beaconDesc, icon_beacon,1);
		}
	}

	/**
	 * Add a new beacon. With bd == 0 the marker is anchored at its bottom center, otherwise at its center.
	 */
	public void addItem(GeoPoint p, String title, String snippet, Drawable icon, int bd) {
		// Each add calls populate(), so drawBeacons repopulates once per beacon.
		OverlayItem newItem = new OverlayItem(title, snippet, p);
		if(bd==0)
			newItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
		else
			newItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
		newItem.setMarker(icon);
		items.add(newItem);
		populate();
	}
	

	@Override
	public void draw(Canvas c, MapView mapView, boolean shadow) {
		if (shadow) return;
		
		zoomLevel = mapView.getZoomLevel();
		
		final Projection pj = mapView.getProjection();

		// Draw the beacons
		c.getMatrix(canvasMatrix);
		canvasMatrix.getValues(matrixValues);
		
		c.getMatrix(canvasMatrix);
		canvasMatrix.getValues(matrixValues);
		// The scale is the length of each matrix axis, which stays correct under rotation. For
		// example, a 90 degree rotation at scale 1 has MSCALE_X 0 and MSKEW_Y 1, giving 1.
		scaleX = (float)Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
		scaleY = (float)Math.sqrt(matrixValues[Matrix.MSCALE_Y] * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MSKEW_X] * matrixValues[Matrix.MSKEW_X]);
		
		
		for (int i=0; i < beacons.size(); i++) {
			Beacon beacon = beacons.get(i);
			
			if (beacon != null) {
				tmpPoint.setCoords(beacon.getLatitude(), beacon.getLongitude());
				pj.toPixels(tmpPoint, pixelPoint);
				
				// setRotate replaces the previous beacon's matrix. The steps then move the
				// bitmap's bottom center to the origin, undo the canvas scale so the icon keeps
				// its screen size, and move it to the beacon's pixel.
				bitmapMatrix.setRotate(0, iconCenterX, iconHeight);

				bitmapMatrix.postTranslate(-iconCenterX, -iconHeight);

				if (beacons.get(i).getImage_filename().equalsIgnoreCase("beacon_other_mob.png")) {
					// For beacon_other_mob.png, shifting back down half the height puts the
					// bitmap's center on the point, for example 48 px up then 24 px down.
					bitmapMatrix.postTranslate(0.0f, iconHeight/2.0f);
				}

				bitmapMatrix.postScale(1.0f/matrixValues[Matrix.MSCALE_X], 1.0f/matrixValues[Matrix.MSCALE_Y]);
				bitmapMatrix.postTranslate(pixelPoint.x, pixelPoint.y);
				
				String beaconImage = beacons.get(i).getImage_filename();
				try {
					if (zoomLevel >= Integer.parseInt(prefs.getString("beacon_zoom_level_switch", "12"))) {
						int resId = context.getResources().getIdentifier(beaconImage.substring(0, beaconImage.lastIndexOf('.')), "drawable",	context.getPackageName());
						beacon_bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
					}
					else {
						beacon_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_circle_orange);
					}			
				} catch (Exception e) {
					beacon_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_circle_orange); 

				}
				// Draw the bitmap with the bitmapMatrix
				c.drawBitmap(beacon_bitmap, bitmapMatrix, bitmapPaint);

				// The label is drawn 25 px below the point and centered by its measured width; a
				// 60 px wide name starts 30 px left of x.
				if (showBeaconName && beacon.getName().length() > 0 && zoomLevel >= Integer.parseInt(prefs.getString("beacon_zoom_level_switch", "12")) ) {
					tmpPoint.setCoords(beacon.getLatitude(), beacon.getLongitude());
					pj.toPixels(tmpPoint, pixelPoint);
					String name = beacon.getName();
					int x = pixelPoint.x;
					int y = pixelPoint.y+25;
					float width = textPaint.measureText(beacon.getName());
					c.drawText(name, x-(int)(width/2), y, textPaint);
				}	
			}
		}
	}
	
	
	@Override
	public boolean onTap(int index) {
		OverlayItem item = items.get(index);
		// Cancelling the previous toast keeps rapid taps from queueing messages.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, item.getTitle() + "\n" + item.getSnippet() +"\nLat : " + GeoMath.convertLatitudeE6toDegMin(item.getPoint().getLatitudeE6()) +"\nLon : " + GeoMath.convertLongitudeE6toDegMin(item.getPoint().getLongitudeE6()), Toast.LENGTH_SHORT);
		toast.show();
		return true;
	}

	@Override
	public OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	public void updateBeaconsOverlay() {
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		boolean isTouchHandled =false;
		// Edit mode is re-read on every touch event, so a preference change takes effect without a
		// listener.
		beaconEditMode = prefs.getBoolean("bBeaconEditMode", false);
		if (beaconEditMode == true && allowedDragId > 0) { 

			final int action=event.getAction();
			final int x=(int)event.getX();
			final int y=(int)event.getY();
			final Projection pj = mapView.getProjection();
			Point eventPos = new Point(0, 0);
			Point mapCoords = new Point(0, 0);
			Rect mScreenRect = pj.getIntrinsicScreenRect();


			if (action == MotionEvent.ACTION_DOWN) {
				for (OverlayItem item : items) { 
					pj.fromPixels(x, y);
					pj.toPixels(item.getPoint(), eventPos);
					dragDrawable = item.getDrawable();
					if (dragDrawable == null || item == null ){
						return false;
					}
					// The offset is measured from the item's anchor, shifted by half the drawable
					// width. With both screen-rectangle offsets at 0 and a drawable right edge of
					// 40, a touch 10 px right of and 30 px above the anchor tests (-10, -30),
					// which lies inside the hit box.
					if (mHitTest(x + mScreenRect.left - eventPos.x - dragDrawable.getBounds().right / 2, y + mScreenRect.top - eventPos.y)) { 
						
						Log.d(LOG_TAG,"hitTest: SUCCESS, moving item: " + item.getTitle());

						draggedItem = item;
						// Overlay items carry no id, so the grabbed item is mapped back to a
						// database row by nearest position.
						movingBeaconId = db.getClosestBeaconId(item.getPoint().getLatitude(),item.getPoint().getLongitude());
						// A hit on any other beacon still consumes the touch, but nothing is
						// lifted.
						if(movingBeaconId==allowedDragId) { 
							
							items.remove(draggedItem); 
							populate(); 
							// Offsets are zeroed first so the marker starts centered on the
							// finger, then recorded so later moves keep the grab point under the
							// finger.
							dragOffsetX=0; 
							dragOffsetY=0; 
							moveMarkerView(x, y); 
							markerView.setVisibility(View.VISIBLE); 
							dragOffsetX = x + mScreenRect.left - eventPos.x; 
							dragOffsetY = y + mScreenRect.top - eventPos.y;
						} 
						return true; 
					} 
				}
				// no beacon under the finger: let the map handle the touch
				return super.onTouchEvent(event, mapView);
			} 
			else if (action == MotionEvent.ACTION_MOVE && draggedItem!=null && movingBeaconId==allowedDragId) { 
				markerView.setVisibility(View.VISIBLE); 
				moveMarkerView(x, y);
			}
			else if (action == MotionEvent.ACTION_UP && draggedItem!=null && movingBeaconId==allowedDragId) { 
				markerView.setVisibility(View.GONE);
				
				// Subtracting the grab offset drops the item's anchor where it sat relative to the
				// finger, not at the fingertip.
				GeoPoint newPoint = (GeoPoint) pj.fromPixels(x - dragOffsetX, y - dragOffsetY);

				OverlayItem newItem = new OverlayItem(draggedItem.getTitle(), draggedItem.getSnippet(), newPoint);

				newItem.setMarker(dragDrawable);
				items.add(newItem); 
				populate();

				// The old coordinates are read before the update, because the waypoint check
				// compares against them with exact double equality.
				double oldBeaconLat = db.getBeaconLatitude(movingBeaconId);
				double oldBeaconLon = db.getBeaconLongitude(movingBeaconId);
				db.updateBeaconLocation(movingBeaconId,newPoint.getLatitude(),newPoint.getLongitude());
				
				NavPanel navPanel = mainActivity.getNavPanel();
				if (navPanel.getActiveWaypoint() != null && navPanel.getActiveWaypoint().getLatitude() == oldBeaconLat && navPanel.getActiveWaypoint().getLongitude() == oldBeaconLon ) {
					navPanel.setActiveWaypoint( new Waypoint(1, db.getBeaconName(movingBeaconId), newPoint.getLatitude(), newPoint.getLongitude()) );
				}

				db.updateBeaconLocation(movingBeaconId,newPoint.getLatitude(),newPoint.getLongitude());
				draggedItem = null; 
				pj.fromPixels(x, y); 
				
				if (mapCoords.x - eventPos.x == dragOffsetX && mapCoords.y - eventPos.y == dragOffsetY) {
				}
				// redraw beacon overlay after 3 seconds
				if(redrawFuture!=null) {
					redrawFuture.cancel(true); //cancel any previously scheduled refresh
				}
				// Each drop creates a new single-thread executor, and any still-pending refresh
				// from an earlier drop is cancelled first. The reset runnable runs on that
				// background thread.
				ScheduledExecutorService redrawExecutor = Executors.newSingleThreadScheduledExecutor();
				redrawFuture = redrawExecutor.schedule(new BeaconOverlayResetRunnable(this), 3, TimeUnit.SECONDS);
				// The delayed refresh still runs; the thread ends once it has.
				redrawExecutor.shutdown();
				// Immediate redraw from the database, so the dropped beacon appears at its stored
				// position.
				drawBeacons(this.mapView.getZoomLevel());
				mapView.invalidate();
			} 
			else {
				// Other actions, or moves without a permitted drag, go to the map.
				return super.onTouchEvent(event, mapView);
			}	
			isTouchHandled = true;
		}
		return isTouchHandled;
	}

	/**
	 * Move the marker while dragging
	 * @param x
	 * @param y
	 */
	private void moveMarkerView(int x, int y) { 
		 
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) markerView.getLayoutParams(); 
		// For example, x = 200, offsetX = 24 and dragOffsetX = 10 give a left margin of 166.
		layoutParams.setMargins(x-offsetX-dragOffsetX, y-offsetY-dragOffsetY, 0, 0); 
		markerView.setLayoutParams(layoutParams); 
	}
	
	/**
	 * Test whether a point, relative to an item's anchor, lies within the marker's hit box
	 * @param xHitPos
	 * @param yHitPos
	 * @return true if the point is inside the hit box
	 */
	protected boolean mHitTest(int xHitPos, int yHitPos) { 
		// The box is 80 px wide, centered on x, and 80 px tall above the anchor. Rect.contains
		// excludes the right and bottom edges, so y = 0 misses.
		final Rect r = new Rect(-40, -80, 40, 0);
		return r.contains(xHitPos, yHitPos);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
		// Only the name-label flag is cached. The zoom switch and edit mode are read from the
		// preferences each time they are used.
		if(key.equalsIgnoreCase("show_beacon_name") ) 
			showBeaconName = sharedPref.getBoolean("show_beacon_name", false);	
	}

	/**
	 * Beacons never snap.
	 */
	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint, IMapView map) {
		return false;
	}

}
