/*
 * Shows the points of one no-go zone as rotated markers on an osmdroid map and lets the user drag
 * them. Each item carries its point's index in the snippet, and point 0 may have a closing
 * duplicate whose snippet is the point count. A drag runs through onTouchEvent. ACTION_DOWN
 * hit-tests the items, takes the touched one and its duplicate out of the list and shows a
 * floating ImageView, and ACTION_MOVE moves that view. ACTION_UP writes the new position into the
 * zone's first polygon, re-adds the items, redraws the great-circle segments and hands the zone
 * list to the zone overlay. ACTION_CANCEL restores the original items.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

import unnamed.ZonePoint;

public class NoGoZonePointsOverlay extends ItemizedOverlay<OverlayItem> {
    private Logger logger = Logger.getLogger(NoGoZonePointsOverlay.class);
    /**
     * Backs createItem and size; populate() must follow every change so ItemizedOverlay rebuilds
     * its own item list.
     */
    private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
    /**
     * Base image for new markers. It is also overwritten during ACTION_DOWN scanning with each
     * visited item's drawable, so later addItem calls rotate whichever drawable was read last.
     */
    private Drawable markerDrawable;
    /**
     * Set true in the constructor and not changed here; when false, onTouchEvent returns false
     * without consulting the superclass.
     */
    private boolean enabled; //true or false for touchscreen listener
    private Context context;
    private ArrayList<NoGoZone> zones;
    private NoGoZone zone;
    private SharedPreferences prefs;
    /**
     * Non-null only between an ACTION_DOWN that hit an item and the matching ACTION_UP or
     * ACTION_CANCEL; MOVE, UP and CANCEL do nothing without it.
     */
    private OverlayItem draggedItem = null;
    private ImageView markerView = null;
    private int markerHalfWidth = 0;
    private int markerHeight = 0;
    /**
     * Pixel distance between the touch and the dragged point's position, recorded at ACTION_DOWN
     * and subtracted when moving the floating view and when converting the drop position.
     */
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;
    /**
     * Range of map overlay indices holding the great-circle segments added by the last
     * drawGreatCircleLines call.
     */
    private int firstLineIndex = 0;
    private int lastLineIndex = 0;
    private MapView mv;
    private Activity activity;
    /**
     * Number of items left after the dragged item is removed; it matches the closing duplicate's
     * snippet and is reused to rebuild that duplicate.
     */
    private int pointCount;

    public NoGoZonePointsOverlay(Activity ctx, ArrayList<NoGoZone> zones, NoGoZone zone, Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);

        activity = ctx;
        markerDrawable = defaultMarker;
        this.enabled = true;
        this.zones = zones;
        this.zone = zone;
        mv = mapView;
        // The activity's layout must contain R.id.markerView with a drawable. Its intrinsic size
        // gives the placement offsets, e.g. a 24x40 image gives a half width of 12 and a height of
        // 40.
        markerView = (ImageView) ctx.findViewById(R.id.markerView);

        markerHalfWidth = markerView.getDrawable().getIntrinsicWidth() / 2;
        markerHeight = markerView.getDrawable().getIntrinsicHeight();

        context = SailGribApp.getAppContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Position 0 anchors its marker at the bottom centre, and every other position at the centre.
     * The image is turned by bearing degrees about its centre, which is found with integer
     * division, so a width of 25 gives 12. Bitmap.createBitmap with a rotation matrix can return a
     * larger bitmap than the source, e.g. for a 45 degree turn.
     */
    public void addItem(GeoPoint p, String title, String snippet, double bearing, int pos) {
        OverlayItem item = new OverlayItem(title, snippet, p);

        if (pos == 0) {
            item.setMarkerHotspot(HotspotPlace.BOTTOM_CENTER);
        } else {
            item.setMarkerHotspot(HotspotPlace.CENTER);
        }

        //************* Rotation
        final Drawable marker = markerDrawable;

        final int mHeight = marker.getIntrinsicHeight();
        final int mWidth = marker.getIntrinsicWidth();
        float cX = mWidth / 2;
        float cY = mHeight / 2;
        Matrix matrix = new Matrix();
        matrix.setRotate((float) (bearing), cX, cY);
        Bitmap bm = toBitmap(marker);
        Resources res = context.getResources();
        Bitmap bmr = Bitmap.createBitmap(bm, 0, 0, mWidth, mHeight, matrix, false);
        Drawable icon = new BitmapDrawable(res, bmr);
        item.setMarker(icon);

        items.add(item);
        // populate() runs after each add, so adding n items rebuilds the overlay's list n times.
        populate();
    }

    /**
     * Shows the zone name, the item title and its position, formatted by GeoMath from the point's
     * E6 coordinates, in a long toast, and always reports the tap as handled.
     */
    @Override
    public boolean onTap(int index) {
        OverlayItem item = items.get(index);

        Toast.makeText(context, "NoGoZone : " + zone.getZoneName() + "\nPt : " + item.getTitle() + "\nLat : " + GeoMath.convertLatitudeE6toDegMin(item.getPoint().getLatitudeE6()) + "\nLon : " + GeoMath.convertLongitudeE6toDegMin(item.getPoint().getLongitudeE6()), Toast.LENGTH_LONG).show();

        return true;
    }

    @Override
    public OverlayItem createItem(int i) {
        return (items.get(i));
    }

    @Override
    public int size() {
        return (items.size());
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn once at its
     * intrinsic size into a new ARGB_8888 bitmap, which needs a positive intrinsic width and
     * height.
     */
    private static Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable)
            return (((BitmapDrawable) d).getBitmap());

        Bitmap bitmap = Bitmap
                .createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);

        return (bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        boolean result = false;
        if (this.enabled) {
            final int action = event.getAction();
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            Projection projection = mapView.getProjection();
            Point p = new Point(0, 0);
            Point p1 = new Point(0, 0);
            // The rect's left and top are combined with the touch position to turn each item's
            // projected pixel position into an offset from the touch.
            Rect screenRect = projection.getIntrinsicScreenRect();
            result = false;
            if (action == MotionEvent.ACTION_DOWN) {
                for (OverlayItem item : items) {
                    projection.fromPixels(x, y);
                    projection.toPixels(item.getPoint(), p);
                    markerDrawable = item.getDrawable();
                    // An item without a drawable ends the whole touch handling with false,
                    // skipping super.onTouchEvent.
                    if (markerDrawable != null && item != null) {
                        // The hit test uses the touch position relative to the item's pixel
                        // position, shifted by half the drawable's right bound (subtracted on x,
                        // added on y); the break below makes the first hit item win.
                        if (hitTest(item, markerDrawable, -p.x + screenRect.left + x - markerDrawable.getBounds().right / 2, -p.y + screenRect.top + y + markerDrawable.getBounds().right / 2)) {
                            result = true;
                            draggedItem = item;
                            items.remove(draggedItem);
                            // Example for point 0: five points plus a duplicate with snippet "5"
                            // make six items. Removing point 0 leaves five, so pointCount is 5 and
                            // the item with snippet "5" is removed.
                            if (Integer.parseInt(draggedItem.getSnippet()) == 0) {
                                /* The last point duplicates the first one, so it is removed as well */
                                pointCount = items.size();
                                for (int i = 0; i < items.size(); i++) {
                                    if (Integer.parseInt(items.get(i).getSnippet()) == pointCount) {
                                        items.remove(i);
                                    }
                                }
                            }
                            populate();
                            // The offsets are zeroed first so the floating marker starts with its
                            // bottom centre at the finger. They are then set to the
                            // finger-to-point distance used by later moves and by the drop.
                            dragOffsetX = 0;
                            dragOffsetY = 0;
                            moveMarker(x, y);
                            markerView.setVisibility(View.VISIBLE);
                            dragOffsetX = -p.x + screenRect.left + x;
                            dragOffsetY = -p.y + screenRect.top + y;
                            break;
                        }
                    } else {
                        return false;
                    }
                }
            } else if (action == MotionEvent.ACTION_MOVE && draggedItem != null) {
                markerView.setVisibility(View.VISIBLE);
                moveMarker(x, y);
                result = true;
            } else if (action == MotionEvent.ACTION_UP && draggedItem != null) {
                markerView.setVisibility(View.GONE);
                // The drop point is the finger position minus the grab offset. Example: a point
                // drawn at x 100 with screen left 0 and touched at 110 gives an offset of 10, so
                // lifting at 210 converts pixel 200, a move of 100 pixels.
                GeoPoint p2 = (GeoPoint) projection.fromPixels(x - dragOffsetX, y - dragOffsetY);
                OverlayItem item2 = new OverlayItem(draggedItem.getTitle(), draggedItem.getSnippet(), p2);
                // Re-added items use markerDrawable, which after ACTION_DOWN holds the dragged
                // item's drawable.
                item2.setMarker(markerDrawable);
                items.add(item2);
                // For point 0 the closing duplicate is rebuilt at the same position with snippet
                // pointCount.
                if (Integer.parseInt(item2.getSnippet()) == 0) {
                    item2 = new OverlayItem(draggedItem.getTitle(), String.valueOf(pointCount), p2);
                    item2.setMarker(markerDrawable);
                    items.add(item2);
                }
                // The snippet is parsed as the index into the first polygon's points; for index 0
                // the last point is moved too, so the ring stays closed.
                int pointIndex = Integer.parseInt(draggedItem.getSnippet());
                zone.getPolygons().get(0).getPoints().get(pointIndex).setLatitude(p2.getLatitude());
                zone.getPolygons().get(0).getPoints().get(pointIndex).setLongitude(p2.getLongitude());
                if (pointIndex == 0) {
                    zone.getPolygons().get(0).getPoints().get(zone.getPolygons().get(0).getPointCount() - 1).setLatitude(p2.getLatitude());
                    zone.getPolygons().get(0).getPoints().get(zone.getPolygons().get(0).getPointCount() - 1).setLongitude(p2.getLongitude());
                }
                result = true;
                populate();
                // Segments are recomputed from the updated zone points. The zone list is then
                // pushed to the overlay stored at the index SailGribApp gives, which must be a
                // NoGoZoneOverlay or the cast throws.
                drawGreatCircleLines();

                ((NoGoZoneOverlay) (mapView.getOverlays().get(SailGribApp.getStaticOverlayNogozones()))).setNoGoZone(zones);
                draggedItem = null;
                projection.fromPixels(x, y);
                if ((p1.x - p.x == dragOffsetX) && (p1.y - p.y == dragOffsetY)) {
                }
                mapView.postInvalidate();
            } else if (action == MotionEvent.ACTION_CANCEL && draggedItem != null) {
                markerView.setVisibility(View.GONE);
                items.add(draggedItem);
                if (Integer.parseInt(draggedItem.getSnippet()) == 0) {
                    OverlayItem closing = new OverlayItem(draggedItem.getTitle(), String.valueOf(pointCount), draggedItem.getPoint());
                    closing.setMarker(draggedItem.getDrawable());
                    items.add(closing);
                }
                draggedItem = null;
                populate();
                mapView.postInvalidate();
                result = true;
            }
            // The superclass handles the event only when this overlay did not.
            return result || super.onTouchEvent(event, mapView);
        }
        return false;
    }

    /**
     * Always returning false turns off snapping to items.
     */
    @Override
    public boolean onSnapToItem(int x, int y, Point snapPoint, IMapView mapView) {
        return false;
    }

    /**
     * Places the floating marker through RelativeLayout margins: left is x minus half width minus
     * the x offset, and top is y minus height minus the y offset. Example: x 200, half width 12
     * and offset 10 give a left margin of 178. markerView's layout params must be
     * RelativeLayout.LayoutParams.
     */
    private void moveMarker(int x, int y) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) markerView.getLayoutParams();
        params.setMargins(x - markerHalfWidth - dragOffsetX, y - markerHeight - dragOffsetY, 0, 0);
        markerView.setLayoutParams(params);

    }

    /**
     * Replaces the map's great-circle segment overlays for the zone's first polygon. Old segments
     * are removed only when both stored indices exceed 8, going from last to first so each removal
     * leaves the lower indices unshifted. New segments are appended and their index range
     * recorded.
     */
    public void drawGreatCircleLines() {

        final List<Overlay> mapOverlays = this.mv.getOverlays();
        int mapOverlaysCount = mapOverlays.size();

        int routePtsCount = zone.getPolygons().get(0).getPointCount();

        ArrayList<ZonePoint> routePts = zone.getPolygons().get(0).getPoints();

        // First remove all old lines
        if (firstLineIndex > 8 && lastLineIndex > 8) {
            //Remove all lines between firstLineIndex and lastLineIndex
            for (int i = lastLineIndex; i >= firstLineIndex; --i) {
                mapOverlays.remove(i);
            }
        }
        //Get number of overlays (points + lines) to find future index of first overlay that would be a line
        mapOverlaysCount = mapOverlays.size();
        // Segments added below start at this overlay index.
        firstLineIndex = mapOverlaysCount;

        for (int j = 0; j < routePts.size(); j++) {
            int iLat = (int) (routePts.get(j).getLatitude() * 1E6);
            int iLong = (int) (routePts.get(j).getLongitude() * 1E6);
            GeoPoint gp1 = new GeoPoint(iLat, iLong);
            if (j >= 1) {  // draw a great circle segment from the previous point
                final double rSeg = 0.05d;
                double[] vLat = new double[21];
                double[] vLng = new double[21];
                int previous = j - 1;
                double lat1 = routePts.get(previous).getLatitude();
                double lon1 = routePts.get(previous).getLongitude();
                double lat2 = routePts.get(j).getLatitude();
                double lon2 = routePts.get(j).getLongitude();
                // Consecutive points within 0.0001 degrees in both latitude and longitude get no
                // segment, e.g. a closing point equal to the first.
                if (Math.abs(lat1 - lat2) > 0.0001 || Math.abs(lon1 - lon2) > 0.0001) {
                    double coef = 0.0;
                    // Takes 21 samples at fractions 0, 0.05 and so on up to 1.0 along the segment,
                    // asking GeoMath.intermediate once for latitude and once for longitude; sample
                    // 10 is the halfway fraction.
                    for (int k = 0; k < 21; k++) {
                        vLat[k] = GeoMath.intermediate(lat1, lon1, lat2, lon2, coef, "lat");
                        vLng[k] = GeoMath.intermediate(lat1, lon1, lat2, lon2, coef, "lng");
                        coef += rSeg;
                    }
                    mapOverlays.add(new GreatCircleLineOverlay(activity, vLat, vLng));
                    // Changes only when a segment is added.
                    lastLineIndex = mapOverlays.size() - 1;
                }
            }
        }
    }
}
