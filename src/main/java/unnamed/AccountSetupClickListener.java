/*
 * Opens the account setup web page when the bound view is clicked. The address is read from the
 * activity's preferences and handed to whatever app handles ACTION_VIEW for it.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.valtarel.paid.SetGribParametersActivity;

public class AccountSetupClickListener implements View.OnClickListener
{
    final SetGribParametersActivity activity;

    public AccountSetupClickListener(final SetGribParametersActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        final SharedPreferences defaultSharedPrefs = SetGribParametersActivity.getPrefs(this.activity);
        // A value stored under "great_circle_url_account_setup" takes precedence; the built-in
        // default address is used only when that preference is absent.
        final String url = defaultSharedPrefs.getString("great_circle_url_account_setup", "https://www.squid-sailing.com/fr/authentification?idaff=YOUR_AFFILIATE_ID");
        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        this.activity.startActivity(i);
    }
}
