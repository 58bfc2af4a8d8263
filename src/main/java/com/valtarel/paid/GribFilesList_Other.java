/*
 * Loads a list of GribFixFile entries from a JSON file in the sailgrib folder of external storage.
 * If the first read fails, the asset of the same name is copied there and read again.
 * readJsonStream opens a JsonReader and readGribFixFilesArray turns the file's single named array
 * into entries. Each entry takes its source from the array's key and its description and url from
 * its fields. The list can then be read whole, by index, or by exact url. readDoublesArray and
 * readStringsArray are helpers that each read one flat JSON array.
 */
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

public class GribFilesList_Other {
    private static final String logTag = GribFilesList_Other.class.getSimpleName();
    /**
     * Stays null if both reads fail, and every lookup below then throws a NullPointerException.
     */
    private List<GribFixFile> gribFixFiles;

    /**
     * Uses the default asset and file name.
     */
    public GribFilesList_Other() {
        this("other_grib_files", "other_grib_files.json");
    }

    /** SailGrib_Models reads its model list the same way, through its own readJsonGribFileList. */
    protected GribFilesList_Other(String asset, String fileName) {
        // check the file exists
        // if not copy it from the asset
        if (!readJsonGribFileList(fileName)) {
            // The result of the second read is ignored, so a failed copy or parse leaves
            // gribFixFiles as it was.
            FileUtil.coyFileFromAsset(asset, fileName, true, "", true);
            Log.d(logTag, "Copied the " + fileName + " file from Asset");
            readJsonGribFileList(fileName);
        }
    }

    public List<GribFixFile> getGribFixFiles() {
        return gribFixFiles;
    }

    /**
     * The Integer is unboxed, so a null index throws. An index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public GribFixFile getGribFixFile(Integer i) {
        return gribFixFiles.get(i);
    }

    /**
     * Scans from the start and returns the first entry whose url equals the argument exactly, or
     * null when none matches.
     */
    public GribFixFile getGribFixFile(String url) {
        GribFixFile gribFixFile;
        for (int i = 0; i < gribFixFiles.size(); i++) {
            if (gribFixFiles.get(i).getUrl().equals(url)) {
                gribFixFile = getGribFixFiles().get(i);
                return gribFixFile;
            }
        }
        return null;
    }

    /**
     * Any IOException, including a missing file, is printed and gives false. The list is then left
     * unchanged. The stream is closed by readJsonStream's finally block when parsing starts.
     */
    public boolean readJsonGribFileList(String filename) {
        boolean ret = false;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/";

        try {
            InputStream in = new FileInputStream(path + filename);
            gribFixFiles = readJsonStream(in);
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public List<GribFixFile> readJsonStream(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readGribFixFilesArray(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Reads only the first key of the outer object and uses it as the source for every entry. For
     * example, {"src":[{"description":"d","url":"u","x":1}]} gives one entry with source "src",
     * description "d" and url "u", and x is skipped.
     */
    public List<GribFixFile> readGribFixFilesArray(JsonReader reader) throws IOException {
        List<GribFixFile> gribFixFiles = new ArrayList<GribFixFile>();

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
                    // skipValue lets unknown fields hold any JSON type without breaking the parse.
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
     * Expects the reader to be positioned at an array of numbers. It consumes the array from the
     * opening to the closing bracket and leaves the reader after it.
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
     * Same pattern as readDoublesArray, but nextString fails on any element that is not a string
     * or number.
     */
    public ArrayList<String> readStringsArray(JsonReader reader) throws IOException {
        ArrayList<String> strings = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            strings.add(reader.nextString());
        }
        reader.endArray();
        return strings;
    }
}
