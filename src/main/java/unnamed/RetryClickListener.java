/*
 * Handles the login screen's retry button: a click hides the button, then starts a new login
 * attempt through static helpers of the activity given to the constructor.
 */
package unnamed;

import android.view.View;

import com.valtarel.anemomind.AnemomindLoginActivity;

/**
 * The retry button: hides itself and tries the login again.
 */
public class RetryClickListener implements View.OnClickListener {
    private final AnemomindLoginActivity activity;

    public RetryClickListener(AnemomindLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AnemomindLoginActivity.getRetryButton(activity).setVisibility(View.GONE);
        AnemomindLoginActivity.startAttemptLogin(activity);
    }
}
