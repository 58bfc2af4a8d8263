/*
 * Starts a login when the keyboard sends the done action or IME_NULL, as the Enter key does, and
 * returns true to consume it.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.valtarel.anemomind.AnemomindLoginActivity;

public class LoginEditorActionListener implements TextView.OnEditorActionListener {

    private final AnemomindLoginActivity activity;

    public LoginEditorActionListener(AnemomindLoginActivity activity) {

        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The login button is shown for every editor action, including the ones that go unhandled
        // and return false.
        AnemomindLoginActivity.getLoginButton(activity).setVisibility(View.VISIBLE);
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            // the user is done typing
            AnemomindLoginActivity.attemptLogin(activity);
            return true;
        }
        return false;
    }
}
