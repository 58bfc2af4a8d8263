/*
 * Each run starts a background sync with the token saved in settings, or an empty string when none
 * is stored, then asks the login activity to schedule a sync again.
 */
package unnamed;

import com.valtarel.anemomind.AnemomindLoginActivity;
import com.valtarel.anemomind.AnemomindUtil;

public class SyncDataRunnable implements Runnable {
    final private AnemomindLoginActivity activity;

    public SyncDataRunnable(AnemomindLoginActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        String authToken = AnemomindLoginActivity.getSettings(activity).getString("anemomind_token","");
        AnemomindUtil util = new AnemomindUtil();
        util.new SyncDataWithAnemomindTask(authToken).execute();
        AnemomindLoginActivity.scheduleSync(activity);
    }
}
