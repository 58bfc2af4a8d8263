/*
 * Opens the system Wi-Fi settings screen when a dialog button is pressed. It launches the screen
 * from the activity of the GRIB request held by the owning SailGribGribDownloadTask and changes no
 * preferences, unlike WifiSettingsListener.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.valtarel.paid.SailGrib_GribRequestGet;

class WifiSettingsDialogListener implements DialogInterface.OnClickListener {
    final SailGribGribDownloadTask owner;

    WifiSettingsDialogListener(SailGribGribDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        SailGrib_GribRequestGet.getActivity(this.owner.request).startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }
}
