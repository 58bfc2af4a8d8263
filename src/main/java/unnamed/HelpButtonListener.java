/*
 * Click listener that starts ShowHelpTopLevelActivity from the stored SplashActivity. The splash
 * is not finished, so it stays on the back stack.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.valtarel.paid.ShowHelpTopLevelActivity;
import com.valtarel.paid.SplashActivity;

/**
 * The splash's help picture: opens the help screen.
 */
public class HelpButtonListener implements View.OnClickListener {
    final SplashActivity activity;

    public HelpButtonListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ShowHelpTopLevelActivity.class));
    }
}
