/*
 * Checks the GRIB file picker with empty files created under Robolectric's external storage.
 * make() creates the folder and the file and sets its modification time. The first test fills the
 * configured GRIB folder and Download and checks which files are listed and in what order. It then
 * deletes one through the long-press confirmation and picks another by a click, which must return
 * its path. The second test sets the GRIB folder to Download itself and checks that a file there
 * is listed.
 */
package com.valtarel.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The GRIB file picker: GRIB files of the GRIB folder and the usual download folders, newest
 * first; a click returns the chosen path, a long press deletes the file after confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {

    /**
     * Creates missing folders and an empty file, then sets its modification time in milliseconds.
     */
    private static File make(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        new FileOutputStream(f).close();
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void listsGribFilesNewestFirstAndReturnsOrDeletesThem() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext()).edit()
                .putString("my_grib_directory", "gribs").commit();
        // Times 1,000,000 for old and 5,000,000 for recent put recent before old. own (2,000,000)
        // comes first because of its folder, not its time. notes.txt is the newest but is not a
        // GRIB file, so the count is 3.
        File old = make(new File(root, "Download"), "old.grb", 1000000L);
        File recent = make(new File(root, "Download"), "recent.grb.bz2", 5000000L);
        File own = make(new File(root, "gribs"), "own.grb", 2000000L);
        make(new File(root, "Download"), "notes.txt", 9000000L);

        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
        ListView list = activity.listView;
        assertEquals(3, list.getAdapter().getCount());
        // the GRIB folder of the settings comes first, then Download, newest first
        assertTrue(list.getAdapter().getItem(0).toString().contains("own.grb"));
        assertTrue(list.getAdapter().getItem(1).toString().contains("recent.grb.bz2"));
        assertTrue(list.getAdapter().getItem(2).toString().contains("old.grb"));

        // Position 2 is old.grb; after confirmation the list keeps own at 0 and recent at 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper, so the deletion and the refreshed list are in place before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(old.exists());
        assertEquals(2, activity.listView.getAdapter().getCount());

        // Clicks recent.grb.bz2, whose absolute path comes back in the FileName extra while the
        // activity finishes; own.grb, never chosen for deletion, still exists.
        activity.listView.performItemClick(null, 1, 1);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(recent.getAbsolutePath(), result.getStringExtra("FileName"));
        assertTrue(own.exists());
    }

    /** A GRIB folder setting of exactly "Download" lists that folder's GRIB files. */
    @Test
    public void gribFolderSetToDownloadListsItsFiles() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext()).edit()
                .putString("my_grib_directory", "Download").commit();
        // the file list scans the storage it saw first
        make(new File(FileListActivity.getExternalStorageDir(), "Download"), "wind.grb", 1000000L);
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
        // Checked by path substring, with the list printed on failure.
        assertTrue(FileListActivity.getFilePaths(activity).toString(), FileListActivity.getFilePaths(activity).contains("/Download/wind.grb"));
    }
}
