/*
 * Click handler on the splash screen that opens the terms of use screen, building the intent from
 * the context returned by getAppContext and starting it from the activity itself.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.valtarel.paid.ShowTermsOfUseActivity;
import com.valtarel.paid.SplashActivity;

public class TermsOfUseClickListener implements View.OnClickListener {

    final SplashActivity activity;

    public TermsOfUseClickListener(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Starting a new Intent
        Intent nextScreen = new Intent(SplashActivity.getAppContext(activity), ShowTermsOfUseActivity.class);
        activity.startActivity(nextScreen);
    }
}
