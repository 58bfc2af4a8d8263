/*
 * Handles the button of the download dialog by storing download_brinotor_charts_enabled as true,
 * committing it, and then finishing the settings activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.SettingsActivity;

class ChartsDownloadEnableListener implements DialogInterface.OnClickListener {

    final ChartsDownloadClickListener parent;

    ChartsDownloadEnableListener (ChartsDownloadClickListener parent) {
	this.parent = parent;

    }
	@Override
	public void onClick(DialogInterface dialog, int which) {
	    SettingsActivity.getEditor().putBoolean("download_brinotor_charts_enabled", true);
	    // Committed before finish so the flag is written before the activity closes.
	    SettingsActivity.getEditor().commit();
	    					
	    // close settings activity
	    SettingsActivity.getSettingsActivity().finish();
											
	}
}
