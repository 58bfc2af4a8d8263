package com.valtarel.paid;

import android.os.Environment;
import android.util.JsonReader;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import unnamed.GribFixFile;

/**
 * Read from a JSON file the weathernco_grib_files.json file list and keep it in a list
 * It provides getter to read a single GribFixFile or the whole list
 */

public class GribFilesList_Weathernco {

    //Static attributes
    private static final String TAG = GribFilesList_Weathernco.class.getSimpleName();

    //Format of the GribFixFiles
    private List<GribFixFile> gribFixFiles;

    /**
     * Constructor, init the GribFilesList if exists and copy it from JSON from assets folder if needed
     */
    public GribFilesList_Weathernco() {

        // Any IOException makes the read fail, whether the file is missing or its JSON is
        // malformed. In either case the bundled copy is written from assets and read once more,
        // and the result of that second read is not checked.
        if (! this.readJsonGribFileList("weathernco_grib_files.json")) {
            //The weathernco_grib_files.json file does not exist yet, we copy it from the assets
            FileUtil.coyFileFromAsset("weathernco_grib_files", "weathernco_grib_files.json", true, "", true);
            Log.d(TAG, "Copied the weathernco_grib_files.json file from Asset");
            this.readJsonGribFileList("weathernco_grib_files.json");
        }
    }


    /**
     * Returns the gribFixFiles list
     *
     * @return gribFixFiles list
     */
    public List<GribFixFile> getGribFixFiles() {
        return gribFixFiles;
    }

    /**
     * Returns the gribFixFile given his Integer position
     *
     * @param i position in the Integer array
     * @return gribFixFile
     */
    public GribFixFile getGribFixFile(Integer i) {
        // The Integer is unboxed, so a null index throws NullPointerException. An index outside
        // 0..size()-1 throws IndexOutOfBoundsException.
        return this.gribFixFiles.get(i);
    }

    /**
     * Returns the gribFixFile given his String description
     *
     * @param description String
     * @return gribFixFile, or null if none matches
     */
    public GribFixFile getGribFixFile(String description) {

        GribFixFile gribFixFile;
        // Linear scan, so with duplicate descriptions the first entry wins. An entry whose JSON
        // had no "description" key has a null description and makes this comparison throw.
        for (int i = 0; i < this.gribFixFiles.size(); i++) {
            if (this.gribFixFiles.get(i).getDescription().equals(description)) {
                gribFixFile = this.getGribFixFiles().get(i);
                return gribFixFile;
            }
        }
        return null;
    }

    /**
     * Read the JSON file with a JSONReader and returns if successful
     *
     * @param filename String the file name
     * @return true if successful if the file exists
     */
    public boolean readJsonGribFileList(String filename) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/";
        boolean result;
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so it returns
            // false. A JSON value of the wrong type throws IllegalStateException, which is not
            // caught here.
            InputStream in = new FileInputStream(path + filename);
            this.gribFixFiles = readJsonStream(in);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Read the JSON file with the JsonReader (optimal for large items)
     * @param in InputStream
     * @return List<GribFixFile>
     * @throws IOException
     */
    public List<GribFixFile> readJsonStream(InputStream in) throws IOException {
        // Closing the reader also closes the underlying stream, even when parsing throws.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readGribFixFilesArray(reader);
        } finally {
            reader.close();
        }
    }


    /**
     * Read the GribFixFile array
     * @param reader JsonReader
     * @return List<GribFixFile>
     * @throws IOException
     */
    public List<GribFixFile> readGribFixFilesArray(JsonReader reader) throws IOException {
        // Expected shape: {"<source>": [{"description": ..., "url": ...}, ...]}. Only the first
        // key of the top-level object is read, and its name is copied into every entry. The outer
        // object is never ended, so any later keys are ignored.
        List<GribFixFile> gribFixFiles = new ArrayList<GribFixFile>();
        //First loop element should be the source
        reader.beginObject();
        String source = reader.nextName();
        reader.beginArray();
        while (reader.hasNext()) {
            GribFixFile gribFixFile = new GribFixFile();
            gribFixFile.setSource(source);
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("description")) {
                    gribFixFile.setDescription(reader.nextString());
                } else if (name.equals("url")) {
                    gribFixFile.setUrl(reader.nextString());
                } else {
                    // Unknown keys are skipped so extra fields do not break parsing. A missing key
                    // leaves that field unset.
                    reader.skipValue();
                }
            }
            reader.endObject();
            gribFixFiles.add(gribFixFile);
        }

        reader.endArray();
        return gribFixFiles;
    }

    /**
     * Read the Doubles array
     * @param reader JsonReader
     * @return List<Double>
     * @throws IOException
     */
    public List<Double> readDoublesArray(JsonReader reader) throws IOException {
        List<Double> doubles = new ArrayList<Double>();

        reader.beginArray();
        while (reader.hasNext()) {
            doubles.add(reader.nextDouble());
        }
        reader.endArray();
        return doubles;
    }

    /**
     * Read the Strings array
     * @param reader JsonReader
     * @return List<String>
     * @throws IOException
     */
    public ArrayList<String> readStringsArray(JsonReader reader) throws IOException {
        ArrayList<String> strings = new ArrayList<String>();

        reader.beginArray();
        while (reader.hasNext()) {
            strings.add(reader.nextString());
        }
        reader.endArray();
        return strings;
    }

}
