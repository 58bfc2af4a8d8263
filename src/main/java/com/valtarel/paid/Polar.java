/*
 * Moves polar files into the app's polar folder and turns polar tables, which are grids of boat
 * speed by true wind angle and wind speed, into arrays for interpolation. readPolar and
 * readPolarArray parse text into a flat row-major list: the first row holds a label and then the
 * wind speeds, and each later row holds an angle and then its speeds. Both also set the static
 * windCount and angleCount. The extract, get and truncate methods size and index their arrays with
 * those counts, so they must run after the same polar was read and before another is read.
 * getBestVmg builds a table that getVelocityMadeGood interpolates, and both build on the bilinear
 * interpolation in getSpeedThroughWater.
 */
package com.valtarel.paid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import unnamed.PolFileFilter;
import unnamed.PolFileFilter2;

public class Polar {
    private static final String TAG = Polar.class.getSimpleName();
    /**
     * Scans the download folder first, then the folder named by the my_grib_directory preference,
     * which also defaults to download. That name is skipped in any letter case, so the same folder
     * is not scanned twice.
     */
    public static void importPolarFromDirectory(Activity act) {
        importPolarFromDirectory(act, "download");
        // should be able to find polars on SD card other dirs
        String virtualRacerPath = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext()).getString("my_grib_directory", "download");
        if (!virtualRacerPath.equalsIgnoreCase("download")) importPolarFromDirectory(act, virtualRacerPath);
    }


    /**
     * path is relative to the external storage root. listFiles returns null when the folder is
     * missing or cannot be listed, which ends the import with no message.
     */
    public static void importPolarFromDirectory(Activity act, String path) {
        String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(sdDir + "/" + path);

        File[] myFiles = dir.listFiles(new PolFileFilter());

        if (myFiles == null) return;

        if (myFiles.length > 0) {
            for (int j = 0; j < myFiles.length; j++) {
                String filename = myFiles[j].getName();
                File testGribDir = Environment.getExternalStorageDirectory();
                String fullPath = testGribDir + "/" + path;


                File oldLocation = new File(fullPath, filename);
                fullPath = testGribDir + "/sailgrib/polar";
                File dir2 = new File(fullPath);
                // mkdirs also creates any missing parent folders.
                if (!dir2.exists()) dir2.mkdirs();


                File newLocation = new File(fullPath, filename);


                // renameTo reports failure by returning false instead of throwing, so a file that
                // cannot be moved stays put. Each file gets its own toast, showing either the
                // success or the failure text.
                boolean success = oldLocation.renameTo(newLocation);
                if (success) {
                    // Toast notification
                    Toast sized_gps_toast = Toast.makeText(SailGribApp.getAppContext(), act.getString(R.string.sailgrib_import) + filename + act.getString(R.string.import_was_successful), Toast.LENGTH_SHORT);
                    sized_gps_toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    sized_gps_toast.show();

                } else {
                    Toast sized_gps_toast = Toast.makeText(SailGribApp.getAppContext(), act.getString(R.string.sailgrib_import) + filename + act.getString(R.string.import_was_not_successful), Toast.LENGTH_SHORT);
                    sized_gps_toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    sized_gps_toast.show();
                }
            }
        }
    }

    private static Logger logger = Logger.getLogger(Polar.class);

    /**
     * Column and row counts of the most recently parsed polar: windCount counts wind-speed columns
     * and angleCount counts angle rows. Every later call sees these values, whichever file they
     * came from.
     */
    private static int windCount, angleCount;
    /**
     * Returns null when the file is missing or cannot be opened. A read error after opening is
     * logged, and the entries gathered so far are returned. The is_vr preference switches the
     * folder from polar to polar_vr.
     */
    public static ArrayList<String> readPolar(String polarFilePath) {
        ArrayList<String> polar = new ArrayList<>();
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        boolean is_vr = mPrefs.getBoolean("is_vr", false);

        String polarLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/polar/";
        if(is_vr) polarLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/polar_vr/";

        File file = new File(polarLocation + polarFilePath);

        if (!file.exists()) return null;

        FileInputStream fstream = null;
        try {
            fstream = new FileInputStream(polarLocation + polarFilePath);
        } catch (FileNotFoundException e) {
            Log.e("com.sailgrib.Polar", "FileNotFoundException: " + e.getMessage(), e);
            logger.error("Polar readPolar FileNotFoundException: " + e.getMessage());
        }

        if (fstream == null) return null;

        try {
            // Convert our input stream to a BufferedReader
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader d = new BufferedReader(new InputStreamReader(in));
            String line;
            int lineC = 0; // line count
			/*
			 * sailsoft polar file has headers different from other
			 * programs polar file, example:
			 *
			 * tws\twa 0 9 8 7 6 5 4 3 10 14.64 14.51 14.17 13.5 12.5 4 2 5 15
			 * 14.88 14.76 14.43 13.77 12.78 6.32 2.56 6.29 20 15.11 14.99 14.67
			 * 14.04 13.07 8.64 0 10.18 25 15.26 15.13 14.82 14.22 13.3 10.77 0
			 * 12.91 30 15.28 15.15 14.87 14.33 13.47 12.48 0 14.37 40 14.97
			 * 14.91 14.67 14.27 13.62 12.71 0 14.63 42 15.24 15.02 14.75 14.24
			 * 13.47 12.8 6.78 14.92 52 14.97 14.62 14.43 13.94 13.2 12.46 0 15.13
			 *
			 */
            while ((line = d.readLine()) != null) {
                // Decimal commas become dots, so Double.parseDouble later accepts a value written
                // as 5,2.
                line = line.trim().replaceAll(",", "."); // no , allowed

                if (line.length() == 0) { // skip empty line
                    angleCount = lineC - 1;
                    continue;
                }
                lineC++;

                String[] strings = line.split("\\s+"); // Split line by one or more whitespace

                // With a header of "TWA\TWS 6 8 10" the text contains twa, so windCount is 3 and
                // all four tokens are kept. With a header of "6 8 10" the label TWA\TWS is added
                // first and windCount is also 3. Either way the header row holds windCount + 1
                // entries.
                if (lineC == 1) {
                    // check polar header format
                    // sailgrib
                    if (line.toLowerCase().contains("twa")) {
                        windCount = strings.length - 1;
                        for (int i = 0; i <= windCount; i++) {
                            polar.add(strings[i]);
                        }
                    }
                    // sailsoft
                    else {
                        polar.add("TWA\\TWS");
                        windCount = strings.length;
                        for (int i = 0; i < windCount; i++) {
                            polar.add(strings[i]);
                        }
                    }
                } else {
                    // Each data row adds exactly windCount + 1 entries: short rows are padded with
                    // 0.0 and extra tokens are dropped. Example with windCount 3: the row "52 5.1
                    // 6.0" gives 52, 5.1, 6.0, 0.0. This keeps the fixed row stride that the
                    // extract methods use.
                    for (int i = 0; i <= windCount; i++) {

                                if (i >= strings.length) {
                                    polar.add("0.0");
                                } else {
                                    if (strings[i].length() == 0) strings[i] = "0.0";
                                    polar.add(strings[i]);
                                }

                    }
                }
                angleCount = lineC - 1;
            }
            in.close();

        } catch (Exception e) {
            Log.e("com.sailgrib.Polar", "Exception: " + e.getMessage(), e);
            logger.error("Polar readPolar Exception: " + e.getMessage());
        }
        return polar;
    }


    /**
     * polarFilePath names a folder under the polar directory. Each file accepted by PolFileFilter2
     * is parsed into its own list, with the same rules as readPolar except that tokens are split
     * on tabs. The method returns null when the folder is missing, is not a directory or cannot be
     * listed, or when any file fails to open; lists already read are discarded in that case. The
     * static counts end up describing the last file parsed.
     */
    public static ArrayList<ArrayList<String>> readPolarArray(String polarFilePath) {
        ArrayList<ArrayList<String>> polars = new ArrayList<>();
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        boolean is_vr = mPrefs.getBoolean("is_vr", false);

        String polarLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/polar/";
        if(is_vr) polarLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/polar_vr/";

        File file = new File(polarLocation + polarFilePath);

        if (!file.exists()) return null;
        // fail on permission access, or not a directory

        if (!(file.isDirectory())) return null;


        File[] files = file.listFiles(new PolFileFilter2());

        if (files == null) return null;


        for (int j = 0; j < files.length; j++) {

            ArrayList<String> polar = new ArrayList<>();

            FileInputStream fstream = null;
            try {
                fstream = new FileInputStream(polarLocation + polarFilePath + "/" + files[j].getName());
            } catch (FileNotFoundException e) {
                Log.e("com.sailgrib.Polar", "FileNotFoundException: " + e.getMessage(), e);
                logger.error("Polar readPolar FileNotFoundException: " + e.getMessage());
            }

            if (fstream == null) return null;

            try {
                // Convert our input stream to a BufferedReader
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader d = new BufferedReader(new InputStreamReader(in));
                String line;
                int lineC = 0; // line count

			/*
			 * sailsoft polar file has headers different from other
			 * programs polar file, example:
			 *
			 * tws\twa 0 9 8 7 6 5 4 3 10 14.64 14.51 14.17 13.5 12.5 4 2 5 15
			 * 14.88 14.76 14.43 13.77 12.78 6.32 2.56 6.29 20 15.11 14.99 14.67
			 * 14.04 13.07 8.64 0 10.18 25 15.26 15.13 14.82 14.22 13.3 10.77 0
			 * 12.91 30 15.28 15.15 14.87 14.33 13.47 12.48 0 14.37 40 14.97
			 * 14.91 14.67 14.27 13.62 12.71 0 14.63 42 15.24 15.02 14.75 14.24
			 * 13.47 12.8 6.78 14.92 52 14.97 14.62 14.43 13.94 13.2 12.46 0 15.13
			 *
			 */
                while ((line = d.readLine()) != null) {
                    line = line.trim().replaceAll(",", "."); // no , allowed

                    if (line.length() == 0) { // skip empty line
                        angleCount = lineC - 1;
                        continue;
                    }
                    lineC++;

                    // Consecutive tabs leave empty tokens, and the row loop below turns them into
                    // 0.0.
                    String[] strings = line.split("\t"); // Split line by tab

                    if (lineC == 1) {
                        // check polar header format
                        // sailgrib
                        if (line.toLowerCase().contains("twa")) {
                            windCount = strings.length - 1;
                            for (int i = 0; i <= windCount; i++) {
                                polar.add(strings[i]);
                            }
                        }
                        // sailsoft
                        else {
                            polar.add("TWA\\TWS");
                            windCount = strings.length;
                            for (int i = 0; i < windCount; i++) {
                                polar.add(strings[i]);
                            }
                        }
                    } else {
                        for (int i = 0; i <= windCount; i++) {

                                if (i >= strings.length) {
                                    polar.add("0.0");
                                } else {
                                    if (strings[i].length() == 0) strings[i] = "0.0";
                                    polar.add(strings[i]);
                                }

                        }
                    }
                    angleCount = lineC - 1;
                }
                in.close();

            } catch (Exception e) {
                Log.e("com.sailgrib.Polar", "Exception: " + e.getMessage(), e);
                logger.error("Polar readPolar Exception: " + e.getMessage());
            }
            polars.add(polar);

        }

        return polars;
    }

    /**
     * Builds an angleCount by windCount grid, skipping the header row and each row's leading
     * angle. Example with windCount 3, so rows of four entries: [0][0] reads entry 5 and [1][2]
     * reads entry 11. A non-numeric entry makes parseDouble throw NumberFormatException.
     */
    public static double[][] extractPolarToArray(ArrayList<String> polar) {
        String[] latLon = new String[polar.size()];
        int[] dimension = new int[]{angleCount, windCount};
        double[][] polarArray;
        polarArray = (double[][]) Array.newInstance(double.class, dimension);

        String[] strings = polar.toArray(latLon);
        for (int i = 0; i <= (angleCount) - 1; i++) {
            for (int j = 0; j <= windCount - 1; j++) {
                polarArray[i][j] = Double.parseDouble(strings[(i + 1) * (windCount + 1) + j + 1]);
            }
        }
        return polarArray;
    }

    public static double[] extractWindToArray(ArrayList<String> polar) {
        String[] latLon = new String[polar.size()];
        double[] windArray;
        windArray = new double[windCount];
        String[] strings = polar.toArray(latLon);

        for (int j = 0; j <= windCount - 1; j++) {
            windArray[j] = Double.parseDouble(strings[j + 1]);
        }

        return windArray;
    }

    /**
     * A null polar makes polar.size() throw NullPointerException, which is caught here to return
     * the single value "-1" instead.
     */
    public static String[] extractWindToStringArray(ArrayList<String> polar) {
        String[] windArray;
        try {
            String[] latLon = new String[polar.size()];
            windArray = new String[windCount];
            String[] strings = polar.toArray(latLon);

            for (int j = 0; j <= windCount - 1; j++) {
                windArray[j] = strings[j + 1];

            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage() + "");
            windArray = new String[]{"-1"};
            return windArray;
        }


        return windArray;
    }

    /**
     * Angles are the first entry of each data row, at (i + 1) × (windCount + 1); with windCount 3
     * these are entries 4, 8, 12 and so on.
     */
    public static double[] extractAngleToArray(ArrayList<String> polar) {
        String[] latLon = new String[polar.size()];
        double[] angleArray;
        angleArray = new double[angleCount];
        String[] strings = polar.toArray(latLon);

        for (int i = 0; i <= (angleCount) - 1; i++) {
            angleArray[i] = Double.parseDouble(strings[(i + 1) * (windCount + 1)]);
        }
        return angleArray;
    }

    /**
     * Makes minTWAUp the smallest sailable angle, editing angle and polar in place. Example with
     * angles 30, 40, 50, 60 and minTWAUp 45: the scan stops on 50, i becomes 1, row 1 gets speeds
     * interpolated at 45 and its angle becomes 45, then row 0 is zeroed. Nothing changes when
     * minTWAUp is not above the first angle.
     */
    public static double[][] truncatePolarForMinTWAUp(double[] wind, double[] angle, double[][] polar, double minTWAUp) {
        int i; // i angle index
        double a; // polar angle at i

        if (minTWAUp > angle[0]) {
            i = -1;
            a = angle[0];
            while ((a < minTWAUp) && (i < angleCount - 1)) {
                i++;
                a = angle[i];
            }
            // The scan stops on the first angle at or above minTWAUp, which is index 1 or more.
            // Stepping back gives the last row below minTWAUp; if no angle reaches minTWAUp, i
            // ends as angleCount − 2.
            i--; // will be 0 or more


            // set this angle with polar values for minTWAUp
            for (int j = 0; j <= windCount - 1; j++) {
                polar[i][j] = getSpeedThroughWater(wind[j], minTWAUp, wind, angle, polar);
            }

            angle[i] = minTWAUp;

            // set value of all angle below mintwaup to 0
            a = angle[0];
            int row = 0;

            // Row i now holds exactly minTWAUp, so zeroing stops there; the last row is never
            // zeroed.
            while ((a < minTWAUp) && (row < angleCount - 1)) {

                for (int j = 0; j <= windCount - 1; j++) {
                    polar[row][j] = 0;
                }

                row++;
                a = angle[row];
            }

        }
        return polar;
    }

    public static double[] getWindSpeeds(ArrayList<String> polar)  {
        String[] latLon = new String[polar.size()];
        String[] strings = polar.toArray(latLon);
        double[] windSpeeds;
        windSpeeds = new double[windCount];
        for (int j = 1; j <= windCount; j++) windSpeeds[j - 1] = Double.parseDouble(strings[j]);
        return windSpeeds;
    }

    /**
     * Reads the same entries as extractAngleToArray, using a 1-based row index.
     */
    public static double[] getWindAngles(ArrayList<String> polar) {
        String[] latLon = new String[polar.size()];
        String[] strings = polar.toArray(latLon);
        double[] windAngles;
        windAngles = new double[angleCount];
        for (int i = 1; i <= (angleCount); i++) {
            windAngles[i - 1] = Double.parseDouble(strings[i * (windCount + 1)]);
        }
        return windAngles;
    }

    /**
     * For each wind column, evaluates boat speed at every tabulated angle and keeps the best
     * upwind and downwind vmg. Each wind stores five values starting at i × 5: speed, upwind
     * angle, upwind vmg, downwind angle and downwind vmg. Angles below 90 count as upwind with
     * speed × cos(angle); other angles use |cos|. Example: 6 knots at 40 degrees gives about 4.60.
     */
    public static double[] getBestVmg(double[] windSpeeds, double[] windAngles, double[][] polar) {
        double[] bestVmg;
        bestVmg = new double[windCount * 5]; // windSpeed, angle, vmg & angle, vmg DOWNWIND

        for (int i = 0; i < windCount; i++) {
            double a, upwindVmg = 0, downwindVmg = 0, boatSpeed = 0, downwindAngle = 0, upwindAngle = 0;
            double w = windSpeeds[i];
            a = 0;

            try {
                int j = 0;
                while (j <= angleCount - 1) {
                    a = windAngles[j];
                    boatSpeed = getSpeedThroughWater(w, a, windSpeeds, windAngles, polar);

                    if (a < 90) {
                        double vmg = boatSpeed * Math.cos(GeoMath.toRadians(a));
                        // Strict < keeps the first of equal upwind values, and the upwind angle
                        // stays 0 if no angle gives a positive vmg. The <= below keeps the last of
                        // equal downwind values.
                        if (upwindVmg < vmg) {
                            upwindVmg = vmg;
                            upwindAngle = a;
                        }
                    } else {
                        double vmg = boatSpeed * Math.abs(Math.cos(GeoMath.toRadians(a)));
                        if (downwindVmg <= vmg) {
                            downwindVmg = vmg;
                            downwindAngle = a;
                        }
                    }
                    j++;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage() + "");
                logger.error(e.getMessage() + "");
            }

            bestVmg[(i * 5)] = w;
            bestVmg[(i * 5) + 1] = upwindAngle;
            bestVmg[(i * 5) + 2] = upwindVmg;
            bestVmg[(i * 5) + 3] = downwindAngle;
            bestVmg[(i * 5) + 4] = downwindVmg;
        }
        return bestVmg;
    }

    /**
     * Starts from 0, so a grid with no positive entry returns 0.
     */
    public static double getMaxSpeedThroughWater(double[][] polarArray) {
        double maxPolarElement = 0;
        for (int a_idx = 0; a_idx < angleCount; a_idx++) {
            for (int s_idx = 0; s_idx < windCount; s_idx++) {
                double polarElement = polarArray[a_idx][s_idx];
                if (polarElement > maxPolarElement) maxPolarElement = polarElement;
            }
        }
        return maxPolarElement;
    }

    /**
     * Interpolates between the two bracketing wind columns on each bracketing angle row, then
     * between those rows by angle. Returns 0 for zero wind, a zero or NaN angle, or an angle
     * outside the tabulated range. Example: speeds 6 and 8, angles 40 and 50, rows 4,5 and 5,6, w
     * 7, twa 45: the rows give 4.5 and 5.5, and the result is 5.0.
     */
    public static double getSpeedThroughWater(double w, double twa, double[] windSpeeds,
                                              double[] windAngles, double[][] polar) {

        if ((w == 0) || (twa == 0) || Double.isNaN(twa)) {
            return 0; // no calculation needed if w = 0 or twa = 0
        }

        if (twa < windAngles[0]) {
            return 0; // no calculation needed if twa < minTwa for this boat
        }

        if (twa > windAngles[angleCount - 1]) {
            return 0; // no calculation needed if twa > max angle for this boat
        }

        double s0 = 0; // lower wind speed
        double s1; // higher wind speed
        int is0 = -1; // lower wind index
        int is1; // higher wind index

        double a0 = 0; // lower wind angle
        double a1 = 0; // higher wind angle
        int ia0 = -1; // lower angle index
        int ia1; // higher angle index


        // Below the first wind column the lower point is wind 0 with zero speeds, set further
        // down. So w 3 against a first column of 6 knots with speed 4 gives 2.
        if (w < windSpeeds[0]) { // no interpolation possible, use the lower wind speed
            is1 = 0; // higher wind index
            s1 = windSpeeds[0]; // higher wind speed
        } else {
            is0 = 0; // start with the first wind in the list
            s0 = 0;
            double s = 0; // current polar wind speed
            int previousIs = 0; // wind index of the previous step
            is1 = -1;
            // Stops at the first column at or above w, or at the last column. is0 trails one
            // column behind, except on the first pass, where both indexes are 0 and s0 stays 0.
            // Wind above the last column is therefore extrapolated from the last two columns.
            while ((s < w) && (is1 < windCount - 1)) {
                is1++;
                s0 = s;
                s = windSpeeds[is1];
                is0 = previousIs;
                previousIs = is1;
            }

            // here we have : s0<=w<=s
            if (is1 <= windCount - 1) {
                s1 = windSpeeds[is1]; // higher wind speed
            } else {
                s1 = windSpeeds[windCount - 1];
                is1 = windCount - 1;
            }
        }


        ia0 = 0; // Start with minTWA value
        ia1 = -1;
        int previousIa = 0; // angle index of the previous step
        // now find the polar angles around twa
        double a = 0; // current polar angle
        // Brackets twa the same way over the angles. Because twa is already within the tabulated
        // range, ia1 lands on the first angle at or above twa, with no extrapolation.
        while ((a < twa) && (ia1 < angleCount - 1)) {
            ia1++;
            a0 = a;
            a = windAngles[ia1];
            ia0 = previousIa;
            previousIa = ia1;
        }
        // here we have : a0<=twa<=a

        if (ia1 <= angleCount - 1) {
            a1 = windAngles[ia1];
        } else {
            a1 = windAngles[angleCount - 1]; // higher wind angle
            ia1 = angleCount - 1;
        }
        // end angle search
        // Now do interpolation


        double a0s0, a0s1, a1s0, a1s1;

        if (w < windSpeeds[0]) {
            a0s0 = 0;
            a1s0 = 0;

            a0s1 = polar[ia0][is1];
            a1s1 = polar[ia1][is1];
        } else {
            a0s0 = polar[ia0][is0];
            a0s1 = polar[ia0][is1];

            a1s0 = polar[ia1][is0];
            a1s1 = polar[ia1][is1];
        }

        // first interpolation on wind
        double sp0 = a0s0; // interpolation on a0
        if (s1 - s0 > 0) {
            sp0 = a0s0 + ((a0s1 - a0s0) * (w - s0) / (s1 - s0));
        }
        double sp1; // interpolation on a1
        if (s1 - s0 > 0) {
            sp1 = a1s0 + ((a1s1 - a1s0) * (w - s0) / (s1 - s0));
        } else {
            // When the wind bracket has zero width, as with two equal adjacent speeds, sp0 takes
            // the upper-angle, upper-wind cell and sp1 becomes 0.
            sp0 = a1s1;
            sp1 = 0;
        }

        // second interpolation on angle
        double speedThroughWater = sp1;
        if (a1 - a0 > 0) {
            speedThroughWater = sp0 + ((sp1 - sp0) * (twa - a0) / (a1 - a0));
        }

        return speedThroughWater;
    }

    // returns the interpolated best vmg and its angle for wind speed w, read from the getBestVmg table
    public static double[] getVelocityMadeGood(double w, double twa, double[] angles) {

        // angles is the five-values-per-wind table from getBestVmg, indexed with windCount, so
        // both must come from the same polar. A twa below 90 reads the upwind pair at offsets 1
        // and 2; other angles read the downwind pair at offsets 3 and 4. Zero wind or zero angle
        // returns 0, 0.
        double vmg = 0, vmgAngle = 0;

        double[] returnAngleVmg = new double[2];
        returnAngleVmg[0] = vmg;
        returnAngleVmg[1] = vmgAngle;

        if ((w == 0) || (twa == 0)) {
            return returnAngleVmg; // no calculation needed if w = 0 or twa = 0
        }

        double s0; // lower wind speed
        double s1; // higher wind speed
        int is1 = -1; // higher wind index

        double vmg0;
        double vmg1;
        double angle0; // angle making best vmg at s0
        double angle1; // angle making best vmg at s1
        int i;


        // The lower point here is wind 0, vmg 0 and the first row's angle. With a first row at 6
        // knots and vmg 4.0, w 3 gives vmg 2.0 at that angle.
        if (w < angles[0]) { // no interpolation possible, use the lower wind speed

            if (twa < 90) {
                angle0 = angles[1];
            } else {
                angle0 = angles[3];
            }

            // lower wind speed and vmg are 0
            vmg0 = 0;
            s0 = 0;
            is1 = 0;

        } else {
            double nextSpeed = 0; // wind speed of the current table entry
            double nextAngle = 0; // vmg angle of the current table entry
            double nextVmg = 0; // vmg of the current table entry
            vmg0 = 0;
            s0 = 0;
            angle0 = 0;
            // Walks the rows until one is at or above w, keeping the previous row as the lower
            // point; before the first row that point is all zeros. Past the last row it stops
            // there, so vmg is extrapolated.
            while ((nextSpeed < w) && (is1 < windCount - 1)) {
                is1++;


                if (twa < 90) {
                    // get next polar values + wind speed
                    i = is1 * 5;
                    s1 = angles[i];
                    angle1 = angles[i + 1];
                    vmg1 = angles[i + 2];
                } else {
                    // get next polar values + wind speed
                    i = is1 * 5;
                    s1 = angles[i];
                    angle1 = angles[i + 3];
                    vmg1 = angles[i + 4];
                }

                // set lower values for linear interpolation
                vmg0 = nextVmg;
                nextVmg = vmg1;
                s0 = nextSpeed;
                nextSpeed = s1;
                angle0 = nextAngle;
                nextAngle = angle1;
            }
        }

        // here we have : s0<=w<=s1
        if (is1 <= windCount - 1) {
            if (twa < 90) {
                // get next polar values + wind speed
                i = is1 * 5;
                s1 = angles[i];
                angle1 = angles[i + 1];
                vmg1 = angles[i + 2];
            } else {
                // get next polar values + wind speed
                i = is1 * 5;
                s1 = angles[i];
                angle1 = angles[i + 3];
                vmg1 = angles[i + 4];
            }

        } else {

            if (twa < 90) {
                // get next polar values + wind speed
                i = (windCount - 1) * 5;
                s1 = angles[i];
                angle1 = angles[i + 1];
                vmg1 = angles[i + 2];
            } else {
                // get next polar values + wind speed
                i = (windCount - 1) * 5;
                s1 = angles[i];
                angle1 = angles[i + 3];
                vmg1 = angles[i + 4];
            }
        }


        // An all-zero lower point takes the upper angle, so the angle is not pulled toward 0 while
        // the vmg still rises from 0.
        if (angle0 == 0 && vmg0 == 0) {
            angle0 = angle1;
        }

        // interpolation on wind
        vmg = vmg0;
        vmgAngle = angle0;
        // Example: rows at 6 knots (42 degrees, 4.0) and 8 knots (40 degrees, 5.0), with w 7 and
        // twa 45. The vmg is 4.0 + 1.0 × 0.5 = 4.5, at angle 42 − 2 × 0.5 = 41.
        if ((s1 - s0) > 0) {
            vmg = vmg0 + (vmg1 - vmg0) * (w - s0) / (s1 - s0);
            // interpolation of the vmg angle
            vmgAngle = angle0 + (angle1 - angle0) * (w - s0) / (s1 - s0);
        }

        returnAngleVmg[0] = vmg;
        returnAngleVmg[1] = vmgAngle;
        return returnAngleVmg;
    }

}
