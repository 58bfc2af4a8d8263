/*
 * Lets the user pick a polar and a wind range, then hands them to the PolarView for drawing.
 * onCreate loads the polar file names. If the list holds only the "no polar found" marker, it
 * shows a dialog and sets initFailed, and that flag turns onStart and onResume into no-ops.
 * Otherwise onCreate saves the chosen polar name and its list position. onStart attaches the
 * spinner listeners. onResume reads those preferences back, loads the wind column labels from
 * either the .pol or the .xls reader, fills both wind spinners and passes whole-number wind bounds
 * to polarView.
 */
package com.valtarel.paid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import org.apache.log4j.Logger;

import unnamed.MaxWindSelectionListener;
import unnamed.MinWindSelectionListener;
import unnamed.PolarEditDialogListener;
import unnamed.PolarEditFinishListener;
import unnamed.PolarSelectionListener;

public class PolarEditActivity extends BaseActivity 
{
    // For log4j
	private Logger logger = Logger.getLogger(PolarEditActivity.class);
	private final static String TAG = "PolarEditActivity";
	
	public Spinner polarSpinner; 
	public Spinner minWindSpinner; 
	public Spinner maxWindSpinner; 
	
	ArrayAdapter<CharSequence> polarAdapter;	
	public CharSequence[] polarNames;
    
    Context context;
    
    public SharedPreferences preferences;
    
    private String selectedPolar;
    
    public PolarView polarView;

    /**
     * Picks the branch in onResume: 0 reads the polar_pol keys and the .pol reader; any other
     * value reads the polar_xls keys and PolarExcel. As an int field it starts at 0.
     */
    public int sourceType; // 0 = polar,  1 = excel
    
    /**
     * Set when no polar files exist or when onResume throws; while it is true, onStart attaches no
     * listeners and onResume does nothing.
     */
    boolean initFailed;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.polar_edit);
        
        polarView = (PolarView)findViewById(R.id.polarView);
        
        polarSpinner = (Spinner)findViewById(R.id.PolarSpinner);
        minWindSpinner = (Spinner)findViewById(R.id.MinWindSpinner);
        maxWindSpinner = (Spinner)findViewById(R.id.MaxWindSpinner);
        
        context = this;
        
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        initFailed = false;

        polarNames = PolarList.getPolarList();  
        // PolarList returns a one-element array holding this marker text when the folder has no
        // matching files; the comparison ignores case.
        if(polarNames[0].toString().equalsIgnoreCase("no polar found")) 
        {
        	String msg = getString(R.string.there_s_no_polar_found_please_copy_some_polar_files_to_sailgrib_polar_folder);
        	
        	// Show message
        	new AlertDialog.Builder(PolarEditActivity.this)
			.setTitle(getString(R.string.no_polar_found))
			.setMessage(msg)
			.setPositiveButton("Ok", new PolarEditFinishListener(PolarEditActivity.this)).show();
        	
        	// The dialog does not block, so execution continues; this flag is what skips the
        	// adapter setup below.
        	initFailed = true;
        	
        }
        
        if(!initFailed) 
        {
        	polarAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, polarNames);
        	polarSpinner.setAdapter(polarAdapter);
        	polarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        	SharedPreferences.Editor editorp = preferences.edit(); // Get editor to edit and save SharedPrefs

        	selectedPolar = preferences.getString("polar", "sunfast3200.pol");
        	// ArrayAdapter.getPosition returns -1 when the saved name is not in the list, and that
        	// -1 is then stored as "-1".
        	int id = polarAdapter.getPosition(selectedPolar);
        
        	editorp.putString("polar_pol", selectedPolar);
        	editorp.putString("polar_pol_id", Integer.toString(id));
        	// commit writes synchronously, and the polar_pol and polar_pol_id keys written here
        	// are read back in onResume.
        	editorp.commit();
        }
    }
    
    @Override
    protected void onStart()
	{
		super.onStart();
		
		if(!initFailed)
		{
			// Listeners are attached only once the polar spinner has its adapter from onCreate.
			polarSpinner.setOnItemSelectedListener(new PolarSelectionListener(PolarEditActivity.this));
			minWindSpinner.setOnItemSelectedListener(new MinWindSelectionListener(PolarEditActivity.this));
			maxWindSpinner.setOnItemSelectedListener(new MaxWindSelectionListener(PolarEditActivity.this));		
		}
	}
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	try
		{    		    		    	
    		if (!initFailed)
    		{
    			String[] f_wind;
    			
    			// The ids are stored as strings, so they are parsed here; a non-numeric value
    			// throws NumberFormatException, which the catch below handles.
    			int min_wind_id = Integer.parseInt(preferences.getString("min_wind_id", "0"));
    			int max_wind_id = Integer.parseInt(preferences.getString("max_wind_id", "5")); 
    		
    			String selectedPolar;
    			int polarId;
    			
    			if(sourceType==0) 
    			{
    				selectedPolar = preferences.getString("polar_pol", "a31.pol");
    				polarId = Integer.parseInt(preferences.getString("polar_pol_id", "0"));
    				f_wind = Polar.extractWindToStringArray(Polar.readPolar(selectedPolar));
    			}
    			else 
    			{
    				selectedPolar = preferences.getString("polar_xls", "a31.xls");
    				polarId = Integer.parseInt(preferences.getString("polar_xls_id", "0"));
    				f_wind = PolarExcel.extractWindToStringArray(selectedPolar);
    			}

    			// polarId is the adapter position saved in onCreate, or the last position stored
    			// under the matching key.
    			polarSpinner.setSelection(polarId);

    			if(f_wind.length==1) 
    			{
    				// the polar has only one wind column
    				String msg = getString(R.string.your_polar_file_has_only_1_column_we_need_at_least_2_columns);

    				// Show message
    				new AlertDialog.Builder(PolarEditActivity.this)
    				.setTitle(getString(R.string.wrong_polar))
    				.setMessage(msg)
    				.setPositiveButton(getString(R.string.ok), new PolarEditDialogListener(PolarEditActivity.this)).show();
    			}
    			else 
    			{
    				// max_wind_end starts as the saved id and is overridden just below for short
    				// wind rows.
    				int max_wind_end = max_wind_id;
    				// With 5 or fewer wind columns, the saved max id is ignored. For example, 5
    				// columns give index 3 and 3 columns give index 2. With more than 5 columns,
    				// max_wind_id is used as stored.
    				if (f_wind.length <=5)
    					max_wind_end = Math.min(f_wind.length - 1, 3); // set it to 3 as default

    				ArrayAdapter<CharSequence> polarWindAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, f_wind);
    				polarWindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    				minWindSpinner.setAdapter(polarWindAdapter);
    				minWindSpinner.setSelection(min_wind_id);

    				maxWindSpinner.setAdapter(polarWindAdapter);
    				maxWindSpinner.setSelection(max_wind_end);

    				// Initialize Min wind & max wind
    				int min_wind = (int) Double.parseDouble((String)minWindSpinner.getSelectedItem());
    				int max_wind = (int) Double.parseDouble((String)maxWindSpinner.getSelectedItem());
    				// Now set PolarView variables
    				polarView.setPolar(selectedPolar, min_wind, max_wind, sourceType);
    			}
    		}
		} 
    	catch (Exception e) 
		{
			// Catches any failure in the block, including a null wind array: PolarExcel returns
			// null when it cannot read its workbook, and f_wind.length then throws.
			Log.e(TAG, "Exception: " + e.getMessage(), e);
			logger.error("PolarEditActivity InitEditPolarButton Exception: " + e.getMessage());
			
			SharedPreferences.Editor editorc = preferences.edit(); // Get editor to edit and save SharedPrefs
			// Only the polar_pol name is reset to the default here; the stored position is left as
			// it is.
			editorc.putString("polar_pol", "sunfast3200.pol");
			editorc.commit();
			
			initFailed = true;
		}
    }
    
}
