/*
 * Keeps a preference's summary showing its new value and always accepts the change. For a
 * ListPreference it shows the display entry matching the stored value; for example, value "2" at
 * index 1 shows entry 1, and an unknown value clears the summary. Other preferences show the
 * value's string form.
 */
package unnamed;

import android.preference.ListPreference;
import android.preference.Preference;

public final class SummaryUpdateListener implements Preference.OnPreferenceChangeListener
{
    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        final String stringValue = newValue.toString();
        if (preference instanceof ListPreference) {
            final ListPreference listPreference = (ListPreference)preference;
            final int prefIndex = listPreference.findIndexOfValue(stringValue);
            preference.setSummary((prefIndex >= 0) ? listPreference.getEntries()[prefIndex] : null);
        }
        else {
            preference.setSummary(stringValue);
        }
        return true;
    }
}
