/*
 * Handles licence check results. allow stores license_status 1, reason 561 in dontAllow stores -1
 * and shows dialog 561, and any other reason stores 0. allow and the other dontAllow case then
 * display a string resource, while applicationError stores nothing and only displays a message
 * with the error code. Each callback returns early while the activity is finishing, so nothing is
 * written or shown then. Before each write, a new editor is taken from the prefs and set on the
 * activity, replacing the one it held.
 */
package unnamed;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.valtarel.paid.MainActivity;

public class LicenseCheckCallback implements LicenseCheckerCallback {
    final MainActivity activity;

    private LicenseCheckCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only forwards to the private constructor; the second argument is not used.
     */
    public LicenseCheckCallback(MainActivity activity, DaisyManagerPollHandler ignored) {
        this(activity);

    }

    @Override
    public void allow(int policyReason) {

        if (this.activity.isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        MainActivity.setEditor(this.activity, MainActivity.getPrefs(this.activity).edit());
        MainActivity.getEditor(this.activity).putInt("license_status", 1);
        MainActivity.getEditor(this.activity).commit();

        MainActivity.displayResult(this.activity, this.activity.getString(2131689692));


    }

    @Override
    public void dontAllow(int reason) {

        if (this.activity.isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        if (reason == 561) {
            MainActivity.setEditor(this.activity, MainActivity.getPrefs(this.activity).edit());
            MainActivity.getEditor(this.activity).putInt("license_status", -1);
            MainActivity.getEditor(this.activity).commit();

            activity.showDialog(561);

        } else {
            MainActivity.setEditor(this.activity, MainActivity.getPrefs(this.activity).edit());
            MainActivity.getEditor(this.activity).putInt("license_status", 0);
            MainActivity.getEditor(this.activity).commit();

            MainActivity.displayResult(this.activity, this.activity.getString(2131690916));

        }
    }

    @Override
    public void applicationError(int errorCode) {

        if (this.activity.isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        // Appends the code after the resource text, so errorCode 3 gives "<text>: 3".
        String result = String.format(this.activity.getString(2131689763) + ": %1$d", errorCode);

        MainActivity.displayResult(this.activity, result);

    }
}
