/*
 * Shows a table of forecast values for one grib point: onCreate reads the grib file name and
 * coordinates from the launching intent, and onResume rebuilds the whole display each time the
 * activity comes to the front. Row times come from the wind database, optionally padded with every
 * hour of the first day and with the current moment, and one GribDataPoint per time feeds the
 * cells of that row. Two tables stay in step: the date table holds day and hour labels, and the
 * data table holds a header row for each new day plus one value row per time. When a harbor is
 * close enough, tide columns are filled with placeholder icons and a MeteogramLoadTask is started
 * in the background. The public static accessors expose the activity's times, position, locale,
 * zone, table, tide column index and tide icon naming to other classes.
 */
package com.valtarel.meteogram;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarel.paid.ConvertUnits;
import com.valtarel.paid.DB_wind;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.Grib;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.tide.TidePoint;
import com.valtarel.util.LocaleHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.MeteogramLoadTask;
import unnamed.WindIcon;

/**
 * Basic Meteogram view
 */
public class MeteogramActivity extends AppCompatActivity {
    private static final String TAG = "MeteogramActivity";
    /**
     * Created lazily on the first onResume and reused on later resumes.
     */
    private DB_wind windDb;
    private Context appContext;
    /**
     * Set from the "mGribFileName" extra; stays empty when the activity starts without extras.
     */
    private String gribFileName = "";
    /**
     * Set in each onResume by comparing the harbor distance with "max_dist_to_harbor"; decides
     * whether the two tide columns exist.
     */
    private boolean harborInRange;
    private double latitude;
    private double longitude;
    /**
     * Row times in display order; index i of this list, of the GribDataPoint list and of the value
     * rows all refer to the same time.
     */
    private ArrayList<DateTime> dateTimes;
    /**
     * Hours added by the every-hour-of-first-day option; used only to pick the lighter grey of the
     * hour cell.
     */
    private ArrayList<DateTime> extraHours;
    /**
     * One placeholder per row when a harbor is in range, otherwise empty; other classes can
     * replace it through setTidePoints.
     */
    private ArrayList<TidePoint> tidePoints;
    private TableLayout dataTable;
    private Locale locale;
    private DateTimeZone timeZone;
    /**
     * Captured when the "show_now" preference is on; rows within one minute of it get the yellow
     * hour cell.
     */
    private DateTime now;
    /**
     * Holds whichever cell was built last; each createColoredCell or createLabelCell call
     * overwrites it.
     */
    private TextView cellView;
    /**
     * Child index of the tide icon column inside a header row; value rows use the same column
     * order.
     */
    private int harborColumnIndex = 0;
    private SharedPreferences prefs;
    /**
     * Text size in sp, read from "raw_font_size" (default 12) on every resume, so a changed
     * preference applies at the next rebuild.
     */
    private int fontSize;

    /**
     * Static route to the private tideIconName, so outside code can map a tide point to a drawable
     * name.
     */
    public static String getTideIconName(MeteogramActivity activity, TidePoint tp) {
        return activity.tideIconName(tp);
    }

    public static ArrayList getDateTimes(MeteogramActivity activity) {
        return activity.dateTimes;
    }

    /**
     * Replaces the activity's tide list and returns the same list that was passed in.
     */
    public static ArrayList setTidePoints(MeteogramActivity activity, ArrayList tidePoints) {
        activity.tidePoints = tidePoints;
        return tidePoints;
    }

    public static double getLatitude(MeteogramActivity activity) {
        return activity.latitude;
    }

    public static double getLongitude(MeteogramActivity activity) {
        return activity.longitude;
    }

    public static ArrayList getTidePoints(MeteogramActivity activity) {
        return activity.tidePoints;
    }

    /**
     * Only meaningful after onResume has run its harbor distance check.
     */
    public static boolean isHarborInRange(MeteogramActivity activity) {
        return activity.harborInRange;
    }

    public static Locale getLocale(MeteogramActivity activity) {
        return activity.locale;
    }

    public static DateTimeZone getTimeZone(MeteogramActivity activity) {
        return activity.timeZone;
    }

    public static TableLayout getDataTable(MeteogramActivity activity) {
        return activity.dataTable;
    }

    /**
     * Stays 0 until a header row with tide columns has been built.
     */
    public static int getHarborColumnIndex(MeteogramActivity activity) {
        return activity.harborColumnIndex;
    }

    public static Context getAppContext(MeteogramActivity activity) {
        return activity.appContext;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the extras are checked, so the toolbar is in place even on the
        // path that finishes the activity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meteogram);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Kept for toasts and resource lookups that run after this activity may have finished.
        appContext = SailGribApp.getAppContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // All three values must be present together; without any extras the activity finishes and
        // the fields keep their defaults (empty name, 0 / 0).
        if (getIntent().getExtras() != null) {
            gribFileName = getIntent().getExtras().getString("mGribFileName");
            latitude = getIntent().getExtras().getDouble("mLatitude");
            longitude = getIntent().getExtras().getDouble("mLongitude");
        } else {
            this.finish();
        }
    }

    /**
     * Rebuilds the whole meteogram: checks the grib coverage, assembles the time list, reads every
     * parameter for every time, fills the header texts, then builds the date and data tables row
     * by row before starting the tide update.
     */
    @Override
    public void onResume() {
        super.onResume();

        // check if we are inside an area covered by the grib file
        Grib grib = new Grib(gribFileName);
        // A point outside the grib area ends the activity before any table is touched; the toast
        // uses the application context because the activity is finishing.
        if (!grib.isInGribFile(latitude, longitude)) {
            Log.v(TAG, "point outside grib file " + latitude + " / " + longitude);
            Toast.makeText(appContext, getString(R.string.out_of_grib), Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        if (windDb == null) {
            windDb = new DB_wind(false);
        }

        // Read before any cell is created, because both cell builders use this field.
        fontSize = prefs.getInt("raw_font_size", 12);

        // get scale factor to calculate the number of pixels based on the device resolution
        float scale = appContext.getResources().getDisplayMetrics().density;

        // grib prediction times, optionally completed with every hour of the first day
        ArrayList<DateTime> dateTimes_orig = windDb.getDateTimes();
        // Fetched a second time so that dateTimes_orig can later tell database times (contains)
        // from the hours and the "now" entry inserted below.
        dateTimes = windDb.getDateTimes();
        // Each missing hour of the first 24 after the first time is inserted just before the first
        // later entry, keeping the list sorted. Example: database times 00:00, 06:00, 12:00 give
        // 01:00–05:00 before 06:00 and 07:00–11:00 before 12:00, while 13:00–23:00 are dropped
        // because no later entry exists to insert in front of.
        if (dateTimes.size() > 0 && prefs.getBoolean("show_every_hour_first_day", false)) {
            extraHours = new ArrayList<>();
            DateTime dateTime = dateTimes.get(0);
            // h = 0 is the first time itself, which always matches an existing entry.
            for (int h = 0; h < 24; h++) {
                DateTime target = new DateTime(dateTime.plusHours(h));
                boolean alreadyExists = false;
                for (int i = 0; i < dateTimes.size(); i++) {
                    // isEqual compares instants, so the same moment in another zone still counts
                    // as present.
                    if (dateTimes.get(i).isEqual(target)) {
                        alreadyExists = true;
                    }
                }
                if (!alreadyExists) {
                    for (int i = 0; i < dateTimes.size(); i++) {
                        if (dateTimes.get(i).isAfter(target)) {
                            dateTimes.add(i, target);
                            extraHours.add(target);
                            break;
                        }
                    }
                }
            }
        }
        // add now
        if (prefs.getBoolean("show_now", true)) {
            // A time within one minute of now (either side) counts as already shown; otherwise now
            // goes before the first later entry. If now is later than every entry, it is not added
            // at all.
            now = new DateTime();
            boolean alreadyExists = false;
            for (int i = 0; i < dateTimes.size(); i++) {
                Duration duration = new Duration(now, dateTimes.get(i));
                if (Math.abs(duration.getStandardMinutes()) <= 1) {
                    alreadyExists = true;
                }
            }
            if (!alreadyExists) {
                for (int i = 0; i < dateTimes.size(); i++) {
                    if (dateTimes.get(i).isAfter(now)) {
                        dateTimes.add(i, now);
                        break;
                    }
                }
            }
        }

        // Returns before the tables are cleared, so the views from a previous resume stay as they
        // were.
        if (dateTimes.size() == 0) { // no available dateTimes dates
            return;
        }

        // parameters to display
        ArrayList<String> parameters = windDb.getParameters();

        // locale used for date formatting
        String lang = Locale.getDefault().getISO3Language();
        // Three-letter language codes whose default locale is kept for day and month names; both
        // three-letter forms of some languages are listed, and any other language falls back to
        // US.
        List<String> frLang = Arrays.asList("fre", "fra", "eng", "spa", "ger", "deu");

        // time zone: local or GMT depending on preference
        DateTimeZone tz = DateTimeZone.getDefault();
        boolean use_gmt_time = prefs.getBoolean("use_gmt", false);
        if (frLang.contains(lang)) {
            locale = Locale.getDefault();
        } else {
            locale = Locale.US;
        }
        if (use_gmt_time) { // display in GMT if preference is set
            timeZone = DateTimeZone.UTC;
        } else { // use local timezone
            timeZone = tz;
        }
        // Patterns carry no zone or locale; both are attached at each print call below so all
        // labels follow the chosen zone.
        DateTimeFormatter hourFormatter = DateTimeFormat.forPattern("HH:mm");
        DateTimeFormatter dayFormatter = DateTimeFormat.forPattern("EEE dd");
        DateTimeFormatter monthFormatter = DateTimeFormat.forPattern("MMM");
        DateTimeFormatter offsetFormatter = DateTimeFormat.forPattern("Z");

        String unit_coordinates = prefs.getString("unit_coordinates", "ddm");
        // Both units are stored as strings and parsed here; a non-numeric stored value makes
        // Integer.valueOf throw NumberFormatException.
        int unit_wind_speed = Integer.valueOf(prefs.getString("unit_wind_speed", "1"));
        int unit_wind_direction = Integer.valueOf(prefs.getString("unit_wind_direction", "1"));
        // The default unit comes from a string resource; only the exact text "Fahrenheit" switches
        // the temperature cells to °F.
        String unit_temperature = prefs.getString("unit_tmp", appContext.getString(R.string.pref_title_unit_tmp));

        // get all GribDataPoints
        ArrayList<GribDataPoint> gribDataPoints = new ArrayList<>();
        GribDataPoint gribDataPoint;
        // One point per row time, in the same order, so gribDataPoints.get(i) below always belongs
        // to dateTimes.get(i), including the inserted hours and now.
        for (int i = 0; i < dateTimes.size(); i++) {
            gribDataPoint = new GribDataPoint(grib, dateTimes.get(i), latitude, longitude);
            gribDataPoints.add(gribDataPoint);
        }

        // get all tidePoints
        tidePoints = new ArrayList<>();
        TidePoint tp;
        harborInRange = true;
        // Only the first row time is used to find the nearest harbor and test its distance against
        // the preference (default 20), the same distance later shown in NM.
        tp = new TidePoint(dateTimes.get(0), latitude, longitude);
        int max_dist_to_harbor = prefs.getInt("max_dist_to_harbor", 20);
        if (tp.getHarborDistance() > max_dist_to_harbor) {
            harborInRange = false; // no tide information
        } else {
            // The no-argument TidePoints are placeholders, one per row, to be replaced by the
            // background task.
            for (int i = 0; i < dateTimes.size(); i++) {
                tp = new TidePoint();
                tidePoints.add(tp);
            }
        }

        // grid info
        TextView coordinates = ((TextView) findViewById(R.id.grid_coordinates));
        // Default is degrees and decimal minutes; "dd" switches to decimal degrees and "dms" to
        // degrees, minutes and seconds, any other stored value keeps the default.
        String latDeg = GeoMath.convertLatitudeDectoDegMin(latitude);
        if (unit_coordinates.equals("dd")) {
            latDeg = GeoMath.convertLatitudeDectoDec(latitude);
        } else if (unit_coordinates.equals("dms")) {
            latDeg = GeoMath.convertLatitudeDectoDegMinSec(latitude);
        }
        String lonDeg = GeoMath.convertLongitudeDectoDegMin(longitude);
        if (unit_coordinates.equals("dd")) {
            lonDeg = GeoMath.convertLongitudeDectoDec(longitude);
        } else if (unit_coordinates.equals("dms")) {
            lonDeg = GeoMath.convertLongitudeDectoDegMinSec(longitude);
        }
        // The grib origin label set next shows only the part after the last slash; a name without
        // a slash is shown whole, since lastIndexOf gives -1 and the substring starts at 0.
        coordinates.setText(latDeg + " / " + lonDeg);

        // grib origin
        ((TextView) findViewById(R.id.grib_origin)).
                setText(gribFileName.substring(gribFileName.lastIndexOf("/") + 1));

        // harbor info
        TextView harborName = ((TextView) findViewById(R.id.harbor_name));
        TextView harborInfo = ((TextView) findViewById(R.id.harbor_info));
        if (harborInRange) { // show harbor info
            harborName.setVisibility(View.VISIBLE);
            harborInfo.setVisibility(View.VISIBLE);
            // A fresh TidePoint for the first row time supplies the harbor name, position,
            // distance and bearing shown in the header.
            TidePoint now_tp = new TidePoint(dateTimes.get(0), latitude, longitude);
            harborName.setText(getString(R.string.harbor) + now_tp.getHarborName());
            String latStr = GeoMath.convertLatitudeDectoDegMin(now_tp.getHarborLatitude());
            if (unit_coordinates.equals("dd")) {
                latStr = GeoMath.convertLatitudeDectoDec(now_tp.getHarborLatitude());
            } else if (unit_coordinates.equals("dms")) {
                latStr = GeoMath.convertLatitudeDectoDegMinSec(now_tp.getHarborLatitude());
            }
            String lonStr = GeoMath.convertLongitudeDectoDegMin(now_tp.getHarborLongitude());
            if (unit_coordinates.equals("dd")) {
                lonStr = GeoMath.convertLongitudeDectoDec(now_tp.getHarborLongitude());
            } else if (unit_coordinates.equals("dms")) {
                lonStr = GeoMath.convertLongitudeDectoDegMinSec(now_tp.getHarborLongitude());
            }
            // Distance keeps one decimal and bearing none, e.g. 3.46 and 270.6 give "3.5NM /
            // 271°"; String.format uses the default locale, so the decimal separator may be a
            // comma.
            String distBear = String.format("%.1f", now_tp.getHarborDistance()) + "NM / " + String.format("%.0f", now_tp.getHarborBearing()) + "\u00B0";
            harborInfo.setText(latStr + " / " + lonStr + " - " + distBear);
        } else {
            // no harbor in range: hide harbor info
            harborName.setVisibility(View.GONE);
            harborInfo.setVisibility(View.GONE);
        }

        // now info
        TextView ts = ((TextView) findViewById(R.id.ts));
        // Only the zone offset of the current moment is printed (pattern "Z", e.g. "+0100"),
        // followed by the zone id.
        String currentTime = offsetFormatter.withZone(timeZone).withLocale(locale).print(new DateTime());
        ts.setText(getString(R.string.ts_info) + currentTime + " - " + timeZone.toString());

        DateTime rowTime;
        String rowHour;
        String rowDay;
        String rowMonth;

        // row layout parameters
        TableRow.LayoutParams params_row = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);

        // width percentages and row height
        int[] widths = {0, 5, 10, 15, 20, 25};
        // 52 dp converted to pixels, e.g. 104 px at density 2.0; every label and value cell gets
        // this height so the two tables line up.
        int rowHeight = (int) (52 * scale);

        TableLayout dateTable = (TableLayout) findViewById(R.id.dates);
        dataTable = (TableLayout) findViewById(R.id.data);
        dateTable.setBackgroundResource(android.R.color.transparent);
        dataTable.setBackgroundResource(android.R.color.transparent);

        // Clearing both tables keeps a repeated onResume from appending a second copy of every
        // row.
        dateTable.removeAllViews();
        dataTable.removeAllViews();

        // Starts empty so the first row always opens a day with a date cell and a header row.
        String old_rowDay = "";
        // text of the last header or data cell
        String lastText = "";

        for (int i = 0; i < dateTimes.size(); i++) {
            rowTime = dateTimes.get(i);
            rowHour = hourFormatter.withZone(timeZone).withLocale(locale).print(rowTime);
            rowDay = dayFormatter.withZone(timeZone).withLocale(locale).print(rowTime);
            rowMonth = monthFormatter.withZone(timeZone).withLocale(locale).print(rowTime);
            // A new day is detected by the "EEE dd" text in the display zone; the date cell and
            // the header row are added together, so the date table and the data table keep the
            // same number of rows.
            if (!old_rowDay.equals(rowDay)) { // new day: add date cell and parameter header row
                lastText = rowDay + "\n" + rowMonth;
                TextView day = createLabelCell(lastText, widths[3], rowHeight, Gravity.CENTER);
                dateTable.addView(day);

                TableRow parameterRow = new TableRow(this);
                parameterRow.setLayoutParams(params_row);
                parameterRow.setGravity(Gravity.CENTER);
                parameterRow.setBackgroundColor(Color.rgb(105, 105, 79));

                // icons / wind direction / speed / speed simplified
                if (parameters.contains("ugrd")) {
                    parameterRow.addView(createLabelCell(getString(R.string.meteogram), widths[3], rowHeight, Gravity.RIGHT));
                    lastText = "";
                    parameterRow.addView(createLabelCell("", widths[3], rowHeight, Gravity.LEFT));
                }
                // Gust
                if (parameters.contains("var180")) {
                    lastText = getString(R.string.gust);
                    parameterRow.addView(createLabelCell(lastText, widths[2], rowHeight, Gravity.CENTER));
                }
                // Pressure msl
                if (parameters.contains("prmsl")) {
                    lastText = getString(R.string.msl);
                    parameterRow.addView(createLabelCell(lastText, widths[2], rowHeight, Gravity.CENTER));
                }
                // Total cloud cover
                if (parameters.contains("tcdc")) {
                    lastText = getString(R.string.cloud_cover);
                    parameterRow.addView(createLabelCell(lastText, widths[2], rowHeight, Gravity.CENTER));
                }
                // Total precipitation
                if (parameters.contains("apcp")) {
                    lastText = getString(R.string.rain);
                    parameterRow.addView(createLabelCell(lastText, widths[2], rowHeight, Gravity.CENTER));
                }
                // Air temperature
                if (parameters.contains("tmp")) {
                    lastText = getString(R.string.temp);
                    parameterRow.addView(createLabelCell(lastText, widths[2], rowHeight, Gravity.CENTER));
                }
                // Waves
                if (parameters.contains("htsgw")) {
                    lastText = "Wave";
                    parameterRow.addView(createLabelCell("Wave", widths[2], rowHeight, Gravity.CENTER));
                }
                // CAPE
                if (parameters.contains("cape")) {
                    lastText = getString(R.string.cape);
                    parameterRow.addView(createLabelCell(lastText, widths[2], rowHeight, Gravity.CENTER));
                }
                // Geopotential Height at 500 mb
                if (parameters.contains("hgt")) {
                    lastText = getString(R.string.geo_height);
                    parameterRow.addView(createLabelCell(lastText, widths[2], rowHeight, Gravity.CENTER));
                }
                // U- and V- ocean currents
                if (parameters.contains("uogrd")) {
                    lastText = getString(R.string.currents);
                    parameterRow.addView(createLabelCell(lastText, widths[2], rowHeight, Gravity.CENTER));
                }
                // tide information
                if (harborInRange) {
                    parameterRow.addView(createLabelCell(getString(R.string.tide), widths[2], rowHeight, Gravity.CENTER));
                    harborColumnIndex = parameterRow.getChildCount() - 1;
                    lastText = getString(R.string.height);
                    parameterRow.addView(createLabelCell(lastText, widths[3], rowHeight, Gravity.CENTER));
                }
                dataTable.addView(parameterRow);
            }
            old_rowDay = rowDay;
            // interval info
            Duration duration = new Duration(now, dateTimes.get(i));
            // hour cell
            TextView timestamp = createColoredCell(rowHour, Color.BLACK, widths[3], rowHeight, null);
            // Colour precedence: a database time is grey even when close to now, then the row
            // within one minute of now is yellow, then an inserted hour is light grey; anything
            // else is logged and shown grey.
            if (dateTimes_orig.contains(dateTimes.get(i))) { // from wind database
                timestamp.setBackgroundColor(Color.rgb(192, 192, 192));
            } else if (Math.abs(duration.getStandardMinutes()) <= 1) { // now
                timestamp.setBackgroundColor(Color.rgb(255, 255, 102));
            } else if (extraHours.contains(dateTimes.get(i))) {
                timestamp.setBackgroundColor(Color.rgb(220, 220, 220));
            } else {
                timestamp.setBackgroundColor(Color.rgb(192, 192, 192));
                Log.w(TAG, "Unclassified dateTime " + dateTimes.get(i).toString());
            }
            dateTable.addView(timestamp);
            TableRow row = new TableRow(this); // data for every date / hour time stamp
            row.setLayoutParams(params_row);
            row.setGravity(Gravity.CENTER);
            row.setBackgroundColor(Color.WHITE);

            // Wind speed
            if (parameters.contains("ugrd")) {
                ImageView iw = new ImageView(this);
                // create wind icon with speed and direction
                // if GRIB file doesn't contain wind speed / direction, the fall back icon is displayed
                if ((gribDataPoints.get(i).getWgrdc() != 0) | (gribDataPoints.get(i).getWpowc() > 0)) {
                    int wd = (int) gribDataPoints.get(i).getWgrdc();
                    // The icon name is "wind_" plus the lowercased cardinal direction;
                    // getIdentifier returns 0 when no such drawable exists, which selects the
                    // fall-back icon.
                    String ws = ConvertUnits.convertWindDirectionCardinal(wd).toLowerCase();
                    String iconName = "wind_" + ws;
                    int resID = getResources().getIdentifier(iconName, "drawable", getPackageName());
                    if (resID != 0) {
                        iw.setImageResource(resID);
                        // WindIcon.valueOf throws IllegalArgumentException when a drawable exists
                        // but no enum constant has exactly this name.
                        iw.setContentDescription(WindIcon.valueOf(iconName).getDescription());
                    } else { // fall back
                        iw.setImageResource(R.drawable.wind_fall_back);
                        iw.setContentDescription("unknown wind icon");
                    }
                    // The speed is multiplied by 1852 and divided by 3600 before choosing the
                    // colour, e.g. 10 gives 5.14, cast to 5.
                    int windColor = ConvertUnits.getWindColor((int) ((gribDataPoints.get(i).getWpowc() / 3600d) * 1852));
                    int colors[] = new int[2];
                    colors[0] = windColor;
                    colors[1] = getResources().getColor(R.color.white);
                    GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                    grad.setAlpha(255);
                    // Before API 16 setBackground is not available, so older devices show the icon
                    // without the colour gradient.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        iw.setBackground(grad);
                    }
                    row.addView(iw);
                } else { // no wind icon
                    iw.setImageResource(R.drawable.wind_fall_back);
                    iw.setContentDescription("unknown wind icon");
                    row.addView(iw);
                }
                // wind speed value / direction
                String windStr = "", wd, ws;
                // Same wind test as for the icon; "%3d" pads the speed to three characters, and
                // direction setting 1 shows degrees (e.g. " 45°") while any other setting shows
                // the cardinal text.
                if ((gribDataPoints.get(i).getWgrdc() != 0) | (gribDataPoints.get(i).getWpowc() > 0)) {
                    int s = ConvertUnits.convertWindSpeedInt((int) gribDataPoints.get(i).getWpowc(), unit_wind_speed);
                    ws = ConvertUnits.convertWindSpeedUnitInt(unit_wind_speed);
                    wd = ConvertUnits.convertWindDirectionCardinal((int) gribDataPoints.get(i).getWgrdc());
                    if (unit_wind_direction != 1) {
                        windStr = String.format("%3d", s) + ws + "\n" + wd;
                    } else if (unit_wind_direction == 1) {
                        windStr = String.format("%3d", s) + ws + "\n" + String.format("%3d", (int) gribDataPoints.get(i).getWgrdc()) + "\u00B0";
                    }
                } else {
                    windStr = "";
                }
                lastText = windStr;
                row.addView(createColoredCell(windStr, Color.BLACK, widths[3], rowHeight, null));
            }
            // Gust (20m)
            if (parameters.contains("var180")) {
                String gust = "";
                // A gust of zero or less leaves the cell blank while still keeping the column in
                // place.
                if (gribDataPoints.get(i).getGustc() > 0) {
                    int s = ConvertUnits.convertWindSpeedInt((int) gribDataPoints.get(i).getGustc(), unit_wind_speed);
                    String ws = ConvertUnits.convertWindSpeedUnitInt(unit_wind_speed);
                    gust = String.format("%3d", s) + "\n" + ws;
                }
                lastText = gust;
                row.addView(createColoredCell(gust, Color.BLACK, widths[2], rowHeight, null));
            }
            // Pressure msl
            if (parameters.contains("prmsl")) {
                String pressure = "";
                // The text needs a positive value, but the colour is chosen regardless: above 1013
                // red, below blue, exactly 1013 black, so a blank cell still gets a text colour.
                if (gribDataPoints.get(i).getPrmslc() > 0) {
                    pressure = String.format("%4d", (int) gribDataPoints.get(i).getPrmslc()) + "\n" + "hPa";
                }
                int pressureColor;
                if (gribDataPoints.get(i).getPrmslc() > 1013) {
                    pressureColor = Color.RED;
                } else if (gribDataPoints.get(i).getPrmslc() < 1013) {
                    pressureColor = Color.BLUE;
                } else {
                    pressureColor = Color.BLACK;
                }
                lastText = pressure;
                row.addView(createColoredCell(pressure, pressureColor, widths[2], rowHeight, null));
            }
            // Total cloud cover
            if (parameters.contains("tcdc")) {
                // Opacity grows with cover: 50% gives alpha 60 and 100% gives 120, so the 255 cap
                // is reached only above 212.5; values up to 0.5 keep an empty label but still get
                // the background.
                int grayColor = ConvertUnits.rgbColorToIntCloud((int) gribDataPoints.get(i).getTcdcc());
                int alpha = Math.min(255, (int) (gribDataPoints.get(i).getTcdcc() * 1.2));
                String cloud = "";
                if (gribDataPoints.get(i).getTcdcc() > 0.5) { // display also low values
                    cloud = String.format("%.0f", gribDataPoints.get(i).getTcdcc()) + "%";
                }
                // create colored cell cloud map -> keep corner radius at 8 in GradientDrawable!
                int colors[] = new int[2];
                colors[0] = grayColor;
                colors[1] = grayColor;
                GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                grad.setAlpha(alpha);
                grad.setCornerRadius(8);
                lastText = cloud;
                row.addView(createColoredCell(cloud, Color.BLACK, widths[2], rowHeight, grad));
            }
            // Total precipitation
            if (parameters.contains("apcp")) {
                // The amount is truncated before the test, so 0.8 gives 0 and a blank cell without
                // a background.
                if ((int) gribDataPoints.get(i).getApcpc() > 0) {
                    String rain;
                    int grayColor = ConvertUnits.rgbColorToIntRain((int) gribDataPoints.get(i).getApcpc());
                    rain = String.format("%2d", (int) gribDataPoints.get(i).getApcpc()) + "\n" + "mm/h";
                    // create colored cell -> keep corner radius at 8 in GradientDrawable!
                    int colors[] = new int[2];
                    colors[0] = grayColor;
                    colors[1] = grayColor;
                    GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                    grad.setCornerRadius(8);
                    grad.setAlpha(150);
                    lastText = rain;
                    row.addView(createColoredCell(rain, Color.BLACK, widths[2], rowHeight, grad));
                } else {
                    row.addView(createColoredCell("", Color.BLACK, widths[2], rowHeight, null));
                    lastText = "";
                }
            }
            // Air temperature
            if (parameters.contains("tmp")) {
                // Only values strictly between -271 and 100 are shown; outside that range the cell
                // stays blank. The colour always comes from the stored value cast to int, and only
                // the text is converted.
                if (gribDataPoints.get(i).getAirtmpc() > -271 && gribDataPoints.get(i).getAirtmpc() < 100) {
                    String airtmp;
                    int airtmpColor = ConvertUnits.rgbColorToIntAirTemp((int) gribDataPoints.get(i).getAirtmpc());
                    if (unit_temperature.equals("Fahrenheit")) {
                        double convertedTemp = ConvertUnits.convertTemperature(gribDataPoints.get(i).getAirtmpc(), unit_temperature);
                        // Math.round then the int cast, e.g. 21.5 becomes " 22".
                        airtmp = String.format("%3d", (int) Math.round(convertedTemp)) + "\n" + "\u00B0F";
                    } else { // in °C
                        double convertedTemp = ConvertUnits.convertTemperature(gribDataPoints.get(i).getAirtmpc(), unit_temperature);
                        airtmp = String.format("%3d", (int) Math.round(convertedTemp)) + "\n" + "\u00B0C";
                    }
                    // create colored cell -> keep corner radius at 8 in GradientDrawable!
                    int colors[] = new int[2];
                    colors[0] = airtmpColor;
                    colors[1] = airtmpColor;
                    GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                    grad.setCornerRadius(8);
                    grad.setAlpha(150);
                    lastText = airtmp;
                    row.addView(createColoredCell(airtmp, Color.BLACK, widths[2], rowHeight, grad));
                } else {
                    row.addView(createColoredCell("", Color.BLACK, widths[2], rowHeight, null));
                    lastText = "";
                }
            }
            // Waves
            if (parameters.contains("htsgw")) {
                String waveStr = "";
                if (gribDataPoints.get(i).getHtsgwc() > 0) {
                    // When the wave period is 0, only the height is shown; otherwise the period is
                    // added below the height with an "s" suffix.
                    if (gribDataPoints.get(i).getWvperc() == 0) {
                        waveStr = String.format("%.1f", gribDataPoints.get(i).getHtsgwc()) + "\nm";
                    } else {
                        waveStr = String.format("%.1f", gribDataPoints.get(i).getHtsgwc()) + "m" +
                                "\n" + String.format("%.0f", gribDataPoints.get(i).getWvperc()) + "s";
                    }
                }
                lastText = waveStr;
                row.addView(createColoredCell(waveStr, Color.BLACK, widths[2], rowHeight, null));
            }
            // CAPE
            if (parameters.contains("cape")) {
                String capeStr = "";
                // CAPE of zero or less leaves the cell blank; otherwise the value is rounded to a
                // whole number.
                if (gribDataPoints.get(i).getCapec() > 0) {
                    capeStr = String.format("%.0f", gribDataPoints.get(i).getCapec()) + "\n" + "j/Kg";
                }
                lastText = capeStr;
                row.addView(createColoredCell(capeStr, Color.BLACK, widths[2], rowHeight, null));
            }
            // Geopotential Height
            if (parameters.contains("hgt")) {
                String hgtStr = "";
                // The value comes from getHgt500c, the geopotential height at 500 mb named in the
                // header; zero or less leaves the cell blank.
                if (gribDataPoints.get(i).getHgt500c() > 0) {
                    hgtStr = String.format("%.0f", gribDataPoints.get(i).getHgt500c()) + "\n" + "m";
                }
                lastText = hgtStr;
                row.addView(createColoredCell(hgtStr, Color.BLACK, widths[2], rowHeight, null));
            }
            // U-Ocean Currents
            if (parameters.contains("uogrd")) {
                String curKts = "";
                String curDir;
                if (gribDataPoints.get(i).getCurspeedc() > 0) {
                    // Example: 0.5 m/s gives 1800 m/h, divided by 1852 about 0.97, shown as
                    // "1.0kts" with the direction in whole degrees below.
                    double kn = gribDataPoints.get(i).getCurspeedc() * 3600; //m / s -> m / h
                    kn /= 1852;                                              //m / h -> Nm / h
                    curDir = String.format("%.0f", gribDataPoints.get(i).getCurdirc());
                    curKts = String.format("%.1f", kn) + "kts" + "\n" + curDir + "\u00B0";
                }
                lastText = curKts;
                row.addView(createColoredCell(curKts, Color.BLACK, widths[2], rowHeight, null));
            }
            // harbor tide / height
            if (harborInRange) {
                // Placeholder icon and an empty height cell at harborColumnIndex and the cell
                // after it, keeping each value row the same width as its header.
                ImageView ti = new ImageView(this);
                ti.setImageResource(R.drawable.tide_fall_back);
                ti.setContentDescription("unknown tide icon");
                row.addView(ti);
                lastText = "";
                row.addView(createColoredCell("", Color.BLACK, widths[3], rowHeight, null));
            }
            dataTable.addView(row);
        } // end for dateTimes.size()

        // update tide points in the background
        MeteogramLoadTask task = new MeteogramLoadTask(this, null);
        task.execute();

        //save edited preferences
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the cleared flag is stored before onResume returns.
        editor.putBoolean("preparing_meteogram", false); // reset flag
        editor.commit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped by LocaleHelper before anything else uses it, so resources
        // resolve with the locale it returns.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Cell width is widthPercentage of the screen width in pixels, multiplied before the integer
     * division, e.g. 15% of 1080 px gives 162 px. A null gradient, or an API below 16, leaves the
     * default background.
     */
    private TextView createColoredCell(String val, int fontColor, int widthPercentage, int rowHeight, GradientDrawable grad) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenwidth = displayMetrics.widthPixels; // in pixels
        cellView = new TextView(this);
        cellView.setText(val);
        cellView.setTextColor(fontColor);
        cellView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        cellView.setWidth((widthPercentage * screenwidth / 100));
        cellView.setHeight(rowHeight);
        cellView.setGravity(Gravity.CENTER);
        if (grad != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                cellView.setBackground(grad);
            }
        }
        return cellView;
    }

    /**
     * The given gravity is combined with CENTER, so RIGHT or LEFT only moves the text horizontally
     * while it stays centred vertically.
     */
    private TextView createLabelCell(String val, int widthPercentage, int rowHeight, int gravity) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenwidth = displayMetrics.widthPixels; // in pixels
        cellView = new TextView(this);
        cellView.setText(val);
        cellView.setTextColor(Color.BLACK);
        cellView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        cellView.setWidth((widthPercentage * screenwidth / 100));
        cellView.setHeight(rowHeight);
        cellView.setGravity(Gravity.CENTER | gravity);
        // Header and date cells share this grey-blue background; the header row's own olive colour
        // shows only where no cell covers it.
        cellView.setBackgroundColor(Color.rgb(119, 136, 153));
        return cellView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_meteogram, menu);
        return true;
    }

    /**
     * The parameter screen is started on top of this activity; coming back triggers onResume,
     * which rebuilds both tables.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_set_parameters) {
            Intent params = new Intent(this, SetMeteogramParametersActivity.class);
            startActivity(params);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * High (1) and low (-1) give fixed icons; types -2 ("_d") and 2 ("_r") pick a bucket in steps
     * of 10 percent, rounding up, e.g. 35 gives "tide_40_d" or "tide_40_r"; zero or negative
     * percentages fall in the 10 bucket, and any other type gives "tide_low".
     */
    private String tideIconName(TidePoint tp) {
        // A percentage above 100 matches no branch and keeps this initial value, for type 2 as
        // well.
        String ticon = "tide_100_d";
        switch (tp.getHlType()) {
            case 1:
                ticon = "tide_high";
                break;
            case -1:
                ticon = "tide_low";
                break;
            case -2:
                if (tp.getHlPct() <= 10) {
                    ticon = "tide_10_d";
                } else if (tp.getHlPct() <= 20) {
                    ticon = "tide_20_d";
                } else if (tp.getHlPct() <= 30) {
                    ticon = "tide_30_d";
                } else if (tp.getHlPct() <= 40) {
                    ticon = "tide_40_d";
                } else if (tp.getHlPct() <= 50) {
                    ticon = "tide_50_d";
                } else if (tp.getHlPct() <= 60) {
                    ticon = "tide_60_d";
                } else if (tp.getHlPct() <= 70) {
                    ticon = "tide_70_d";
                } else if (tp.getHlPct() <= 80) {
                    ticon = "tide_80_d";
                } else if (tp.getHlPct() <= 90) {
                    ticon = "tide_90_d";
                } else if (tp.getHlPct() <= 100) {
                    ticon = "tide_100_d";
                }
                break;
            case 2:
                if (tp.getHlPct() <= 10) {
                    ticon = "tide_10_r";
                } else if (tp.getHlPct() <= 20) {
                    ticon = "tide_20_r";
                } else if (tp.getHlPct() <= 30) {
                    ticon = "tide_30_r";
                } else if (tp.getHlPct() <= 40) {
                    ticon = "tide_40_r";
                } else if (tp.getHlPct() <= 50) {
                    ticon = "tide_50_r";
                } else if (tp.getHlPct() <= 60) {
                    ticon = "tide_60_r";
                } else if (tp.getHlPct() <= 70) {
                    ticon = "tide_70_r";
                } else if (tp.getHlPct() <= 80) {
                    ticon = "tide_80_r";
                } else if (tp.getHlPct() <= 90) {
                    ticon = "tide_90_r";
                } else if (tp.getHlPct() <= 100) {
                    ticon = "tide_100_r";
                }
                break;
            default:
                ticon = "tide_low";
                break;
        }

        return ticon;
    }
}
