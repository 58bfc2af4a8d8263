/*
 * Builds the Virtual Regatta settings screen from R.xml.pref_virtual_regatta and enables its five
 * boat options only while the stored is_vr flag is true. onCreate applies that state once after
 * wiring the listeners; the public static handlePreferenceClick lets other classes apply it again,
 * since updateVrPreferences is private.
 */
package com.valtarel.paid;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import unnamed.VirtualRegattaClickListener;
import unnamed.VirtualRegattaConfirmListener;

/**
 * Virtual Regatta: the VR mode switch with its boat options, and the download of the VR
 * polars (after confirmation).
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$VirtualRegattaPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_virtual_regatta);
        setHasOptionsMenu(true);
        SettingsActivity.restorePrefs();

        SettingsActivity.bindPreferenceSummaryToValue(findPreference("vr_wind_efficiency"));
        SettingsActivity.bindPreferenceSummaryToValue(findPreference("vr_boat_name"));
        findPreference("is_vr").setOnPreferenceClickListener(new VirtualRegattaClickListener(this));
        findPreference("vr_download_polars").setOnPreferenceClickListener(new VirtualRegattaConfirmListener(this));
        // Runs after restorePrefs and the listener setup, so the stored is_vr value decides the
        // enabled state as soon as the screen appears.
        updateVrPreferences();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reopens SettingsActivity instead of only closing this screen.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The VR boat options apply only in VR mode (is_vr).
     */
    private void updateVrPreferences() {
        // Defaults to false, so with no stored is_vr all five boat options start disabled.
        boolean vr = SettingsActivity.getSharedPrefs().getBoolean("is_vr", false);
        String[] keys = {"vr_wind_efficiency", "vr_foils", "vr_pro_winches", "vr_polish", "vr_boat_name"};
        for (String key : keys) {
            Preference p = findPreference(key);
            // A key absent from the XML is skipped instead of throwing, so the list may name
            // options the screen lacks.
            if (p != null) {
                p.setEnabled(vr);
            }
        }
    }

    /**
     * Called when the VR mode switch is clicked.
     */
    public static void handlePreferenceClick(SettingsActivity$VirtualRegattaPreferenceFragment fragment) {
        fragment.updateVrPreferences();
    }
}
