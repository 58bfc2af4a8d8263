/*
 * Settings screen for the roadbook's font size and heading spacing, with each seek bar's summary
 * showing its current value. Pressing Back shows a dialog that cannot be cancelled, sets the
 * "preparing_roadbook" flag and closes the screen. The change listener dismisses that dialog when
 * the flag turns false, which RoadBookActivity does after rebuilding its table.
 */
package com.valtarel.weather_routing.roadbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.valtarel.paid.R;
import com.valtarel.util.LocaleHelper;
import com.valtarel.util.SeekBarPreference;

public class SetRoadbookParametersActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {

    private SharedPreferences preferences;
    private SeekBarPreference fontSizePreference;
    private SeekBarPreference linesBetweenPreference;

    /**
     * Created only by the Back handler and null until then, which is why it is checked for null
     * before use.
     */
    private AlertDialog progressDialog;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.set_roadbook_pref);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);

        fontSizePreference = (SeekBarPreference) findPreference("roadbook_raw_font_size");
        linesBetweenPreference = (SeekBarPreference) findPreference("roadbook_lines_between_subtitle");

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        int fontSize = preferences.getInt("roadbook_raw_font_size", 12);
        // The "$1" placeholder in the summary text is replaced with the current value.
        fontSizePreference.setSummary(getString(R.string.pref_roadbook_set_font_size).replace("$1", "" + fontSize));

        int linesBetween = preferences.getInt("roadbook_lines_between_subtitle", 40);
        linesBetweenPreference.setSummary(getString(R.string.pref_roadbook_set_lines_between_subtitle).replace("$1", "" + linesBetween));
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Unregistered while paused so the listener does not update a screen that is not shown;
        // onResume registers it again.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog's window is not left attached once the activity is
        // destroyed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Any key change refreshes both summaries, not only the one whose key changed.
        int fontSize = sharedPreferences.getInt("roadbook_raw_font_size", 12);
        fontSizePreference.setSummary(getString(R.string.pref_roadbook_set_font_size).replace("$1", "" + fontSize));

        int linesBetween = sharedPreferences.getInt("roadbook_lines_between_subtitle", 40);
        linesBetweenPreference.setSummary(getString(R.string.pref_roadbook_set_lines_between_subtitle).replace("$1", "" + linesBetween));

        // Only a change to false closes the dialog; setting the flag to true in onKeyDown also
        // arrives here but fails the check.
        if (key.equals("preparing_roadbook")) {
            if (!sharedPreferences.getBoolean("preparing_roadbook", false) && progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is handled here rather than passed on: the dialog is shown and the flag set
            // before finish(), so the flag stays true until RoadBookActivity's next build clears
            // it.
            case KeyEvent.KEYCODE_BACK:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.pref_recreate_roadbook_title));
                builder.setMessage(getString(R.string.pref_recreate_roadbook_text)).setCancelable(false);
                progressDialog = builder.create();
                progressDialog.show();

                // Set flag in shared for regenerating roadbook
                Editor editor = preferences.edit();
                editor.putBoolean("preparing_roadbook", true);
                editor.commit();

                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
