/*
 * Builds a table-style roadbook for one saved routing. onCreate takes the routing file name from
 * the launching intent. Each onResume re-reads that KML file from external storage and rebuilds
 * two parallel TableLayouts: a narrow left column of date and time cells, and a body with one row
 * per waypoint. Heading rows repeat whenever the date changes or a set number of rows has passed,
 * and the routing and preference flags decide which extra columns appear. Settings are read from
 * default SharedPreferences, so coming back from SetRoadbookParametersActivity rebuilds the table,
 * and each build ends by clearing the "preparing_roadbook" flag that activity watches.
 */
package com.valtarel.weather_routing.roadbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtarel.paid.ConvertUnits;
import com.valtarel.paid.R;
import com.valtarel.paid.Routing;
import com.valtarel.paid.RoutingKmlFileReader;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.Wind;
import com.valtarel.util.LocaleHelper;
import com.valtarel.weather_routing.WaypointRouting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.WindIcon;

public class RoadBookActivity extends AppCompatActivity {

    private Context appContext;
    private SharedPreferences preferences;
    private String routingFileName;
    /**
     * This path is relative to the external storage root; onResume appends "/" and the file name
     * to build the KML path.
     */
    private String routingDirectory = "/sailgrib/routing";
    private TableLayout roadbookTable;
    private Routing routing = null;


    /**
     * Both cell builders reassign this field; each call creates a fresh TextView and returns it,
     * so earlier cells are not reused.
     */
    private TextView cellView;
    /**
     * Text size in sp for every cell, read from "roadbook_raw_font_size" (default 12) in onResume
     * before any cell is built.
     */
    private int fontSize;
    /**
     * Chosen in onResume, then attached to every date and time formatter at each use, together
     * with timeZone.
     */
    private Locale locale;
    private DateTimeZone timeZone;

    private final static String TAG = "RoadBookActivity";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roadbook_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.roadbookToolbar);
        setSupportActionBar(toolbar);

        appContext = SailGribApp.getAppContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Without extras there is no file name to load, so the activity finishes; finishing inside
        // onCreate skips onStart and onResume.
        if (getIntent().getExtras() != null) {
            routingFileName = getIntent().getExtras().getString("mRoutingFileName");
        } else {
            finish();
        }
    }

    /**
     * Everything is rebuilt on every resume, which is how changes made in the settings screen take
     * effect; both tables are emptied before any rows are added, so rows are never doubled.
     */
    public void onResume() {
        super.onResume();

        File fileDirectory = new File(Environment.getExternalStorageDirectory() + routingDirectory + "/" + routingFileName);
        RoutingKmlFileReader routingKMLFile = new RoutingKmlFileReader();
        routing = routingKMLFile.getRouting(fileDirectory);

        // isCurrent adds boat speed, heading and current columns; isMixedRouting adds a motoring
        // column; the "is_vr" preference adds a sail column.
        boolean isCurrent = routing.isCurrent();
        boolean isMixedRouting = routing.getMixedRouting();
        boolean isForSailboardTracker = preferences.getBoolean("is_vr", false);
        fontSize = preferences.getInt("roadbook_raw_font_size", 12);

        // screen density, used for the row height
        float scale = appContext.getResources().getDisplayMetrics().density;

        ArrayList<Long> timeArray = routing.getRoutingTimeMillis();
        String defaultLang = java.util.Locale.getDefault().getISO3Language();

        // Three-letter ISO 639-2 codes, listing both forms for French and German.
        List<String> knownLanguages = Arrays.asList("fre", "fra", "eng", "spa", "ger", "deu");

        DateTimeZone dateTimeZone = DateTimeZone.getDefault();
        boolean mUseGmt = preferences.getBoolean("use_gmt", false);

        // Use the default locale only for the listed languages, US otherwise
        if (knownLanguages.contains(defaultLang)) {
            locale = Locale.getDefault();
        } else {
            locale = Locale.US;
        }

        // With "use_gmt" set, every date and time is printed in UTC; otherwise the device's
        // default zone is used.
        if (mUseGmt) {
            timeZone = DateTimeZone.UTC;
        } else {
            timeZone = dateTimeZone;
        }

        // A long form for the title date, and short forms for each row's time and for the day and
        // month in heading cells.
        DateTimeFormatter formatterL = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm");
        DateTimeFormatter formatterBy5 = DateTimeFormat.forPattern("HH:mm");
        DateTimeFormatter formatterDate = DateTimeFormat.forPattern("EEE dd");
        DateTimeFormatter formatterMonth = DateTimeFormat.forPattern("MMM");
        DateTimeFormatter formatterTimezone = DateTimeFormat.forPattern("Z");

        TextView roadbookTitle = (TextView) findViewById(R.id.roadbook_title);
        roadbookTitle.setText(routing.getRoutingName());

        TextView roadbookDate = (TextView) findViewById(R.id.roadbook_date);
        // Shows the routing's end time followed by its total duration; for example, 90,000,000 ms
        // formats as 1 day and 1 hour.
        roadbookDate.setText(formatterL.withLocale(locale).withZone(timeZone).print(routing.getEndTime()) + " - " + formatDuration(routing.getDuration()));

        TextView roadbookPolar = (TextView) findViewById(R.id.roadbook_polar);
        roadbookPolar.setText(routing.getPolar() + " - " + routing.getLowWindEfficiency() + "% " + routing.getHighWindEfficiency() + "% " + routing.getNightEfficiencyLoss() + "%");

        TextView roadbookGrib = (TextView) findViewById(R.id.roadbook_grib);
        // Keeps only the text after the last "/"; a path without "/" gives lastIndexOf -1, and so
        // the whole string is kept.
        roadbookGrib.setText(routing.getGribFile().substring(routing.getGribFile().lastIndexOf("/") + 1) + " " + (routing.getGribFileSpeedMultiplier()) + "%");

        TextView roadbookTimezone = (TextView) findViewById(R.id.label_timezone);
        // Prints the zone's offset at the current moment, such as "+0100", followed by the zone
        // ID.
        roadbookTimezone.setText(getString(R.string.label_timezone) + formatterTimezone.withZone(timeZone).withLocale(locale).print(new DateTime()) + " - " + timeZone.toString());

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

        // Widths as percentages of screen width, which the cell builders turn into pixels. Index 3
        // (15) is used for time, date and motor cells, and index 2 (10) for data cells; for
        // example, 10 on a 1080 px screen gives 108 px.
        int[] column_width = {0, 5, 10, 15, 20, 25};
        // 52 dp converted to pixels (104 px at density 2.0), shared by the left column and body
        // cells so the rows of both tables line up.
        int rowHeight = (int) (52 * scale);

        TableLayout tableHeader = (TableLayout) findViewById(R.id.roadBookTableHeader);
        roadbookTable = (TableLayout) findViewById(R.id.roadBookTable);

        tableHeader.setBackgroundResource(android.R.color.transparent);
        roadbookTable.setBackgroundResource(android.R.color.transparent);

        tableHeader.removeAllViews();
        roadbookTable.removeAllViews();

        WaypointRouting mWaypoint;

        // The count resets at each heading row, so with 15 a day that starts at row 0 gets repeat
        // headings before rows 16, 32, and so on.
        int everyXrow = preferences.getInt("roadbook_lines_between_subtitle", 15);
        int xRowCount = 0;

        // Tolerance for comparing distance to waypoint with distance over ground; routings with
        // current use the looser 0.1.
        double epsilonDistToWP = 0.001;
        if (isCurrent) {
            epsilonDistToWP = 0.1;
        }
        String prevDate = "";
        boolean highlight;
        boolean fullPolySteadyPreviousBool;
        boolean fullPolySteadyBool = false;

        fullPolySteadyBool = false;
        fullPolySteadyPreviousBool = false;
        highlight = false;

        // One time cell and one body row per entry in the routing's time list, with waypoint i
        // paired with time i.
        for (int i = 0; i < timeArray.size(); i++) {
            mWaypoint = routing.getWaypoint(i);
            xRowCount++;

            // Computed for this waypoint but used one row later: the next time cell is shaded
            // yellow from fullPolySteadyPreviousBool.
            fullPolySteadyBool = (Math.abs(mWaypoint.getDistToWaypoint() - mWaypoint.getDistanceOverGround()) < epsilonDistToWP);

            String timeBy5 = formatterBy5.withZone(timeZone).withLocale(locale).print(timeArray.get(i));
            String date = formatterDate.withZone(timeZone).withLocale(locale).print((timeArray.get(i)));
            String month = formatterMonth.withZone(timeZone).withLocale(locale).print(timeArray.get(i));

            // A repeat heading within the same day is marked highlight: its date cell is left
            // blank, and both its parts use light grey instead of the day colours.
            if (xRowCount > everyXrow && prevDate.equals(date)) {
                highlight = true;
            }

            // A new date always starts a heading row, and highlight is cleared after each one, so
            // only repeat headings use it.
            if (!prevDate.equals(date) || xRowCount > everyXrow) {

                String cellDateText;
                if (highlight == false) {
                    cellDateText = date + "\n" + month;
                } else {
                    cellDateText = "";
                }
                // Each heading adds one date cell to the left column and one heading row to the
                // body, which keeps the two tables at equal row counts.
                tableHeader.addView(createStyledCell(cellDateText, column_width[3], rowHeight, Gravity.CENTER, highlight));

                TableRow endOfDayTableRow = new TableRow(this);
                endOfDayTableRow.setLayoutParams(layoutParams);
                endOfDayTableRow.setGravity(Gravity.CENTER);

                if (!highlight) {
                    endOfDayTableRow.setBackgroundColor(Color.rgb(105, 105, 79));
                } else {
                    endOfDayTableRow.setBackgroundColor(Color.LTGRAY);
                }
                endOfDayTableRow.addView(createStyledCell(getString(R.string.roadbook_abbrev_wind_speed), column_width[2], rowHeight, Gravity.CENTER, highlight));
                endOfDayTableRow.addView(createStyledCell(getString(R.string.roadbook_wind_direction), column_width[2], rowHeight, Gravity.CENTER, highlight));
                endOfDayTableRow.addView(createStyledCell(getString(R.string.roadbook_twa), column_width[2], rowHeight, Gravity.CENTER, highlight));
                endOfDayTableRow.addView(createStyledCell(getString(R.string.roadbook_awa), column_width[2], rowHeight, Gravity.CENTER, highlight));

                // The optional headings follow the same flags and order as the optional body cells
                // below.
                if (isCurrent) {
                    endOfDayTableRow.addView(createStyledCell(getString(R.string.roadbook_boatspeed), column_width[2], rowHeight, Gravity.CENTER, highlight));
                    endOfDayTableRow.addView(createStyledCell(getString(R.string.roadbook_heading), column_width[2], rowHeight, Gravity.CENTER, highlight));
                }
                endOfDayTableRow.addView(createStyledCell(getString(R.string.roadbook_sog), column_width[2], rowHeight, Gravity.CENTER, highlight));
                endOfDayTableRow.addView(createStyledCell(getString(R.string.roadbook_course), column_width[2], rowHeight, Gravity.CENTER, highlight));
                endOfDayTableRow.addView(createStyledCell(getString(R.string.roadbook_dist), column_width[2], rowHeight, Gravity.CENTER, highlight));

                if (isForSailboardTracker) {
                    endOfDayTableRow.addView(createStyledCell(getString(R.string.roadbook_sail), column_width[2], rowHeight, Gravity.CENTER, highlight));
                }

                if (isMixedRouting) {
                    endOfDayTableRow.addView(createStyledCell(getString(R.string.roadbook_short_motor), column_width[2], rowHeight, Gravity.CENTER, highlight));
                }
                if (isCurrent) {
                    endOfDayTableRow.addView(createStyledCell(getString(R.string.roadbook_current_speed), column_width[2], rowHeight, Gravity.CENTER, highlight));
                    endOfDayTableRow.addView(createStyledCell(getString(R.string.roadbook_current_course), column_width[2], rowHeight, Gravity.CENTER, highlight));
                }
                roadbookTable.addView(endOfDayTableRow);
                xRowCount = 0;
                highlight = false;
            }
            prevDate = date;

            tableHeader.addView(createCell(timeBy5, Color.BLACK, column_width[3], rowHeight, null, fullPolySteadyPreviousBool));

            TableRow mTableRow = new TableRow(this);
            mTableRow.setLayoutParams(layoutParams);
            mTableRow.setGravity(Gravity.CENTER);
            mTableRow.setBackgroundColor(Color.WHITE);

            // The drawable name is built from the compass text ConvertUnits returns for the true
            // wind direction, lower-cased after "wind_".
            String icon_name = "wind_" + ConvertUnits.convertWindDirectionCardinal((int) mWaypoint.getTrueWindDirection()).toLowerCase();
            ImageView windDirView = new ImageView(this);
            // getIdentifier returns 0 when no drawable has that name, so the icon then falls back
            // to wind_e with a generic description.
            int id = getResources().getIdentifier(icon_name, "drawable", getPackageName());
            if (id != 0) {
                windDirView.setImageResource(id);
                windDirView.setContentDescription(WindIcon.valueOf(icon_name).getDescription());
            } else {
                windDirView.setImageResource(R.drawable.wind_e);
                windDirView.setContentDescription("unknown wind icon");
            }

            //set wind icon colour
            int windColor = ConvertUnits.getWindColor(((int) (mWaypoint.getTrueWindSpeed() / 3600 * 1852)));
            int[] colorints = new int[]{windColor, getResources().getColor(R.color.windAlpha50)};

            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorints);
            gradient.setAlpha(255);

            // View.setBackground exists only from API 16, so on older devices the icon shows
            // without the gradient.
            if (Build.VERSION.SDK_INT >= 16) {
                windDirView.setBackground(gradient);
            }

            mTableRow.addView(windDirView);

            mTableRow.addView(createCell(String.format("%.1f", mWaypoint.getTrueWindSpeed()), Color.BLACK, column_width[2], rowHeight, null, false));
            mTableRow.addView(createCell(String.format("%3d", (int) mWaypoint.getTrueWindDirection()) + "°", Color.BLACK, column_width[2], rowHeight, null, false));

            // A calcTack result of 1 gives red text with a leading ">"; any other value gives
            // green text with a trailing "<".
            int tack = Wind.calcTack(mWaypoint.getCourseOverGround(), mWaypoint.getTrueWindDirection());
            if (tack == 1) {
                mTableRow.addView(createCell(String.format(">%3d", (int) mWaypoint.getSurfaceWindAngle()) + "°", Color.RED, column_width[2], rowHeight, null, false));
            } else {
                mTableRow.addView(createCell(String.format("%3d", (int) mWaypoint.getSurfaceWindAngle()) + "°<", Color.GREEN, column_width[2], rowHeight, null, false));
            }
            if (isCurrent) {
                mTableRow.addView(createCell(String.format("%.1f", mWaypoint.getSpeedThroughWater()), Color.BLACK, column_width[2], rowHeight, null, false));
                mTableRow.addView(createCell(String.format("%3d", (int) mWaypoint.getCourseThroughWater()) + "°", Color.BLACK, column_width[2], rowHeight, null, false));
            }
            mTableRow.addView(createCell(String.format("%.1f", mWaypoint.getSpeedOverGround()), Color.BLACK, column_width[2], rowHeight, null, false));
            mTableRow.addView(createCell(String.format("%3d", (int) mWaypoint.getCourseOverGround()) + "°", Color.BLACK, column_width[2], rowHeight, null, false));
            // Total remaining distance: the distance to this waypoint plus the rest of the route
            // after it.
            mTableRow.addView(createCell(String.format("%.1f", mWaypoint.getDistToWaypoint() + mWaypoint.getRemDistToRouteEnd()), Color.BLACK, column_width[2], rowHeight, null, false));

            if (isForSailboardTracker) {
                mTableRow.addView(createCell(mWaypoint.getSail_name(), Color.BLACK, column_width[2], rowHeight, null, false));
            }
            if (isMixedRouting) {
                // A getIsMotoring value of 1 means motoring, and any other value means not
                // motoring; this cell uses the wider 15 % column.
                String motorOrNo = (mWaypoint.getIsMotoring() == 1) ? getString(R.string.roadbook_motoring) : getString(R.string.roadbook_not_motoring);
                mTableRow.addView(createCell(motorOrNo, Color.BLACK, column_width[3], rowHeight, null, false));
            }
            if (isCurrent) {
                mTableRow.addView(createCell(String.format("%.1f", mWaypoint.getCurrentSpeed()), Color.BLACK, column_width[2], rowHeight, null, false));
                mTableRow.addView(createCell(String.format("%3d", (int) mWaypoint.getCurrentDirection()) + "°", Color.BLACK, column_width[2], rowHeight, null, false));
            }
            roadbookTable.addView(mTableRow);
            fullPolySteadyPreviousBool = fullPolySteadyBool;

        }  //end for loop

        // Mark roadbook as no longer in preparation
        Editor editor = preferences.edit();
        // SetRoadbookParametersActivity's preference listener watches this flag to dismiss its
        // waiting dialog; commit writes it synchronously.
        editor.putBoolean("preparing_roadbook", false);
        editor.commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_roadbook, menu);
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_edit_roadbook_settings:
                // Opens the settings screen; onResume rebuilds the roadbook when the user returns.
                Intent i = new Intent(this, SetRoadbookParametersActivity.class);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A data cell whose width is wpercent of the screen width in pixels, with a yellow background
     * when highlighted. On API 16 and later, a non-null gradient replaces that background.
     */
    private TextView createCell(String cell_val, int colour, int wpercent, int height, GradientDrawable gradient, boolean highlighted) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        cellView = new TextView(this);

        cellView.setText(cell_val);
        cellView.setTextColor(colour);
        if (highlighted) {
            cellView.setBackgroundColor(Color.YELLOW);
        }

        cellView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        cellView.setWidth(wpercent * screenWidth / 100);
        cellView.setHeight(height);
        cellView.setGravity(Gravity.CENTER);

        if (gradient != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                cellView.setBackground(gradient);
            }
        }
        return cellView;
    }

    /**
     * A heading cell with black text, a slate-grey background for a normal heading and light grey
     * for a repeat; the given gravity is always combined with CENTER.
     */
    private TextView createStyledCell(String cell_val, int wpercent, int height, int gravity, boolean highlighted) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        cellView = new TextView(this);

        cellView.setText(cell_val);
        cellView.setTextColor(Color.BLACK);

        cellView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        cellView.setWidth(wpercent * screenWidth / 100);
        cellView.setHeight(height);
        cellView.setGravity(gravity | Gravity.CENTER);

        if (!highlighted) {
            cellView.setBackgroundColor(Color.rgb(119, 136, 153));
        } else {
            cellView.setBackgroundColor(Color.LTGRAY);
        }
        return cellView;
    }

    /**
     * Splits milliseconds into days, hours and minutes. Minutes are rounded by adding 29,999 ms,
     * so exactly 30 s still rounds down.
     */
    private String formatDuration(long duration) // duration in ms
    {
        long t = duration / 1000;

        long days = t / 3600 / 24;
        long hours = t / 3600 - (days * 24);
        long minutes = (duration + 29999) / 60 / 1000 - (hours * 60) - (days * 1440);

        // Rounding can push minutes to 60, which carries into hours, and hours reaching 24 carry
        // into days; for example, 86,399,990 ms gives 23 h 60 min, then 24 h, then 1 day.
        if (minutes == 60) {
            hours++;
            minutes = 0;
        }
        if (hours == 24) {
            days++;
            hours = 0;
        }

        String hourStr = "";

        // A value of 1 uses the singular string and above 1 the plural; zero parts add nothing, so
        // a zero duration yields an empty string.
        if (days > 0 && days < 2) {
            hourStr = days + getString(R.string.duration_day);
        } else if (days > 0 && days > 1) {
            hourStr = days + getString(R.string.duration_days);
        }

        if (hours > 0 && hours < 2) {
            hourStr += hours + getString(R.string.duration_hour);
        } else if (hours > 0 && hours > 1) {
            hourStr += hours + getString(R.string.duration_hours);
        }

        if (minutes > 0 && minutes < 2) {
            hourStr += minutes + getString(R.string.duration_minute);
        } else if (minutes > 0 && minutes > 1) {
            hourStr += minutes + getString(R.string.duration_minutes);
        }
        return hourStr;
    }
}
