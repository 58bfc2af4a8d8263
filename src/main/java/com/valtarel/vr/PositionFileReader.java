/*
 * Parses the fixed position-file path synchronously inside the constructor, handing this object to
 * a SAX PositionXmlHandler. The static accessors give that handler the shared character buffer and
 * current element name it uses during parsing. finished records whether parse returned without an
 * exception, and getPositionFile uses it to choose between positionFile and null.
 */
package com.valtarel.vr;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import unnamed.PositionXmlHandler;

/**
 * Reads the position file that PositionFileDownloadV2 downloaded (its fixed path) into a
 * PositionFile with unnamed.PositionXmlHandler.
 */
public class PositionFileReader {
    private static final String TAG = PositionFileReader.class.getSimpleName();

    /**
     * Created before parsing starts; a failure partway through leaves it in whatever state it
     * reached, and getPositionFile then returns null instead.
     */
    public PositionFile positionFile = new PositionFile();
    /**
     * True once the file has been parsed without error.
     */
    public boolean finished = false;

    private final StringBuilder characters = new StringBuilder();
    private String currentElement = "";

    public PositionFileReader() {
        File file = new File(PositionFileDownloadV2.getPositionFilePath());
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            parser.parse(in, new PositionXmlHandler(this));
            finished = true;
        } catch (Exception e) {
            Log.e(TAG, "position file not read: " + file + " " + e.getMessage());
            finished = false;
        } finally {
            // in stays null when opening the file fails, so the close is skipped then.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The position file read, or null when it could not be read.
     */
    public PositionFile getPositionFile() {
        return finished ? positionFile : null;
    }

    public static StringBuilder getCharactersOf(PositionFileReader reader) {
        return reader.characters;
    }

    public static void setCurrentElement(PositionFileReader reader, String value) {
        reader.currentElement = value;
    }

    public static String getCurrentElementOf(PositionFileReader reader) {
        return reader.currentElement;
    }

    public static String getTag() {
        return TAG;
    }
}
