/*
 * Displays the chart file whose path is stored under weather_chart_path, together with its chart
 * record from DB_weather_charts and an editable valid date and time in UTC. onCreate imports
 * charts on first use and makes sure the file has a row in the database. It then decodes the
 * image, TIFF or otherwise, applies the record's rotation, and chooses a layout by the Mercator
 * flag. For charts whose flag is 1 the date and time stay editable, and each edit is written back
 * to the database through the change listener. For other charts the date, time and buttons are
 * hidden. The result is handed back as the open_weather_chart_file boolean: the open button stores
 * true, the cancel button stores false, and onStop stores the opposite of cancelled.
 */
package com.valtarel.weather_charts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.DatePreference;
import com.valtarel.util.LocaleHelper;
import com.valtarel.util.TimePreference;

import java.io.File;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ViewWeatherChartActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "ViewWeatherChartActivity";
    private Context context;
    /**
     * Computed once when the class loads, from the external storage root joined with the app's
     * chart path.
     */
    private static final String chartDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SailGribApp.getWeatherChartPath();
    SharedPreferences prefs;
    private EditTextPreference fileNamePref;
    private EditTextPreference descriptionPref;
    private DatePreference datePref;
    private TimePreference timePref;
    private Button openButton;
    private Button cancelButton;
    private Bitmap chartBitmap;
    private WeatherChart weatherChart;
    private String chartFilePath;
    /**
     * Kept in a field so that the open button and a date or time edit can cancel the warning
     * toast.
     */
    Toast toast;
    /**
     * The date pattern and the time pattern, joined by a space, give exactly dateTimeFormatter's
     * pattern, which parses the two stored strings back into one instant.
     */
    private DateTimeFormatter dateFormatter  = DateTimeFormat.forPattern("yyyy.MM.dd");
    private DateTimeFormatter dayDateFormatter  = DateTimeFormat.forPattern("E dd MMM yyyy");
    private DateTimeFormatter timeFormatter  = DateTimeFormat.forPattern("HH:mm");
    private DateTimeFormatter dateTimeFormatter  = DateTimeFormat.forPattern("yyyy.MM.dd HH:mm");

    private final DB_weather_charts db = new DB_weather_charts(false);
    private boolean debug = false;
    /**
     * Set only by the cancel button and read in onStop to decide the stored open flag.
     */
    private boolean cancelled = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.weatherchart_view_preferences);
        setContentView(R.layout.activity_weatherchart_view);

        context = SailGribApp.getAppContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered here and unregistered in onDestroy, so the listener is already active when
        // the commits below run.
        prefs.registerOnSharedPreferenceChangeListener(this);


        datePref = (DatePreference) getPreferenceScreen().findPreference("weatherchart_valid_date");
        timePref = (TimePreference) getPreferenceScreen().findPreference("weatherchart_valid_time");

        fileNamePref =  (EditTextPreference) getPreferenceScreen().findPreference("weatherchart_file_name");
        descriptionPref = (EditTextPreference) getPreferenceScreen().findPreference("weatherchart_description");

        Spannable datePrefTitle = new SpannableString(getString(R.string.settings_weatherchart_view_valid_date));
        // The span covers the whole title, so both the date and time titles show fully in red.
        datePrefTitle.setSpan(new ForegroundColorSpan(Color.RED), 0, datePrefTitle.length(), 0);
        datePref.setTitle(datePrefTitle);

        Spannable timePrefTitle = new SpannableString(getString(R.string.settings_weatherchart_view_valid_time));
        timePrefTitle.setSpan(new ForegroundColorSpan(Color.RED), 0, timePrefTitle.length(), 0);
        timePref.setTitle(timePrefTitle);

        openButton = (Button) findViewById(R.id.button_open_weather_chart_file);
        cancelButton = (Button) findViewById(R.id.button_cancel_weather_chart_file);

        ZoomableImageView imageView = (ZoomableImageView)findViewById(R.id.weatherchart_imageview);
        // An empty default leaves chartFilePath as "" when nothing is stored.
        chartFilePath = prefs.getString("weather_chart_path", "");


        // An empty chart table triggers a one-time import before any lookup by path.
        if (db.getChartCount() == 0) {  //first time charts import
            db.importCharts();
        }

        if (debug) {
            Log.d(TAG, "Charts in charts table: " + db.getChartCount());
            Log.d(TAG, "Files in weatherchart_files table: " + db.getWeatherChartFilesCount());
        }

        // weatherChart must be assigned before the commit below, because the change listener reads
        // its Mercator flag.
        int weatherChartId = db.getWeatherChartId(chartFilePath);
        weatherChart = db.getWeatherchart(weatherChartId);

        long effectiveTime = db.getWeatherChartFileEffectiveTime(chartFilePath);
        // A row is inserted only when the stored time is 0 and the path is not yet in the
        // database, so an existing row that holds 0 is left alone.
        if (effectiveTime == 0 && ! db.isWeatherChartFileinDb(chartFilePath)) {
            db.insertWeatherChartFile(chartFilePath);
        }
        setupOpenButton();
        setupCancelButton();



        // A stored time of 0 becomes the epoch start in UTC, which is shown until the Mercator
        // branch replaces it.
        DateTime DTchartEffectiveTime = (new DateTime(effectiveTime)).withZone(DateTimeZone.UTC);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("weatherchart_valid_date", dateFormatter.print(DTchartEffectiveTime));
        editor.putString("weatherchart_valid_time", timeFormatter.print(DTchartEffectiveTime));
        // Because the listener is already registered, this commit can reach
        // onSharedPreferenceChanged, which for a Mercator chart writes the same instant back to
        // the database.
        editor.commit();

        datePref.setDate(dateFormatter.print(DTchartEffectiveTime));
        timePref.setTime(timeFormatter.print(DTchartEffectiveTime));
        datePref.setSummary(dayDateFormatter.print(DTchartEffectiveTime));
        timePref.setSummary(timeFormatter.print(DTchartEffectiveTime) + " UTC");


        File chartFile = new File(chartFilePath);

        // Integer division means a file shorter than 1024 bytes counts as 0 KB. Such a file, or a
        // missing one, skips decoding and keeps the date and time preferences and both buttons
        // visible.
        if (chartFile.exists() && (int)(chartFile.length()/1024) > 0){

            // Only a dot after the first character counts, so a path with no dot gives an empty
            // extension and goes to BitmapFactory.
            int dotPos = chartFilePath.lastIndexOf('.');
            String extension = "";
            if (dotPos > 0) {
                extension = chartFilePath.substring(dotPos + 1);
            }

            // Only the extension tif, in any letter case, uses the TIFF decoder; every other
            // extension uses BitmapFactory with full 32-bit colour.
            if (extension.equalsIgnoreCase("tif")) {
                chartBitmap = TiffBitmapFactory.decodeFile(chartFile);
            } else {  // Get handle to image
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                chartBitmap = BitmapFactory.decodeFile(chartFilePath, opts );
            }
            // A failed decode leaves chartBitmap null, so no image is set, but the titles and the
            // projection handling below still run.
            if (chartBitmap != null) {
                imageView.setImageBitmap(chartBitmap); //show the image

                // A nonzero clockwise rotation replaces the bitmap with a rotated copy, which then
                // replaces the unrotated image shown just before.
                if (weatherChart.getRotate_clockwise() != 0)
                    chartBitmap = WeatherChartUtil.rotateBitmap(chartBitmap, weatherChart.getRotate_clockwise());

                imageView.setImageBitmap(chartBitmap);


            }

            fileNamePref.setTitle(getString(R.string.settings_weatherchart_filename_title) + chartFile.getName());
            // The folder is the absolute path cut just after its last slash, so the summary ends
            // with a slash.
            fileNamePref.setSummary(getString(R.string.settings_weatherchart_view_saved_folder) +  chartFile.getAbsolutePath().substring(0,chartFile.getAbsolutePath().lastIndexOf("/")+1));
            descriptionPref.setTitle(getString(R.string.settings_weatherchart_description_title)+ weatherChart.getDescription());

            if (weatherChart.getMercator() == 1) {
                descriptionPref.setSummary(getString(R.string.settings_weatherchart_file_name_title_mercator));
            } else {
                descriptionPref.setSummary(getString(R.string.settings_weatherchart_file_name_title_true_mercator));

            }

            if (this.weatherChart.getMercator() == 1) {// normal projection. Show warning that effective time is needed
                String text = getString(R.string.weather_chart_validtime_warning);
                toast = new Toast(SailGribApp.getAppContext());
                // The same warning is queued twice, so it stays visible for two short toast
                // durations; the field keeps the second toast for cancelling.
                for (int i = 0; i < 2; i++) {
                    toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CLIP_HORIZONTAL, 0, 0);
                    toast.show();
                }

                DateTime now = new DateTime().withZone(DateTimeZone.UTC).withTimeAtStartOfDay();
                // A stored nonzero time is kept. Otherwise the time becomes today's UTC midnight
                // plus the chart's effective_time in hours; for example, 12 gives today at 12:00
                // UTC. That value is written to preferences, and the listener stores it in the
                // database.
                if (effectiveTime != 0) {
                    DTchartEffectiveTime = new DateTime(effectiveTime).withZone(DateTimeZone.UTC);
                }
                else {
                    DTchartEffectiveTime = new DateTime().withZone(DateTimeZone.UTC).withTimeAtStartOfDay().plusHours(weatherChart.getEffective_time());
                    editor.putString("weatherchart_valid_date", dateFormatter.withZone(DateTimeZone.UTC).print(DTchartEffectiveTime.withZone(DateTimeZone.UTC)));
                    editor.putString("weatherchart_valid_time", timeFormatter.withZone(DateTimeZone.UTC).print(DTchartEffectiveTime.withZone(DateTimeZone.UTC)));
                    editor.commit();
                    datePref.setDate(dateFormatter.print(DTchartEffectiveTime));
                    timePref.setTime(timeFormatter.print(DTchartEffectiveTime));
                }

                timePref.setSummary(timeFormatter.withZone(DateTimeZone.UTC).print(DTchartEffectiveTime.withZone(DateTimeZone.UTC)) + " UTC");
                datePref.setSummary(dayDateFormatter.withZone(DateTimeZone.UTC).print(DTchartEffectiveTime.withZone(DateTimeZone.UTC)));


            } else { //other projections: the effective time is irrelevant, just keep displaying
                // Removing the date and time and hiding both buttons leaves only leaving the
                // screen, which onStop treats as opening the file.
                PreferenceCategory category = (PreferenceCategory) findPreference("first_category");
                Preference preference1 = (Preference) datePref;
                if (preference1 != null)
                    category.removePreference(preference1);
                preference1 = (Preference) timePref;
                if (preference1 != null)
                    category.removePreference(preference1);
                openButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
            }
        }

        Log.d(TAG, db.getWeatherchart(weatherChartId).toString());
    }

    /**
     * Every stop stores true for the open flag, including leaving by the back key or from a screen
     * without buttons, unless the cancel button was pressed.
     */
    @Override
    public void onStop(){
        super.onStop();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("open_weather_chart_file", !cancelled);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }



    /**
     * Cancels any warning still showing, stores true for the open flag and closes the screen;
     * onStop then stores true again because cancelled is still false.
     */
    private void setupOpenButton() {

        Button mButton = (Button)findViewById(R.id.button_open_weather_chart_file);

        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (toast != null)
                    toast.cancel();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("open_weather_chart_file", true);
                editor.commit();
                finish();
            }
        });
        registerForContextMenu(mButton);
    }

    /**
     * cancelled is set before finish, so the later onStop keeps the stored flag false.
     */
    private void setupCancelButton() {
        Button mButton = (Button)findViewById(R.id.button_cancel_weather_chart_file);

        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("open_weather_chart_file", false);
                cancelled = true;
                editor.commit();
                finish();
            }
        });
        registerForContextMenu(mButton);
    }




    /**
     * Reacts only to date or time edits on a chart whose Mercator flag is 1. It cancels the
     * warning, stores the combined UTC instant for the file, and refreshes both summaries.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Shared Preferences have changed

        if (
            (key.equals("weatherchart_valid_date") ||
                    key.equals("weatherchart_valid_time")
            ) &&
                this.weatherChart.getMercator() == 1
        )
        {
            if (toast != null)
                toast.cancel();

            String dateTime = prefs.getString("weatherchart_valid_date", "") + " " + prefs.getString("weatherchart_valid_time", "");
            // The date and time strings are joined and parsed as UTC. An empty or malformed part
            // makes parseDateTime throw IllegalArgumentException.
            DateTime chartEffectiveTime = dateTimeFormatter.withZone(DateTimeZone.UTC).parseDateTime(dateTime);

            db.updateWeatherChartFileEffectiveTime(chartFilePath, chartEffectiveTime.getMillis());

            timePref.setSummary(timeFormatter.withZone(DateTimeZone.UTC).print(chartEffectiveTime.withZone(DateTimeZone.UTC)) + " UTC");
            datePref.setSummary(dayDateFormatter.withZone(DateTimeZone.UTC).print(chartEffectiveTime.withZone(DateTimeZone.UTC)));

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK reads the "result" extra.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String file_name =  data.getStringExtra("result");

        }
    }
}
