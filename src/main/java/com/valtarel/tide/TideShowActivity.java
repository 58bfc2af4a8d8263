/*
 * Shows tide predictions for the harbour nearest a position. onCreate reads preferences, takes the
 * position from the launching intent or from the device's last known location (falling back to a
 * fixed default), fills the harbour spinner from DB_Tides and wires the date field, then runs
 * calculateTides. calculateTides finds the closest harbour, uses Tide to compute the selected
 * day's high and low waters and full height curve, and shows them in a table, an optional banner
 * and a TideView. For a principal harbour, Tide computes the results directly. For a sub harbour,
 * it shifts the principal harbour's extremes and interpolates between them. selectedDate,
 * latitude, longitude and timeZone are public fields, and refreshTides and refreshDateText re-run
 * the two display steps from outside the class.
 */
package com.valtarel.tide;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtarel.paid.BaseActivity;
import com.valtarel.paid.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.DatePickerOpener;
import unnamed.HarborSpinnerListener;
import unnamed.TideDateSetListener;
import unnamed.TideEntry;
import unnamed.TideSwipeListener;

/**
 * Holds the screen state in its fields. onCreate must finish before either refresh helper runs,
 * since both use views and formatters it sets up.
 */
public class TideShowActivity extends BaseActivity {

	Spinner harborSpinner;
	/**
	 * harbors and harborNames are filled together, so index i refers to the same harbour in both,
	 * and in the spinner's adapter.
	 */
	ArrayList<Harbor> harbors;
	String[] harborNames;
	public DB_Tides tideDb;
	/**
	 * The instant whose day is tabulated and whose exact time gives the current height; it is
	 * mutable and publicly reachable, so it can be moved without replacing the object.
	 */
	public MutableDateTime selectedDate;
	DateTimeFormatter dateFormatter;
	EditText dateField;
	public double latitude, longitude;
	 /**
	  * UTC when the use_gmt preference is set, otherwise the device default zone; every formatter
	  * and day boundary is built in this zone.
	  */
	 public DateTimeZone timeZone;
	TideView tideView;
	 public int paidMode;
	 boolean useGmt;
	 /**
	  * While false, every Log.v block in calculateTides is skipped.
	  */
	 boolean debugLogging = false;
	 private boolean premium = false;

	// Entry points used by the listeners
	public static void refreshTides(TideShowActivity activity) {
		// Recomputes everything from the current selectedDate and position, rebuilding the table
		// rather than appending to it.
		activity.calculateTides();
	}

	public static boolean isPremium(TideShowActivity activity) {
		// Reflects the isPremium preference as read in onCreate; later preference changes are not
		// seen until the activity is recreated.
		return activity.premium;
	}

	public static void refreshDateText(TideShowActivity activity) {
		// Only reformats the date field; it does not recompute tides.
		activity.updateDateText();
	}

	 @Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.activity_tide_show);

		// Check paid / free mode
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( this );	// Check free/paid version
		// The preference is stored as a string, and Integer.parseInt throws NumberFormatException
		// if it is not a number; the default "0" is used when the key is absent.
		paidMode = Integer.parseInt(sharedPreferences.getString( "sailgrib_free_paid", "0" ));

		// check premium user
		premium = sharedPreferences.getBoolean("isPremium", false);

		// Need to know if user wants to keep separate GMT or Local Time
		useGmt = sharedPreferences.getBoolean( "use_gmt", false );
		// Deciding the zone here matters because selectedDate and dateFormatter below are created
		// in it.
		if(useGmt)
			timeZone = DateTimeZone.UTC;
		else
			timeZone = DateTimeZone.getDefault();

		 //create an object used to access the DB
		tideDb = new DB_Tides(this);

		// Use the position passed by the caller, else the current location
		if ( getIntent().getExtras() != null ) {
			// Bundle.getDouble returns 0.0 for a missing key; the default-position substitution
			// further down applies only to the else branch.
			latitude = getIntent().getExtras().getDouble( "mLatitude" );
			longitude = getIntent().getExtras().getDouble( "mLongitude" );
		} else {
			// Get current position as the initial center of the screen
			double location[] = getCurrentLocation();
			latitude = location[0];
			longitude = location[1];

			// The product is zero when either coordinate is exactly zero, which is what
			// getCurrentLocation returns when it has no fix, so that case falls back to the fixed
			// position.
			if ( (latitude * longitude) == 0.0 ) {
				// default position when no location is known
				latitude = 46.1453;
				longitude = -1.1881;
			}
		}

		harborSpinner = (Spinner)findViewById(R.id.harborSpinner);

		// Populate array and sort by distance to current position
		harbors= tideDb.getSortedHarbourList(latitude, longitude, true);
		int harborsNb = harbors.size();
		harborNames = new String[harborsNb];
		for (int i = 0; i < harborsNb; i++) {
			harborNames[i] = harbors.get(i).getName();
		}

		// The adapter takes harborNames, so spinner positions match indices into harbors.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, R.id.spinner_target, harborNames);
	    harborSpinner.setAdapter(adapter);
	    harborSpinner.setOnItemSelectedListener(new HarborSpinnerListener(this));
	    
	    // keep the soft keyboard hidden
	    getWindow().setSoftInputMode(
	            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    
	    //here we instantiate the DateField
	    dateField = (EditText) findViewById(R.id.dateField);

		// Starts at the current instant in timeZone; the time of day is kept and used by
		// calculateTides for the current-height entry.
		selectedDate= new MutableDateTime(timeZone);
	    TideDateSetListener dateSetListener = new TideDateSetListener(this);
	    dateField.setOnClickListener(new DatePickerOpener(this, dateSetListener));
	    
		// format date as "Wednesday 22-April-2009"
		dateFormatter = DateTimeFormat.forPattern("EEEE dd-MMMM-yyyy").withZone(timeZone);

		// show the selected date in the date field
		updateDateText();
		
		// calculate and plot the tides
		calculateTides();
		setupTouchListener();
	}

	// code to be run every time the date is shifted by the date listener
	private void updateDateText() {
		// Needs dateField and dateFormatter, so it can only run after onCreate has assigned them.
		dateField.setText(dateFormatter.print(selectedDate));
	}

	/**
	 * Resolves the harbour, computes the tides, then rebuilds the views; each call replaces the
	 * previous table contents and banner state.
	 */
	private void calculateTides() {
		// Show info log
		if ( debugLogging ) {
			Log.v("SailGrib_tides", "======== New Tide calculation ========");
			Log.v("SailGrib_tides", "mLatitude :  " + latitude);
			Log.v("SailGrib_tides", "mLongitude : " + longitude);
		}


		// See if you can identify a Harbor within a predefined range
		int closestHarborId = tideDb.getClosestHarbourId(latitude, longitude);
		// Used only in the debug log.
		double distanceHarbor = tideDb.getDistanceToHarbor(latitude, longitude, closestHarborId);

		// Show info log
		if ( debugLogging ) {
			Log.v( "SailGrib_tides", "mHarbor Latitude : " + tideDb.getHarborLatitude( closestHarborId ) );
			Log.v( "SailGrib_tides", "mHarbor Longitude : " + tideDb.getHarborLongitude( closestHarborId ) );
			Log.v( "SailGrib_tides", "Distance to harbor : " + distanceHarbor );
		}


		// Re-derives the zone from useGmt so each calculation uses the same zone as onCreate.
		if (useGmt)
			timeZone = DateTimeZone.UTC;
		else
			timeZone = DateTimeZone.getDefault();

		DateTimeFormatter dateFormatterLong= DateTimeFormat.forPattern( "yyyy-MM-dd HH:mm ZZ" ).withZone( timeZone );
		DateTimeFormatter timeFormatterShort= DateTimeFormat.forPattern( "HH'h'mm" ).withZone( timeZone );

		DateTimeFormatter dateFormatterShort = DateTimeFormat.forPattern( "EEEE dd-MMMM-yyyy" ).withZone( timeZone );
		// Prints the literal TU followed by the zone offset, for example TU+0100 for a zone one
		// hour ahead of UTC.
		DateTimeFormatter timeZoneDisplay = DateTimeFormat.forPattern( "'TU'Z" ).withZone( timeZone );

		// Always two decimals with at least one integer digit, so 2.5 prints as 2.50 and 0.123 as
		// 0.12.
		NumberFormat d= new DecimalFormat("#0.00");
		 TideEntry tideEntry;
		HarborRec nearestHarbor;
		// a negative id denotes a sub harbor
		boolean useSubHarbor = (closestHarborId < 0) ;
		// Created on both paths but only given an id and name when useSubHarbor is true.
		Sub_HarborRec nearestSubHarbor = new Sub_HarborRec();

		int principalHarborId;
		if ( useSubHarbor ) {
			nearestSubHarbor.setId( closestHarborId );
			nearestSubHarbor.setName( tideDb.getSubHarborName( closestHarborId ) );
			// Get principal harbor of the sub harbor
			principalHarborId = tideDb.getPrincipalHarborId(closestHarborId);
		} else {
			principalHarborId = closestHarborId;
		}

		// get the harbor (main harbor or principal harbor) of nearest harbor
		nearestHarbor = new HarborRec();
		nearestHarbor.setId( principalHarborId );
		nearestHarbor.setName( tideDb.getHarborName( principalHarborId ) );
		nearestHarbor.setLatitude( tideDb.getHarborLatitude( principalHarborId ) );
		nearestHarbor.setLongitude( tideDb.getHarborLongitude( principalHarborId ) );
		nearestHarbor.setTZ( tideDb.getHarborTZ(principalHarborId) );
		nearestHarbor.setZ0( tideDb.getHarborZ0(principalHarborId) );
		nearestHarbor.setHarmonicParameters( tideDb.getHarborHarmonicParameters(principalHarborId) );

		String strText;

		// The zone label shown is printed from selectedDate in timeZone.
		strText = getString(R.string.text_tide_parameters) + timeZoneDisplay.print(selectedDate);
			((TextView)findViewById(R.id.textviewTideParameters)).setText(strText);

		// initialize sub / principal harbor
		Tide.init_calHeight(  tideDb, principalHarborId );

		// Every Tide call from here until the re-initialisation with harbour 0 works on
		// principalHarborId, as set up by init_calHeight just above; that order must be kept.
		ArrayList<TideEntry> tides= new ArrayList<TideEntry>();
		ArrayList<TideEntry> tidesFull = new ArrayList<TideEntry>();
// Placeholder only; both branches replace it before it is read.
tideEntry=new TideEntry();
		if ( !useSubHarbor ) {
			tides= Tide.calHLTides(selectedDate.toDateTime().withZone(timeZone).withTimeAtStartOfDay().getMillis(), false);
			tidesFull = Tide.calHeights(selectedDate.toDateTime().withZone(timeZone).withTimeAtStartOfDay().getMillis());
			tideEntry = Tide.calHeight(selectedDate.getMillis());
		} else {
			double[][] coeffHarbor = tideDb.getPrincipalHarborAdjustmentParameters( principalHarborId );
			// Get subharbor adjustment parameters
			double[][] coeffsSubHarbor = tideDb.getSubHarborAdjustmentParameters(closestHarborId);
			// Only the principal harbour's extremes are computed; the sub harbour's times and
			// heights come from correcting each one.
			ArrayList<TideEntry> tidesPrincipal = Tide.calHLTides(selectedDate.toDateTime().withZone(timeZone).withTimeAtStartOfDay().getMillis(), true);
			ArrayList<TideEntry> tidesCorrected = new ArrayList<TideEntry>();

			// Half-open window [start, end) for the selected day, e.g. with UTC and 14:30
			// selected, 00:00 that day up to 00:00 the next day.
			long startTime = selectedDate.toDateTime().withZone(timeZone).withTimeAtStartOfDay().getMillis();
			long endTime  = selectedDate.toDateTime().withZone(timeZone).plusDays(1).withTimeAtStartOfDay().getMillis();

			for(TideEntry tide:tidesPrincipal) {
				// Each correction depends on the extreme's type (index) and on its time in
				// timeZone, plus both harbours' adjustment tables.
				double deltaTimeCorr = Tide.adjustTime(tide.index, tide.time.withZone(timeZone), coeffHarbor, coeffsSubHarbor);
				double deltaHeightCorr = Tide.adjustHeight(tide.index, tide.height, coeffHarbor, coeffsSubHarbor);

				// time correction is given in days
				TideEntry correctedTide = new TideEntry();
				correctedTide.index=tide.index;
				correctedTide.height=tide.height+deltaHeightCorr;
				// Days are turned into milliseconds by 86,400,000, so a correction of 0.02 days
				// moves the tide by 1,728,000 ms, 28.8 minutes.
				correctedTide.time=new DateTime(((tide.time.withZone(timeZone).getMillis() + (long) (deltaTimeCorr * 24.0 * 60.0 * 60.0 * 1000.0))),timeZone);
				tidesCorrected.add(correctedTide);
			}
			// keep only the tides of the selected day
			for(TideEntry tide:tidesCorrected) {
				// A corrected tide shifted past midnight, e.g. 23:50 plus 28.8 minutes, is dropped
				// from the day's list but stays in tidesCorrected for interpolation.
				if(tide.time.withZone(timeZone).getMillis()>= startTime && tide.time.withZone(timeZone).getMillis()< endTime)
					tides.add(tide);
			}
			// Sub harbour curves come from interpolating between the corrected extremes rather
			// than from harmonic parameters.
			tidesFull = Tide.calHeightsInterpol(selectedDate.toDateTime().withZone(timeZone).withTimeAtStartOfDay().getMillis(), tidesCorrected);
			tideEntry = Tide.calHeightInterpol( selectedDate.getMillis(), tidesCorrected);
		}

		// Debug
		if ( debugLogging ) {
			if(useSubHarbor == false) {
				Log.v("SailGrib_tides", "Harbor Id: " + principalHarborId);
				Log.v("SailGrib_tides", "Name : " + nearestHarbor.getName());
			} else {
				Log.v("SailGrib_tides", "Harbor Id: " + closestHarborId);
				Log.v("SailGrib_tides", "Name : " + nearestSubHarbor.getName());
			}

			Log.v("SailGrib_tides", "Time : " + dateFormatterLong.print(selectedDate));
			Log.v("SailGrib_tides", "Height : " + tideEntry.height + " | "
					+ Tide.getHLTypeString(tideEntry.index));
		}

		// The accumulated text records the harbour, current height, the day's extremes and, later,
		// the coefficients.
		if ( useSubHarbor == false )
			strText = strText + "Harbor : " + nearestHarbor.getName() + "\n";
			else
				strText = strText + "Harbor : " + nearestSubHarbor.getName() + "\n";

		strText = strText + "Time : " + timeFormatterShort.print(selectedDate) + "\n";

		strText = strText + "Height : " + d.format(tideEntry.height) + " m | "
				+ Tide.getHLTypeString(tideEntry.index) + "\n\n";

		strText = strText + "Tides for " + dateFormatterShort.print(selectedDate) + "\n";


		if ( debugLogging ) {
			Log.v( "SailGrib_Tides", "Tides for " + dateFormatterLong.print(selectedDate) );

			if (useSubHarbor == true) {
				Log.v("SailGrib{_tides", "Sub Harbor Name : " + nearestSubHarbor.getName());
				Log.v("SailGrib_tides", "Sub Harbor Id: " + closestHarborId);
			}
			Log.v("SailGrib_tides", "Principal Harbor Id: " + principalHarborId);
			Log.v("SailGrib_tides", "Principal Harbor Name : " + nearestHarbor.getName());
			Log.v("SailGrib_Tides", "Tides for " + dateFormatterLong.print(selectedDate));
		}

		// append the high and low tides of the day
		for (TideEntry mTide : tides) {

			 if(debugLogging==true)
			 {
				 if(mTide.index==-1)
				 {
					 Log.v("SailGrib_Tides","Tide: Low"+" | Height : " + d.format(mTide.height) + " | Time : "   + dateFormatterLong.print(mTide.time));
				 }else
				 {
					 Log.v("SailGrib_Tides","Tide: High"+" | Height : " + d.format(mTide.height) + " | Time : "   + dateFormatterLong.print(mTide.time));
				 }
			 }
			// An index of -1 marks a low water; any other value is treated as high.
			String highLowString = (mTide.index == -1) ? "Low" : "High";
			String text = highLowString + " | " + timeFormatterShort.print(mTide.time) + " | "
					+ d.format(mTide.height) + " m\n";

			strText = strText + text;

			}

		if ( debugLogging ) {
			// Show tide table
			Iterator<TideEntry>it= tidesFull.iterator();

			while(it.hasNext())
			{
				TideEntry tide = it.next();

				Log.v("SailGrib_Tides", "Time : " + dateFormatterLong.print(tide.time) + " | height : "
						+ d.format(tide.height) + " | AscDesc : " + d.format(tide.index));
			}
		}


		// reference harbor used for the tide coefficients
		HarborRec coeffHarbor = new HarborRec();
		// A record for harbour id 0 is loaded here; the coefficient computation that follows also
		// uses harbour 0.
		coeffHarbor.setId( 0 );
		coeffHarbor.setName( tideDb.getHarborName( 0 ) );
		coeffHarbor.setLatitude( tideDb.getHarborLatitude( 0 ) );
		coeffHarbor.setLongitude( tideDb.getHarborLongitude( 0 ) );
		coeffHarbor.setTZ( tideDb.getHarborTZ(0) );
		coeffHarbor.setZ0( tideDb.getHarborZ0(0) );
		coeffHarbor.setHarmonicParameters( tideDb.getHarborHarmonicParameters(0) );

		// Re-initialises Tide on harbour 0, so any Tide call after this works on harbour 0, not
		// principalHarborId; the tide tables must therefore be computed before this point.
		Tide.init_calHeight( tideDb, 0 );
		ArrayList<Integer> tideCoeffs = new ArrayList<Integer>();
		// The coefficients are matched one by one to the day's high waters when the table is
		// built.
		tideCoeffs = Tide.calCoeffTides(selectedDate.toDateTime().withTimeAtStartOfDay().getMillis());

		// Debug
		if ( debugLogging ) {
			Log.v( "SailGrib_Tides", "Tide coefficients for " + selectedDate.toString());
			for ( int coeff : tideCoeffs )
				Log.v( "SailGrib_Tides", "Tide Coeff " + coeff);
		}

		strText= strText+"\nTide coefficients for "+dateFormatterShort.print(selectedDate)+"\n";
		for (int coeff : tideCoeffs) {
			strText = strText + coeff + "\n";
		}

		// The banner is hidden on every run and shown again only when the condition below holds.
		TextView tvCurHeight = (TextView) findViewById(R.id.tv_top_text);
			tvCurHeight.setBackgroundColor(Color.BLUE);
			tvCurHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tvCurHeight.setTextColor(Color.WHITE);
			tvCurHeight.setVisibility(View.GONE);

		//in this version only if tides are for today we report info above the table
			if (tideEntry.time.withZone(timeZone).toLocalDate().equals(new DateTime().withZone(timeZone).toLocalDate())) {
				// Replaces the accumulated text with the banner's short summary of time, height
				// and tide type.
				strText = getString(R.string.text_tide_top_text);
				strText = strText + timeFormatterShort.print(selectedDate) + " | ";
				strText = strText + getString(R.string.text_tide_height_2);
				strText = strText + d.format(tideEntry.height) + (" m");
				strText = strText + " | " + Tide.getHLTypeString(tideEntry.index);

				tvCurHeight.setVisibility(View.VISIBLE);
				tvCurHeight.setText(strText);
			}
		// Clearing first stops repeated calculations from stacking rows from earlier days.
		TableLayout tideScroll = (TableLayout)findViewById(R.id.tableLayoutTide);
		tideScroll.removeAllViews();
		// Quarter of the screen width for each of the four columns, e.g. 1080 px gives 270 px.
		int colOneWidth=getWindowManager().getDefaultDisplay().getWidth()/4;
		int tideNum=0;
		TableRow tideRow;
		TextView txtType;
		TextView txtTime;
		TextView txtHeight;
		TextView txtTideIndex;

		// add head row

		TableRow headRow = new TableRow(this);
		// The blue header row holds the four column titles.
		headRow.setBackgroundColor(Color.BLUE);
		TextView headerType = new TextView(this);
		headerType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		headerType.setTextColor(Color.WHITE);
		// a fixed column length for all columns
		headerType.setWidth(colOneWidth);
		// center the text
		headerType.setGravity(Gravity.CENTER);
		headerType.setText(getString(R.string.text_tide_entry));
		headRow.addView(headerType);

		TextView headerTime = new TextView(this);
		headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		headerTime.setTextColor(Color.WHITE);
		// a fixed column length for all columns
		headerTime.setWidth(colOneWidth);
		// center the text
		headerTime.setGravity(Gravity.CENTER);
		headerTime.setText(getString(R.string.text_tide_time_entry));
		headRow.addView(headerTime);

		TextView tvHeaderHeight = new TextView(this);
		tvHeaderHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tvHeaderHeight.setTextColor(Color.WHITE);
		// a fixed column length for all columns
		tvHeaderHeight.setWidth(colOneWidth);
		// center the text
		tvHeaderHeight.setGravity(Gravity.CENTER);
		tvHeaderHeight.setText(getString(R.string.text_tide_height_entry));
		headRow.addView(tvHeaderHeight);

		TextView tvHeaderHighLow = new TextView(this);
		tvHeaderHighLow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tvHeaderHighLow.setTextColor(Color.WHITE);
		// a fixed column length for all columns
		tvHeaderHighLow.setWidth(colOneWidth);
		// center the text
		tvHeaderHighLow.setGravity(Gravity.CENTER);
		tvHeaderHighLow.setText(getString(R.string.text_tide_high_low_entry));
		headRow.addView(tvHeaderHighLow);

		// add header row to the table
		tideScroll.addView(headRow, new TableLayout. LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));


		// Rows follow the order of tides; lows are gray with three cells, and highs are light gray
		// with a fourth cell for a coefficient.
		for(TideEntry mTide:tides) {
			if (mTide.index == -1) {
				tideRow = new TableRow(this);
				tideRow.setBackgroundColor(Color.GRAY);

				txtType = new TextView(this);
				txtType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				txtType.setText(getString(R.string.text_tide_sub_low_water_slack));
				txtType.setGravity(Gravity.CENTER);
				tideRow.addView(txtType);

				txtTime = new TextView(this);
				txtTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				txtTime.setText(timeFormatterShort.print(mTide.time));
				txtTime.setGravity(Gravity.CENTER);
				tideRow.addView(txtTime);

				txtHeight = new TextView(this);
				txtHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				txtHeight.setText(d.format(mTide.height) + " m");
				txtHeight.setGravity(Gravity.CENTER);
				tideRow.addView(txtHeight);

				tideScroll.addView(tideRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

			} else {
				tideRow = new TableRow(this);
				tideRow.setBackgroundColor(Color.LTGRAY);

				txtType = new TextView(this);
				txtType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				txtType.setText(getString(R.string.text_tide_sub_full_slack));
				txtType.setGravity(Gravity.CENTER);
				tideRow.addView(txtType);

				txtTime = new TextView(this);
				txtTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				txtTime.setText(timeFormatterShort.print(mTide.time));
				txtTime.setGravity(Gravity.CENTER);
				tideRow.addView(txtTime);

				txtHeight = new TextView(this);
				txtHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				txtHeight.setText(d.format(mTide.height) + " m");
				txtHeight.setGravity(Gravity.CENTER);
				tideRow.addView(txtHeight);

				// tideNum counts only high waters, so the nth high water of the day shows the nth
				// coefficient; if coefficients run out, the fourth cell is not added.
				txtTideIndex = new TextView(this);
				txtTideIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				// coefficient column, only while coefficients remain
				if(tideNum<tideCoeffs.size()) {
					String indexValue = Integer.toString(tideCoeffs.get(tideNum));
					txtTideIndex.setText(indexValue);
					txtTideIndex.setGravity(Gravity.CENTER);
					tideRow.addView(txtTideIndex);
				}

				tideScroll.addView(tideRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

				tideNum=tideNum+1;
			}
		}




		// The graph receives the full height curve and the current-height entry computed earlier.
		tideView = (TideView) findViewById(R.id.tideView);
		tideView.setTide(tidesFull, tideEntry);



	}

	/**
	 * Returns {latitude, longitude}, or {0, 0} when no fix can be read, which onCreate then
	 * replaces with its default position.
	 */
	private double[] getCurrentLocation()
	{
		double[] location = { 0.0, 0.0 };		//phone doesn't have GPS, starting point will be 0/0...

		// see if we have a position fix
		LocationManager locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

		// Coarse accuracy, and true restricts the choice to enabled providers; null means none
		// qualifies.
		Criteria criteria = new Criteria();
		criteria.setAccuracy( Criteria.ACCURACY_COARSE );
		String provider = locationManager.getBestProvider(criteria, true);
		if ( provider != null ) {
			// We have a provider, we can access current position

			if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
				// Without either location permission this returns zeros rather than reading a
				// position.
				return location;

			}
			// May be null when the provider has no cached fix, leaving the zeros in place.
			Location loc = locationManager.getLastKnownLocation( provider );

			if ( loc != null ) {
				location[0] = loc.getLatitude();
				location[1] = loc.getLongitude();
			}
		} else if ( ! locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )  ) {
			// GPS is not enabled, launch the location settings
			startActivity( new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ) );
		}

		// When the settings screen is opened, it is only launched; this still returns the current
		// values at once without waiting for a fix.
		return location;
	}



	/**
	 * Swipe gestures are read from the message text view; the activity is passed as both arguments
	 * to the listener.
	 */
	private void setupTouchListener() {
		TextView tvTideHigh = (TextView) findViewById(R.id.textview_tide_swipe_message);
		tvTideHigh.setBackgroundColor(Color.TRANSPARENT);
		// The view is made transparent so the listener can receive touches without changing how
		// the view looks.
		tvTideHigh.setOnTouchListener(new TideSwipeListener(this, this));
	}

}
