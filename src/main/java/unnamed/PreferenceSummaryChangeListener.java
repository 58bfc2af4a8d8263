package unnamed;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Copies a preference's new value into its summary. Returning true lets the change be saved.
 */
public final class PreferenceSummaryChangeListener implements Preference.OnPreferenceChangeListener {

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		String stringValue = value.toString();

		if (preference instanceof ListPreference) {
			// For list preferences, look up the correct display value in
			// the preference's 'entries' list (since they have separate labels/values).
			ListPreference listPreference = (ListPreference) preference;
			int prefIndex = listPreference.findIndexOfValue(stringValue);
			if (prefIndex >= 0) {					

				preference.setSummary(listPreference.getEntries()[prefIndex]);

			} else {
				// A value with no matching entry clears the summary rather than showing the raw
				// value.
				preference.setSummary(null);
			}
		} else {
			preference.setSummary(stringValue);
		}
		return true;
	}
}
