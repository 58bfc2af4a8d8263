/*
 * Places tappable bullet markers on the selected isochrone points, in the same way as the pivot
 * overlay. It does so only for isochrones whose Paris-time span covers minute 215, 575, 935 or
 * 1295 of a day; otherwise the constructor returns early and the overlay stays empty. The marker
 * bitmap depends on zoom alone, and points are added from zoom 6 up. A tap stores the item, clears
 * the runPivotWr preference and shows the pivot dialog wired to the wind-shift confirm and cancel
 * listeners, which read state back through the static getters.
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

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import unnamed.VrWindShiftCancelListener;
import unnamed.VrWindShiftConfirmListener;

public class IsochroneVrWindShiftOverlayItems extends ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private Isochrone isochrone;
	private Route route;
	private Activity activity;
	private MapView mapView;
	private OverlayItem selectedItem;
	private Context context;
	private Drawable markerIcon;
	private static final String TAG = "IsochroneVrWindShiftOverlayItems";

	// used by the dialog listeners
	public static Context getContext(IsochroneVrWindShiftOverlayItems items)
	{
		return items.context;
	}

	// used by the dialog listeners
	public static OverlayItem getSelectedItem(IsochroneVrWindShiftOverlayItems items)
	{
		return items.selectedItem;
	}

	public IsochroneVrWindShiftOverlayItems(Isochrone isochrone, Route route, Drawable pin, MapView osmapView, Activity activity)
	{
		super(pin);

		this.isochrone = isochrone;
		this.route = route;
		this.mapView = osmapView;
		this.activity = activity;

		long startTimeMilli = isochrone.getStartTime();
		long endTimeGMT = isochrone.getEndTime();

		DateTime startTime = new DateTime(startTimeMilli).withZone(DateTimeZone.forID("Europe/Paris"));
		DateTime endTime = new DateTime(endTimeGMT).withZone(DateTimeZone.forID("Europe/Paris"));

		int startHour = startTime.getHourOfDay();
		int startMin = startTime.getMinuteOfHour();

		int endHour = endTime.getHourOfDay();

		int startTimeInMin = startTime.getMinuteOfDay();
		// Same minute arithmetic as the wind-shift line overlay: each calendar day crossed adds
		// 1440 to the end minute.
		int endTimeInMin = endTime.getMinuteOfDay()
				+ 1440 * Days.daysBetween(startTime.toLocalDate(), endTime.toLocalDate()).getDays();

		// Only go on when the isochrone spans 03:35, 09:35, 15:35 or 21:35 (Paris time)
		if (startTimeInMin <= (215) && endTimeInMin > (215))
		{

		}
		else if (startTimeInMin <= (575) && endTimeInMin > (575))
		{

		}
		else if (startTimeInMin <= (935) && endTimeInMin > (935))
		{

		}
		else if (startTimeInMin <= (1295) && endTimeInMin > (1295))
		{

		}
		else
		{
			// Returning here leaves context and markerIcon null and the item list empty, so there
			// is nothing to draw or tap.
			return;
		}

		context = SailGribApp.getAppContext();

		// Example: zoom 11 fails < 10, passes < 13 and gets the red bullet; the green bullet used
		// by the pivot overlay never appears here.
		if (this.mapView.getZoomLevel() < 10)
		{
			markerIcon = toBitmapDrawable(context.getResources().getDrawable(R.drawable.bullet_yellow));
		}
		else if (this.mapView.getZoomLevel() < 13)
		{
			markerIcon = toBitmapDrawable(context.getResources().getDrawable(R.drawable.bullet_red));
		}
		else
		{
			markerIcon = toBitmapDrawable(context.getResources().getDrawable(R.drawable.bullet_cancel));
		}

		// Points are added only after markerIcon is set, since addItem puts the current icon into
		// each item.
		if (this.mapView.getZoomLevel() >= 6)
		{
			addIsochronePoints();
		}

	}

	public void addItem(GeoPoint p, String title, String snippet, int addItemWithZoom)
	{
		OverlayItem newItem = new OverlayItem(title, snippet, p);
		newItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
		newItem.setMarker(markerIcon);
		items.add(newItem);
		// populate after each append makes the base class re-read size and createItem.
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
		// The stored item is what the wind-shift listeners read through getSelectedItem.
		selectedItem = items.get(index);

		// reset the pivot routing flag
		SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor mEditor = mSettings.edit();

		mEditor.putBoolean("runPivotWr", false);
		// This clears the same runPivotWr flag as the pivot overlay, and the dialog below reuses
		// the pivot strings.
		mEditor.commit();
		
		
		new AlertDialog.Builder(activity)
				.setTitle(context.getString(R.string.pivot_dialog_title))
				.setMessage(context.getString(R.string.pivot_dialog_message))
				.setPositiveButton(context.getString(R.string.pivot_dialog_confirm),
						new VrWindShiftConfirmListener(this))
				.setNegativeButton(context.getString(R.string.pivot_dialog_cancel),
						new VrWindShiftCancelListener(this)).show();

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
			// Degrees are truncated to microdegrees as in the pivot overlay; the snippet holds the
			// point's index in the selected list.
			latitude = (int) (isochronePoints.get(i).getLat2() * 1E6);
			longitude = (int) (isochronePoints.get(i).getLng2() * 1E6);
			addItem(new GeoPoint(latitude, longitude, 0), "", Integer.toString(count), 0);

			count++;

		}
	}

	private Drawable toBitmapDrawable(Drawable drawable)
	{
		// Requires a drawable with a positive intrinsic size, which createBitmap needs.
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
		// Returning false leaves touches unconsumed for the map and other overlays.
		return false;
	}

}
