/*
 * Lets the user pick a race from a spinner filled from the race database and see that race's boats
 * in a checkable list, filtered by a search field. From here the user can open the race details
 * screen, delete the race, or show or hide all listed boats at once. The spinner position and the
 * active race id are kept in the default SharedPreferences, so the last choice comes back on the
 * next visit. updateUi is the shared refresh step: selection changes, search edits, bulk show/hide
 * and onResume all call it, and it reloads the boats from the database each time.
 */
package com.valtarel.race_tracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.LocaleHelper;

import java.util.ArrayList;

public class EditRaceActivity extends ListActivity {

    private static final String TAG = EditRaceActivity.class.getSimpleName();
    static String getTag(){return TAG;}
    DB_race_tracking raceDb = new DB_race_tracking(); // This activity's connection to the list of races in our database
    Spinner raceSpinner;
    String selectedRaceName;
    int activeRaceId;
    /**
     * Built from the application context at field initialisation, so it can be used before
     * onCreate runs.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
    EditText searchField;
    private ArrayList<String> raceNames; // The list of races from the database
    private CharSequence[] raceNameArray;// The above list converted to and array
    private ArrayAdapter<CharSequence> spinnerAdapter; // The Adapter for the spinner dropdown
    private Activity activity;
    private ArrayList<String> boatLabels = new ArrayList<>();
    /**
     * Holds only the boats that match the current filter; the show-all and hide-all buttons walk
     * this list, so a search limits which boats they change.
     */
    ArrayList<RaceBoat> boats = new ArrayList<>();
    /**
     * Overwritten from searchField on every updateUi call and passed to the database query as the
     * name filter.
     */
    private String filterText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_race_activity);
        // Keeps the keyboard closed on entry even though the search field is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        updateTitle();
        activity = this;
        // Create an ArrayAdapter using the string array and a default spinner layout
        raceSpinner = findViewById(R.id.track_race_race_selection);
        raceNames = raceDb.getRaceNames();
        raceNameArray = new String[raceNames.size()];
        raceNameArray = raceNames.toArray(raceNameArray);
        spinnerAdapter =
                new ArrayAdapter<>(this, R.layout.edit_race_spinner, raceNameArray);
        // Apply the adapter to the spinner
        raceSpinner.setAdapter(spinnerAdapter);
        // Specify the layout to use when the list of choices appears
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Display last selected race
        int startRace = Math.min((raceNameArray.length - 1), (prefs.getInt("track_race_selected_race_position",0)));
        // Clamps the saved position to the last index, so a position saved before races were
        // deleted still selects a race; for example, a saved 5 with 3 races selects index 2.
        raceSpinner.setSelection(startRace);
        // if no active race is defined, activate the selected race
        if (prefs.getInt("track_race_active_race_id", -1) == -1) {
            // An active id of -1 means no race is active; deletion writes -1, so the next visit
            // activates whichever race the spinner shows. The null check covers an empty spinner.
            if (raceSpinner.getSelectedItem() != null) {
                SharedPreferences.Editor editor = prefs.edit();
                selectedRaceName = raceSpinner.getSelectedItem().toString();
                activeRaceId = raceDb.getRaceId(selectedRaceName);
                editor.putInt("track_race_active_race_id", activeRaceId);
                editor.commit();
                Log.i(getTag(), "Race: " + selectedRaceName + " with Id " + activeRaceId + " activated");
            }
        }
        // Each selection stores both the spinner position and the race id, so the position
        // restored in onCreate and the active race stay in step.
        raceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A null selected item makes toString throw; the exception is only logged, and the
                // stored values written before it stay uncommitted.
                try {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("track_race_selected_race_position", raceSpinner.getSelectedItemPosition());
                    // Read selected race name
                    selectedRaceName = raceSpinner.getSelectedItem().toString();
                    // Read race id from db
                    activeRaceId = raceDb.getRaceId(selectedRaceName);
                    editor.putInt("track_race_active_race_id", activeRaceId);
                    editor.commit();
                    Log.i(getTag(), "Race: " + selectedRaceName + " with Id " + activeRaceId + " selected and activated");
                    // Reloads the boat list for the newly selected race.
                    updateUi();
                }
                catch (NullPointerException e) {  Log.e(getTag()," " + e.getMessage());}

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // do nothing
            }
        });
        searchField = findViewById(R.id.editTextRaceSearch);
        // Each change to the search text refilters the boat list at once through updateUi.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                updateUi();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        // First fill of the boat list, after searchField has been assigned, since updateUi reads
        // it.
        updateUi();
        // Add a racecourse
        Button racecourseButton = findViewById(R.id.racecourseButton);
        // Manage a race
        Button confirmButton = findViewById(R.id.confirmButton);
        // Delete
        Button deleteButton = findViewById(R.id.deleteButton);
        // Cancel
        Button cancelButton = findViewById(R.id.cancelButton);
        // Show all
        Button showAllButton = findViewById(R.id.buttonShowAll);
        // Hide all
        Button hideAllButton = findViewById(R.id.buttonHideAll);
        // Clear search
        Button bClearSearch = findViewById(R.id.buttonClearSearch);
        // The label depends on whether a racecourse is stored; updateUi repeats this check, so the
        // label is refreshed on return from the details screen.
        if(prefs.getString("active_race_racecourse", "").length()==0) racecourseButton.setText(getString(R.string.add_a_racecourse));
        racecourseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (raceSpinner.getSelectedItem() != null) {
                    // Read race name
                    String editRaceName = raceSpinner.getSelectedItem().toString();
                    // Read race id from db
                    int id = raceDb.getRaceId(editRaceName);
                    // An id of -1 is treated as no matching race, and nothing is opened.
                    if (id != -1) {
                        Intent showRaceActivity = new Intent(EditRaceActivity.this, EditRaceDetailsActivity.class);
                        showRaceActivity.putExtra("RACE_ID", id);
                        startActivity(showRaceActivity);

                    }
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (raceSpinner.getSelectedItem() != null) {
                    // The race name replaces the "$1" placeholder in the confirmation message.
                    new AlertDialog.Builder(EditRaceActivity.this)
                            .setTitle(getString(R.string.delete_race))
                            .setMessage(getString(R.string.delete_race_message).replace("$1", raceSpinner.getSelectedItem().toString()))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                // Reads the selection again when Yes is pressed, rather than using
                                // the name shown when the dialog was built.
                                public void onClick(DialogInterface dialog, int which) {
                                    // Read race name
                                    String selectedRaceName = raceSpinner.getSelectedItem().toString();
                                    // Read race id from db
                                    int id = raceDb.getRaceId(selectedRaceName);
                                    raceDb.deleteRace(id);
                                    Log.d(getTag(), "Deleted race " + selectedRaceName + " (id: " + id + " )");
                                    Toast.makeText(EditRaceActivity.this, getString(R.string.race_deleted_toast).replace("$1", selectedRaceName), Toast.LENGTH_SHORT).show();
                                    // Clears the active race and the reference boat, so no setting
                                    // keeps pointing at the deleted race.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("track_race_active_race_id", -1);
                                    editor.commit();
                                    editor.putString("active_race_reference_boat", "");
                                    editor.commit();

                                    // The spinner's name array is built only in onCreate and would
                                    // still list the deleted race, so the activity closes instead
                                    // of refreshing.
                                    finish();

                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();

                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // Returns RESULT_CANCELED with an empty intent to a caller that started this
                // screen for a result.
                Intent i = new Intent();
                setResult(RESULT_CANCELED,i);
                finish();
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no racecourse stored, Confirm first opens the details screen for the
                // selected race. It then still saves activeRaceId and finishes.
                if(prefs.getString("active_race_racecourse","").length()==0) {
                    if (raceSpinner.getSelectedItem() != null) {
                        // Read race name
                        String editRaceName = raceSpinner.getSelectedItem().toString();
                        // Read race id from db
                        int id = raceDb.getRaceId(editRaceName);
                        if (id != -1) {
                            Intent showRaceActivity = new Intent(EditRaceActivity.this, EditRaceDetailsActivity.class);
                            showRaceActivity.putExtra("RACE_ID", id);
                            startActivity(showRaceActivity);
                        }
                    }
                }
                SharedPreferences.Editor editor = prefs.edit();
                // activeRaceId holds the last value set by onCreate, the spinner listener or
                // updateUi.
                editor.putInt("track_race_active_race_id", activeRaceId);
                editor.commit();
                finish();
            }
        });

        showAllButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets the flag on each filtered boat and writes it to the database one boat at a
                // time. updateUi then rebuilds the checks from the reloaded rows.
                for (int i = 0; i < boats.size(); i++) {
                    (boats.get(i)).setDisplay(true);
                    raceDb.updateBoatDisplay(activeRaceId,boats.get(i));

                }
                updateUi();
            }
        });

        hideAllButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as show-all, but clears the display flag; only boats matching the current
                // search are changed.
                for (int i = 0; i < boats.size(); i++) {
                    (boats.get(i)).setDisplay(false);
                    raceDb.updateBoatDisplay(activeRaceId,boats.get(i));
                }
                updateUi();
            }
        });

        bClearSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the text fires onTextChanged, which calls updateUi, so the unfiltered
                // list returns.
                searchField.setText("");
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    @Override
     public void onResume() { // After a pause OR at startup
        super.onResume();
        updateUi();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper so resources resolve in the app's chosen
        // locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Reads the search text, sets the racecourse button label, then rebuilds the boat list for the
     * selected race. raceSpinner and searchField must both be set before this runs. On an empty
     * spinner or a null selection it shows a no-records toast and leaves the current list
     * unchanged.
     */
    public void updateUi() {
        filterText = searchField.getText().toString();

        // Change title for racecourse button
        Button racecourseButton = findViewById(R.id.racecourseButton);
        if (prefs.getString("active_race_racecourse", "").length()==0) racecourseButton.setText(getString(R.string.add_a_racecourse));
        else racecourseButton.setText(getString(R.string.manage_racecourse));
        // Stops before any selection access when there are no races; the button label above has
        // already been updated.
        if (raceSpinner.getAdapter().getCount() == 0) {
            Toast.makeText(this, getString(R.string.db_no_records), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // A null selection throws here and is caught, so the database is never queried without
            // a race name.
            selectedRaceName = raceSpinner.getSelectedItem().toString();
        }
        catch (NullPointerException e ){Log.e(TAG,"" + e.getMessage());Toast.makeText(this, getString(R.string.db_no_records), Toast.LENGTH_SHORT).show();
            return;
        }
        // Guards against a position beyond the adapter's size, for example after the adapter
        // content changed.
        if (raceSpinner.getSelectedItemPosition() < raceSpinner.getAdapter().getCount()) {
            selectedRaceName = raceSpinner.getSelectedItem().toString();
            activeRaceId = raceDb.getRaceId(selectedRaceName);
            // Replaces the boats field, which the show-all and hide-all handlers rely on.
            boats = raceDb.getBoatsLike(activeRaceId, filterText);
            boatLabels = new ArrayList<>();
            for (RaceBoat rb : boats) {
                // Each label takes the form "id in race - name", for example "7 - Aurora".
                String addThis = rb.getBoat_id_in_race() + " - " + rb.getName();
                boatLabels.add(addThis);
            }
            String selectedName = raceSpinner.getSelectedItem().toString();
            int selectedId = raceDb.getRaceId(selectedName);
            BoatListAdapter boat_adapter = new BoatListAdapter(this, activity,
                    R.layout.edit_race_boat_row_item, boats, selectedId);
            ListView boatListView = this.getListView();
            boatListView.setAdapter(boat_adapter);
            // Multiple choice mode lets each row carry a check. Row i is checked when boat i's
            // display flag is set, because the adapter was built from the same list in the same
            // order.
            this.getListView().setChoiceMode(
                    ListView.CHOICE_MODE_MULTIPLE);
            for (int i = 0; i < boats.size(); i++)
                this.getListView().setItemChecked(i, (boats.get(i)).isDisplay());
        } else
            Toast.makeText(this, getString(R.string.db_no_records), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the paid title only when "sailgrib_free_paid" parses to 0 and "isPremium" is true;
     * otherwise the generic title set first stays.
     */
    private void updateTitle() {
        // Change the activity title (display free mention or not)
        int sailgrib_free = Integer.parseInt(prefs.getString("sailgrib_free_paid", "0"));
        boolean isPremium = prefs.getBoolean("isPremium", false);
        setTitle(getString(R.string.race_manage));
        if ((sailgrib_free == 0) && (isPremium))
            setTitle(getString(R.string.manage_races_paid));
    }
}
