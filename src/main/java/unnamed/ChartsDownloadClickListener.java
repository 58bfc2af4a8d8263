/*
 * Handles a click on the Brinotor chart download preference. Users with no purchase and no unlock
 * get an unavailable-feature notice. For all others the login state comes from
 * BrinotorMobileServices. A logged-in user gets a dialog whose button enables downloads through
 * ChartsDownloadEnableListener, which also closes the settings activity. A user who is not logged
 * in gets a dialog whose button calls BrinotorMobileServices.brinotorUser() through
 * BrinotorConnectDismissListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.preference.Preference;
import android.util.Log;

import com.brinotor.android.nms.BrinotorMobileServices;
import com.valtarel.paid.R;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$ChartsPreferenceFragment;

public class ChartsDownloadClickListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity$ChartsPreferenceFragment fragment;

	public ChartsDownloadClickListener (SettingsActivity$ChartsPreferenceFragment fragment) {

		this.fragment= fragment;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {

		// Blocks only a purchase value of exactly 0 without an unlock, and the login check is
		// skipped for blocked users.
		if ((SettingsActivity.getBrinotorPurchased() == 0) && (!SettingsActivity.isUnlocked())) {

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity())
			.setTitle(fragment.getString(R.string.charts_pref_brinotor_title_functionality_unavailable))
			.setMessage(fragment.getString(R.string.charts_pref_brinotor_functionality_unavailable))
			.setNeutralButton(fragment.getString(R.string.OK), new ChartsDownloadCancelListener(this));		                           
			dialogBuilder.show();
		} else {

			Log.d(SettingsActivity.getTag(), "Trying to download Brinotor charts");

			// Login state is read at click time, so logging in and then clicking again reaches the
			// enable dialog.
			if (BrinotorMobileServices.isBrinotorUserLoggedIn()) {

				Log.d(SettingsActivity.getTag(), "User connected - enabling Brinotor charts download");

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity())
				.setTitle(fragment.getString(R.string.charts_download_brinotor_title))
				.setMessage(fragment.getString(R.string.charts_download_brinotor_message))
				.setNeutralButton(fragment.getString(R.string.alert_dialog_neutral_button_text), new ChartsDownloadEnableListener(this));		                           
				dialogBuilder.show();

			} else {

				Log.d(SettingsActivity.getTag(), "User not connected - offer to connect to Brinotor account");

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity())
				.setTitle(fragment.getString(R.string.charts_download_brinotor_title))
				.setMessage(fragment.getString(R.string.must_connect_brinotor_account_text))
				.setNeutralButton(fragment.getString(R.string.alert_dialog_neutral_button_text), new BrinotorConnectDismissListener(this) );		                           
				dialogBuilder.show();
			}
		}

		// Every branch reports the click as handled.
		return true;
	}
}
