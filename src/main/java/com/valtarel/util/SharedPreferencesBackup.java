package com.valtarel.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.SailGribApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Saves the app's default shared preferences to a file and loads them back, keeping each value's
 * type (String, Boolean, Integer, Long, Float, String set). The file is a serialized map; it is
 * attached to support mails and restored from Download/sharedpreferences.txt in the settings.
 */
public class SharedPreferencesBackup {

    private static final String TAG = "SharedPreferencesBackup";

    /** The only classes saveSharedPreferencesToFile writes: the map and the preference value types. */
    private static final Set<String> SAVED_CLASSES = new HashSet<String>(Arrays.asList(
            "java.util.HashMap", "java.util.HashSet", "java.lang.String", "java.lang.Boolean",
            "java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.lang.Float"));

    /**
     * Writes all default preferences to dst. Returns false if the file cannot be written.
     */
    public static boolean saveSharedPreferencesToFile(File dst) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        ObjectOutputStream output = null;
        try {
            output = new ObjectOutputStream(new FileOutputStream(dst));
            output.writeObject(new HashMap<String, Object>(prefs.getAll()));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Cannot save the preferences to " + dst + ": " + e.getMessage());
            return false;
        } finally {
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage() + "");
            }
        }
    }

    /**
     * Replaces all default preferences with the ones saved in src. Returns false (and leaves the
     * preferences as they were) if the file cannot be read or holds a class the save never writes.
     */
    @SuppressWarnings("unchecked")
    public static boolean loadSharedPreferencesFromFile(File src) {
        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(new FileInputStream(src)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!SAVED_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "not a saved preference type");
                    }
                    return super.resolveClass(desc);
                }
            };
            Map<String, ?> entries = (Map<String, ?>) input.readObject();
            SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext()).edit();
            prefEdit.clear();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();
                if (v instanceof Boolean) {
                    prefEdit.putBoolean(key, (Boolean) v);
                } else if (v instanceof Float) {
                    prefEdit.putFloat(key, (Float) v);
                } else if (v instanceof Integer) {
                    prefEdit.putInt(key, (Integer) v);
                } else if (v instanceof Long) {
                    prefEdit.putLong(key, (Long) v);
                } else if (v instanceof String) {
                    prefEdit.putString(key, (String) v);
                } else if (v instanceof Set) {
                    prefEdit.putStringSet(key, (Set<String>) v);
                }
            }
            return prefEdit.commit();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Log.e(TAG, "Cannot load the preferences from " + src + ": " + e.getMessage());
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage() + "");
            }
        }
    }
}
