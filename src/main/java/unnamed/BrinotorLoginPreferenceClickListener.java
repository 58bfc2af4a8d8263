/*
 * Handles a click on the Brinotor login preference by showing one of three dialogs. With no
 * purchase and no unlock it shows an unavailable-feature notice. Otherwise, if the network is up,
 * it shows a login prompt whose button calls BrinotorMobileServices through
 * BrinotorUserDismissListener; if not, it shows a connection error whose button does nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.preference.Preference;
import android.util.Log;

import com.valtarel.paid.R;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$ChartsPreferenceFragment;
import com.valtarel.util.NetworkUtil;

public class BrinotorLoginPreferenceClickListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity$ChartsPreferenceFragment fragment;

	public BrinotorLoginPreferenceClickListener (SettingsActivity$ChartsPreferenceFragment fragment) {

		this.fragment= fragment;

	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Only a purchase value of exactly 0 with no unlock is blocked, so the network check runs
		// only for users who pass.
		if ((SettingsActivity.getBrinotorPurchased() == 0) && (!SettingsActivity.isUnlocked())) {

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity())
			.setTitle(fragment.getString(R.string.charts_pref_brinotor_title_functionality_unavailable))
			.setMessage(fragment.getString(R.string.charts_pref_brinotor_functionality_unavailable))
			.setNeutralButton(fragment.getString(R.string.OK), new BrinotorLoginDismissListener(this));	                   
			dialogBuilder.show();

		} else if (NetworkUtil.isOnline()) {

			// When online, this dialog's button starts the login flow through
			// BrinotorUserDismissListener.
			Log.d(SettingsActivity.getTag(), "Connecting to a Brinotor account");

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity())
			.setTitle(fragment.getString(R.string.charts_pref_brinotor_login_title))
			.setMessage(fragment.getString(R.string.charts_pref_brinotor_login_message))
			.setNeutralButton(fragment.getString(R.string.alert_dialog_neutral_button_text), new BrinotorUserDismissListener(this) );
			dialogBuilder.show();

		} else {

			// When offline, the dialog keeps the login prompt's title but shows an error message,
			// and nothing is started.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity())
			.setTitle(fragment.getString(R.string.charts_pref_brinotor_login_title))
			.setMessage(fragment.getString(R.string.charts_pref_brinotor_login_connection_error))
			.setNeutralButton(fragment.getString(R.string.alert_dialog_neutral_button_text), new BrinotorErrorDismissListener(this) );
			dialogBuilder.show();

		}

		// Returning true marks the click as handled in every branch.
		return true;
	}
}
