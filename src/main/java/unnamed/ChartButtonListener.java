package unnamed;

import android.view.View;

import com.valtarel.paid.SplashActivity;

/**
 * The splash's chart picture: opens the map with the nautical layer (OpenSeaMap seamarks,
 * layer index 1 of the layer chooser) chosen.
 */
public class ChartButtonListener implements View.OnClickListener {
    final SplashActivity activity;

    public ChartButtonListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SplashActivity.isPermissionsGranted(activity)) {
            SplashActivity.getPrefs(activity).edit()
                    .putInt("map_layer_index", 1)
                    .putString("map_style", "1")
                    .commit();
        }
        new SplashClickListener(activity).onClick(v);
    }
}
