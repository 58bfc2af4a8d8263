/*
 * Edits one boat of a race: onResume reads the race id and id in race from the intent extras,
 * loads the boat from DB_race_tracking, fills the form and attaches the listeners. Those listener
 * classes share state through this activity's package fields: raceBoat, db, the two ids, the
 * arrival parts and the formatters. Pickers set the arrival parts, the arrived and retired boxes
 * toggle each other's sections, and Save copies the form back into raceBoat and writes it. The
 * polar choices come from a folder on external storage.
 */
package com.valtarel.race_tracking;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarel.paid.BaseActivity;
import com.valtarel.paid.R;
import com.valtarel.util.ColorConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EditRaceBoatActivity extends BaseActivity {
    /**
     * The tag is EditRaceActivity's simple name, not this class's, and the listener classes log
     * under it through getLogTag.
     */
    private final static String logTag = EditRaceActivity.class.getSimpleName();

    DB_race_tracking db = new DB_race_tracking();
    /**
     * Replaced by the boat loaded in onResume; listeners edit this object before Save writes it.
     */
    RaceBoat raceBoat = new RaceBoat();
    int raceId;
    /**
     * The id in race the screen was opened with; it stays fixed while the id field is edited, so
     * Save can detect a change and delete targets the stored boat.
     */
    int boatIdInRace;
    /**
     * Arrival parts in UTC with month 1 to 12, filled from the stored arrival in onResume and by
     * the pickers, read by Save. With no stored arrival and no picking they stay 0, and month 0
     * makes Save store 0.
     */
    int arrivalYear, arrivalMonth, arrivalDay, arrivalHour, arrivalMinute, arrivalSecond;
    /**
     * Date text is short weekday, two-digit day, short month name and four-digit year in the
     * default locale; the time text is 24-hour with seconds.
     */
    DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("E dd MMM yyyy");
    DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm:ss");
    /**
     * Starting color of the picker wheel, an ARGB int rather than the packed decimal form stored
     * on the boat.
     */
    int displayColor = Color.WHITE;

    static String getLogTag() {
        return logTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_boat_edit);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    public void onResume() {
        // Everything below runs on each resume, so the form reloads from the database, replacing
        // unsaved edits, and fresh listeners are attached.
        super.onResume();

        final EditText id = (EditText) findViewById(R.id.idInRace);
        final EditText name = (EditText) findViewById(R.id.name);
        final EditText skipper  = (EditText) findViewById(R.id.skipper);
        final EditText boatClass = (EditText) findViewById(R.id.boatClass);
        final EditText rating = (EditText) findViewById(R.id.rating);
        final TextView displayColorText = (TextView) findViewById(R.id.displayColor);
        final Spinner polarSpinner = (Spinner) findViewById(R.id.polar_spinner);
        final CheckBox display = (CheckBox) findViewById(R.id.displayCheckBox);

        final Button setColorButton = (Button) findViewById(R.id.setColor);
        final TextView displayColorSwatch = (TextView) findViewById(R.id.displayColorSwatch);

        final TextView autoToggle = (TextView) findViewById(R.id.toggleAutoRpt);
        final CheckBox retiredCheckBox = (CheckBox) findViewById(R.id.retiredCheckBox);
        final TextView arrivalLabel = (TextView) findViewById(R.id.label_Arrival);
        final CheckBox arrivedCheckBox = (CheckBox) findViewById(R.id.arrivedCheckBox);
        final Button setArrivalDateButton = (Button) findViewById(R.id.setArrivalDate);
        final EditText arrivalDate = (EditText) findViewById(R.id.arrivalDate);
        final Button setArrivalTimeButton = (Button) findViewById(R.id.setArrivalTime);
        final EditText arrivalTime = (EditText) findViewById(R.id.arrivalTime);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            raceId = extras.getInt("RACE_ID");
            boatIdInRace = extras.getInt("BOAT_ID_IN_RACE");
        } else {
            finish();
        }

        raceBoat = db.getBoat(raceId, boatIdInRace);

        id.setText(String.valueOf(boatIdInRace));
        name.setText(raceBoat.getName());
        skipper.setText(raceBoat.getSkipper());
        boatClass.setText(raceBoat.getBoat_class());
        boatClass.setText(raceBoat.getBoat_class());
        rating.setText(String.valueOf(raceBoat.getRating()));
        displayColorText.setText(String.valueOf(raceBoat.getDisplay_color()));
        // default value is white, packed as R + 256 G + 65536 B
        int color = 0xffffff;
        // A display color that is not a decimal integer keeps the white default and is logged,
        // rather than stopping the screen.
        try {
            color = Integer.parseInt(raceBoat.getDisplay_color());
        } catch (NumberFormatException e) {
            Log.e(logTag, "Bad display color");
        }
        String strColor = ColorConverter.int2hex(color);
        displayColorSwatch.setBackgroundColor(Color.parseColor(strColor));
        displayColorSwatch.setText(" ");

        display.setChecked(raceBoat.isDisplay());

        // setChecked runs before the listeners are attached further down, so loading these values
        // fires none of the visibility listeners.
        retiredCheckBox.setChecked(raceBoat.isRetired());
        // A retired boat hides the whole arrival section, as RetiredCheckedListener does when the
        // box is checked later.
        if (raceBoat.isRetired()) {
            arrivalLabel.setVisibility(View.GONE);
            arrivedCheckBox.setVisibility(View.GONE);
            setArrivalDateButton.setVisibility(View.GONE);
            setArrivalTimeButton.setVisibility(View.GONE);
            arrivalDate.setVisibility(View.GONE);
            arrivalTime.setVisibility(View.GONE);
        }
        arrivedCheckBox.setChecked(raceBoat.isArrived());
        if (raceBoat.isArrived()) {
            DateTime dt = new DateTime(raceBoat.getArrival_datetime()).withZone(DateTimeZone.UTC);
            // Only a positive stored arrival is shown and split into the arrival parts; e.g.
            // 3723000 ms gives hour 1, minute 2, second 3 UTC.
            if (raceBoat.getArrival_datetime() > 0) {
                arrivalDate.setText(dateFormatter.print(dt));
                arrivalTime.setText(timeFormatter.print(dt) +" UTC");
                arrivalYear = dt.getYear();
                arrivalMonth = dt.getMonthOfYear();
                arrivalDay = dt.getDayOfMonth();
                arrivalHour = dt.getHourOfDay();
                arrivalMinute = dt.getMinuteOfHour();
                arrivalSecond = dt.getSecondOfMinute();
            } else {
                arrivalDate.setText(" ");
                arrivalTime.setText(" ");
            }
            // An arrived boat hides the hint and retired box, matching ArrivedCheckedListener's
            // checked state.
            autoToggle.setVisibility(View.GONE);
            retiredCheckBox.setVisibility(View.GONE);

        } else {
            // Not arrived: only the date and time controls are hidden; the hint and retired box
            // stay visible.
            setArrivalDateButton.setVisibility(View.GONE);
            setArrivalTimeButton.setVisibility(View.GONE);
            arrivalDate.setVisibility(View.GONE);
            arrivalTime.setVisibility(View.GONE);
        }



        final Button save = (Button) findViewById(R.id.save);
        final Button delete = (Button) findViewById(R.id.delete);
        final Button finish = (Button) findViewById(R.id.finish);


        // Populate polar spinner
        ArrayList<String> polarFilesSpinnerItems = listPolarFiles();
        // The adapter holds plain file names, so getPosition matches the boat's stored polar name
        // by equality.
        ArrayAdapter<String> polarFilesSpinnerAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, polarFilesSpinnerItems);
        polarFilesSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        polarSpinner.setAdapter(polarFilesSpinnerAdapter);
        // getPosition gives -1 when the stored polar is not in the list, and an alert then names
        // the missing file.
        int losSelected = polarFilesSpinnerAdapter.getPosition(raceBoat.getPolar());
        if (losSelected == -1) {
            polarSpinner.setSelection(polarFilesSpinnerAdapter.getPosition(raceBoat.getPolar()));

            AlertDialog.Builder myAlertDialogBuilder = new AlertDialog.Builder(this);
            myAlertDialogBuilder.setTitle(getString(R.string.polar_not_found));
            myAlertDialogBuilder.setMessage(getString(R.string.polar_not_found_content).replace("$1", raceBoat.getPolar()));

            myAlertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            myAlertDialogBuilder.setPositiveButton(android.R.string.ok, new AlertOkListener(this));

            myAlertDialogBuilder.show();

        } else {
            polarSpinner.setSelection(polarFilesSpinnerAdapter.getPosition(raceBoat.getPolar()));
        }

        setColorButton.setOnClickListener(new ColorPickerOpener(this, displayColorSwatch, displayColorText));

        setArrivalDateButton.setOnClickListener(new ArrivalDateClickListener(this, arrivalDate));
        setArrivalTimeButton.setOnClickListener(new ArrivalTimeClickListener(this, arrivalTime));
        // Checking arrived hides the retired box, and checking retired hides the arrived box.
        arrivedCheckBox.setOnCheckedChangeListener(new ArrivedCheckedListener(this, setArrivalDateButton, setArrivalTimeButton, arrivalDate, arrivalTime, autoToggle, retiredCheckBox));
        retiredCheckBox.setOnCheckedChangeListener(new RetiredCheckedListener(this, arrivalLabel, arrivedCheckBox, setArrivalDateButton, setArrivalTimeButton, arrivalDate, arrivalTime));

        // Save reads the form from these views, but the arrival time from the activity's arrival
        // parts.
        save.setOnClickListener(new SaveBoatClickListener(this, id, name, skipper, boatClass, polarSpinner, rating, displayColorText, display, retiredCheckBox, arrivedCheckBox));

        delete.setOnClickListener(new DeleteBoatClickListener(this));

        finish.setOnClickListener(new FinishClickListener(this));

    }

    /**
     * Create list of the .pol files and folders in sailgrib/polar on external storage and return the list
     *
     * @return ArrayList of polar file names
     */
    private ArrayList<String> listPolarFiles() {

        ArrayList<String> polarList = new ArrayList<>();

        // The folder is the external storage root plus sailgrib/polar; the list keeps names only,
        // not paths.
        File polarDir = new File(Environment.getExternalStorageDirectory() + "/sailgrib/polar/");

        // Create polar folder if needed
        try {
            // mkdirs returns false when the folder exists or cannot be made; only a
            // SecurityException ends here, with one polar-not-found entry.
            polarDir.mkdirs();
        } catch (SecurityException se) {
            Log.e(logTag, " " + se.getMessage());
            polarList.add(getString(R.string.polar_not_found));
            return polarList;
        }

        // If the folder still does not exist the list is returned empty, and the spinner has no
        // entries.
        if (polarDir.exists()) {
            FileNameComparator comparator;
            File[] polar_files = polarDir.listFiles(new PolarFileFilter(this));

            // listFiles returns null when the path is not a directory or an I/O error occurs; the
            // list then stays empty.
            if (polar_files == null) {
                Toast.makeText(this, getString(R.string.no_polar_dir), Toast.LENGTH_LONG).show();
                return polarList;

            } else if (polar_files.length > 0) {
                // sort polar files alphabetically
                comparator = new FileNameComparator(this);
                // Sorting uses lower-cased names, e.g. Beta.pol comes before delta.pol; the
                // single-space entry goes first so the spinner offers a blank choice.
                Arrays.sort(polar_files, comparator);

                // empty spinner entry at top
                polarList.add(" ");
                for (File file : polar_files) {
                    polarList.add(file.getName());
                }
            } else {
                // No files, put polar not found in spinner
                polarList.add(getString(R.string.polar_not_found));
                // With an empty folder the spinner holds only the polar-not-found text, which Save
                // would store as the polar name.
                Toast.makeText(this, getString(R.string.polar_not_found), Toast.LENGTH_LONG).show();
            }
        }
        return polarList;
    }

}
