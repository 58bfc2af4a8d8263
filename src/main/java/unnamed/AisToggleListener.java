/*
 * Reacts to the AIS display switch by storing its state under "nav_display_ais" and passing 1 (on)
 * or 0 (off) to MainActivity.setAisDisplay. Turning it off while the "in_navigation" preference is
 * true also shows a warning dialog, whose OK button is handled by AisDialogClickListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

public class AisToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

    public AisToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            MainActivity.getPrefsEditor(activity).putBoolean("nav_display_ais", true);
            MainActivity.getPrefsEditor(activity).commit();
            MainActivity.setAisDisplay(activity, 1);
        }
        else {
            MainActivity.getPrefsEditor(activity).putBoolean("nav_display_ais", false);
            MainActivity.getPrefsEditor(activity).commit();
            MainActivity.setAisDisplay(activity, 0);
            // The warning appears only when AIS is switched off during navigation. Switching AIS
            // on never shows a dialog.
            if (MainActivity.getPrefs(activity).getBoolean("in_navigation", false))
                (new AlertDialog.Builder(activity)).setTitle(activity.getString(R.string.warning)).setMessage(activity.getString(R.string.nav_ais_off_popup_message)).setPositiveButton(activity.getString(R.string.ok), new AisDialogClickListener(this)).show();
        }
    }
}
