/*
 * Shows the files that CsvFilenameFilter accepts in the beacon folder on external storage, one
 * label per file, and starts an import when one is tapped. updateFileList fills filePaths and
 * fileLabels in step, so a list position indexes both. A tap either runs CsvImportTask on the full
 * path at once or, when the delete box is ticked, opens a confirmation dialog whose listeners take
 * over. The static getters let those helper classes reach the private database, path and
 * preferences.
 */
package com.valtarel.beacon;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.LocaleHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CsvFilenameFilter;
import unnamed.CsvImportTask;
import unnamed.FileDateComparator;
import unnamed.LoadBeaconsConfirmListener;
import unnamed.LoadBeaconsNoDeleteListener;

public class LoadBeaconsActivity extends ListActivity {
	//Standard path where beacons are loaded from
	private static final String beaconDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/" + SailGribApp.getBeaconPath();

	private static final String logTag = "LoadBeaconsActivity";
	private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	private ListView listView;
	private CheckBox checkBox;
	/**
	 * The database is opened when the activity is constructed, before onCreate, through the
	 * no-argument constructor, so this DB_Beacons has no context.
	 */
	private DB_Beacons beaconDb = new DB_Beacons();
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
	/**
	 * Full path of the last tapped file; it is set before the dialog or import starts so the
	 * listeners can read it.
	 */
	private String selectedPath = "";
	private List<String> filePaths = new ArrayList<String>();
	private List<String> fileLabels = new ArrayList<String>();
	
	public static DB_Beacons getBeaconDb(LoadBeaconsActivity loadBeaconActivty){
		return loadBeaconActivty.beaconDb;
	}
	
	public static String getLogTag(){
		return logTag;
	}
	
	public static String getSelectedPath(LoadBeaconsActivity loadBeaconActivty){
		return loadBeaconActivty.selectedPath;
	}

	public static SharedPreferences getPrefs(LoadBeaconsActivity loadBeaconActivty){
		return loadBeaconActivty.prefs;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_files);
		
		// Get handles to UI views
		checkBox = (CheckBox) findViewById(R.id.checkDeleteBeacons);
		listView = (ListView) findViewById(android.R.id.list);

		//Check if a full version
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A non-numeric stored value makes parseInt throw, and onCreate fails.
		int sailgrib_free_paid = Integer.parseInt(prefs.getString("sailgrib_free_paid", "0"));

		//Whether the premium version is unlocked
		boolean isPremium = prefs.getBoolean("isPremium", false);

		setTitle(getString(R.string.load_beacon_path));

		if (sailgrib_free_paid == 0 && isPremium) {
			setTitle(getString(R.string.full));
		}

		selectedPath = "";
		
		refreshFileList();
	}	
    
	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(LocaleHelper.onAttach(context));
	}

	//Put the list of filenames into the list display
	public void refreshFileList(){
		// The adapter is backed by fileLabels itself, so clear empties that list and
		// updateFileList refills it before the adapter is attached.
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.file_row, fileLabels);
		listAdapter.clear();
		updateFileList();
		setListAdapter(listAdapter);
	}

	@SuppressLint("SimpleDateFormat")
	public void updateFileList(){
		//Create a new instance of the File object
		File file = new File(LoadBeaconsActivity.beaconDirPath);
		
		//List the beacon files accepted by the filter
		File[] files = file.listFiles(new CsvFilenameFilter(this));

		// listFiles returns null when the folder is missing or cannot be read; the list then stays
		// empty.
		if (files == null) {
			return;
		}

		if (files.length > 0) {
			// sort by date
			Arrays.sort(files, new FileDateComparator(this));

			for (int i = 0; i < files.length; i++) {
				File diskFile = files[i];
				// Stored without the storage root, so /storage/emulated/0/x/a.csv becomes
				// /x/a.csv; onListItemClick adds the root back.
				String fileName = diskFile.getAbsolutePath().replaceFirst(LoadBeaconsActivity.storageRoot, "");
				this.filePaths.add(fileName);
				
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM HH:mm");

				// Size uses integer division, so 2047 bytes shows as 1 kb and any file under 1024
				// bytes as 0 kb.
				fileLabels.add(getString(R.string.full_path) + diskFile.getAbsolutePath()
						.replaceFirst(LoadBeaconsActivity.storageRoot, "").replace(diskFile.getName(), "")
						+ getString(R.string.file) + diskFile.getName() + getString(R.string.size)
						+ (int) (diskFile.length() / 1024) + " kb" + getString(R.string.last_modified)
						+ sdf.format(diskFile.lastModified()));
			}
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		//Get the whole path of the selected filename
		selectedPath = LoadBeaconsActivity.storageRoot + this.filePaths.get(position);
	
		// When the box is ticked, both dialog listeners receive this activity and decide what
		// follows. When it is unticked, the import runs at once with the path and this class's log
		// tag.
		if(checkBox.isChecked()){
			new AlertDialog.Builder(this).setTitle(getString(R.string.load_beacon_title))
			.setMessage(getString(R.string.load_beacon_message))
			.setNegativeButton(getString(R.string.cancel), new LoadBeaconsNoDeleteListener(this))
			.setPositiveButton(getString(R.string.ok), new LoadBeaconsConfirmListener(this))
			.show();
		}else{
			new CsvImportTask(this).execute(selectedPath, LoadBeaconsActivity.logTag);
		}
	}
}
