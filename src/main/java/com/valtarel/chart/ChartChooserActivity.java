/*
 * Lets the user pick chart tile files from a chart directory. Files already listed as loaded in
 * preferences are shown pre-checked. onCreate takes the directory from preferences, lists its
 * chart files and checks each one whose name appears in either comma-separated loaded list. It
 * then hands the four buttons to listener objects that reach this activity's state through the
 * static accessors. When no list is returned it shows an error dialog instead. onActivityResult
 * handles request code 1: it stores the chosen account name, encrypted, and finishes with
 * RESULT_OK.
 */
package com.valtarel.chart;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.valtarel.paid.R;
import com.valtarel.util.AESHelper;
import com.valtarel.util.LocaleHelper;

import unnamed.SelectAllClickListener;
import unnamed.DeselectAllClickListener;
import unnamed.ConfirmSelectionClickListener;
import unnamed.CancelSelectionClickListener;
import unnamed.CancelDialogListener;

public class ChartChooserActivity extends ListActivity {

    private static final String TAG = ChartChooserActivity.class.getSimpleName();
    private Activity activity;
    private ArrayAdapter<String> listAdapter;
    private String[] charts;
    private Context context;
    private String loadedMbtiles;
    private String loadedSgtiles;
    private SharedPreferences preferences;
    private double centerLat;
    private double centerLon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chart_selector);
        activity = this;
        // This needs the launching intent to carry extras, because getExtras() returns null when
        // it has none. A missing key reads as 0.0.
        Bundle extras = getIntent().getExtras();
        centerLat = extras.getDouble("centerLat");
        centerLon = extras.getDouble("centerLon");
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default directory sits under the external storage root, e.g. "<root>/" followed by
        // the default_chart_dir string.
        String dirDefault = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.default_chart_dir);
        String baseDirFolder = preferences.getString("custom_chart_directory", dirDefault);
        loadedMbtiles = preferences.getString("loaded_mbtiles_charts", "");
        // "a.mbtiles,b.mbtiles" splits into two names. An empty preference gives one empty entry,
        // which matches no non-empty chart name.
        String[] loadedMbtilesCharts = loadedMbtiles.split(",");

        loadedSgtiles = preferences.getString("loaded_sgtiles_charts", "");
        String[] loadedSgtilesCharts = loadedSgtiles.split(",");

        // A null result takes the error-dialog branch below.
        charts = ChartTilesFileList.getChartTilesList(baseDirFolder, "alphabetical");
        if (charts != null) {
            listAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_multiple_choice, charts);
            setListAdapter(listAdapter);
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            for (int i = 0; i < charts.length; i++) {
                // Each item is first unchecked, then checked if its name matches any entry in
                // either list, ignoring case. So "Reef.MBTILES" matches "reef.mbtiles".
                getListView().setItemChecked(i, false);

                for (int mb = 0; mb < loadedMbtilesCharts.length; mb++) {
                    if (charts[i].equalsIgnoreCase(loadedMbtilesCharts[mb])) {
                        getListView().setItemChecked(i, true);
                    }
                }
                for (int sg = 0; sg < loadedSgtilesCharts.length; sg++) {
                    if (charts[i].equalsIgnoreCase(loadedSgtilesCharts[sg])) {
                        getListView().setItemChecked(i, true);
                    }
                }
            }

            Button bt_ok = (Button) findViewById(R.id.trackrecorder_ok);
            Button bt_nok = (Button) findViewById(R.id.trackrecorder_nok);
            Button bt_selectall = (Button) findViewById(R.id.trackrecorder_selectall);
            Button bt_deselectall = (Button) findViewById(R.id.trackrecorder_deselectall);

            bt_selectall.setOnClickListener(new SelectAllClickListener(this));
            bt_deselectall.setOnClickListener(new DeselectAllClickListener(this));
            bt_ok.setOnClickListener(new ConfirmSelectionClickListener(this));
            bt_nok.setOnClickListener(new CancelSelectionClickListener(this));
        } else {
            // Only the OK button is wired, to a CancelDialogListener. The list, its adapter and
            // the button listeners are never set up in this branch.
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle(context.getString(R.string.error_title));
            dlg.setMessage(R.string.chartChooser_error_no_chart);

            dlg.setPositiveButton(R.string.ok, new CancelDialogListener(this));
            dlg.show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1 with RESULT_OK is handled. Any other result leaves the activity open
        // and unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String authName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                try {
                    SharedPreferences.Editor editor = preferences.edit();

                    // The account name is stored under key "gmae" after AESHelper.encrypt.
                    // commit() writes synchronously.
                    editor.putString("gmae", AESHelper.encrypt(authName));
                    editor.commit();


                } catch (Exception e) {
                    // If encryption or saving throws, nothing is stored. The activity still
                    // finishes with RESULT_OK below.
                    Log.e(TAG, "" + e.getMessage());
                }
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


    /**
     * Checking and unchecking are handled by the list's multiple-choice mode, so a click needs no
     * extra action here.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    }

    // Accessors for the selection listeners
    public static String[] getCharts(ChartChooserActivity activity) {
        return activity.charts;
    }

    public static String getLoadedMbtiles(ChartChooserActivity activity) {
        return activity.loadedMbtiles;
    }

    /**
     * This changes only the in-memory string. Preferences are not written by this setter.
     */
    public static void setLoadedMbtiles(ChartChooserActivity activity, String loaded) {
        activity.loadedMbtiles = loaded;
    }

    public static String getLoadedSgtiles(ChartChooserActivity activity) {
        return activity.loadedSgtiles;
    }

    public static void setLoadedSgtiles(ChartChooserActivity activity, String loaded) {
        activity.loadedSgtiles = loaded;
    }

    public static SharedPreferences getPreferences(ChartChooserActivity activity) {
        return activity.preferences;
    }

}
