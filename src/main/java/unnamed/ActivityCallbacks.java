package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.valtarel.anemomind.AnemomindLoginActivity;

/**
 * Watches the Anemomind e-mail field: typing an address shows the login button again (as
 * LoginTextWatcher does for the password). FetchBoatsTask takes one as an unused listener.
 */
public class ActivityCallbacks implements TextWatcher {
    private final AnemomindLoginActivity activity;

    public ActivityCallbacks(AnemomindLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() != 0) {
            AnemomindLoginActivity.getLoginButton(activity).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
