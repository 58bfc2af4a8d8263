/*
 * Lets the user choose routing KML files from a list, with the files already recorded as loaded
 * shown checked. onCreate reads the comma-separated "loaded_routing_files" preference and gets the
 * KML file names ordered by last modification. It then either shows an alert when no file is
 * found, or binds the names to a multiple-choice list and marks each name that matches a loaded
 * entry. The OK, info and cancel buttons each get a separate listener that is given this activity.
 */
package com.valtarel.paid;

import android.app.AlertDialog;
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

import unnamed.RoutingCancelClickListener;
import unnamed.RoutingOkClickListener;
import unnamed.RoutingBackupClickListener;
import unnamed.RoutingChooserCancelListener;

public class RoutingChooserActivity extends ListActivity {

	public String[] kmlFiles;
	public String routingDirectory = "/sailgrib/routing";
	public Context context;
	public SharedPreferences preferences;
	public String loadedFiles;
	public ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routing_chooser);  

		context = this;

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		loadedFiles = preferences.getString("loaded_routing_files", "");

		// Names of the routing files already loaded
		String[] loaded = loadedFiles.split(",");

		kmlFiles=KmlFileList.getKmlList(getString(R.string.sdcard), "lastModified");

		// A first entry equal to this text means no KML file was found, so only the alert is shown
		// and no list or buttons are set up.
		if (kmlFiles[0].toString().equalsIgnoreCase("no kml file found")) { 
			String message = getString(R.string.no_kml_file_found_on_sdcard);
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.no_routing_file))
			.setMessage(message)
			.setPositiveButton(getString(R.string.OK), new RoutingCancelClickListener(this))
			.show();
		}
		else {
			adapter = new ArrayAdapter<String>(this, R.layout.routing_chooser_row, kmlFiles); 
			setListAdapter(adapter);

			// multiple selection is allowed
			getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// Check if already loaded
			for (int i=0; i<kmlFiles.length; i++) {
				getListView().setItemChecked(i, false);
				for (int j=0;j<loaded.length;j++) { 
					// Names match ignoring case, and a name repeated in the preference only checks
					// the same row again.
					if (kmlFiles[i].equalsIgnoreCase(loaded[j])) {
						getListView().setItemChecked(i, true);
					}					
				}
			}


			Button okButton = (Button) findViewById(R.id.RoutingOkButton);
			Button infoButton = (Button) findViewById(R.id.RoutingInfoButton);
			Button cancelButton = (Button) findViewById(R.id.RoutingCancelButton);

			// The buttons are wired only in this branch, so they have no listeners when no file
			// was found.
			okButton.setOnClickListener(new RoutingOkClickListener(this));
			infoButton.setOnClickListener(new RoutingBackupClickListener(this));
			cancelButton.setOnClickListener(new RoutingChooserCancelListener(this));
		}
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		// The locale helper wraps the base context before super gets it, so the strings this
		// activity reads come from that wrapped context.
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}

	/**
	 * Left empty because the list's multiple choice mode already toggles the checked state of the
	 * tapped row.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}
}
