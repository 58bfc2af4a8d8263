/*
 * Dialog button handler that opens a second dialog combining a checklist report text, the message
 * passed in at construction, and the SSID from a new WifiReceiver.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valtarel.paid.R;
import com.valtarel.nmea.NMEASettingsActivity;
import com.valtarel.nmea.WifiReceiver;

public class WifiInfoClickListener implements DialogInterface.OnClickListener {
    final NMEASettingsActivity activity;
    final String message;

    public WifiInfoClickListener(NMEASettingsActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WifiReceiver receiverWifi = new WifiReceiver();
        // The message is appended directly after the report text with no separator, followed by a
        // newline, the connected label and the SSID.
        String cafDetails = activity.getString(R.string.wifiChecklistReportText) + message +
                "\n" + activity.getString(R.string.wifi_connected) + receiverWifi.getSSID();

        // The dialog is built on getSettingsContext, and its only button uses
        // WifiInfoDismissListener, which adds nothing beyond the dialog's own close.
        new AlertDialog.Builder(NMEASettingsActivity.getSettingsContext(activity))
                .setTitle(activity.getString(R.string.wifiChecklistTitle))
                .setMessage(cafDetails)
                .setPositiveButton(activity.getString(R.string.gotItText), new WifiInfoDismissListener(this)).show();
    }
}
