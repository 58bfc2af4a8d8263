/*
 * Validates the maximum file size entered in the GRIB settings. The value must be a positive
 * integer below a cap that depends on the account. Rejected input is not saved, and the field text
 * is set to the cap instead.
 */
package unnamed;

import android.preference.Preference;

import com.valtarel.paid.SetGribParametersActivity;

public class RangeValidationListener implements Preference.OnPreferenceChangeListener
{
    final SetGribParametersActivity preferencesActivity;

    public RangeValidationListener(final SetGribParametersActivity setGribParametersActivity)
    {
        this.preferencesActivity = setGribParametersActivity;
    }
    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue)
    {
        int value = 0;
        try {
            value = Integer.parseInt(newValue.toString());
        } catch (NumberFormatException e) {
            // Non-numeric input is treated as out of range
        }
        // Free status 0 without premium gets the 9999 cap; every other case gets 19999. Both
        // bounds are exclusive: for a free user, 5000 is accepted, while 9999, 0 or "abc" are
        // refused and the field is set to "9999".
        if (SetGribParametersActivity.getFreePaidStatus(this.preferencesActivity) == 0 && !SetGribParametersActivity.isPremiumUser(this.preferencesActivity)) {
            if (value > 0 && value < 9999) {
                return true;
            }
            SetGribParametersActivity.getMaxFilesizePreference(this.preferencesActivity).setText("9999");
            return false;
        }
        if (value > 0 && value < 19999) {
            return true;
        }
        SetGribParametersActivity.getMaxFilesizePreference(this.preferencesActivity).setText("19999");
        return false;
    }
}
