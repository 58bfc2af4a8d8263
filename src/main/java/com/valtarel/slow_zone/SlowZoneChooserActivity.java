/*
 * Shows the KML files found in the slow-zone directory as a multiple-choice list and pre-checks
 * those named in the loaded_slowzone_files preference. onCreate reads the centerLat and centerLon
 * extras from the launching intent and builds the list. It then hands this activity, with its
 * public fields and list view, to each button's listener.
 */
package com.valtarel.slow_zone;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.valtarel.paid.KmlFileList;
import com.valtarel.paid.R;
import com.valtarel.util.LocaleHelper;

import java.util.ArrayList;

import unnamed.CancelChooserClickListener;
import unnamed.DeleteClickListener;
import unnamed.SlowZoneDeselectAllClickListener;
import unnamed.SaveSelectionClickListener;
import unnamed.SlowZoneSelectAllClickListener;
import unnamed.SelectNearbyClickListener;

public class SlowZoneChooserActivity extends ListActivity {

	private static final String logTag = SlowZoneChooserActivity.class.getSimpleName();

	public static String getTag() {
		return logTag;
	}

	/**
	 * Public state reachable by every listener built with this activity; onCreate fills all of it
	 * except radius, preset to 500, and zones.
	 */
	public SharedPreferences prefs;
	public String kmlDir;
	public ArrayAdapter<String> adapter;
	public double radius = 500, centerLat, centerLon;
	public ArrayList<SlowZone> zones;
	public String[] kmlFiles;
	public String loadedFiles;
	public Context context;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slowzone_chooser);

		Bundle extras = getIntent().getExtras();
		// Read straight from the intent extras; a missing key yields 0.0, as Bundle.getDouble
		// does.
		centerLat = extras.getDouble("centerLat");
		centerLon = extras.getDouble("centerLon");

		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		kmlDir = getString(R.string.slowzone_dir);
		
		loadedFiles = prefs.getString("loaded_slowzone_files", "");
		
		// The preference holds file names separated by commas.
		String[] selectedFiles = loadedFiles.split(",");
		
		// List position i shows kmlFiles[i], and the check loop below relies on that order.
		kmlFiles = KmlFileList.getKmlList(kmlDir, "alphabetical");
		
		adapter = new ArrayAdapter<String>(this, R.layout.list_item, kmlFiles);
		setListAdapter(adapter);
		
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		
		// Every row is first unchecked, then checked if any selected name matches it
		// case-insensitively, so names in the preference with no file on disk are ignored.
		for(int i=0;i<kmlFiles.length;i++)
		{
			getListView().setItemChecked(i, false);
			for(int j=0;j<selectedFiles.length;j++)
			{
				if(kmlFiles[i].equalsIgnoreCase(selectedFiles[j]))
				{
					getListView().setItemChecked(i, true);
				}
			}
		}
		
		Button saveButton = (Button) findViewById(R.id.slowzone_list_save);
		Button deleteButton = (Button) findViewById(R.id.slowzone_list_delete);
		Button cancelButton = (Button) findViewById(R.id.slowzone_list_cancel);
		Button selectNearbyButton = (Button) findViewById(R.id.slowzone_list_select_nearby);
		Button selectAllButton = (Button) findViewById(R.id.slowzone_list_select_all);
		Button deselectAllButton = (Button) findViewById(R.id.slowzone_list_deselect_all);
		
		selectNearbyButton.setOnClickListener(new SelectNearbyClickListener(this));
		selectAllButton.setOnClickListener(new SlowZoneSelectAllClickListener(this));
		deselectAllButton.setOnClickListener(new SlowZoneDeselectAllClickListener(this));
		saveButton.setOnClickListener(new SaveSelectionClickListener(this));
		deleteButton.setOnClickListener(new DeleteClickListener(this));
		cancelButton.setOnClickListener(new CancelChooserClickListener(this));
	}
    
    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the incoming context through LocaleHelper.onAttach before the framework attaches
        // it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
	
	/**
	 * Needs no handling here: in multiple-choice mode the list view toggles the row's check state
	 * itself.
	 */
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
	}
	

}
