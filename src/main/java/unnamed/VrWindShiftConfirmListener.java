package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valtarel.weather_routing.overlay.IsochroneVrWindShiftOverlayItems;

import org.osmdroid.api.IGeoPoint;

/**
 * Confirms a re-routing from the tapped isochrone point: stores it as the pivot point and asks the
 * map screen for a pivot routing run (isPivotWr, runPivotWr).
 */
public class VrWindShiftConfirmListener implements DialogInterface.OnClickListener {
	final IsochroneVrWindShiftOverlayItems items;

	public VrWindShiftConfirmListener(IsochroneVrWindShiftOverlayItems items) {
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		IGeoPoint point = IsochroneVrWindShiftOverlayItems.getSelectedItem(items).getPoint();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(IsochroneVrWindShiftOverlayItems.getContext(items)).edit();
		editor.putFloat("pivot_point_latitude", (float) point.getLatitude());
		editor.putFloat("pivot_point_longitude", (float) point.getLongitude());
		editor.putBoolean("isPivotWr", true);
		editor.putBoolean("runPivotWr", true);
		editor.commit();
	}
}
