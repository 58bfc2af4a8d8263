/*
 * Shows the login button as soon as the watched field holds text; clearing the field does not hide
 * it again, and the before and after callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.valtarel.anemomind.AnemomindLoginActivity;

public class LoginTextWatcher implements TextWatcher {
    private final AnemomindLoginActivity activity;

    public LoginTextWatcher(AnemomindLoginActivity activity) {

        this.activity = activity;
    }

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
