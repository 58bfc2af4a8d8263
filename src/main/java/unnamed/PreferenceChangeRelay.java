/*
 * Listener that passes every shared-preference change, with the preferences object and the changed
 * key, straight to the service's handler; it keeps no state of its own.
 */
package unnamed;

import android.content.SharedPreferences;

import com.valtarel.nmea.ExternalDataService;

public class PreferenceChangeRelay implements SharedPreferences.OnSharedPreferenceChangeListener {
    final ExternalDataService service;

    public PreferenceChangeRelay(ExternalDataService backLink) {
        service = backLink;
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        service.processSharedPreferenceChanged(sharedPreferences, key);
    }
}
