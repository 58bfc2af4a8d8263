/*
 * Lets the user export stored beacons to a CSV file. onCreate loads the beacons from DB_Beacons,
 * sorted by distance when a last known location is available, shows them as a multi-choice list
 * and checks those within the seek bar's distance, re-checking them on every slider change. The
 * save button gathers the checked rows into selectedBeacons and then calls writeCSVFile, which
 * relies on that list being filled first; the file is written into BEACON_PATH as the typed name
 * plus ".csv". Static accessors expose the screen's state to code outside the class.
 */
package com.valtarel.beacon;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.LocaleHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.osmdroid.util.GeoPoint;

public class SaveBeaconsCSVActivity extends ListActivity 
{	
	private final static String TAG = LoadBeaconsActivity.class.getSimpleName();

	private DB_Beacons dbBeacons = new DB_Beacons();
	/**
	 * Positions in beaconList match the rows of the list view, so a checked position maps straight
	 * to a beacon; selectedBeacons is rebuilt on each save.
	 */
	private ArrayList<Beacon> beaconList, selectedBeacons;
	private String[] beaconLabels;
	private ArrayAdapter<String> adapter;
	private SeekBar distanceSeekBar;
	private TextView distanceText;
	/**
	 * Whole nautical miles taken from the seek bar progress and compared inclusively with each
	 * beacon's distance.
	 */
	private int maxDistance;
	private EditText fileNameEdit;
	// default and chosen file names
	private String defaultFileName, fileName;
	
	/**
	 * Static accessors for the unnamed save-screen listeners.
	 */
	public static ArrayList<Beacon> getBeacons(SaveBeaconsCSVActivity activity) {
		return activity.beaconList;
	}

	public static ArrayList<Beacon> getSelectedBeacons(SaveBeaconsCSVActivity activity) {
		return activity.selectedBeacons;
	}

	/**
	 * Replaces the list that writeCSVFile iterates, so it must be set before that method runs.
	 */
	public static void setSelectedBeacons(SaveBeaconsCSVActivity activity, ArrayList<Beacon> beacons) {
		activity.selectedBeacons = beacons;
	}

	public static EditText getFileNameInput(SaveBeaconsCSVActivity activity) {
		return activity.fileNameEdit;
	}

	public static String getCsvFileName(SaveBeaconsCSVActivity activity) {
		return activity.fileName;
	}

	/**
	 * The name is stored without extension; the save handler appends ".csv" when building the
	 * file.
	 */
	public static void setCsvFileName(SaveBeaconsCSVActivity activity, String name) {
		activity.fileName = name;
	}

	public static String getDefaultFileName(SaveBeaconsCSVActivity activity) {
		return activity.defaultFileName;
	}

	public static String getBeaconDirPath() {
		return BEACON_PATH;
	}

	public static String getLogTag() {
		return TAG;
	}

	public static int getMaxDistance(SaveBeaconsCSVActivity activity) {
		return activity.maxDistance;
	}

	/**
	 * Only stores the value; the check marks are re-filtered by the seek bar listener, not by this
	 * setter.
	 */
	public static void setMaxDistance(SaveBeaconsCSVActivity activity, int distance) {
		activity.maxDistance = distance;
	}

	public static TextView getDistanceLabel(SaveBeaconsCSVActivity activity) {
		return activity.distanceText;
	}

	private final static String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Computed once when the class loads, from the external storage root and the app's beacon
	 * sub-path.
	 */
	private final static String BEACON_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SailGribApp.getBeaconPath();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beacons_save_list);
		// Keeps the keyboard closed on entry even though the file name field is editable.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// initial file name : current date + time
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // UTC keeps the default name independent of the device's time zone; the pattern gives
        // "marks_" plus eight date digits, an underscore and six time digits.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // marks_ + current date + time UTC
        defaultFileName = "marks_" + dateFormat.format(Calendar.getInstance().getTime());
		
		fileNameEdit = (EditText)findViewById(R.id.beacon_filename);
		fileNameEdit.setText(defaultFileName);
		
		// get current position
		GeoPoint curLoc0 = getCurrentLocation();
		
		// Without a last known location the beacons come unsorted and the distance slider is
		// hidden further down.
		if(curLoc0!=null)
		{
			// beacons sorted by distance from the current position
			beaconList = dbBeacons.getDistanceSortedBeaconList(curLoc0.getLatitude(), curLoc0.getLongitude());
		}
		else
		{		
			beaconList = dbBeacons.getBeaconList();
		}		
		
		beaconLabels = new String[beaconList.size()];
		for (int i = 0; i < beaconList.size(); i++) 
		{
			// Labels show the distance to one decimal in the default locale, e.g. a distance of
			// 2.46 gives "Name - 2.5 NM".
			beaconLabels[i] = beaconList.get(i).getName() + " - " + String.format("%.1f NM", beaconList.get(i).getDistance()) + "";

		}
		
		// With no beacons the screen only shows the warning and closes when OK is pressed; no
		// adapter or button listeners are set.
		if(beaconList.size()==0)
		{					
			String dialogMessage = getString(R.string.loadbeacons_no_file_found);
		
			// warn if no beacon available
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.loadbeacons_no_file_dialog_title))
				.setMessage(dialogMessage)
				.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener()	{
				           public void onClick(DialogInterface dialog, int upToId) 
					                    {
					                    	// close dialog
					                    	finish();
					                    }})
					.show();
		}
		else
		{
			// The adapter is built from beaconLabels, so list row i is beacon i.
			adapter = new ArrayAdapter<String>(this, R.layout.list_complex, beaconLabels);
			setListAdapter(adapter);
			
			// allow multiple selection
			getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// select ALL elements
			for(int i=0; i<beaconLabels.length;i++)
			{
				// These checks are overwritten just below by the distance filter, which decides
				// the initial selection.
				getListView().setItemChecked(i, true);
			}
			
			// seek bar
			distanceText = (TextView) findViewById(R.id.beacon_distance_value);
				
			distanceSeekBar = (SeekBar) findViewById(R.id.beacons_slider);
			
			// set number
			int seekProgress = distanceSeekBar.getProgress();
			// The starting limit is whatever progress the layout gives the seek bar.
			maxDistance = seekProgress;
			// unselect all
			for(int i=0; i<beaconList.size();i++)
			{
				getListView().setItemChecked(i, false);
				
				// The test is inclusive: with maxDistance 5, a beacon at 5.0 NM is checked and one
				// at 5.1 NM is not.
				if(beaconList.get(i).getDistance()<=maxDistance)
				{
					getListView().setItemChecked(i, true);
				}
				else
				{	
					getListView().setItemChecked(i, false);
				}
			}
			
			// init value
			distanceText.setText(seekProgress + "" + getString(R.string.units_nautical_miles));
			
			// Each progress change, from the user or not, resets the limit and re-applies the same
			// inclusive filter to every row, discarding any manual checks.
			distanceSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
			{

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
				{
					// set number
					maxDistance = progress;

		    		// change dimension text
					distanceText.setText(maxDistance + "" + getString(R.string.units_nautical_miles));
					
					// unselect all
					for(int i=0; i<beaconList.size();i++)
					{
						getListView().setItemChecked(i, false);
						
						if(beaconList.get(i).getDistance()<=maxDistance)
						{
							getListView().setItemChecked(i, true);
						}
						else
						{	
							getListView().setItemChecked(i, false);
						}
					}
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) 
				{	
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) 
				{
				
				}
				
			});
			
			// manage case slider no GPS enabled
			if(curLoc0==null)
			{
				// The slider is only hidden; the check marks already set by the distance filter
				// stay as they are.
				distanceText.setVisibility(View.INVISIBLE);
				distanceSeekBar.setVisibility(View.INVISIBLE);
			}
			
			// get the save Button
			final Button gpxbutton = (Button) findViewById(R.id.beacons_save_button);
	
			// add a Click listener to react on a single tap
		    gpxbutton.setOnClickListener(new OnClickListener() 
		    							 {
		    							 	// check if the filename is OK
			                                public void onClick(View v) 
			                                {
			                                	// file name must not be null
			                                	if(fileNameEdit.getText().toString().length()>0)
			                                	{
			                                		// Any exception other than a write failure is shown
			                                		// as a toast and leaves the screen open, since
			                                		// finish is only reached at the end of this block.
			                                		try
			                                		{
		    											fileName = fileNameEdit.getText().toString();

		    											// collect the checked beacons
		    											SparseBooleanArray checkedItems = getListView().getCheckedItemPositions();
		    											selectedBeacons = new ArrayList<Beacon>();
		    											for(int x=0; x<beaconList.size(); x++)
		    											{
		    												// getCheckedItemPositions yields false for positions
		    												// never toggled, so only rows checked at this moment
		    												// are exported.
		    												if(checkedItems.get(x))
		    												{
		    													selectedBeacons.add(beaconList.get(x));
		    												}
		    											}
		    					
				    									// check making directory
		    											File beaconMarksDir = new File(BEACON_PATH);
		    											if (!beaconMarksDir.exists()) 
		    											{  
		    												// The result of mkdirs is not checked; a missing
		    												// directory surfaces when the file is opened.
		    												beaconMarksDir.mkdirs();
		    											} 
		    					
		    											// write csv file
		    											try 
		    											{
		    												// An existing file with the same name is
		    												// overwritten, because FileWriter opens it without
		    												// append.
		    												writeCSVFile(new File(beaconMarksDir, fileName + ".csv"));
		    											} 
		    											catch (IOException ioe) 
		    											{
		    												ioe.printStackTrace();
		    												// not saved: say so and keep the screen open
		    												Toast.makeText(getApplicationContext(), ioe.getMessage(), Toast.LENGTH_LONG).show();
		    												// Returning here skips finish, so the user can
		    												// change the name and try again.
		    												return;
		    											}
		    										
		    											// close dialog
				                                    	finish();
				                                	}
		                                			catch (Exception e1)
		                                			{
			                                        	Toast.makeText(getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
			                                        	e1.printStackTrace();
		                                 			}				    					
			                                	} 
			                                	else
			                                	{
			                                		// message
			                                		String dialogMessage = getString(R.string.savebeacon_no_filename);   	                                		
			                                		new AlertDialog.Builder(SaveBeaconsCSVActivity.this)
			                                		.setTitle(getString(R.string.savebeacon_alert_title))
			                                		.setMessage(dialogMessage)
			                                		.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener()
			                                		{public void onClick(DialogInterface dialog, int upToId) 
			                                		{
			                                			// close dialog			                                		
			                                		}}).show();
			                                	}
			                                }
		    							 });	
		    							 
			// get the cancel Button
			final Button cancelbutton = (Button) findViewById(R.id.beacons_save_cancel_button);
			
			// add a Click listener to react on a single tap
			cancelbutton.setOnClickListener(new android.view.View.OnClickListener() 
			{
	
				@Override
				public void onClick(View v) {
                	// close dialog
                	finish();
				}
	
			});	
			
			// get the keep image files button
			final Button includeImagesButton = (Button) findViewById(R.id.include_images_button);

	    	// add a Click listener to react on a single tap
		    includeImagesButton.setOnClickListener(new OnClickListener() {
		                                    public void onClick(View v) 
		                                    {
		    									// Sets the app-wide auto-save image flag to false;
		    									// nothing else on this screen changes.
		    									SailGribApp.setAutoSaveImageFiles(false);	    									
		                                    }
		    							});
		    
			// get the remove image files button
			final Button removeImagesButton = (Button) findViewById(R.id.remove_images_button);

	    	// add a Click listener to react on a single tap
		    removeImagesButton.setOnClickListener(new OnClickListener() 
		    {
		                                    public void onClick(View v) 
		                                    {
		    									// Sets the app-wide auto-save image flag to true.
		    									SailGribApp.setAutoSaveImageFiles(true);	    									
		                                    }
		    							});
		
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The context returned by LocaleHelper becomes the base context, so resources and strings
		// for this screen are resolved through it.
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}

	/**
	 * Write the selected beacons to a CSV file
	 * @param file target file
	 * @throws IOException if the file cannot be opened
	 */
	public void writeCSVFile(File file) throws IOException
	{
		// Only an IOException thrown while opening the file reaches the caller; errors while
		// writing are caught and logged below.
		FileWriter w = new FileWriter(file);
	    try
	    {
	        // Six columns per row; commas inside text fields are replaced so they cannot split a
	        // field, and coordinates use Locale.US with six decimals so the separator is always a
	        // dot, e.g. 43.5 becomes "43.500000".
	        w.write("name,comment,light,latitude,longitude,image_filename\n");
	   	    
	    	// boucle
	    	for(int y=0;y<selectedBeacons.size();y++)
	    	{
	    		// A failure in one beacon is logged and the loop carries on with the next one.
	    		try
	    		{
	    			// get beacon y
	    			Beacon mark = selectedBeacons.get(y);
	    			
	    			String comment = "";
	    			if(mark.getComment()!=null)
	    			{
	    				// Commas in comments and lights become spaces, whereas commas in names
	    				// become underscores.
	    				comment = mark.getComment().replace(",", " ");
	    			}	    			
	    			
	    			String light = "";
	    			if(mark.getLight()!=null)
	    			{
	    				light = mark.getLight().replace(",", " ");
	    			}
	    			
	                // name
	                w.write(mark.getName().replace(",","_") + ",");
	                // comment
	                w.write(comment + ",");
	                // light
	                w.write(light + ",");	                
	                // latitude
	                w.write(String.format(Locale.US, "%.6f",  mark.getLatitude()) + ",");
	                // longitude
	                w.write(String.format(Locale.US, "%.6f",  mark.getLongitude()) + ",");
	                // image_filename (can be null)
	                w.write(mark.getImage_filename() + "");

	                // A missing image file name is written as the text "null", since it is
	                // concatenated with an empty string.
	                w.write("\n");  
					}
					catch(Exception e)
					{
						
						Log.e(TAG, e.getMessage() + "");
					}
				}
	            // close is reached only when the loop finishes; it also flushes the buffered rows
	            // to the file.
	            w.close();
	        } 
		    catch (IOException e) 
		    {
		    	Log.e(TAG, e.getMessage() + "");
		    }
	}
	
	public GeoPoint getCurrentLocation()
	{
		// Stays null unless every step below succeeds, which tells onCreate to list beacons
		// unsorted and hide the slider.
		GeoPoint curLoc = null;
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		// Create a criteria object to retrieve provider
		Criteria criteria = new Criteria();
		// Get the name of the best provider
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// Passing true limits the search to enabled providers, so a null result means no suitable
		// provider is on.
		String provider = locationManager.getBestProvider(criteria, true);
		
		// If a provider is enabled
		if (provider != null) 
		{
			// Get the location coordinates
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // permissions are not requested here: no location
                return curLoc;
            }
            // The last known fix is a cached value and may be old; no new location request is
            // made.
            Location l2 = locationManager.getLastKnownLocation(provider);

			if(l2!=null) {
                // Only latitude and longitude are kept; altitude and accuracy are dropped.
                curLoc = new GeoPoint(l2.getLatitude(), l2.getLongitude());
            }
		}
		
		return curLoc; 
	}
}
