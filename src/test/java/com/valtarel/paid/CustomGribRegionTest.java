package com.valtarel.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.valtarel.customgribregion.CustomGribRegion;
import com.valtarel.customgribregion.CustomGribRegionOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The custom GRIB region, set from the map's long-press menu, is drawn on the map as a rectangle over the middle quarter of the
 * visible map (its two corners halfway between the centre and the screen corners), and hiding it
 * makes the region inactive so that the request takes the visible map again.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {ShadowLocationManagerTarget29.class, ShadowToastTarget29.class, com.valtarel.chart.ShadowZoomButtonsController.class})
public class CustomGribRegionTest {

    @Test
    public void regionRectangleCoversTheMiddleOfTheMapAndCanBeHidden() {
        MainActivity ma = GribRequestTest.startMainOnline().get();
        ma.mapView.getController().setZoom(6);
        ma.mapView.getController().setCenter(new GeoPoint(46.0, -4.0));
        CustomGribRegion region = MainActivity.getCustomGribRegion(ma);
        CustomGribRegionOverlay rectangle = MainActivity.getRegionSelectionOverlay(ma);
        // no region until the user sets one: requests take the visible map
        assertFalse(region.isActive());
        assertFalse(rectangle.isShow());
        ma.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_custom_grib_region));
        assertTrue(region.isActive());
        assertTrue(rectangle.isShow());
        assertTrue(ma.mapView.getOverlays().contains(rectangle));

        IGeoPoint c = ma.mapView.getMapCenter();
        IGeoPoint ul = ma.mapView.getProjection().fromPixels(0, 0);
        GeoPoint p1 = region.getGeoPoint1(), p2 = region.getGeoPoint2();
        assertEquals(c.getLatitude() + (ul.getLatitude() - c.getLatitude()) / 2, p1.getLatitude(), 1e-6);
        assertEquals(c.getLongitude() + (ul.getLongitude() - c.getLongitude()) / 2, p1.getLongitude(), 1e-6);
        assertEquals(c.getLatitude() - (ul.getLatitude() - c.getLatitude()) / 2, p2.getLatitude(), 1e-6);
        assertEquals(c.getLongitude() - (ul.getLongitude() - c.getLongitude()) / 2, p2.getLongitude(), 1e-6);
        assertTrue(p1.getLatitude() > p2.getLatitude() && p1.getLongitude() < p2.getLongitude());

        // the rectangle draws without error on the map
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, ma.mapView.getWidth()), Math.max(1, ma.mapView.getHeight()), Bitmap.Config.ARGB_8888);
        rectangle.draw(new Canvas(bmp), ma.mapView, false);

        // its corner pin dragged by the finger: the region takes the new corner
        GeoPoint moved = CoreTestSupport.drag(ma, p1, 40, 30);
        assertEquals(moved.getLatitude(), region.getGeoPoint1().getLatitude(), 0.05);
        assertEquals(moved.getLongitude(), region.getGeoPoint1().getLongitude(), 0.05);

        MainActivity.getRegionSelectionView(ma).hideGribRegionRectangle();
        assertFalse(region.isActive());
        assertFalse(rectangle.isShow());
    }
}
