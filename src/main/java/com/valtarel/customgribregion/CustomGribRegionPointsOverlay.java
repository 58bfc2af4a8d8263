/*
 * Lets the user place and drag two opposite corners of a rectangular GRIB region on an osmdroid
 * map. showGribRegionRectangle seeds the corners from the visible map, adds one draggable item per
 * corner and two labelled Markers, then calls drawGribRegionRectangle. That method derives the
 * other two corners, writes the diagonal into the shared CustomGribRegion and hands all four
 * corners to the CustomGribRegionOverlay that draws the outline. While dragging, onTouchEvent
 * takes the touched item out of the list and moves a floating ImageView in its place. On release
 * it turns the drop position back into a GeoPoint and rebuilds both items, using the snippet "1"
 * or "2" to tell which corner moved. hideGribRegionRectangle undoes all of this and zeroes the
 * region.
 */
package com.valtarel.customgribregion;

import android.app.Activity;
import android.content.Context;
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

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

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

/**
 * Waypoints overlay for Custom Grib Region
 *
 *
 */
public class CustomGribRegionPointsOverlay extends ItemizedOverlay<OverlayItem> {

    private Logger logger = Logger.getLogger(CustomGribRegionPointsOverlay.class);
	private static final String TAG = "CustomGribRegionPointsOverlay";

    /**
     * Backing list for ItemizedOverlay: createItem and size read from it, so populate must be
     * called after every change for the map to see the change.
     */
    private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
    /**
     * Non-null only between an ACTION_DOWN that hit an item and the matching ACTION_UP;
     * ACTION_MOVE and ACTION_UP do nothing without it.
     */
    private OverlayItem draggedItem = null;
    /**
     * Floating image from the activity layout, visible only while a corner is being dragged.
     */
    private ImageView markerImage = null;

    /**
     * Size of markerImage's drawable, read once in the constructor; placeImage uses it so the
     * bottom centre of the image sits at the finger.
     */
    private int iconHalfWidth2 = 0;
    private int iconHeight2 = 0;

    /**
     * Offset between the touch and the item's projected point, set on ACTION_DOWN. It is
     * subtracted on release so the corner does not jump by the distance between finger and marker.
     */
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;
    /**
     * These same objects are stored in region and regionOverlay by drawGribRegionRectangle, so any
     * setLatitude or setLongitude on them changes what those two see.
     */
    private GeoPoint point1 = new GeoPoint(0.0,0.0); //Geo coord
    private GeoPoint point2 = new GeoPoint(0.0,0.0); //Geo coord
    /**
     * Reused on every drawGribRegionRectangle call and overwritten there, never replaced.
     */
    private GeoPoint corner3 = new GeoPoint(0.0,0.0); //Geo coord
    private GeoPoint corner4 = new GeoPoint(0.0,0.0); //Geo coord

    private CustomGribRegionOverlay regionOverlay;

    private MapView mapView;
    private Context context;
    /**
     * Preference value: "dd" or "dms" selects those label formats, and any other value falls back
     * to degrees and minutes. It is read again on each drop.
     */
    private String unitFormat;
    private Drawable icon;
    private CustomGribRegion region;
    private DecimalFormat decimalFormat;
    //used to hide region rectangle 
    private Marker startMarker;
    private Marker endMarker;
    private boolean showRectangle;
    private Activity activity;

    /**
     * The activity must already contain R.id.image with a drawable set, because that drawable's
     * size is read here.
     */
    public CustomGribRegionPointsOverlay(Activity activity, Drawable icon, MapView mapView, CustomGribRegionOverlay regionOverlay, CustomGribRegion region, boolean showRectangle) {
        super(icon);
        this.activity = activity;
        this.icon = icon;
        this.mapView = mapView;
        this.regionOverlay = regionOverlay;
        this.showRectangle = showRectangle;
        this.region = region;

        context = SailGribApp.getAppContext();
        unitFormat = PreferenceManager.getDefaultSharedPreferences(context).getString("unit_coordinates", "ddm");

        markerImage = (ImageView)activity.findViewById(R.id.image);
        iconHalfWidth2 = markerImage.getDrawable().getIntrinsicWidth()/2;
        iconHeight2 = markerImage.getDrawable().getIntrinsicHeight();

        decimalFormat = new DecimalFormat("0.0");

        // Only when showRectangle is true are the corners seeded and drawn right away.
        if(showRectangle){
            showGribRegionRectangle();
        }

    }

    public void showGribRegionRectangle(){
        // upperLeft is the geo position of screen pixel (0,0), so its distance from the centre is
        // half the visible span.
        GeoPoint centerMap = (GeoPoint) mapView.getMapCenter();
        GeoPoint upperLeft = (GeoPoint) (mapView.getProjection().fromPixels(0, 0));

        // by default, take 1/4 of map screen as the grib. 
        // longitude is East-West :  positive in the Eastern part of the Earth, negative therise
        // latitude is North-South:  positive in the Northern part of the Earth, negative in the Southern part
        // point1 : North/West point of the zone (upperLeft corner)
        point1.setLatitude(centerMap.getLatitude() + ((upperLeft.getLatitude() - centerMap.getLatitude()) / 2));
        // Each corner goes halfway from the centre towards the screen corner, point1 towards the
        // top-left and point2 the mirror of it. For example, centre latitude 40 and top-left
        // latitude 50 give point1 45 and point2 35, a box half the screen in each direction.
        point1.setLongitude(centerMap.getLongitude() + ((upperLeft.getLongitude() - centerMap.getLongitude()) / 2));

        // point2 : South/East point of the zone (lower right corner)
        point2.setLatitude(centerMap.getLatitude() - ((upperLeft.getLatitude() - centerMap.getLatitude()) / 2));
        point2.setLongitude(centerMap.getLongitude() - ((upperLeft.getLongitude() - centerMap.getLongitude()) / 2));

        // Snippets "1" and "2" are what onTouchEvent parses to know which corner was dropped; the
        // titles are not checked.
        addItem(point1, "geoPoint1", "1", 0.0, 0);
        addItem(point2, "geoPoint2", "2", 0.0, 0);
        //Create markers
        String infoTitle1 = GeoMath.convertLatitudeDectoDegMin(point1.getLatitude()) + "\n" + GeoMath.convertLongitudeDectoDegMin(point1.getLongitude());
        String infoTitle2 = GeoMath.convertLatitudeDectoDegMin(point2.getLatitude()) + "\n" + GeoMath.convertLongitudeDectoDegMin(point2.getLongitude());
        // Labels default to degrees and minutes and are replaced only for the "dd" and "dms"
        // settings.
        if (this.unitFormat.equals("dd")) {
            infoTitle1 = GeoMath.convertLatitudeDectoDec(point1.getLatitude()) + "\n" + GeoMath.convertLongitudeDectoDec(point1.getLongitude());
            infoTitle2 = GeoMath.convertLatitudeDectoDec(point2.getLatitude()) + "\n" + GeoMath.convertLongitudeDectoDec(point2.getLongitude());
        } else if (this.unitFormat.equals("dms")) {
            infoTitle1 = GeoMath.convertLatitudeDectoDegMinSec(point1.getLatitude()) + "\n" + GeoMath.convertLongitudeDectoDegMinSec(point1.getLongitude());
            infoTitle2 = GeoMath.convertLatitudeDectoDegMinSec(point2.getLatitude()) + "\n" + GeoMath.convertLongitudeDectoDegMinSec(point2.getLongitude());
        }

        // The two Markers only show the corner coordinates in info windows; they are positioned at
        // the point1 and point2 objects and are separate from the draggable items.
        startMarker = new Marker(this.mapView);
        startMarker.setPosition(point1);
        startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        startMarker.setIcon(context.getResources().getDrawable(R.drawable.green));
        startMarker.setTitle(infoTitle1);
        mapView.getOverlays().add(startMarker);

        endMarker = new Marker(this.mapView);
        endMarker.setPosition(point2);
        endMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        endMarker.setIcon(context.getResources().getDrawable(R.drawable.green));
        endMarker.setTitle(infoTitle2);
        mapView.getOverlays().add(endMarker);
        endMarker.showInfoWindow();

        drawGribRegionRectangle();
    }

    public void hideGribRegionRectangle(){
        List<Overlay> items = this.mapView.getOverlays();
        // Walks downward from the top of the overlay list to just above the static overlays, so
        // removing index i never shifts an index still to be visited. A non-Marker overlay fails
        // the cast, the exception is swallowed, and that overlay stays.
        for (int i = items.size()-1; i > SailGribApp.getStaticOverlaysLastIndex(); i--) {
            try {
                Marker marker = (Marker) items.get(i);
                marker.closeInfoWindow();
                items.remove(marker);
            } catch (Exception e) {
            }
        }
               
        // Zeroing both corners is what makes CustomGribRegion.isActive return false.
        region.setGeoPoint1(new GeoPoint(0.0,0.0));
        region.setGeoPoint2(new GeoPoint(0.0,0.0));
        
        // populate after clear so ItemizedOverlay drops its cached copies of the items.
        this.items.clear();
        populate();
        this.regionOverlay.hide();
        mapView.postInvalidate();
    }

    /**
     * mode 0 anchors the marker at its bottom centre and any other mode at its centre; rotation is
     * in degrees around the icon's centre.
     */
    public void addItem(GeoPoint p, String title, String snippet, double rotation, int mode) {
        OverlayItem newItem = new OverlayItem(title, snippet, p);

        if (mode == 0) {
            newItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        } else {
            newItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
        }

        // Pre-render image to rotate the icon.
        Drawable icon = this.icon;
        // Sets the drag image to the same green marker, so what is dragged looks like the item it
        // replaces.
        this.markerImage.setImageResource(R.drawable.green);

        int heightIcon = icon.getIntrinsicHeight();
        int widthIcon = icon.getIntrinsicWidth();

        // Integer division happens before the float conversion, for example a width of 25 gives a
        // pivot of 12.0.
        float pivotOffset = widthIcon / 2;
        float pivotOffsetY = heightIcon / 2;

        Matrix mtx = new Matrix();
        mtx.setRotate((float) rotation, pivotOffset, pivotOffsetY);
        Bitmap img = toBitmap(icon);

        Resources resource = this.context.getResources();

        // Builds a new bitmap through the rotation matrix. Every call in this file passes rotation
        // 0.0, so in practice it copies the icon unrotated.
        Bitmap img2 = Bitmap.createBitmap(img, 0, 0, widthIcon, heightIcon, mtx, false);

        newItem.setMarker(new BitmapDrawable(resource, img2));

        items.add(newItem);
        populate();

    }

    /**
     * Called by populate for each index from 0 to size() minus 1.
     */
    @Override
    public OverlayItem createItem(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * Reuses a BitmapDrawable's own bitmap; any other drawable is rendered into a new ARGB_8888
     * bitmap at its intrinsic size.
     */
    private static Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }

        Bitmap mutableBitmap = Bitmap.createBitmap(
                d.getIntrinsicWidth(),
                d.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mutableBitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);

        return(mutableBitmap);
    }

    /**
     * Returns true while it is handling a drag so the event is consumed; otherwise defers to
     * ItemizedOverlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        boolean result = false;
        Projection proj = mapView.getProjection();
        Point finalPoint = new Point(0, 0);
        Point point = new Point(0, 0);
        // The hit test gets the touch relative to the item's projected point, shifted by this
        // screen rectangle's origin.
        Rect hitbox = proj.getIntrinsicScreenRect();

        if (action == MotionEvent.ACTION_DOWN) {
            for (OverlayItem item : items) {
                proj.fromPixels(x, y);
                proj.toPixels(item.getPoint(), point);
                icon = item.getDrawable(); //marker drawable
                // An item without a drawable ends the method at once with false, and the items
                // after it are not tested.
                if (icon != null && item != null) {
                    if (hitTest(item, icon,
                            x - point.x + hitbox.left,
                            y - point.y + hitbox.top)) {
                        result = true;
                        // Center the dragged item under first touch point.
                        this.draggedItem = item;

                        // Remove marker from overlay.
                        items.remove(this.draggedItem);
                        populate();

                        // Offsets are zeroed before the first placeImage so the image first
                        // appears with its bottom centre under the finger. They are set to the
                        // real offset afterwards for the later moves.
                        this.dragOffsetX = 0;
                        this.dragOffsetY = 0;
                        placeImage(x, y);
                        this.markerImage.setVisibility(View.VISIBLE);
                        // Compute dragged offset to center item over position of touch point.
                        this.dragOffsetX = x - point.x + hitbox.left;
                        this.dragOffsetY = y - point.y + hitbox.top;

                        // The list was just modified during the for-each, so leaving the loop here
                        // is what prevents a ConcurrentModificationException.
                        break;
                    }
                }
                else{
                    return false;
                }

            }
        } else if (action == MotionEvent.ACTION_MOVE && this.draggedItem != null) {
            result = true;

            this.markerImage.setVisibility(View.VISIBLE);
            placeImage(x, y);
        } else if (action == MotionEvent.ACTION_UP && this.draggedItem != null) {
            // Hide the dragged marker.
            this.markerImage.setVisibility(View.GONE);

            // Add a new item to replace the removed one.
            GeoPoint geoPoint = (GeoPoint) proj.fromPixels(x - this.dragOffsetX, y - this.dragOffsetY);

            OverlayItem item = new OverlayItem(draggedItem.getTitle(), draggedItem.getSnippet(), geoPoint);
            // icon still holds the drawable of the item last examined on ACTION_DOWN.
            item.setMarker(icon);
            items.add(item);
            
            this.unitFormat = PreferenceManager.getDefaultSharedPreferences(this.context).getString("unit_coordinates", "ddm");

            // Items created in this class always carry snippet "1" or "2", so parseInt succeeds
            // for them.
            if((Integer.parseInt(this.draggedItem.getSnippet()) == 1)){
                
                //erase both markers and re-draw them with their new position (startMarker & endMarker)
                this.items.clear();
                
                // point1 now refers to a new object; region and regionOverlay keep the old one
                // until drawGribRegionRectangle below passes the new one.
                point1 = geoPoint;

                addItem(point1, "geoPoint1", "1", 0.0, 0);
                addItem(point2, "geoPoint2", "2", 0.0, 0);


                point1.setLatitude(geoPoint.getLatitude());
                point1.setLongitude(geoPoint.getLongitude());
                
                // Both Markers are moved because point1 may now be a different object from the one
                // the start Marker was given.
                this.startMarker.setPosition(point1);
                this.endMarker.setPosition(point2);

                String title = GeoMath.convertLatitudeDectoDegMin(point1.getLatitude()) + "\n" + GeoMath.convertLongitudeDectoDegMin(point1.getLongitude());

                if (this.unitFormat.equals("dd")) {
                    title = GeoMath.convertLatitudeDectoDec(point1.getLatitude()) + "\n" + GeoMath.convertLongitudeDectoDec(point1.getLongitude());
                } else if (this.unitFormat.equals("dms")) {
                    title = GeoMath.convertLatitudeDectoDegMinSec(point1.getLatitude()) + "\n" + GeoMath.convertLongitudeDectoDegMinSec(point1.getLongitude());
                }                    
                this.startMarker.setTitle(title);
                this.startMarker.showInfoWindow();

            }else if((Integer.parseInt(this.draggedItem.getSnippet()) == 2)){

                // Same rebuild as for corner 1, with point2 taking the dropped position.
                this.items.clear();

                //erase both markers and re-draw them with their new position (startMarker & endMarker)
                addItem(point1, "geoPoint1", "1", 0.0, 0);
                point2 = geoPoint;
                addItem(point2, "geoPoint2", "2", 0.0, 0);

                point2.setLatitude(geoPoint.getLatitude());
                point2.setLongitude(geoPoint.getLongitude());
                
                this.startMarker.setPosition(point1);
                this.endMarker.setPosition(point2);

                String title = GeoMath.convertLatitudeDectoDegMin(point2.getLatitude()) + "\n" + GeoMath.convertLongitudeDectoDegMin(point2.getLongitude());

                if (this.unitFormat.equals("dd")) {
                    title = GeoMath.convertLatitudeDectoDec(point2.getLatitude()) + "\n" + GeoMath.convertLongitudeDectoDec(point2.getLongitude());
                } else if (this.unitFormat.equals("dms")) {
                    title = GeoMath.convertLatitudeDectoDegMinSec(point2.getLatitude()) + "\n" + GeoMath.convertLongitudeDectoDegMinSec(point2.getLongitude());
                }                    
                this.endMarker.setTitle(title);
                this.endMarker.showInfoWindow();
                
            }else {
                Log.w(TAG, "wrong snippet");
            }
                        
            // Runs for every release, recomputing the derived corners and pushing the diagonal to
            // the region and overlay.
            drawGribRegionRectangle();

            // Clearing the dragged item ends the drag, so later ACTION_MOVE and ACTION_UP events
            // are ignored until a new hit.
            this.draggedItem = null;
            result = true;
            proj.fromPixels(x, y);
            if (finalPoint.x - point.x == dragOffsetX
                    && finalPoint.y - point.y == dragOffsetY) {
                // No actual dragging was done - treat as click.
            }

            // postInvalidate schedules the redraw of both overlays and the Markers.
            mapView.postInvalidate();
        }
        return (result || super.onTouchEvent(event, mapView));
    }

    /**
     * Always false, so the map never snaps to these items.
     */
    @Override
    public boolean onSnapToItem(int x, int y, Point snapPoint, IMapView mapView) {
        return false;
    }

    /**
     * Requires markerImage's parent to be a RelativeLayout, since the image is positioned through
     * its left and top margins. Example: touch (200,300), half width 12, height 40 and zero
     * offsets give margins (188,260).
     */
    private void placeImage(int x, int y) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                this.markerImage.getLayoutParams();

        // Image size and pointer point don't change - precompute in constructor
        lp.setMargins(
                x - this.iconHalfWidth2 - this.dragOffsetX,
                y - this.iconHeight2 - this.dragOffsetY, 0, 0);

        this.markerImage.setLayoutParams(lp);
    }

    /**
     * Erases any waypoints currently loaded.
     */
    public void eraseWaypoints() {
        // Clears only the draggable items; the Markers, region and outline are left as they are.
        items.clear();
    }


    /**
     * draw the grib region rectangle using both waypoints (tl & br)
     */
    public void drawGribRegionRectangle() {

        // The region keeps references to point1 and point2, not copies.
        this.region.setGeoPoint1(point1);
        this.region.setGeoPoint2(point2);
  
        // compute the two remaining corners
        corner3.setLatitude(point1.getLatitude());
        // corner3 takes point1's latitude and point2's longitude, and corner4 the reverse. For
        // point1 (45,-5) and point2 (35,5) this gives corner3 (45,5) and corner4 (35,-5), so the
        // path 1→3→2→4 traces the outline without crossing the diagonal.
        corner3.setLongitude(point2.getLongitude());

        corner4.setLatitude(point2.getLatitude());
        corner4.setLongitude(point1.getLongitude());
        
        // show() is needed because hideGribRegionRectangle hides the outline.
        this.regionOverlay.setrectangleCoordinates(point1, point2, corner3, corner4);
        this.regionOverlay.show();
        mapView.postInvalidate();

    }

    /**
     * The same CustomGribRegion passed to the constructor, updated in place by
     * drawGribRegionRectangle and zeroed by hideGribRegionRectangle.
     */
    public CustomGribRegion getCustomGribRegion() {
        return(this.region);
    }

}
