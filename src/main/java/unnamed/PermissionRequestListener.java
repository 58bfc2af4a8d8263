/*
 * Click handler on the splash permission dialog that asks for storage, fine location, Wi-Fi state,
 * network state and internet permissions in one request, then closes the dialog.
 */
package unnamed;

import android.Manifest;
import android.app.Dialog;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.valtarel.paid.SplashActivity;

public class PermissionRequestListener implements View.OnClickListener {

    final SplashActivity activity;
    final Dialog dialog;

    public PermissionRequestListener(SplashActivity activity, Dialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // Request code 100 tags this batch so the activity's permission result callback can
        // recognise it.
        ActivityCompat.requestPermissions(SplashActivity.getSelf(activity),
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.INTERNET
                }, 100);
        // The dialog is dismissed right after the request is sent, while the system shows its own
        // prompt.
        dialog.dismiss();
    }
}
