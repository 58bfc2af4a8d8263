package unnamed;

import android.view.View;

import com.valtarel.paid.SetWeatherRoutingActivity;

/**
 * The routing screen's route button: ticks run_wr, so the map screen starts the weather routing
 * with these settings, and closes the screen.
 */
public class RouteButtonClickListener implements View.OnClickListener {
	final SetWeatherRoutingActivity activity;

	public RouteButtonClickListener(SetWeatherRoutingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SetWeatherRoutingActivity.getRunWrPreference().setChecked(true);
		activity.finish();
	}
}
