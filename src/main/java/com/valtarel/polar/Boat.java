/*
 * Holds a boat's sails, each with a polar table of boat speed by true wind angle and true wind
 * speed, and answers speed queries from them. The name constructor reads polar files from external
 * storage, one sail per file, and computes each sail's best VMG points after parsing. The truncate
 * methods zero speeds outside an allowed angle range and recompute those points.
 * getSpeedThroughWater interpolates every sail's table at the requested wind, returns the fastest
 * sail and optionally applies the VR pro-sail bonus.
 */
package com.valtarel.polar;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.SailGribApp;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import unnamed.JibSpinnakerPolFilter;
import unnamed.PolFilter;

/**
 * Class to model a boat with a double entry Polar describing the boat real speed (BSP) for
 * a set of wind speed and wind angle
 */

public class Boat {

    private static final String TAG = Boat.class.getSimpleName();

    private String name;
    /**
     * Set from the file listing before any file is parsed, so it counts polar files found rather
     * than sails loaded; it is 0 when the path does not exist.
     */
    private Integer sailCount;

    /**
     * Order follows the file listing. getSpeedThroughWater uses index 0 for its angle range checks
     * and as the default sail, so queries need at least one sail.
     */
    private ArrayList<Sail> sails;

    /**
     * Result of a speed query: the interpolated boat speed and the sail that gives it. Because it
     * is a non-static inner class, each instance is tied to a Boat.
     */
    public class BestPoint {

        private double boatSpeed;
        private Sail bestSail;

        public BestPoint() {
        }

        public BestPoint(double boatSpeed) {
            this.boatSpeed = boatSpeed;
        }

        public BestPoint(double boatSpeed, Sail bestSail) {
            this.boatSpeed = boatSpeed;
            this.bestSail = bestSail;
        }

        public double getBoatSpeed() {
            return boatSpeed;
        }

        public Sail getBestSail() {
            return bestSail;
        }

        public void setBoatSpeed(double boatSpeed) {
            this.boatSpeed = boatSpeed;
        }

        public void setBestSail(Sail bestSail) {
            this.bestSail = bestSail;
        }
    }

    public Boat(String name, Integer sailCount, ArrayList<Sail> sails) {
        this.name = name;
        this.sailCount = sailCount;
        this.sails = sails;
    }

    /**
     * Reads the polars synchronously from external storage; if no matching file is found, sails
     * stays empty.
     */
    public Boat(String name) {
        this.name = name;
        this.sails = new ArrayList<>();
        loadPolars(name);
    }

    /**
     * Leaves name, count and sails null, so the setters must fill them before any query.
     */
    public Boat() {
    }

    public String getName() {
        return name;
    }

    public Integer getSailCount() {
        return sailCount;
    }

    public ArrayList<Sail> getSails() {
        return sails;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSailConfigCount(Integer sailCount) {
        this.sailCount = sailCount;
    }

    public void setSail(ArrayList<Sail> sails) {
        this.sails = sails;
    }

    /**
     * The file name is relative to sailgrib/polar/, or to polar_vr/ when is_vr is set. A plain
     * file gives one sail, and a directory gives one sail per filtered file. In VR mode each
     * listed file inside the directory is opened. Otherwise the listed file itself is opened.
     */
    private void loadPolars(String file) {
        ArrayList<Sail> sailList = new ArrayList<>();
        ArrayList<Point> polarPoint;
        ArrayList<Double> trueWindAngles;
        int linecount;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        // is_vr switches the polar directory; pro_sails only matters when is_vr is also set.
        boolean usVrPolars = prefs.getBoolean("is_vr", false);
        boolean proSails = prefs.getBoolean("pro_sails", false);

        String sailgrib_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/polar/";

        if (usVrPolars)
            sailgrib_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/polar_vr/";

        try {
            // check if the polar file or directory exists
            File f = new File(sailgrib_dir + file);

            if (!f.exists()) {
                this.sailCount = 0;
            } else {
                File[] listFile;

                // A single file is treated as a one-sail boat.
                if (!f.isDirectory()) {
                    listFile = new File[1];
                    listFile[0] = f;

                    this.sailCount = 1;
                } else {

                    PolFilter filterPol = new PolFilter();
                    listFile = f.listFiles(filterPol);
                    this.sailCount = listFile.length;

                    if (usVrPolars && !proSails) {

                        // VR polars without pro sails use a restricted set of sails
                        JibSpinnakerPolFilter filterJibSpi = new JibSpinnakerPolFilter();

                        listFile = f.listFiles(filterJibSpi);

                        this.sailCount = listFile.length;
                    }
                }

                for (int n = 0; n < listFile.length; n++) {

                    // The sail name is the file name without its last extension, so jib.pol
                    // becomes jib.
                    Sail sail = new Sail(listFile[n].getName().replaceFirst("[.][^.]+$", ""));

                    FileInputStream input = null;

                    try {

                        if (usVrPolars) {
                            input = new FileInputStream(sailgrib_dir + file + "/" + listFile[n].getName());
                        } else {
                            input = new FileInputStream(listFile[n]);
                        }

                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "FileNotFoundException: " + e.getMessage(), e);
                    }

                    // If a file cannot be opened, loading stops here and the sails already parsed
                    // stay in the list.
                    if (input == null)
                        return;


                    DataInputStream in = new DataInputStream(input);
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    try {

                    String strLine;

                    linecount = 0;

                    //Read the polar line by line and build the polar points
                    trueWindAngles = new ArrayList<>();
                    polarPoint = new ArrayList<>();

                    while ((strLine = br.readLine()) != null) {

                        // Trim spaces and use dots as decimal separators
                        strLine = strLine.trim().replaceAll(",", ".");

                        // Blank lines are skipped and not counted, so the header is the first
                        // non-blank line.
                        if (strLine.length() != 0) {
                            linecount = linecount + 1;
                            String[] s = strLine.split("\\s+");
                            if (linecount == 1) {

                                // A header containing twa in any case has a label in its first
                                // column, which is skipped, so "TWA/TWS 6 8 10" gives speeds 6, 8
                                // and 10. Without it every token is a wind speed. The angle count
                                // set here is provisional.
                                if (strLine.toLowerCase().contains("twa")) {
                                    sail.setTrueWindAngleCount(s.length - 1);

                                    ArrayList<Double> trueWindSpeeds = new ArrayList<>();
                                    for (int i = 1; i < s.length; i++) {
                                        trueWindSpeeds.add(Double.parseDouble(s[i]));
                                    }
                                    sail.setTrueWindSpeeds(trueWindSpeeds);
                                    sail.setTrueWindSpeedCount(trueWindSpeeds.size());
                                } else {
                                    sail.setTrueWindAngleCount(s.length);

                                    ArrayList<Double> trueWindSpeeds = new ArrayList<>();
                                    for (int i = 0; i < s.length; i++) {
                                        trueWindSpeeds.add(Double.parseDouble(s[i]));
                                    }
                                    sail.setTrueWindSpeeds(trueWindSpeeds);
                                    sail.setTrueWindSpeedCount(trueWindSpeeds.size());
                                }
                            } else {

                                // In data rows, s[0] is the angle and s[i + 1] is the speed for
                                // header wind speed i. With speeds 6 8 10, the row "52 5.1 6.0
                                // 6.8" gives (52,6,5.1), (52,8,6.0) and (52,10,6.8). A row with
                                // fewer values than the header gets a speed of 0 for each missing
                                // value.
                                trueWindAngles.add(Double.parseDouble(s[0]));
                                for (int i = 0; i < sail.getTrueWindSpeedCount(); i++) {
                                    if (i + 1 >= s.length) {
                                        Point point = new Point(Double.parseDouble(s[0]), sail.getTrueWindSpeeds().get(i), 0.0);
                                        polarPoint.add(point);
                                    } else {
                                        if (s[i].length() == 0) {
                                            s[i] = "0.0";
                                        }
                                        polarPoint.add(new Point(Double.parseDouble(s[0]), sail.getTrueWindSpeeds().get(i), Double.parseDouble(s[i + 1])));
                                    }
                                }
                            }
                        }
                    }
                    //Set polar points for the sail
                    sail.setPolarPoint(polarPoint);
                    sail.setTrueWindAngles(trueWindAngles);
                    // The angle count now equals the number of data rows and replaces the value
                    // derived from the header.
                    sail.setTrueWindAngleCount(sail.getTrueWindAngles().size());

                    } finally {
                        // Close file
                        in.close();
                    }

                    //Set best VMG boatSpeed available with on polar points for the sail
                    sail.setBestVMGPoints();

                    //Add the sail to the list
                    sails.add(sail);
                }

            }
        } catch (Exception e) {
            // Any exception during listing or parsing, such as a non-numeric token, ends loading;
            // sails added before it remain.
            Log.e(TAG, "Cannot read polar - Exception: " + e.getMessage(), e);
        }
    }


    /**
     * Sets speed 0 on every point of each sail whose angle is below minTwaUp, then recomputes best
     * VMG so the optimum ignores those angles. The sails list is rebuilt in the same order.
     */
    public void truncateForMinTWAUp(double minTwaUp) {

        ArrayList<Sail> sailList = new ArrayList<>();

        for (Sail sail : this.sails) {
            for (Point point : sail.getPoints()) {
                if (point.getTrueWindAngle() < minTwaUp) {
                    point.setBoatSpeed(0.0);
                }
            }

            //Set best VMG boatSpeed available with on polar points for the sail
            sail.setBestVMGPoints();

            //Add the sail to the list
            sailList.add(sail);

        }

        this.sails = sailList;

    }

    /**
     * Same as the upwind version, but zeroes the points whose angle is above maxTwa.
     */
    public void truncateForMaxTWADown(double maxTwa) {

        ArrayList<Sail> sailList = new ArrayList<>();

        for (Sail sail : this.sails) {
            for (Point point : sail.getPoints()) {
                if (point.getTrueWindAngle() > maxTwa) {
                    point.setBoatSpeed(0.0);
                }
            }

            //Set best VMG boatSpeed available with on polar points for the sail
            sail.setBestVMGPoints();

            //Add the sail to the list
            sailList.add(sail);

        }

        this.sails = sailList;

    }

    /**
     * The passed bestPoint is filled and returned only in the zero-speed cases. Otherwise a new
     * object is returned, so callers must use the return value rather than the argument.
     */
    public BestPoint getSpeedThroughWater(double windSpeed, double trueWindAngle, boolean isVr, boolean proSails, BestPoint bestPoint) {

        if (bestPoint == null) {
            bestPoint = new BestPoint();
        }

        ArrayList<BestPoint> bestSpeeds = new ArrayList<>();
        // Zero wind, a zero angle or a NaN angle gives speed 0 with the first sail.
        if (windSpeed == 0 || trueWindAngle == 0 || Double.isNaN(trueWindAngle)) {
            bestPoint.setBoatSpeed(0);
            bestPoint.setBestSail(this.sails.get(0));
        } else if (trueWindAngle < this.sails.get(0).getTrueWindAngles().get(0)) {
            bestPoint.setBoatSpeed(0);
            bestPoint.setBestSail(this.sails.get(0));
        } else if (trueWindAngle > this.sails.get(0).getTrueWindAngles().get(this.sails.get(0).getTrueWindAngleCount() - 1)) {
            bestPoint.setBoatSpeed(0);
            bestPoint.setBestSail(this.sails.get(0));
        } else {

            int ws1_index = 0;
            for (Sail sail : this.sails) {
                //Start with a boat speed of 0 for this sail
                BestPoint bestCurSail = new BestPoint(0, sail);
                bestCurSail.setBoatSpeed(0);
                bestCurSail.setBestSail(sail);

                double ws1, ws2, wd1, wd2;
                int ws2_index, wd2index;
                int wd1index = -1;

                // Below the first header speed the lower bracket is 0 kts with speed 0, so speed
                // rises linearly from zero. For example, with a first column at 6 kts giving 5.0,
                // a wind of 3 gives 2.5.
                if (windSpeed < sail.getTrueWindSpeeds().get(0)) {
                    ws1 = 0;
                    ws1_index = 0;
                    ws2 = sail.getTrueWindSpeeds().get(0);
                    ws2_index = 0;
                } else {
                    double wspdi = 0;
                    ws1 = 0;
                    ws2 = 0;
                    int i = -1;
                    // Walks the header until it reaches a value at or above windSpeed; ws1 keeps
                    // the previous value (0 before the first) and ws1_index the previous index.
                    // With speeds 6, 8, 10 and a wind of 7, ws1 = 6 at index 0 and ws2 = 8 at
                    // index 1. A wind of 12 stops at the last column with ws1 = 8 and ws2 = 10, so
                    // the formula below extrapolates beyond 10.
                    while (wspdi < windSpeed && i < sail.getTrueWindSpeedCount() - 1) {
                        i = i + 1;
                        ws1 = wspdi;
                        wspdi = sail.getTrueWindSpeeds().get(i);
                        ws1_index = Math.max(0, i - 1);
                    }
                    if (i <= sail.getTrueWindSpeedCount() - 1) {
                        ws2 = sail.getTrueWindSpeeds().get(i);
                        ws2_index = i;
                    } else {
                        ws2 = sail.getTrueWindSpeeds().get(sail.getTrueWindSpeedCount() - 1);
                        ws2_index = sail.getTrueWindSpeedCount() - 1;
                    }
                }

                double twai = 0;
                wd1 = 0;
                wd2 = 0;
                int i = -1;
                // Same bracket search over the angles. wd1 starts at 0, so an angle equal to the
                // first table angle gives wd1 = 0 with both indexes 0, and the angle interpolation
                // then returns the value at that angle.
                while (twai < trueWindAngle && i < sail.getTrueWindAngleCount() - 1) {
                    i = i + 1;
                    wd1 = twai;
                    twai = sail.getTrueWindAngles().get(i);
                    wd1index = Math.max(0, i - 1);
                }

                if (i <= sail.getTrueWindAngleCount() - 1) {
                    wd2 = sail.getTrueWindAngles().get(i);
                    wd2index = i;
                } else {
                    wd2 = sail.getTrueWindAngles().get(sail.getTrueWindAngleCount() - 1);
                    wd2index = sail.getTrueWindAngleCount() - 1;
                }

                double SpeedAngle1ws2;
                double SpeedAngle1ws1;
                double SpeedAngle2ws1;
                double SpeedAngle2ws2;

                // The four corner speeds of the bracket: angle index 1 or 2 crossed with wind
                // speed column 1 or 2.
                if (windSpeed < sail.getTrueWindSpeeds().get(0)) {
                    SpeedAngle1ws1 = 0;
                    SpeedAngle2ws1 = 0;
                    SpeedAngle1ws2 = sail.getBoatSpeedByIndex(wd1index, ws2_index);
                    SpeedAngle2ws2 = sail.getBoatSpeedByIndex(wd2index, ws2_index);
                } else {
                    SpeedAngle1ws1 = sail.getBoatSpeedByIndex(wd1index, ws1_index);
                    SpeedAngle1ws2 = sail.getBoatSpeedByIndex(wd1index, ws2_index);
                    SpeedAngle2ws1 = sail.getBoatSpeedByIndex(wd2index, ws1_index);
                    SpeedAngle2ws2 = sail.getBoatSpeedByIndex(wd2index, ws2_index);
                }

                // First interpolate along wind speed at each bracketing angle. For example,
                // corners 5.0 and 6.0 at 6 and 8 kts with a wind of 7 give 5.5.
                double newSpeedAngle1 = SpeedAngle1ws1;
                if ((ws2 - ws1) > 0)
                    newSpeedAngle1 += (((SpeedAngle1ws2 - SpeedAngle1ws1) * (windSpeed - ws1)) / (ws2 - ws1));


                double newSpeedAngle2 = SpeedAngle2ws1;
                if ((ws2 - ws1) > 0)
                    newSpeedAngle2 += (((SpeedAngle2ws2 - SpeedAngle2ws1) * (windSpeed - ws1)) / (ws2 - ws1));
                else {
                    // This else belongs only to the second if. When ws1 equals ws2, angle 1 takes
                    // the ws2 speed at angle 2 and angle 2 becomes 0.
                    newSpeedAngle1 = SpeedAngle2ws2;
                    newSpeedAngle2 = 0;
                }

                // Then interpolate along the angle between the two results; with no angle span the
                // angle-2 value is used directly.
                double newBoatSpeed = newSpeedAngle2;
                if ((wd2 - wd1) > 0)
                    newBoatSpeed = newSpeedAngle1 + (((newSpeedAngle2 - newSpeedAngle1) * (trueWindAngle - wd1)) / (wd2 - wd1));

                bestCurSail.setBoatSpeed(newBoatSpeed);
                bestCurSail.setBestSail(sail);

                bestSpeeds.add(bestCurSail);
            }

            BestPoint bestSailPoint = new BestPoint(0, this.sails.get(0));
            // Strict greater-than keeps the earlier sail on ties. If all speeds are 0 or less, the
            // first sail is returned with speed 0.
            for (BestPoint point : bestSpeeds) {
                if (point.getBoatSpeed() > bestSailPoint.getBoatSpeed()) {
                    bestSailPoint.setBoatSpeed(point.getBoatSpeed());
                    bestSailPoint.setBestSail(point.getBestSail());
                }
            }

            // VR pro sails: up to 4% speed increase between 80 and 160 degrees TWA for wind speeds above 10 kts
            if (isVr && proSails) {
                // The multiplier rises from 1 at 10 kts to 1.04 at 16, stays at 1.04 up to 35,
                // then falls back to 1 at 40. For example, 13 kts and 37.5 kts both give 1.02.
                // Outside 10 to 40 kts or outside the angle window the speed is unchanged.
                if (trueWindAngle > 80 && trueWindAngle < 160) {
                    if (windSpeed > 10 && windSpeed <= 16)
                        bestSailPoint.setBoatSpeed(bestSailPoint.getBoatSpeed() * (1 + ((windSpeed - 10) * 0.04) / 6));
                    else if (windSpeed > 16 && windSpeed <= 35)
                        bestSailPoint.setBoatSpeed(bestSailPoint.getBoatSpeed() * (1 + 0.04));
                    else if (windSpeed > 35 && windSpeed <= 40)
                        bestSailPoint.setBoatSpeed(bestSailPoint.getBoatSpeed() * (1 + 0.04 - ((windSpeed - 35) * 0.04) / 5));
                }
            }
            bestPoint = bestSailPoint;
        }

        return bestPoint;
    }


}
