/*
 * Reads a boat polar table from the first sheet of an .xls workbook in the polar folder on
 * external storage, using the jxl library. The expected layout puts wind speeds in row 0 from
 * column 1 onward and angles in column 0 from row 1 onward, with the speeds in the body. Each
 * method rebuilds the file path from the given name and opens the workbook itself. On
 * BiffException or IOException it logs the error and returns null. Every cell's text has commas
 * replaced by dots, so decimal commas are accepted.
 */
package com.valtarel.paid;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.log4j.Logger;

public class PolarExcel {

	private static Logger logger = Logger.getLogger(PolarExcel.class);
	
    public PolarExcel(){}
    
    // temporary values to use for the polar table
    public static int nWind;  //number of wind values
    /**
     * Both counts are static and shared: each extract call overwrites them with its own sheet size
     * minus the header row or column, so they describe the last file read.
     */
    public static int nAngle; //number of angle values

    /**
     * Returns the table indexed [angle][wind]. For example, a sheet with 4 columns and 10 rows
     * gives nWind=3 and nAngle=9, and boat_table[j][i] comes from the cell at column i+1, row j+1.
     */
    public static double[][] extractPolarToArray(String selectedpolar){

        double[][] boat_table = null;

        String extStore = Environment.getExternalStorageDirectory().getAbsolutePath();
        
        // Drops the last four characters and lowercases the rest, so "A31.xls" becomes "a31" and
        // the file opened is ".../polar/a31.xls". A name shorter than four characters throws
        // StringIndexOutOfBoundsException, and this method does not catch it.
        selectedpolar=selectedpolar.substring(0, selectedpolar.length() -4).toLowerCase(); // remove extension (.xls)
        File mFile = new File (extStore + "/sailgrib/polar/" + selectedpolar + ".xls");
    
        try {
            Workbook workbook = Workbook.getWorkbook(mFile);
            // Get table from file
            Sheet sheet = workbook.getSheet(0);
            nWind=sheet.getColumns() - 1;
            nAngle=sheet.getRows() - 1;

            // create a new 2D array to store the data
            int[] dim = {nAngle,nWind};
            // With a two-element dims array, Array.newInstance builds a rectangular
            // double[nAngle][nWind].
            boat_table = (double[][]) Array.newInstance(double.class, dim);

            // Put the data in the 2D array
            for(int j=0; j<nAngle; j++)
            {
                for(int i=0; i<nWind; i++)
                {
                    // jxl's getCell takes (column, row); the +1 on each skips the wind header row
                    // and the angle column.
                    Cell cell = sheet.getCell(i+1,j+1);
                    String tempstr=(cell.getContents()).replace(",", ".");
                    // An empty or non-numeric cell makes parseDouble throw NumberFormatException,
                    // which only the two catches below do not cover, so it reaches the caller.
                    boat_table[j][i]=Double.parseDouble(tempstr);
                }
            }
        }
        catch (BiffException e) {
            Log.e("com.sailgrib.PolarExcel", "BiffException: " + e.getMessage(), e);
            logger.error("PolarExcel extractPolarToArray BiffException: " + e.getMessage());
        }
        catch (IOException e) {
        	Log.e("com.sailgrib.PolarExcel", "IOException: " + e.getMessage(), e);
            logger.error("PolarExcel extractPolarToArray IOException: " + e.getMessage());
        }
        // Still null if the workbook could not be opened or parsed.
        return boat_table;
    }

    /**
     * Returns the wind speeds from row 0, columns 1 to nWind, as numbers, and updates nWind.
     */
    public static double[] extractWindToArray(String selectedpolar){

        double[] wind = null;
        String extStore = Environment.getExternalStorageDirectory().getAbsolutePath();
        selectedpolar=selectedpolar.substring(0, selectedpolar.length() -4).toLowerCase(); // remove extension (.xls)
        File mFile = new File (extStore + "/sailgrib/polar/" + selectedpolar + ".xls");

        try {
            Workbook workbook = Workbook.getWorkbook(mFile);
            // Get table from file
            Sheet sheet = workbook.getSheet(0);
            nWind=sheet.getColumns() - 1;
            wind = new double[nWind];
            for(int i=0; i<nWind; i++)
			// Put the data in the array - row 0
            {
                Cell cell = sheet.getCell(i+1,0);
                String tempstr=(cell.getContents()).replace(",", ".");
                wind[i]=Double.parseDouble(tempstr);
            }
        }
        catch (BiffException e) {
            Log.e("com.sailgrib.PolarExcel", "BiffException: " + e.getMessage(), e);
            logger.error("PolarExcel extractWindToArray BiffException: " + e.getMessage());
        }
        catch (IOException e) {
            Log.e("com.sailgrib.PolarExcel", "IOException: " + e.getMessage(), e);
            logger.error("PolarExcel extractWindToArray IOException: " + e.getMessage());
        }
        return wind;
    }

    /**
     * Reads the same cells as extractWindToArray but keeps their text, so no number parsing
     * happens here. PolarEditActivity uses the result as spinner labels.
     */
    public static String[] extractWindToStringArray(String selectedpolar){

        String[] wind = null;
        String extStore = Environment.getExternalStorageDirectory().getAbsolutePath();
        selectedpolar=selectedpolar.substring(0, selectedpolar.length() -4).toLowerCase(); // remove extension (.xls)
        File mFile = new File (extStore + "/sailgrib/polar/" + selectedpolar + ".xls");

        try {
        	Workbook workbook = Workbook.getWorkbook(mFile);
            // Get table from file
            Sheet sheet = workbook.getSheet(0);
            nWind=sheet.getColumns() - 1;
            wind = new String[nWind];
            for(int i=0; i<nWind; i++)
            // Put the data in the array - row 0
            {
                Cell cell = sheet.getCell(i+1,0);
                String tempstr=(cell.getContents()).replace(",", ".");
                wind[i]=tempstr;
            }

        }
        catch (BiffException e) {
            Log.e("com.sailgrib.PolarExcel", "BiffException: " + e.getMessage(), e);
            logger.error("PolarExcel extractWindToStringArray BiffException: " + e.getMessage());
        }
        catch (IOException e) {
            Log.e("com.sailgrib.PolarExcel", "IOException: " + e.getMessage(), e);
            logger.error("PolarExcel extractWindToStringArray IOException: " + e.getMessage());
        }
        return wind;
    }

    /**
     * Returns the angles from column 0, rows 1 to nAngle, and updates nAngle.
     */
    public static double[] extractAngleToArray(String selectedpolar){

        double[] angle = null;
        String extStore = Environment.getExternalStorageDirectory().getAbsolutePath();
        selectedpolar=selectedpolar.substring(0, selectedpolar.length() -4).toLowerCase(); // remove extension (.xls)
        File mFile = new File (extStore + "/sailgrib/polar/" + selectedpolar + ".xls");

        try {
            Workbook workbook = Workbook.getWorkbook(mFile);

            // Get table from file
            Sheet sheet = workbook.getSheet(0);
            nAngle=sheet.getRows() - 1;
            angle = new double[nAngle];
            for(int i=0; i<nAngle; i++)
            // Put the data in the array - column 0
            {
                Cell cell = sheet.getCell(0,i+1);
                String tempstr=(cell.getContents()).replace(",", ".");
                angle[i]=Double.parseDouble(tempstr);
            }
        }
        catch (BiffException e) {
            Log.e("com.sailgrib.PolarExcel", "IOException: " + e.getMessage(), e);
            logger.error("PolarExcel extractAngleToArray IOException: " + e.getMessage());
        }
        catch (IOException e) {
            Log.e("com.sailgrib.PolarExcel", "IOException: " + e.getMessage(), e);
            logger.error("PolarExcel extractAngleToArray IOException: " + e.getMessage());
        }
        return angle;
    }
}
