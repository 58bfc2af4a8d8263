/*
 * Display-options settings screen. onCreate loads the preference hierarchy from XML and keeps each
 * preference object in a field. onResume rebuilds titles and summaries from stored values, hides
 * shoreline entries, and shows only the layer checkboxes that match record types in the loaded
 * wind GRIB data; it then registers this activity as a change listener, which onPause unregisters.
 * Between those calls, onSharedPreferenceChanged refreshes the one title, summary or visibility
 * tied to the changed key. The cached fields matter because a preference removed from its category
 * can no longer be found with findPreference, yet it must be re-added later.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.valtarel.util.LocaleHelper;
import com.valtarel.util.SeekBarPreference;

import java.util.ArrayList;

/**
 * The Class SetDisplayActivity.
 */
public class SetDisplayActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	
	/** The font size pref. */
	private  ListPreference fontSizePref;
	
	/** The shoreline pref. */
	private  ListPreference shorelinePref;
	
	/** The shoreline file pref. */
	private  EditTextPreference shorelineFilePref;

	
	/** The wind pref. */
	private  CheckBoxPreference windPref;
	
	/** The pressure pref. */
	private  CheckBoxPreference pressurePref;
	
	/** The precipitation pref. */
	private  CheckBoxPreference precipitationPref;
	
	/** The cloud cover pref. */
	private CheckBoxPreference cloudCoverPref;
	
	/** The air temperature pref. */
	private CheckBoxPreference airTemperaturePref;
	
	/** The wave height pref. */
	private CheckBoxPreference waveHeightPref;
	
	/** The wave direction pref. */
	private CheckBoxPreference  waveDirectionPref;
	
	/** The cape pref. */
	private CheckBoxPreference  capePref;
	
	/** The hgt500 pref. */
	private CheckBoxPreference  hgt500Pref;
	
	/** The current pref. */
	private CheckBoxPreference  currentPref;
	
	/** The windbarbs width pref. */
	private SeekBarPreference windbarbsWidthPref;

	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findPreference call, since every key looked up below comes from this
		// XML hierarchy.
		addPreferencesFromResource(R.xml.display_options);

		
		 // Held in a field so the title can be rewritten from onResume and from the change
		 // listener without another lookup.
		 fontSizePref = (ListPreference) getPreferenceScreen().findPreference("font_size_int");
		
		
		// Cached here because onResume may remove the shoreline list; re-adding it when
		// draw_shoreline turns on needs this object, as findPreference returns null once it is
		// detached.
		shorelinePref = (ListPreference) getPreferenceScreen().findPreference("shoreline");
		shorelineFilePref = (EditTextPreference) getPreferenceScreen().findPreference("shoreline_filename");
		
		// These ten checkboxes are cached so onResume can remove them all and re-add only a
		// subset; re-adding needs the objects themselves.
		windPref = (CheckBoxPreference) getPreferenceScreen().findPreference("display_wind");
		pressurePref = (CheckBoxPreference) getPreferenceScreen().findPreference("display_pressure");
		precipitationPref = (CheckBoxPreference) getPreferenceScreen().findPreference("display_precipitation");
		cloudCoverPref = (CheckBoxPreference) getPreferenceScreen().findPreference("display_cloud_cover");
		airTemperaturePref = (CheckBoxPreference) getPreferenceScreen().findPreference("display_air_temperature");
		waveHeightPref = (CheckBoxPreference) getPreferenceScreen().findPreference("display_wave_height");
		waveDirectionPref = (CheckBoxPreference) getPreferenceScreen().findPreference("display_wave_direction");
		capePref = (CheckBoxPreference) getPreferenceScreen().findPreference("display_cape");
		hgt500Pref = (CheckBoxPreference) getPreferenceScreen().findPreference("display_hgt500");
		currentPref = (CheckBoxPreference) getPreferenceScreen().findPreference("display_current");
		windbarbsWidthPref = (SeekBarPreference) getPreferenceScreen().findPreference("windbarbs_width");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int free_paid = Integer.parseInt(prefs.getString("sailgrib_free_paid", "0"));
		setTitle(getString(R.string.display) );
		
		// The title becomes the font-size label plus the display entry for the stored value, with
		// "1" used when nothing is stored.
		updateListPreferenceTitle(fontSizePref ,getString(R.string.font_size),prefs.getString("font_size_int", "1"));
		
		// Math.max keeps the shown width at 1 or more, so a stored 0 displays as 1; an unset value
		// shows 3.
		int windbarbsWidth = Math.max(1 , prefs.getInt("windbarbs_width", 3));
		// The "$1" placeholder in the summary string is replaced by the width, e.g. 3 gives the
		// string with "3" in that spot.
		windbarbsWidthPref.setSummary(getString(R.string.windbarbs_width_summary).replace("$1", "" + windbarbsWidth));
		
		// ListPreference stores its value as a string, so the shoreline index is parsed here, with
		// "0" used when unset.
		int selected_shoreline = Integer.parseInt(prefs.getString("shoreline", "0")); 
	    
		// Shoreline maps the index to a description, which becomes the list summary, and to a
		// shapefile name, which is written into the file-name preference.
		Shoreline shoreline = new Shoreline(selected_shoreline);
		shorelinePref.setSummary(shoreline.getShapefileDesc());
		shorelineFilePref.setText(shoreline.getInShapefile());
		
		// When shoreline drawing is off, the list is removed from second_category. The null check
		// covers a repeat onResume after an earlier removal.
		boolean draw_shoreline = prefs.getBoolean("draw_shoreline", false); 
		if(!draw_shoreline)
		{
			PreferenceCategory shorelineCat = (PreferenceCategory) findPreference("second_category");
		    ListPreference pref = (ListPreference) findPreference("shoreline");
		    if (pref != null)
		    	shorelineCat.removePreference(pref);   
		}
		
		 // The file-name entry is removed on every resume, whatever the setting. shorelineFilePref
		 // still holds it, so the setText calls keep reaching it.
		 PreferenceCategory shorelineCat = (PreferenceCategory) findPreference("second_category");
		 EditTextPreference pref = (EditTextPreference) findPreference("shoreline_filename");
		 if (pref != null)
			 shorelineCat.removePreference(pref);	    
		 
		
		 // Record types are read from DB_wind in both branches, but the list is used only when the
		 // flag says a wind GRIB file is loaded.
		 boolean windGribFileLoaded = prefs.getBoolean("wind_gribfile_loaded", false);
		 DB_wind dbWind = new DB_wind(false);
		 ArrayList<String> winRecordTypes = dbWind.getRecordTypes();
		 
		 
		// With no file loaded, all ten layer checkboxes are added back, undoing any removal from
		// an earlier visit made while a file was loaded.
		if (!windGribFileLoaded)
		{
			 
			PreferenceCategory dispCat = (PreferenceCategory) findPreference("first_category");
			dispCat.addPreference(windPref);
			dispCat.addPreference(pressurePref);
			dispCat.addPreference(precipitationPref);
			dispCat.addPreference(cloudCoverPref);
			dispCat.addPreference(airTemperaturePref);
			dispCat.addPreference(waveHeightPref);
			dispCat.addPreference(waveDirectionPref);
			dispCat.addPreference(capePref);
			dispCat.addPreference(hgt500Pref);
			dispCat.addPreference(currentPref); 
			
			
		}
		else
		{
			 
			// With a file loaded, all ten are removed, then each record type re-adds its checkbox;
			// matching ignores case. Example: types [UGRD, VGRD, PRMSL] show wind and pressure
			// only, because VGRD matches no branch.
			PreferenceCategory dispCat = (PreferenceCategory) findPreference("first_category");				    				      
				     
				      if (windPref != null) dispCat.removePreference(windPref);				      
				      if (pressurePref != null) dispCat.removePreference(pressurePref);
				      if (precipitationPref != null) dispCat.removePreference(precipitationPref);
				      if (cloudCoverPref != null) dispCat.removePreference(cloudCoverPref);				      
				      if (airTemperaturePref != null) dispCat.removePreference(airTemperaturePref);
				      if (waveHeightPref != null) dispCat.removePreference(waveHeightPref);
				      if (waveDirectionPref != null) dispCat.removePreference(waveDirectionPref);
				      if (capePref != null) dispCat.removePreference(capePref);
				      if (hgt500Pref != null) dispCat.removePreference(hgt500Pref);
				      if (currentPref != null) dispCat.removePreference(currentPref);
				      				      
					     // Show only the preferences for record types present in the loaded GRIB file
					     for ( String recordType: winRecordTypes )
					     {
					    	 if (recordType.equalsIgnoreCase("UGRD"))
					               dispCat.addPreference(windPref);
					    	 else if (recordType.equalsIgnoreCase("PRMSL"))
					    		 dispCat.addPreference(pressurePref);
					    	 else if (recordType.equalsIgnoreCase("TCDC"))
						               dispCat.addPreference(cloudCoverPref);
					    	 else if (recordType.equalsIgnoreCase("APCP"))
						               dispCat.addPreference(precipitationPref);
					    	 else if (recordType.equalsIgnoreCase("TMP"))
						               dispCat.addPreference(airTemperaturePref);
					    	 else if (recordType.equalsIgnoreCase("HTSGW"))
						               dispCat.addPreference(waveHeightPref);
					    	 else if (recordType.equalsIgnoreCase("WVDIR"))
						               dispCat.addPreference(waveDirectionPref);
					    	 else if (recordType.equalsIgnoreCase("CAPE"))
						               dispCat.addPreference(capePref);
					    	 else if (recordType.equalsIgnoreCase("HGT500"))
						               dispCat.addPreference(hgt500Pref);
					    	 else if (recordType.equalsIgnoreCase("UOGRD"))
						               dispCat.addPreference(currentPref);
					     } 
				    
		}
		
		// Registered only after the summaries are built, and only while the screen is in the
		// foreground; onPause removes it.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

	}

	

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Unregistering mirrors the registration in onResume, so changes made elsewhere while
		// paused are not handled here; onResume rebuilds everything on return.
		super.onPause();
		// Stop listening for preference changes
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is swapped for whatever LocaleHelper.onAttach returns, before any
		// string resource is read.
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged
	 * (android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		Context context = SailGribApp.getAppContext();
		
		// Each branch handles one key. Keys with no branch, such as the display_* checkboxes, need
		// no summary or visibility change here.
		if (key.equals("font_size_int")) {
			
			updateListPreferenceTitle(fontSizePref ,getString(R.string.font_size),prefs.getString("font_size_int", "1"));
			
		}
		else if (key.equals("draw_shoreline")) {
				// Toggling draw_shoreline removes or re-adds the list. Re-adding uses the cached
				// shorelinePref because findPreference can no longer locate it once removed.
				boolean draw_shoreline = prefs.getBoolean("draw_shoreline", false); 
				if(!draw_shoreline)
				{
					PreferenceCategory shorelineCat = (PreferenceCategory) findPreference("second_category");
				    ListPreference pref = (ListPreference) findPreference("shoreline");
				    if (pref != null)
				    	shorelineCat.removePreference(pref);
				    
				}
				else
				{
					PreferenceCategory shorelineCat = (PreferenceCategory) findPreference("second_category");
				    shorelineCat.addPreference(shorelinePref);
				}
			}
		
			
		else if (key.equals("shoreline")) {
			
			// Same mapping as in onResume: the new index refreshes both the description summary
			// and the stored shapefile name.
			int selected_shoreline = Integer.parseInt(prefs.getString("shoreline", "0")); 
			Shoreline shoreline = new Shoreline(selected_shoreline);
			
			shorelinePref.setSummary(shoreline.getShapefileDesc());
			shorelineFilePref.setText(shoreline.getInShapefile());
			
		} 
		else if (key.equals("use_gmt")) {
			 
			// A change to use_gmt only shows a long toast. No summary on this screen depends on
			// it.
			Toast.makeText(context, R.string.gmt_toast,
					Toast.LENGTH_LONG).show();
		}
		else if (key.equals("windbarbs_width")) {
			
			// Same clamp as onResume, so moving the seek bar to 0 still shows 1 in the summary.
			int windbarbsWidth = Math.max(1 , prefs.getInt("windbarbs_width", 3));
			windbarbsWidthPref.setSummary(getString(R.string.windbarbs_width_summary).replace("$1", "" + windbarbsWidth));
			
		}
			
	}
	
	/**
	 * Update list preference title.
	 *
	 * @param prefscreen the prefscreen
	 * @param title the title
	 * @param newvalue the newvalue
	 */
	private void updateListPreferenceTitle(ListPreference prefscreen,
		      String title, String newvalue) {
			// findIndexOfValue gives the position of the stored value among the entry values, and
			// the entry at that position is the label. Example: value "1" at index 1 gives title
			// plus " " plus entries[1]. An unknown value gives -1, and the title is set without a
			// suffix.
			int index = prefscreen.findIndexOfValue(newvalue);
			if (index >= 0) {
			String summary = prefscreen.getEntries()[index].toString();
			prefscreen.setTitle(title+" "+summary);
			} else {
			prefscreen.setTitle(title);
			}
			}

}
