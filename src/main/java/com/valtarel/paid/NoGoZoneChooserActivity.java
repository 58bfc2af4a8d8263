/*
 * Lists the no-go zone files found in a fixed directory as a multiple-choice list, sorted
 * alphabetically, and pre-checks those named in the comma-separated "loaded_nogozone_files"
 * preference. The map centre comes from the launching intent, and each button is handed to a
 * listener object built with this activity. The fields are public, so those listeners can reach
 * the list, the file names, the zones and the centre through the activity they are given.
 */
package com.valtarel.paid;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.valtarel.util.LocaleHelper;

import java.util.ArrayList;

import unnamed.CancelChooserListener;
import unnamed.DeleteFilesConfirmListener;
import unnamed.DeselectAllListener;
import unnamed.SaveSelectionListener;
import unnamed.SelectAllListener;
import unnamed.ZoneNearbyCheckListener;

public class NoGoZoneChooserActivity extends ListActivity {
	public Context context;
	public SharedPreferences prefs;
	public ArrayAdapter<String> fileListAdapter;
	
	public String kmlDirectory;
	public String loadedFiles;
	public String[] kmlFiles;
	public ArrayList<NoGoZone> noGoZones;
	public double centerLat, centerLon;
	public double radius = 500.0;

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped before any resources are read, so strings loaded later, such
		// as the directory name, come from the wrapped context.
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nogo_zone_chooser_activity);
		Bundle currentBundle = getIntent().getExtras();
		// The launching intent must carry extras, since the bundle is used directly; a missing key
		// reads as 0.0.
		centerLat = currentBundle.getDouble("centerLat");
		centerLon = currentBundle.getDouble("centerLon");
		
		
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		kmlDirectory = getString(R.string.NavAssistNoGoZoneDirectory); 
		loadedFiles = prefs.getString("loaded_nogozone_files", "");
		String[] loadedFilesArray = loadedFiles.split(",");
		
		// just get the list, no location filtering
		kmlFiles = KmlFileList.getKmlList(kmlDirectory, "alphabetical");
		fileListAdapter = new ArrayAdapter<String>(this, R.layout.nogo_text_item, kmlFiles);
		setListAdapter(fileListAdapter);
		// Multiple-choice mode makes a tap toggle the row's check itself, so onListItemClick needs
		// no code.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		
		// check the previously loaded zones
		for (int i=0; i< kmlFiles.length; i++) {
			// Every row is cleared first, so a row stays checked only if its name matches a saved
			// entry; a duplicate entry just sets it again.
			getListView().setItemChecked(i, false);			
			for (int j=0;j< loadedFilesArray.length; j++) {
				// The match ignores case, so a saved "Reef.kml" checks a listed "reef.kml".
				if (kmlFiles[i].equalsIgnoreCase(loadedFilesArray[j])) {
					getListView().setItemChecked(i, true);
				}
			}
		}
		
		// setup button actions
		Button saveButton = (Button) findViewById(R.id.nogo_save_button);
		Button deleteButton = (Button) findViewById(R.id.nogo_delete_button);
		Button cancelButton = (Button) findViewById(R.id.nogo_cancel_button);
		Button nearbyButton = (Button) findViewById(R.id.nogo_nearby_button);
		Button selectAllButton = (Button) findViewById(R.id.nogo_select_all_button);
		Button deselectAllButton = (Button) findViewById(R.id.nogo_deselect_all_button);
		nearbyButton.setOnClickListener(new ZoneNearbyCheckListener(this));
		selectAllButton.setOnClickListener(new SelectAllListener(this));
		deselectAllButton.setOnClickListener(new DeselectAllListener(this));
		saveButton.setOnClickListener(new SaveSelectionListener(this));
		deleteButton.setOnClickListener(new DeleteFilesConfirmListener(this));
		cancelButton.setOnClickListener(new CancelChooserListener(this));
	}
	
	
	
	@Override
	 public void onListItemClick(ListView list, View view, int position, long id) {
		// clicks only toggle the item's check state
	  }
}
