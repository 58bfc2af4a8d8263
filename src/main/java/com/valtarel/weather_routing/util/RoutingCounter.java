/*
 * Stores one integer counter as a text file directly under the external storage root. The write
 * method overwrites the file with the number and a line separator. The read method joins all lines
 * and parses them, and returns 0 when the file is missing, empty, unreadable or not an integer.
 * Both methods build the path the same way, so they only meet when given the same filename.
 */
package com.valtarel.weather_routing.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

public class RoutingCounter {

	private static final String logTag = "RoutingCounter";	
	/**
	 * Used only by the read method to report read failures.
	 */
	private static Logger logger = Logger.getLogger(RoutingCounter.class);

	/***
	 * store a counter value in a file in external storage
	 * 
	 * @param filename
	 * @param counter
	 */
	public static void writeFileCounterToInternalStorage(String filename, int counter) {

        String eol = System.getProperty("line.separator");
		File sdCard = Environment.getExternalStorageDirectory();
		File file = new File(sdCard.getAbsolutePath() + File.separator + filename);
		try {
            // FileWriter truncates the file, so each write replaces the previous counter rather
            // than appending.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(counter + eol);
            writer.close();
        } catch (Exception e) {
                // Any failure, such as unavailable storage, is only logged, and the caller gets no
                // signal.
                Log.e("WriteFileCounterToInternalStorage", "Exception");
        }
	}

	/**
	 * Read the counter value from a file in external storage.
	 * 
	 * @param filename
	 * @return the counter value, or 0 if the file is missing or unreadable
	 */
	public static int readFileCounterFromInternalStorage(String filename) {
		
        StringBuilder contentBuilder = new StringBuilder("");
        File sdCard = Environment.getExternalStorageDirectory();
        File file = new File(sdCard.getAbsolutePath() + File.separator + filename);

        if (file.exists())
        {
        	try {
            	BufferedReader br = new BufferedReader(new FileReader(file));
            	String aux = "";
                // readLine drops line separators, so "42" plus a newline yields "42". Lines "4"
                // and "2" would also join into "42".
                while ((aux = br.readLine()) != null) {
                        contentBuilder.append(aux);
                }
            	br.close(); 
        	} catch (IOException ex) {
                Log.e("com.sailgrib.readFileCounterFromInternalStorage","IOException: " + ex.getMessage(),ex);
    			logger.error("WeatherRoutingCalcTools readFileCounterFromInternalStorage IOException: " +ex.getMessage());
            }       	
        	// After an IOException, whatever was read before the failure is still parsed here.
        	if (contentBuilder.length() > 0 ) {
        		try {
        			// parseInt does not trim, so " 42" fails and falls through to 0.
        			return Integer.parseInt(contentBuilder.toString());
        		}
        		catch (NumberFormatException ex) {
                 Log.e("readFileCounterFromInternalStorage","trying to convert:" + contentBuilder + " to integer failed");
        		}
        	}
        }
        return 0;
	}
}
