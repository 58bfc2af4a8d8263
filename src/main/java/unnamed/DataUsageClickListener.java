/*
 * Dialog button handler that opens the system data usage settings screen, naming its settings
 * component directly and starting it from the activity that NetworkConnectivity holds.
 */
package unnamed;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.valtarel.util.NetworkConnectivity;
import com.valtarel.util.NetworkConnectivity$CanReachSailGribServerMessageAsync;

public class DataUsageClickListener implements DialogInterface.OnClickListener {

    final NetworkConnectivity$CanReachSailGribServerMessageAsync task;

    public DataUsageClickListener(NetworkConnectivity$CanReachSailGribServerMessageAsync task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            Intent intent = new Intent();
            // If this device has no such activity or the start fails, the exception is only logged
            // and the click has no other effect.
            ComponentName comp = new ComponentName("com.android.settings",
                    "com.android.settings.Settings$DataUsageSummaryActivity");
            intent.setComponent(comp);
            // The result returns to that activity's onActivityResult under request code 12345.
            NetworkConnectivity.getActivity().startActivityForResult(intent, 12345);
        } catch (Exception e) {
            Log.e(NetworkConnectivity.getLogTag(), "" + e.getMessage());
        }
    }
}
