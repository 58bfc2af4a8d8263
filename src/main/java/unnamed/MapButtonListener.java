package unnamed;

import android.view.View;

import com.valtarel.paid.SplashActivity;

/**
 * The splash's map picture: the same as the start button (help on first run, then the map).
 */
public class MapButtonListener implements View.OnClickListener {
    final SplashActivity activity;

    public MapButtonListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new SplashClickListener(activity).onClick(v);
    }
}
