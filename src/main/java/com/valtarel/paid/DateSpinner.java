/*
 * Builds the list of selectable forecast times for a date Spinner and converts between epoch
 * milliseconds and the label text it shows. populateDatesSpinner merges several sources into one
 * sorted, de-duplicated array of millis: GRIB times from the database cursor, the selected time,
 * optional hourly steps over the first day, optional steps starting now, and times from routing
 * files named in preferences. It then formats each time as a label. The two conversion helpers use
 * the same pattern, zone choice (the use_gmt preference) and locale choice, so a label they
 * produce can be parsed back, to the minute.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateSpinner
{

	private static final String TAG = "DateSpinner";

	/**
	 * Errors go both to Android Log and to this log4j logger.
	 */
	private static Logger logger = Logger.getLogger(DateSpinner.class);
	
	/**
	 * The label is parsed first; if parsing fails it yields 0, and the selected time is then not
	 * added to the list.
	 */
	public static int populateDatesSpinner(Spinner dateSpinner, DB_wind mydb, String selectedTime)
	{
		return populateDatesSpinner(dateSpinner, mydb, convertDateInStringToLong(selectedTime));
	}
	/**
	 * With a null database no GRIB times or first-day hours are added; only the selected, routing
	 * and extra times remain.
	 */
	public static int populateDatesSpinner(Spinner dateSpinner, long selectedTime)
	{
		return populateDatesSpinner(dateSpinner, null, selectedTime);
	}
	/**
	 * Returns the index of selectedTime in the sorted, de-duplicated time array, -1 if it is not
	 * there, or 0 when formatting throws IllegalArgumentException, in which case no adapter is
	 * set.
	 */
	public static int populateDatesSpinner(Spinner dateSpinner, DB_wind mydb, Long selectedTime)
	{
		long[] times_array = null;
		Context con = SailGribApp.getAppContext();
		// read preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
		int selectedDateIndex = -1; // position of selectedTime in the spinner, or -1 if not found
		long[] hours_array = null;

		
		// if mydb open, get all grib times
		if (mydb != null)
		{	
			// Date array with correct size
			Cursor c = mydb.getDates();
			// Each cursor row holds one time in epoch milliseconds in this column.
			int datetimeIndex = c.getColumnIndex("datetimenr");

			// The array is sized to the row count, so each row fills exactly one slot.
			times_array = new long[c.getCount()];

			if (c.moveToFirst())
			{
				int size_of_array = 0;
				do
				{
					times_array[size_of_array++] = c.getLong(datetimeIndex);
				} while (c.moveToNext());
			}
			c.close();
			boolean useProgressiveHoursFirstDay_value = settings.getBoolean("show_every_hour_first_day", false);
			// Hourly steps are anchored to times_array[0], the first row the cursor returns, and
			// are built only when there is at least one GRIB time.
			if(useProgressiveHoursFirstDay_value && times_array.length > 0)
			{
				ArrayList<Long> hours_arrayList = new ArrayList<Long>();
				DateTime first_date_time = new DateTime(times_array[0], DateTimeZone.UTC);
				Long next_date_time;
				// Offsets 0 to 23 hours: for a first time of 00:00 UTC this adds 00:00, 01:00 …
				// 23:00.
				for(int i=0; i<24; i++)
				{
					next_date_time = new DateTime(first_date_time.plusHours(i)).getMillis();
					hours_arrayList.add(next_date_time);
				}
				hours_array = convertLongs(hours_arrayList);
			}

		}

		// add the dates of the loaded routing files
		String routes_filenames = settings.getString("loaded_routing_files", "");
		String[] routes_filenames_array =  routes_filenames.split(",");
		long[] routes_times_array = null;
		ArrayList<Long> routes_arrayList = new ArrayList<Long>();
		// A length of at least 2 skips the empty default, where split would still give one empty
		// name.
		if(settings.getString("loaded_routing_files", "").length() > 1)
		{
			for(int i=0; i<routes_filenames_array.length; i++)
			{
				String routeFileName = routes_filenames_array[i];
				// Each name is resolved under the routing folder on external storage.
				File file = new File(Environment.getExternalStorageDirectory() + "/sailgrib/routing/" + routeFileName);
				RoutingKmlFileReader routingKmlFileReader = new RoutingKmlFileReader();
				
				// add to the array
				routes_times_array = routingKmlFileReader.getRouting(file).getTimes(); 
				for(int j=0; j<routes_times_array.length; j++)
				{
					// Non-positive times from a route are skipped.
					if(routes_times_array[j] > 0)
					{
						routes_arrayList.add(routes_times_array[j]);
					}
				}
			}
			
			
		}
		
		// extra times starting now, when current atlases are loaded and shown
		boolean current_atlas_loaded = settings.getBoolean("current_atlas_loaded", false);
		boolean show_current_atlases = settings.getBoolean("show_current_atlases", true);	

		boolean showExtraTimes_value = settings.getBoolean("show_extra_times", false);
		int showExtraTimesIncrement_value = settings.getInt("show_extra_times_increment_minutes", 60);
		// The increment is at least 10 minutes and the span at most 240 hours, which caps the
		// count below at 240*60/10+1 = 1441.
		showExtraTimesIncrement_value = Math.max(10, showExtraTimesIncrement_value);
		int showExtraTimesMaxHours_value = settings.getInt("show_extra_times_max_hours", 24);
		showExtraTimesMaxHours_value = Math.min(240, showExtraTimesMaxHours_value);
		long[] extra_time_array = null;

		// Extra times are added only when all three preferences are true.
		if(showExtraTimes_value && show_current_atlases && current_atlas_loaded)
		{
			ArrayList<Long> extra_time_arrayList = new ArrayList<Long>();
			DateTime first_date_time = new DateTime(DateTimeZone.UTC);
			long next_date_time;
			// Both ends are included: with a 60-minute increment and 24 hours, 24*60/60+1 = 25
			// times run from now to now+24h.
			int nb_value = (showExtraTimesMaxHours_value*60)/showExtraTimesIncrement_value + 1;
			for(int i=0; i<nb_value; i++)
			{
				next_date_time = new DateTime(first_date_time.plusMinutes(i*showExtraTimesIncrement_value)).getMillis();
				extra_time_arrayList.add(next_date_time);
			}
			extra_time_array = convertLongs(extra_time_arrayList);	
		}	    
	    
	    
		//// start : create final array of Dates
		ArrayList<Long> all_times_arraylist = new ArrayList<Long>();
		// Sources are appended in any order, since the sort and de-duplication below decide the
		// final order.
		if(times_array != null)
		{
			for(int i =0; i<times_array.length; i++)
				all_times_arraylist.add(times_array[i]);
		}
		if(selectedTime>0)
		{
			all_times_arraylist.add(selectedTime);
		}
		if(hours_array != null)
		{
			for(int i=0; i<hours_array.length; i++)
				all_times_arraylist.add(hours_array[i]);
		}
		if(extra_time_array != null)
		{
			for(int i=0; i<extra_time_array.length; i++)
				all_times_arraylist.add(extra_time_array[i]);
		}
		if(routes_times_array != null)
		{
			for(int i=0; i<routes_arrayList.size(); i++)
				all_times_arraylist.add(routes_arrayList.get(i));
		}


		long[] all_times_long_array = convertLongs(all_times_arraylist);
		// Sorting first is required because removeDuplicate only drops equal neighbours.
		Arrays.sort(all_times_long_array);
		all_times_long_array = removeDuplicate(all_times_long_array);
		 
		// Only positive entries get a label; the zero-filled tail left by removeDuplicate is not
		// counted.
		int nb_dates = 0;
		for(int i =0; i<all_times_long_array.length; i++)
		{
			if(all_times_long_array[i] > 0)
				nb_dates = nb_dates + 1;
		}
		String[] all_times_array = new String[nb_dates];	    
		
	    // fill array with spinners value
		String interroBang = Locale.getDefault().getISO3Language();
		// If the device language's ISO 639-2 code is in this list, labels use the device locale;
		// otherwise they use US English.
		List<String> localeFrench = Arrays.asList("fre", "fra", "eng", "spa", "ger", "deu");


		
		// When use_gmt is off, labels are shown in the device's default time zone.
		DateTimeZone gribTimeZone = DateTimeZone.getDefault();
		boolean useGmtTime = settings.getBoolean("use_gmt", false);

		try
		{
			// Labels keep minutes but no seconds, and end with the numeric zone offset.
			DateTimeFormatter fmt = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm Z");
			for(int i=0; i<nb_dates; i++)
			{
				if(all_times_long_array[i] > 0)
				{
					if(useGmtTime)
					{
						if(localeFrench.contains(interroBang))
							all_times_array[i] = fmt.withZone(DateTimeZone.UTC).withLocale(Locale.getDefault()).print(all_times_long_array[i]);
						else
							all_times_array[i] = fmt.withZone(DateTimeZone.UTC).withLocale(Locale.US).print(all_times_long_array[i]);
					}
					else
					{
						if(localeFrench.contains(interroBang))
							all_times_array[i] = fmt.withZone(gribTimeZone).withLocale(Locale.getDefault()).print(all_times_long_array[i]);
						else
							all_times_array[i] = fmt.withZone(gribTimeZone).withLocale(Locale.US).print(all_times_long_array[i]);
					}
				}
			}				
		}
		catch (IllegalArgumentException e) {
            // Returning 0 here leaves the spinner without a new adapter.
            Log.e("com.sailgrib.Grib", "IllegalArgumentException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, IllegalArgumentException: " + e.getMessage());
			return 0;
		}

		
		// The colour preference is stored as a string number; values 0 to 4 pick a layout and any
		// other number falls back to blue.
		int spinnerTextColorValue = Integer.parseInt(settings.getString("date_spinner_text_color", "3"));
		int spinnerTextLayout;
		switch(spinnerTextColorValue){
		case 0:
			spinnerTextLayout = R.layout.spinner_black_layout;
			break;
		case 1:
			spinnerTextLayout = R.layout.spinner_brown_layout;
			break;
		case 2:
			spinnerTextLayout = R.layout.spinner_red_layout;
			break;
		case 3:
			spinnerTextLayout = R.layout.spinner_blue_layout;
			break;
		case 4:
			spinnerTextLayout = R.layout.spinner_white_layout;
			break;
		default:
			spinnerTextLayout = R.layout.spinner_blue_layout;
			break;
		}

		// Labels are in the same order as all_times_long_array, so a spinner position is also an
		// index into that array.
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(con, spinnerTextLayout, all_times_array);
		myAdapter.setDropDownViewResource(R.layout.spinner_layout);
		dateSpinner.setAdapter(myAdapter);
		if(all_times_long_array.length > 0)
		{
			for(int i=0; i<all_times_long_array.length; i++)
			{
				// The first matching position is kept; after de-duplication a positive time occurs
				// at most once.
				if(selectedDateIndex==-1 && all_times_long_array[i] == selectedTime)
				{
					selectedDateIndex = i; // selected = position of selectedTime
				}
			}
		}

		return selectedDateIndex;
	}

	/**
	 * Unboxes the list in iteration order into a new primitive array of the same length.
	 */
	public static long[] convertLongs(List<Long> longs)
	{
		long[] ret = new long[longs.size()];
		Iterator<Long> iterator = longs.iterator();
		for (int i = 0; i < ret.length; i++)
		{
			ret[i] = iterator.next().longValue();
		}
		return ret;
	}
	
	
	// expects a sorted array; the unused tail of the result is left at 0
	public static long[] removeDuplicate(long [] input)
	{
		long[] output = new long[input.length];
		
		int j = 0; 
		
		if(input.length>0)
		{
			output[j++] = input[0];
		
		
			// Each element that differs from the one before it is copied forward, so [1,1,2,3,3]
			// becomes [1,2,3,0,0].
			for(int i=0; i<input.length-1; i++)
			{
				if(input[i+1] != input[i])
				{
					output[j++] = input[i+1];
				}
			}
        
		}    
		
		return output;
	}

    /**
     * Parses a label made with the same pattern, time zone and locale as the spinner labels back
     * into epoch milliseconds.
     */
    public static long convertDateInStringToLong(String date)
    {
    	// Stays 0 when parsing fails, because the exception is only logged.
    	long time = 0;
    	Context con = SailGribApp.getAppContext();
        // read preferences for use_gmt
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        boolean useGmtTime = settings.getBoolean("use_gmt", false);
    	DateTimeZone gribTimeZone = DateTimeZone.getDefault();
		String interroBang = Locale.getDefault().getISO3Language();
		List<String> localeFrench = Arrays.asList("fre", "fra", "eng", "spa", "ger", "deu");
		
		DateTimeFormatter fmt = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm Z");
        try
        {      	
    		if(useGmtTime)
    		{
    			if(localeFrench.contains(interroBang))
    				time = fmt.withZone(DateTimeZone.UTC).withLocale(Locale.getDefault()).parseDateTime(date).getMillis();
    			else
    				time = fmt.withZone(DateTimeZone.UTC).withLocale(Locale.US).parseDateTime(date).getMillis();
    		}
    		else
    		{
    			if(localeFrench.contains(interroBang))
    				time = fmt.withZone(gribTimeZone).withLocale(Locale.getDefault()).parseDateTime(date).getMillis();
    			else
    				time = fmt.withZone(gribTimeZone).withLocale(Locale.US).parseDateTime(date).getMillis();
    		}  
            
            

        }
        catch(Exception e)
        {
            Log.e(TAG, "Exception: "+e.getMessage(), e);
            logger.error("DateSpinner.ConvertDateInStringToLong, Exception: " + e.getMessage());
        }
        return time;
    }

    /**
     * Formats epoch milliseconds into the same label text the spinner shows.
     */
    public static String convertLongDateToDateInString(Long date)
    {
    	// Stays empty when formatting throws; a null date fails on longValue() and also ends up
    	// here.
    	String time = "";
    	Context con = SailGribApp.getAppContext();
        // read preferences for use_gmt
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        boolean useGmtTime = settings.getBoolean("use_gmt", false);
    	DateTimeZone gribTimeZone = DateTimeZone.getDefault();
		String interroBang = Locale.getDefault().getISO3Language();
		List<String> localeFrench = Arrays.asList("fre", "fra", "eng", "spa", "ger", "deu");
		
		DateTimeFormatter fmt = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm Z");
        try
        {      	
    		if(useGmtTime)
    		{
    			if(localeFrench.contains(interroBang))
    				time = fmt.withZone(DateTimeZone.UTC).withLocale(Locale.getDefault()).print(date.longValue());
    			else
    				time = fmt.withZone(DateTimeZone.UTC).withLocale(Locale.US).print(date.longValue());
    		}
    		else
    		{
    			if(localeFrench.contains(interroBang))
    				time = fmt.withZone(gribTimeZone).withLocale(Locale.getDefault()).print(date.longValue());
    			else
    				time = fmt.withZone(gribTimeZone).withLocale(Locale.US).print(date.longValue());
    		}  

        }
        catch(Exception e)
        {
            Log.e(TAG, "Exception: "+e.getMessage(), e);
            logger.error("DateSpinner.convertLongDateToDateInString, Exception: " + e.getMessage());
        }
        return time;
    }
}
