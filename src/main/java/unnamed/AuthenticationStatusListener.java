/*
 * Keeps the activity's cached Brinotor login flag in step with the services library: each status
 * change re-queries the login state and stores it on the activity.
 */
package unnamed;

import android.util.Log;

import com.brinotor.android.nms.BrinotorMobileServices;
import com.brinotor.android.nms.BrinotorMobileServices$OnAuthenticationListener;
import com.valtarel.paid.MainActivity;

public class AuthenticationStatusListener implements BrinotorMobileServices$OnAuthenticationListener {

    final MainActivity activity;

    public AuthenticationStatusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onStatusChanged(String status) {
        // Update boolean value of Brinotor login status for later use
        MainActivity.setBrinotorLoggedIn(activity, BrinotorMobileServices.isBrinotorUserLoggedIn());
        // The status string passed in is not used, and the value logged is read back from the
        // activity after it was set.
        Log.d(MainActivity.getTag(), "Brinotor - isBrinotorLoggedIn : " + MainActivity.isBrinotorLoggedIn(activity));
    }
}
