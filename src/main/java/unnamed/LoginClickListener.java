/*
 * Starts a login attempt on the activity whenever the view this is set on is clicked; the clicked
 * view is not inspected.
 */
package unnamed;

import android.view.View;

import com.valtarel.anemomind.AnemomindLoginActivity;

public class LoginClickListener implements View.OnClickListener {
    private final AnemomindLoginActivity activity;

    public LoginClickListener(AnemomindLoginActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AnemomindLoginActivity.attemptLogin(activity);
    }
}
