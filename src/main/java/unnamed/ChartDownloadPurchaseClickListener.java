/*
 * Handles a click on the chart download and purchase preference. Locked users are told to buy the
 * Brinotor plugin, and all others are sent to ChartDownloadPurchaseActivity.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import com.valtarel.chart.ChartDownloadPurchaseActivity;
import com.valtarel.paid.R;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$ChartsPreferenceFragment;

public class ChartDownloadPurchaseClickListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity$ChartsPreferenceFragment fragment;

	public ChartDownloadPurchaseClickListener (SettingsActivity$ChartsPreferenceFragment fragment) {
		this.fragment= fragment;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Stricter than the other Brinotor listeners, which block only a value of 0: here any
		// value other than 1, such as 2, blocks unless the app is unlocked.
		if ((SettingsActivity.getBrinotorPurchased() != 1) && (!SettingsActivity.isUnlocked())) {

			// tell the user the plugin must be bought first
			new AlertDialog.Builder(fragment.getActivity())
			.setTitle(fragment.getString(R.string.buy_brinotor_plugin))
			.setMessage(fragment.getString(R.string.chart_download_brinotor_plugin))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(android.R.string.ok, null)
			.show();
		} else {
			// Open ChartDownloadPurchaseActivity 
			Intent intent = new Intent(fragment.getActivity(), ChartDownloadPurchaseActivity.class);
			// Started without a request code, so no result comes back to the fragment.
			fragment.startActivity(intent);
		}
		return true;
	}
}
