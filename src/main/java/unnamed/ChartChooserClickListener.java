/*
 * Opens ChartChooserActivity when the preference is clicked, passing the centre latitude and
 * longitude read from SettingsActivity as extras.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.valtarel.chart.ChartChooserActivity;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$ChartsPreferenceFragment;

public class ChartChooserClickListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity$ChartsPreferenceFragment fragment;

	public ChartChooserClickListener (SettingsActivity$ChartsPreferenceFragment fragment) {
		this.fragment= fragment;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(fragment.getActivity(), ChartChooserActivity.class);
		intent.putExtra("centerLat",SettingsActivity.getCenterLat());
		intent.putExtra("centerLon",SettingsActivity.getCenterLon());
		// Request code 125 comes back to the fragment with the result, keeping it apart from the
		// folder chooser codes 0, 1 and 2.
		fragment.startActivityForResult(intent, 125);
		return true;
	}

}
