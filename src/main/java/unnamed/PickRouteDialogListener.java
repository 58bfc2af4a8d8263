package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.SetWeatherRoutingActivity;

/**
 * "Choose a route" dialog: clears the "pick a route" placeholder and shows the screen again, so
 * the route list can be opened.
 */
public class PickRouteDialogListener implements DialogInterface.OnClickListener {
	final SetWeatherRoutingActivity activity;

	public PickRouteDialogListener(SetWeatherRoutingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SetWeatherRoutingActivity.getPrefsEditor(activity).putString("route", "").commit();
		dialog.dismiss();
		activity.recreate();
	}
}
