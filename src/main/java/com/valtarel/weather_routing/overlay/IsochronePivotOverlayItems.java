/*
 * Places a tappable bullet marker on each selected isochrone point of a route and, on tap, asks in
 * a dialog whether to pivot there. The constructor picks one shared marker bitmap from the route
 * length and the current zoom. Above a zoom threshold that depends on the length, it walks the
 * selected points through addItem, which appends to the item list and repopulates the overlay.
 * onTap stores the chosen item and clears the runPivotWr preference before showing the dialog,
 * whose listeners read the context and the item back through the two static getters.
 */
package com.valtarel.weather_routing.overlay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.valtarel.paid.R;
import com.valtarel.paid.Route;
import com.valtarel.paid.SailGribApp;
import com.valtarel.weather_routing.Isochrone;
import com.valtarel.weather_routing.RoutingPoint;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import unnamed.PivotDialogClickListener;
import unnamed.PivotDialogConfirmListener;

public class IsochronePivotOverlayItems extends ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private Isochrone isochrone;
	private Route route;
	private Activity activity;
	private MapView mapView;
	private OverlayItem selectedItem;
	/**
	 * Application context used for resources, strings and the default shared preferences; the
	 * dialog itself is built on the activity, since a dialog needs an activity window.
	 */
	private Context context;
	/**
	 * Single marker shared by every item; it must be assigned before addIsochronePoints runs,
	 * because addItem puts whatever it holds at that moment into each new item.
	 */
	private Drawable markerIcon;
	private static final String TAG = "IsochronePivotOverlayItems";

	// used by the dialog listeners
	public static Context getContext(IsochronePivotOverlayItems items)
	{
		return items.context;
	}

	// used by the dialog listeners
	public static OverlayItem getSelectedItem(IsochronePivotOverlayItems items)
	{
		return items.selectedItem;
	}

	public IsochronePivotOverlayItems(Isochrone isochrone, Route route, Drawable pin, MapView osmapView,
			Activity activity)
	{
		super(pin);

		this.isochrone = isochrone;
		this.route = route;
		this.mapView = osmapView;
		this.activity = activity;

		context = SailGribApp.getAppContext();

		// long routes ( > 250)
		if (route.getLength() > 250.0)
		{
			// Within each length band the zoom picks the bullet: green, yellow, red, then the
			// cancel bullet as zoom grows, with the thresholds shifted upwards for shorter routes.
			if (this.mapView.getZoomLevel() < 8)
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_green));
			}
			else if (this.mapView.getZoomLevel() < 11)
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_yellow));
			}
			else if (this.mapView.getZoomLevel() < 13)
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_red));
			}
			else
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_cancel));
			}

			if (this.mapView.getZoomLevel() > 7)
			{
				addIsochronePoints();
			}

		}
		// medium routes (>100)
		else if (route.getLength() > 100.0)
		{
			// Example: a route of length 120 at zoom 11 skips the first branch, fails < 10, passes
			// < 12 and gets the yellow bullet; 11 is above 8, so markers are added.
			if (this.mapView.getZoomLevel() < 10)
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_green));
			}
			else if (this.mapView.getZoomLevel() < 12)
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_yellow));
			}
			else if (this.mapView.getZoomLevel() < 14)
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_red));
			}
			else
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_cancel));
			}

			if (this.mapView.getZoomLevel() > 8)
			{
				addIsochronePoints();
			}

			
		}
		// short routes (>50)
		else if (route.getLength() > 50.0)
		{
			if (this.mapView.getZoomLevel() < 12)
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_green));
			}
			else if (this.mapView.getZoomLevel() < 14)
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_yellow));
			}
			else if (this.mapView.getZoomLevel() < 16)
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_red));
			}
			else
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_cancel));
			}

			if (this.mapView.getZoomLevel() > 8)
			{
				addIsochronePoints();
			}

			
		}
		// very short routes (<= 50)
		else
		{
			if (this.mapView.getZoomLevel() < 14)
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_green));
			}
			else if (this.mapView.getZoomLevel() < 16)
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_yellow));
			}
			else if (this.mapView.getZoomLevel() < 18)
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_red));
			}
			else
			{
				markerIcon = toBitmapDrawable(context.getResources().getDrawable(
						R.drawable.bullet_cancel));
			}

			if (this.mapView.getZoomLevel() > 8)
			{
				addIsochronePoints();
			}

			
		}

		

	}

	public void addItem(GeoPoint p, String title, String snippet, int addItemWithZoom)
	{
		OverlayItem newItem = new OverlayItem(title, snippet, p);
		newItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
		newItem.setMarker(markerIcon);
		items.add(newItem);
		// populate makes the base class re-read size and createItem, so a new item is drawn and
		// hit-tested; it runs once per item, so n points repopulate n times.
		this.populate();
	}

	@Override
	public OverlayItem createItem(int i)
	{
		return items.get(i);
	}

	@Override
	public int size()
	{
		return items.size();
	}

	@Override
	public boolean onTap(int index)
	{
		// The index comes from the base class hit test and follows the order of
		// addIsochronePoints; the item is stored before the dialog opens so the listeners can
		// fetch it through getSelectedItem.
		selectedItem = items.get(index);

		// reset the pivot routing flag
		SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor mEditor = mSettings.edit();

		mEditor.putBoolean("runPivotWr", false);
		// commit writes synchronously, so the cleared flag is stored before the dialog can be
		// answered.
		mEditor.commit();

		new AlertDialog.Builder(activity)
				.setTitle(context.getString(R.string.pivot_dialog_title))
				.setMessage(context.getString(R.string.pivot_dialog_message))
				.setPositiveButton(context.getString(R.string.pivot_dialog_confirm),
						new PivotDialogConfirmListener(this))
				.setNegativeButton(context.getString(R.string.pivot_dialog_cancel),
						new PivotDialogClickListener(this)).show();

		return true;
	}

	public void addIsochronePoints()
	{
		List<RoutingPoint> isochronePoints = isochrone.getSelectedIsochronePoints();
		int latitude = 0;
		int longitude = 0;
		int count = 0;

		for (int i = 0; i < isochronePoints.size(); i++)
		{
			// Degrees become integer microdegrees by truncation toward zero, e.g. 43.1234567
			// becomes 43123456, then go to the int GeoPoint constructor with altitude 0.
			latitude = (int) (isochronePoints.get(i).getLat2() * 1E6);
			longitude = (int) (isochronePoints.get(i).getLng2() * 1E6);
			// The snippet carries the point's position in the selected list as text; count always
			// equals i.
			addItem(new GeoPoint(latitude, longitude, 0), "", Integer.toString(count), 0);

			count++;

		}
	}

	private Drawable toBitmapDrawable(Drawable drawable)
	{
		// The drawable must report a positive intrinsic width and height, since createBitmap
		// rejects a zero or negative size; the result is a fixed-size ARGB copy of the resource.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		Drawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
		return bitmapDrawable;
	}

	@Override
	public boolean onSnapToItem(int arg0, int arg1, Point arg2, IMapView arg3)
	{
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapview)
	{
		// Returning false leaves every touch event unconsumed, so map panning and other overlays
		// still receive it.
		return false;
	}

}
