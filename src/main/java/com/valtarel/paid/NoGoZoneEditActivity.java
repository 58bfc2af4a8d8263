/*
 * Lets the user pick one of the nogozone KML files listed in preferences and view the name and
 * first-polygon points of that zone for editing. onCreate filters the comma-separated file list
 * down to existing files larger than ten bytes, fills the spinner with those names, parses every
 * file into noGoZones, and wires the spinner and the save, discard and cancel buttons to listener
 * objects that receive this activity. loadZone, reached from onResume or through showZone,
 * re-reads the chosen file from external storage and rebuilds the point list. The public fields
 * are the state that those listeners share with this activity.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import unnamed.ZoneItemSelectedListener;
import unnamed.SaveZoneEditListener;
import unnamed.DeleteZoneConfirmListener;
import unnamed.CancelEditListener;
import unnamed.PointItemClickListener;
import unnamed.ZonePoint;

/////////////////////////////////////////////////////////////////////////////

/**
 * This activity is to edit/delete nogozones from sailgrib
 * 
 */
public class NoGoZoneEditActivity extends BaseActivity {
	private static final String TAG = NoGoZoneEditActivity.class.getSimpleName();

	public Context context;
	ListView pointList;
	public EditText zoneNameEdit;
	public SharedPreferences preferences;
	public String loadedFileNamesPref;
	public String[] savedFileNames;
	public ArrayList<String> validFileNames;
	public String[] fileNames;
	/**
	 * Holds the zone parsed last: onCreate leaves it at the last file in the list, and loadZone
	 * replaces it with the selected one, or with null when parsing fails.
	 */
	public NoGoZone currentZone;
	public Spinner fileSpinner;
	public ArrayAdapter<CharSequence> spinnerAdapter;
	public String folderName;
	public String fileName;
	public String coordinateUnit;
	NoGoZoneEditActivity$PointArrayAdapter pointAdapter;
	public ArrayList<NoGoZone> noGoZones;
	private Logger logger = Logger.getLogger(NoGoZoneEditActivity.class);

	public static String getTag() {
		return TAG;
	}

	public static Logger getLogger(NoGoZoneEditActivity activity) {
		return activity.logger;
	}

	/**
	 * Static entry point that lets code outside this class run the private loadZone for a spinner
	 * index.
	 */
	public static void showZone(NoGoZoneEditActivity activity, int zoneFileIndex) {
		activity.loadZone(zoneFileIndex);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nogozone_edit);
		folderName = getString(R.string.nogozones_folder_name);
		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Read only here, so a change to the coordinate preference shows only after the activity
		// is created again.
		coordinateUnit = preferences.getString("unit_coordinates", "ddm");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		zoneNameEdit = (EditText)findViewById(R.id.nogozone_name_edit);
		fileSpinner = (Spinner)findViewById(R.id.zones_file_name_spinner);
		File file;

		// check the nogozones
		loadedFileNamesPref = preferences.getString("loaded_nogozone_files", "");
		// An empty preference splits into one empty string, which the length check below drops,
		// and names of three characters or fewer are skipped too.
		savedFileNames = loadedFileNamesPref.split(",");
		validFileNames = new ArrayList<String>();
		for (int i = 0; i < savedFileNames.length; i++)
		{
			if (savedFileNames[i].length() > 3) {
				file = new File(Environment.getExternalStorageDirectory() + "/" + folderName + "/"+ savedFileNames[i]);
				// A file must be a regular file larger than ten bytes; File.length() is 0 for a
				// missing file, so missing entries are dropped here.
				if (!file.isDirectory() && file.length() > 10)
					validFileNames.add(savedFileNames[i]);
			}
		}
		// finish() only asks for the activity to close, so the rest of onCreate still runs with
		// empty arrays; onResume checks the adapter count before loading.
		if (validFileNames.size() == 0) {
			// no readable nogozone file to edit
			finish();
		}
		fileNames = new String[validFileNames.size()];
		validFileNames.toArray(fileNames);

		// creates the array adapter for spinner
		spinnerAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_layout, R.id.spinner_target, fileNames);
		fileSpinner.setAdapter(spinnerAdapter);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Create array list of nogozones...
		noGoZones = new ArrayList<NoGoZone>();
		// Indexes in noGoZones follow fileNames, because every name already passed the same
		// checks; a file that fails to parse is still added, as null.
		for (int i = 0;i < fileNames.length; i++)
		{
			if (fileNames[i].length() > 3) {
				file = new File(Environment.getExternalStorageDirectory() + "/" + folderName + "/"+ fileNames[i]);
				if (!file.isDirectory() && file.length() > 10) {
					NoGoZoneKmlFileReader fileReader = new NoGoZoneKmlFileReader();
					currentZone = fileReader.getNoGoZone(file);
					noGoZones.add(currentZone);
				}
			}
		}

		// set the view when selecting a spinner item
		fileSpinner.setOnItemSelectedListener(new ZoneItemSelectedListener(this));

		// buttons
		Button saveButton = (Button)findViewById(R.id.save_nogozone);
		Button discardButton = (Button)findViewById(R.id.discard_nogozone);
		Button cancelButton = (Button)findViewById(R.id.cancel_edit_nogozone);

		// button listeners
		saveButton.setOnClickListener(new SaveZoneEditListener(this));
		discardButton.setOnClickListener(new DeleteZoneConfirmListener(this));
		cancelButton.setOnClickListener(new CancelEditListener(this));

	}  

	////////////////////////// LifeCycles
	@Override
	protected void onResume() {
		super.onResume();	

		// Loads the zone at the spinner's current position each time the activity returns to the
		// foreground; the count check keeps loadZone from indexing an empty fileNames array.
		try {
			// load zone
			if (fileSpinner.getAdapter().getCount() > 0)
				loadZone(fileSpinner.getSelectedItemPosition());
		}
		catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null" for Log.e.
			Log.e("NoGoZoneEditActivity", String.valueOf(e.getMessage()));
			logger.error("NoGoZoneEditActivity " + e.getMessage());
		} 
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() { 
		super.onStop();

	}

	///////////////////////////////////////////////////////////////// Methods

	/**
	 * loads the nogozone of the selected kml file
	 * @param zoneFileIndex is the index of the file in the fileNames array
	 */
	private void loadZone(int zoneFileIndex) {
		// load the KML file

		File file = new File(Environment.getExternalStorageDirectory() + "/" + folderName + "/"+ fileNames[zoneFileIndex]);
		NoGoZoneKmlFileReader fileReader = new NoGoZoneKmlFileReader();
		currentZone = fileReader.getNoGoZone(file);

		// A failed parse, or a zone with no polygons, returns early and leaves the list and name
		// field showing whatever was loaded before.
		if (currentZone == null) {
			return;
		}
		if (currentZone.getPolygons().size() == 0) {
			return ;
		}
		pointList = (ListView)findViewById(R.id.zone_point_list);

		// Create a listview with a custom adaptor with points of the first polygon
		// only case of only one polygon!

		ArrayList<ZonePoint>vector = currentZone.getPolygons().get(0).getPoints();
		// The same points list object goes to both the adapter and the click listener, so both
		// work on the polygon held by currentZone.
		pointAdapter = new NoGoZoneEditActivity$PointArrayAdapter(this, this,R.layout.point_row_nogozone,vector);
		pointList.setAdapter(pointAdapter);
		pointList.setOnItemClickListener(new PointItemClickListener( this,vector));


		zoneNameEdit.setText(currentZone.getZoneName());

	}


	//////////////////////////////////////////////////////////////////////




}
