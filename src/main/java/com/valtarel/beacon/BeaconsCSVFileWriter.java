package com.valtarel.beacon;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Write a CSV file from a list of beacons
 *
 */
public class BeaconsCSVFileWriter {
    private static final String LOG_TAG =
            BeaconsCSVFileWriter.class.getSimpleName();

    private FileWriter writer;
    private DB_Beacons db;
    private ArrayList <Beacon> beacons;

    public BeaconsCSVFileWriter(File file) throws IOException{
        writer = new FileWriter(file);
        db = new DB_Beacons();
        beacons = new ArrayList <Beacon>();
        // The list is read once here; beacons changed later are not written.
        beacons = db.getBeaconList();
    }

    /**
     * Write the CSV file
     */
    public void writeCSVFile() {
        try {
            //Write the CSV file header
            String csvHeader = "name,comment,light,latitude,longitude,image_filename\n";
            writer.write(csvHeader);

            //Move through the list to write all the values
            for(int i=0;i<beacons.size();i++) {
                Beacon b = beacons.get(i);
                //Commas in the text fields are replaced so they do not split the CSV columns
                String value =b.getName().replace(",", "_")+","+
                        b.getComment().replace(",", " ")+","+
                        b.getLight().replace(",", " ")+","+
                        String.format(Locale.US, "%.5f",b.getLatitude())+","+
                        String.format(Locale.US, "%.5f",b.getLongitude())+","+ b.getImage_filename()+"\n";
                writer.write(value);
            }
            // The writer is used once. A second call to writeCSVFile hits the closed stream, and
            // the IOException is only logged.
            writer.close();

        } catch (IOException e) {
            Log.e(LOG_TAG, ""+e.getMessage());
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, ""+e.getMessage());
            }
        }
    }
}
