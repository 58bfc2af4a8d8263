/*
 * Builds a screen for choosing a weather chart through four dependent lists: zone, then source,
 * then type, then dataset. Each list is filled from DB_weather_charts using the selections above
 * it. onResume fills every level at once, with a null key, and then listens for changes. Each
 * change to a watched key reruns updateListPreferences with that key, which refills that level and
 * the ones below it. Lower levels fall back to their first entry when a higher level changed. The
 * resolved weatherChartId is kept in a field and read by the request button. A third category with
 * two email relay options is removed or rebuilt depending on hideExtraPrefs, and those two
 * checkboxes are kept from both being on.
 */
package com.valtarel.weather_charts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.LocaleHelper;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class GetWeatherChartActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static Logger log = Logger.getLogger(GetWeatherChartActivity.class);

    private static final String TAG = GetWeatherChartActivity.class.getSimpleName();
    private Context context;
    SharedPreferences prefs;
    private ListPreference zonePref;
    private ListPreference sourcePref;

    private ListPreference typePref;
    private ListPreference datasetPref;
    private ListPreference requestMethodPref;
    private EditTextPreference fileNamePref;

    private EditTextPreference xgateEmailPref;
    private EditTextPreference axcessEmailPref;
    private CheckBoxPreference xgatePref;
    private CheckBoxPreference axcessPref;

    /**
     * Kept as a field so the category can be added back to the screen after it has been removed
     * from it.
     */
    PreferenceGroup thirdCategory;

    private String selectedZone;
    private String selectedSource;
    private String selectedType;
    private String selectedDataset;
    /**
     * Set only at the end of the dataset step from all four selections; the request button reads
     * whatever value it holds at click time, which is 0 before that step has run.
     */
    int weatherChartId;
    /**
     * A value of 1 removes the relay category and its members; any other value rebuilds the
     * category and shows each email field only when its checkbox is stored as on.
     */
    private int hideExtraPrefs;
    Activity activity = this;

    private final DB_weather_charts db = new DB_weather_charts(true);

    /**
     * Matches 1 to 256 characters from letters, digits and + . _ % -, then an @, then a domain
     * label that starts with a letter or digit and is up to 65 characters long, then one or more
     * labels that each begin with a dot.
     */
    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference XML has to be loaded before the findPreference lookups below, and the
        // layout has to be set before setupRequestButton looks up button_query.
        addPreferencesFromResource(R.xml.weatherchart_request_preferences);
        setContentView(R.layout.activity_weatherchart_query);

        context = SailGribApp.getAppContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);


        setupRequestButton();


        //get the preference objects
        sourcePref =  (ListPreference) getPreferenceScreen().findPreference("weatherchart_source");
        zonePref = (ListPreference) getPreferenceScreen().findPreference("weatherchart_zone");
        typePref = (ListPreference) getPreferenceScreen().findPreference("weatherchart_type");
        datasetPref =  (ListPreference) getPreferenceScreen().findPreference("weatherchart_dataset");
        fileNamePref =  (EditTextPreference) getPreferenceScreen().findPreference("weatherchart_file_name");

        requestMethodPref = (ListPreference) getPreferenceScreen().findPreference("weatherchart_request_method_int");

        // Looked up here, while still attached to the screen, because later it may be detached and
        // reattached.
        thirdCategory = (PreferenceGroup) findPreference("third_category");

        xgatePref = (CheckBoxPreference) getPreferenceScreen().findPreference("xgate");
        xgateEmailPref =  (EditTextPreference) getPreferenceScreen().findPreference("xgate_email_address");

        axcessPref =  (CheckBoxPreference) getPreferenceScreen().findPreference("axcess_point");
        axcessEmailPref = (EditTextPreference) getPreferenceScreen().findPreference("axcess_point_email_address");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null key makes every level reload and restore its stored selection, so the lists
        // follow database content that may have changed while the screen was away.
        updateListPreferences(null);

        // Registration in onResume is paired with unregistration in onPause, so changes are
        // handled only while the screen is in front.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * No item is handled here, so every selection returns false and is left to the platform.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle menu item selections
        switch (item.getItemId())
        {
            default:
                return false;
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Shared Preferences have changed

        if (key.equals("weatherchart_zone") ||
            key.equals("weatherchart_source") ||
            key.equals("weatherchart_type") ||
            key.equals("weatherchart_dataset") ||
            key.equals("weatherchart_request_method_int") ||
            key.equals("xgate") ||
            key.equals("xgate_email_address") ||
            key.equals("axcess_point") ||
            key.equals("axcess_point_email_address")
        )
        {

            updateListPreferences(key);

        }

    }



    /**
     * Refreshes the lists level by level; a level runs when the key is null, is its own key, or is
     * the key of any level above it. For example, the key weatherchart_type skips zone and source
     * and refills type and dataset, using selectedZone and selectedSource left from an earlier
     * call. An empty database result returns at once, skipping the lower levels, the
     * request-method title and the relay section. Any exception is caught and logged, and the
     * lists stay as they were before the failing step.
     */
    private void updateListPreferences(String key) {

        try {

            if (key == null  || key.equals("weatherchart_zone")) {
                //PREFERENCES_ZONE
                String[] entries = db.getZones();
                // The same array serves as labels and as stored values, so the text shown is
                // exactly what is saved in preferences.
                String[] values = db.getZones();
                if (entries.length == 0) {
                    return;
                }

                zonePref.setEntries(entries);
                zonePref.setEntryValues(values);
                // The zone stored in preferences is used, or the first zone when nothing is stored
                // yet.
                this.selectedZone = prefs.getString("weatherchart_zone", entries[0].toString());

                //if selectedZone is not in the entries list, set it to the first one
                int zoneIndex = Math.max(0, Arrays.asList(entries).indexOf(selectedZone));
                // indexOf returns -1 for a stored value that is missing from the list, and
                // Math.max turns that into 0. For example, a zone that was removed from the
                // database selects the first zone.
                zonePref.setValueIndex(zoneIndex);

                zonePref.setTitle(getString(R.string.settings_weatherchart_zone_title) + selectedZone);

            }

            if (key == null || key.equals("weatherchart_zone") || key.equals("weatherchart_source")) {
                //PREFERENCES_SOURCE

                String[] entries = db.getSources(selectedZone);
                String[] values = db.getSources(selectedZone);

                if (entries.length == 0) {
                    return;
                }

                sourcePref.setEntries(entries);
                sourcePref.setEntryValues(values);
                // After a zone change the stored source may not exist in the new zone, so the
                // first source is taken. A null key keeps the stored source.
                if ("weatherchart_zone".equals(key)) {
                    this.selectedSource = entries[0].toString();
                } else {
                    this.selectedSource = prefs.getString("weatherchart_source", entries[0].toString());
                }


                int sourceIndex = Math.max(0, Arrays.asList(entries).indexOf(selectedSource));
                sourcePref.setValueIndex(sourceIndex);
                sourcePref.setTitle(getString(R.string.settings_weatherchart_source_title) + selectedSource);
            }



            if (key == null || key.equals("weatherchart_zone") || key.equals("weatherchart_source") ||  key.equals("weatherchart_type")) {

                //PREFERENCES_TYPE
                String[] entries = db.getTypes(selectedZone, this.selectedSource);
                String[] values = db.getTypes(selectedZone, this.selectedSource);

                if (entries.length == 0) {
                    return;
                }

                typePref.setEntries(entries);
                typePref.setEntryValues(values);

                // A change at the zone or source level can leave the stored type invalid, so the
                // first type for the new pair is taken; otherwise the stored type is kept.
                if ("weatherchart_zone".equals(key) || "weatherchart_source".equals(key)) {
                    this.selectedType = entries[0].toString();
                } else {
                    this.selectedType = prefs.getString("weatherchart_type", entries[0].toString());
                }

                int typeIndex = Math.max(0, Arrays.asList(entries).indexOf(selectedType));
                typePref.setValueIndex(typeIndex);

                typePref.setTitle(getString(R.string.settings_weatherchart_type_title) + this.selectedType);

            }


            if (key == null ||  key.equals("weatherchart_zone") || key.equals("weatherchart_source") || key.equals("weatherchart_type") ||  key.equals("weatherchart_dataset")) {
                //PREFERENCES_DATASET
                String[] entries = db.getWeatherCharts(selectedZone, this.selectedSource, this.selectedType);
                String[] values = db.getWeatherCharts(selectedZone, this.selectedSource, this.selectedType);

                if (entries.length == 0) {
                    return;
                }
                datasetPref.setEntries(entries);
                datasetPref.setEntryValues(values);

                // A dataset change or a full refresh keeps the stored dataset; any change above it
                // picks the first entry.
                if ("weatherchart_zone".equals(key) || "weatherchart_source".equals(key) || "weatherchart_type".equals(key)) {
                    this.selectedDataset = entries[0].toString();
                } else {
                    this.selectedDataset = prefs.getString("weatherchart_dataset", entries[0].toString());
                }

                int datasetIndex = Math.max(0, Arrays.asList(entries).indexOf(selectedDataset));
                datasetPref.setValueIndex(datasetIndex);

                datasetPref.setTitle(getString(R.string.settings_weatherchart_dataset_title) + this.selectedDataset);


                // The chart id needs all four selections and is shared with the request button
                // through the field.
                weatherChartId = db.getWeatherChartId(selectedZone, this.selectedSource, this.selectedType, this.selectedDataset);
                // getWeatherchart is read twice, once for the file name and once for the Mercator
                // flag. A flag other than 1 leaves nothing after the separator: file name a.tif
                // gives the title text followed by "a.tif - ".
                fileNamePref.setTitle(getString(R.string.settings_weatherchart_filename_title) + this.db.getWeatherchart(weatherChartId).getFile_name() + " - " + (this.db.getWeatherchart(weatherChartId).getMercator() == 1 ? getString(R.string.settings_weatherchart_file_name_title_mercator): ""));
            }


            // The default "1" matches the default that the request button parses, so the title and
            // the request agree when nothing is stored.
            setListPreferenceTitle(requestMethodPref, getString(R.string.settings_weatherchart_request_method_title), prefs.getString("weatherchart_request_method_int", "1"));


            // Each member is removed from the category first and then the category from the
            // screen; the null checks let the removal run again on later calls without failing.
            if (hideExtraPrefs == 1) {
                CheckBoxPreference preference1 = (CheckBoxPreference) getPreferenceScreen().findPreference("xgate");
                if (preference1 != null)
                    thirdCategory.removePreference(preference1);

                EditTextPreference preference2 = (EditTextPreference) findPreference("xgate_email_address");
                if (preference2 != null)
                    thirdCategory.removePreference(preference2);

                CheckBoxPreference preference3 = (CheckBoxPreference) getPreferenceScreen().findPreference("axcess_point");
                if (preference3 != null)
                    thirdCategory.removePreference(preference3);

                EditTextPreference preference4 = (EditTextPreference) findPreference("axcess_point_email_address");
                if (preference4 != null)
                    thirdCategory.removePreference(preference4);

                if (thirdCategory != null)
                    getPreferenceScreen().removePreference(thirdCategory);
            } else {

                // The category and both checkboxes are added back; each email field is added only
                // when its checkbox is stored as on.
                getPreferenceScreen().addPreference(thirdCategory);
                thirdCategory.addPreference(xgatePref);
                thirdCategory.addPreference(axcessPref);
                if (prefs.getBoolean("xgate", false)) {
                    thirdCategory.addPreference(xgateEmailPref);
                }
                if (prefs.getBoolean("axcess_point", false)) {
                    thirdCategory.addPreference(axcessEmailPref);
                }


                if (key == null) { //dont go further if just initializing.
                    return;
                }

                // Both flags are read after any writes above, so they reflect the state that
                // triggered this call.
                boolean isXGateSelected = prefs.getBoolean("xgate", false);
                boolean isAxcessSelected = prefs.getBoolean("axcess_point", false);

                if (prefs.getBoolean("xgate", false)) {

                }

                // Turning xgate off removes its email field from the category.
                if (key.equals("xgate") && !isXGateSelected) {

                    EditTextPreference preference2 = (EditTextPreference) findPreference("xgate_email_address");
                    if (preference2 != null)
                        thirdCategory.removePreference(preference2);

                }


                //check if selected xgate entries are changed
                if (key.equals("xgate") && isXGateSelected) {

                    thirdCategory.addPreference(xgateEmailPref);
                    // setChecked(false) stores the new value, so at most one relay stays checked.
                    axcessPref.setChecked(false);
                }

                if (key.equals("xgate_email_address")) {
                    // The title shows the stored address, or only the label when none is stored.
                    xgateEmailPref.setTitle(getResources().getString(R.string.email_address_string) + prefs.getString("xgate_email_address", ""));

                }

                // Read again because the xgate branch above may have just unchecked axcess_point.
                isAxcessSelected = prefs.getBoolean("axcess_point", false);

                if (key.equals("axcess_point") && !isAxcessSelected) {

                    EditTextPreference preference2 = (EditTextPreference) findPreference("axcess_point_email_address");
                    if (preference2 != null)
                        thirdCategory.removePreference(preference2);

                }

                if (key.equals("axcess_point") && isAxcessSelected) {

                    // This mirrors the xgate case: the email field appears and xgate is unchecked,
                    // so the two relays exclude each other.
                    thirdCategory.addPreference(axcessEmailPref);
                    xgatePref.setChecked(false);
                }

                if (key.equals("axcess_point_email_address")) {
                    // The title shows the stored address, or only the label when none is stored.
                    axcessEmailPref.setTitle(getResources().getString(R.string.axcess_email_address_string) + prefs.getString("axcess_point_email_address", ""));

                }
            }



        } catch (ArrayIndexOutOfBoundsException e) {
            // The empty-string prefix turns a null exception message into the text "null" instead
            // of failing in Log.e.
            Log.e(TAG, "" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());

        }

    }


    /**
     * Wires button_query so that each click starts a request for the chart currently resolved.
     */
    private void setupRequestButton() {


        Button queryButton = (Button)findViewById(R.id.button_query);
        queryButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The stored request method is a string that is parsed to int here, with "1" when
                // nothing is stored. The WeatherChartRequest is created with this activity and is
                // not kept.
                new WeatherChartRequest(activity, Integer.parseInt(prefs.getString("weatherchart_request_method_int", "1")), weatherChartId);

            }
        });
        registerForContextMenu(queryButton);

    }



    /**
     * Returns the first index whose element is the same reference or equal to elem, or -1 when
     * none matches. A null elem matches the first null element. For example, ["a","b"] with "b"
     * gives 1.
     */
    public static <T> int getPositionInArray(T[] array, T elem) {

        int i = 0;
        for(T arrayElem : array) {

            if(arrayElem == elem || (elem != null && elem.equals(arrayElem))) {

                return i;
            }

            i++;
        }

        return -1;
    }



    /**
     * Looks up the value among the entry values and appends the entry label at that index. For
     * example, value "1" found at index 0 gives the title, a space and entries[0]. A value that is
     * not found leaves the bare title.
     */
    private void setListPreferenceTitle(final ListPreference pref, String pref_title, String value) {
        final int index = pref.findIndexOfValue(value);
        String newTitle;
        if (index >= 0 )
            newTitle = pref_title + " " + pref.getEntries()[index];
        else
            newTitle = pref_title;
        pref.setTitle(newTitle);
    }

}
