package unnamed;

import android.content.DialogInterface;

import com.valtarel.weather_routing.overlay.IsochroneVrWindShiftOverlayItems;

/**
 * Cancel button of the VR wind-shift dialog: does nothing, the dialog closes by itself.
 */
public class VrWindShiftCancelListener implements DialogInterface.OnClickListener {
	final IsochroneVrWindShiftOverlayItems items;

	public VrWindShiftCancelListener(IsochroneVrWindShiftOverlayItems items) {
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
