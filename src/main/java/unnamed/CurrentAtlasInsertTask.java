/*
 * Imports bundled current-atlas text files from the app's assets into the SQLite table current,
 * with toasts and log lines along the way. onPreExecute shows the progress bar and drops the
 * table's indexes. doInBackground deletes and reloads atlas rows inside one transaction per atlas
 * and then recreates the indexes. onPostExecute marks the atlas as loaded and redraws the currents
 * overlay at the present time. Progress passes from the worker thread to the UI as publishProgress
 * string arrays whose first element is a code that logProgress switches on, and both the database
 * and the reused insert statement come from static DB_Current_atlas accessors.
 */
package unnamed;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valtarel.current_atlas.CurrentsOverlay;
import com.valtarel.current_atlas.DB_Current_atlas;
import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The Integer params are ignored; progress values are a string code followed by its arguments, and
 * the Long result is the elapsed seconds for loading plus indexing.
 */
public class CurrentAtlasInsertTask extends AsyncTask<Integer, String, Long> {

    /**
     * Supplies the activity, context, map view, debug flag and per-atlas lookups used on both
     * threads.
     */
    final DB_Current_atlas atlas;

    CurrentAtlasInsertTask(final DB_Current_atlas atlas) {
        super();
        this.atlas = atlas;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground; a layout without pBar simply gets no
        // indicator.
        final ProgressBar progressBar =
            atlas.activity.findViewById(R.id.pBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // indexes are dropped before the bulk insert and rebuilt afterwards
        DB_Current_atlas.getDatabase().execSQL("drop index if exists current.atlas_id_index");
        DB_Current_atlas.getDatabase().execSQL("drop index if exists current.coefficient_index");
        DB_Current_atlas.getDatabase().execSQL("drop index if exists current.high_tide_dt_index");
        DB_Current_atlas.getDatabase().execSQL("drop index if exists current.latitude_index");
        DB_Current_atlas.getDatabase().execSQL("drop index if exists current.longitude_index");
        DB_Current_atlas.getDatabase().execSQL("drop index if exists current.draw_index");
        DB_Current_atlas.getDatabase().execSQL("drop index if exists current.draw_index_1");
    }

    @Override
    protected Long doInBackground(Integer... arg0) {
        String atlasFileName;
        String atlasFileDescription;
        InputStream atlasInputStream;
        AssetManager am = atlas.context.getAssets();
        int cnt;
        String line;
        String[] currentline;
        BufferedReader currentReader;
        // Taken once per run: the same UTC millisecond stamp goes into column 10 of every inserted
        // row and is the base for both timings.
        DateTime loadStart = new DateTime(DateTimeZone.UTC); //set start time
        Long loadStartMillis = loadStart.getMillis();
        // For each id from getAtlasIdList, checked or not, an atlas whose status is 0 but that
        // still has rows has those rows deleted.
        for (final Integer id : DB_Current_atlas.getAtlasIdList(atlas)) {
            int atlasId = id;
            if ((atlas.getAtlasStatus(atlasId) == 0) &&
                (atlas.getCurrentCount(atlasId) > 0)) {
                DB_Current_atlas.getDatabase()
                                .execSQL("delete from current where atlas_id = " +
                                                     atlasId);
            }
        }
        // Counts checked atlases that are still empty; this is only the denominator shown in the
        // per-atlas toast, as in "2/3".
        int atlasCount = 0;
        for (final Integer id : DB_Current_atlas.getCheckedIdList(atlas)) {
            int atlasIdx = id;
            if (atlas.getCurrentCount(atlasIdx) == 0) {
                ++atlasCount;
            }
        }
        int currentProgressInt = 0;
        // An atlas is imported when it has no rows, or always when debugEnabled is set; deleting
        // first makes a debug reload replace its rows instead of duplicating them.
        for (final Integer id : DB_Current_atlas.getCheckedIdList(atlas)) {
            int atlasId = id;
            if ((atlas.getCurrentCount(atlasId) == 0) ||
                (atlas.debugEnabled)) {
                ++currentProgressInt;
                DB_Current_atlas.getDatabase()
                                .execSQL("delete from current where " +
                                                     "atlas_id = " +
                                                     atlasId);
                atlasFileName = atlas.getAtlasFileName(atlasId);
                atlasFileDescription = atlas.getAtlasFileDescription
                    (
                        atlasId
                    );
                try {
                    // Files are read from the assets folder current/ as UTF-8; an IOException
                    // while opening or reading is printed and the loop moves on to the next atlas.
                    atlasInputStream =
                        am.open("current/" + atlasFileName);
                        currentReader =
                        new BufferedReader (
                            new InputStreamReader(
                                atlasInputStream, "UTF-8"));
                        // Code "0" carries the file name, the description, this atlas's ordinal
                        // and the total, which logProgress turns into a toast.
                        publishProgress("0",
                                        atlasFileName,
                                        atlasFileDescription,
                                        Integer.toString(currentProgressInt),
                                        Integer.toString(atlasCount));
                    cnt = 0;
                    // One transaction per atlas keeps each single-row insert from committing on
                    // its own; if anything throws before setTransactionSuccessful, endTransaction
                    // in the finally block rolls back this atlas's rows.
                    DB_Current_atlas.getDatabase()
                                    .beginTransaction();
                    try {
                        // Each line needs at least eight fields split on single spaces, four
                        // integers then four decimals; two spaces in a row give an empty field,
                        // and parseInt or parseDouble then throws NumberFormatException, which,
                        // like a short line's ArrayIndexOutOfBoundsException, is not caught by the
                        // IOException handler and leaves doInBackground.
                        while ((line = currentReader.readLine()) != null) {
                            currentline = line.split(" ");
                            // Because cnt starts at 0, the debug trace fires on the first line and
                            // then on every 1000th, at 0, 1000, 2000 and so on.
                            if ((cnt % 1000 == 0) &&
                                atlas.debugEnabled)
                                publishProgress("1", atlasFileName, Integer
                                    .toString(cnt));
                            // Column 1 is always bound to NULL; columns 2 to 5 take the four
                            // integers and 6 to 9 the four decimals, in file order.
                            DB_Current_atlas.getCurrentInsertStatement(atlas)
                                            .bindNull(1);
                            DB_Current_atlas.getCurrentInsertStatement(atlas)
                                            .bindLong(2,
                                            Integer.parseInt(currentline[0]));
                            DB_Current_atlas.getCurrentInsertStatement(atlas)
                                            .bindLong(3,
                                            Integer.parseInt(currentline[1]));
                            DB_Current_atlas.getCurrentInsertStatement(atlas)
                                            .bindLong(4,
                                            Integer.parseInt(currentline[2]));
                            DB_Current_atlas.getCurrentInsertStatement(atlas)
                                            .bindLong(5,
                                            Integer.parseInt(currentline[3]));
                            DB_Current_atlas.getCurrentInsertStatement(atlas)
                                            .bindDouble(6,
                                            Double.parseDouble(currentline[4]));
                            DB_Current_atlas.getCurrentInsertStatement(atlas)
                                            .bindDouble(7,
                                            Double.parseDouble(currentline[5]));
                            DB_Current_atlas.getCurrentInsertStatement(atlas)
                                            .bindDouble(8,
                                            Double.parseDouble(currentline[6]));
                            DB_Current_atlas.getCurrentInsertStatement(atlas)
                                            .bindDouble(9,
                                            Double.parseDouble(currentline[7]));
                            // The Long stamp is unboxed and widened to double for bindDouble.
                            DB_Current_atlas.getCurrentInsertStatement(atlas)
                                            .bindDouble(10, (loadStartMillis));
                            DB_Current_atlas.getCurrentInsertStatement(atlas)
                                            .executeInsert();
                            // Resets the shared statement so no value from this row carries into
                            // the next one.
                            DB_Current_atlas.getCurrentInsertStatement(atlas)
                                            .clearBindings();
                            ++cnt;
                        }
                        DB_Current_atlas.getDatabase()
                                        .setTransactionSuccessful();
                    } finally {
                        DB_Current_atlas.getDatabase()
                                        .endTransaction();
                        // Code "4" is published even after a rollback, so the logged count can
                        // include rows that were not kept.
                        publishProgress("4", atlasFileName, Integer
                            .toString(cnt));
                    }
                    currentReader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                } // try
            }
        }
        DateTime loadEnd = new DateTime(DateTimeZone.UTC);
        // The difference is divided by 1000 and truncated to whole seconds: 95,400 ms elapsed
        // reports 95.
        long loadTimeMSeconds = (loadEnd.getMillis() - loadStartMillis) / 1000;
        publishProgress("2", Long.toString(loadTimeMSeconds));
        // Indexes are rebuilt once, after every atlas is loaded: one on each filter column plus
        // two composites led by atlas_id, coefficient and high_tide_dt; "if not exists" lets this
        // succeed when an index survived the drops in onPreExecute.
        DB_Current_atlas.getDatabase()
                        .execSQL("CREATE INDEX if not exists atlas_id_index ON current(atlas_id)");
        DB_Current_atlas.getDatabase()
                        .execSQL("CREATE INDEX if not exists " +
                                             "coefficient_index ON current(coefficient)");
        DB_Current_atlas.getDatabase()
                        .execSQL("CREATE INDEX if not exists " +
                                             "high_tide_dt_index ON current(high_tide_dt)");
        DB_Current_atlas.getDatabase()
                        .execSQL("CREATE INDEX if not exists latitude_index " +
                                             "ON current(latitude)");
        DB_Current_atlas.getDatabase()
                        .execSQL("CREATE INDEX if not exists longitude_index " +
                                             "ON current(longitude)");
        DB_Current_atlas.getDatabase()
                        .execSQL("CREATE INDEX if not exists draw_index " +
                                             "ON current(atlas_id,coefficient,high_tide_dt,latitude,longitude)");
        DB_Current_atlas.getDatabase()
                        .execSQL("CREATE INDEX if not exists draw_index_1 " +
                                             "ON current(atlas_id,coefficient,high_tide_dt)");
        DateTime indexEnd = new DateTime(DateTimeZone.UTC);
        // Measured from the same load start, so this figure covers loading as well as indexing; it
        // is also the task's result.
        long indexTimeMSeconds = (indexEnd.getMillis() - loadStartMillis) / 1000;
        publishProgress("3", Long.toString(indexTimeMSeconds));
        return indexTimeMSeconds;
    } // doInBackground

    @Override
    protected void onProgressUpdate(String... values) {
        logProgress(values);
    }

    protected void logProgress(final String...values) {
        // Codes are matched as strings; "-1" and "5" are handled but never published by this task,
        // and an unknown code does nothing, while each branch reads its arguments by position.
        if (values[0].equalsIgnoreCase("-1")) {
            if (atlas.debugEnabled) {
                Log.v(DB_Current_atlas.getTag(), values[1]);
            }
        } else if (values[0].equalsIgnoreCase("0")) {
            if (atlas.debugEnabled) {
                Log.v(DB_Current_atlas.getTag(),
                    "DB_Current_Insert : begin insert for " +
                        values[1]);
            }

            // For the second of three empty atlases this shows "2/3 : ", then the importing_
            // string, then the atlas description.
            Toast toast = Toast.makeText(atlas.context, values[3] +
                                                            "/" +
                                                            values[4] +
                                                            " : " +
                                                            atlas.context
                                                                        .getString(
                                                                            R
                                                                                .string
                                                                                .importing_) +
                                                            values[2],
                Toast.LENGTH_LONG);
            toast.show();
        } else if (values[0].equalsIgnoreCase("1")) {
            if (atlas.debugEnabled) {
                Log.v(DB_Current_atlas.getTag(),
                    "Atlas:" +
                        values[1] +
                        " inserting into current : " +
                        values[2]);
            }
        } else if (values[0].equalsIgnoreCase("2")) {
            // Code "2" logs the elapsed seconds only in debug but always shows the success toast;
            // code "3" below does the same for the indexed total.
            if (atlas.debugEnabled) {
                Log.v(DB_Current_atlas.getTag(), "Time to insert : " +
                    values[1] +
                    " seconds");
            }

            Toast toast = Toast.makeText(atlas.context,
                atlas.context.getString(
                    R.string.current_atlas_insert_success),
                Toast.LENGTH_LONG);
            toast.show();
        } else if (values[0].equalsIgnoreCase("3")) {
            if (atlas.debugEnabled) {
                Log.v(DB_Current_atlas.getTag(),
                    "Time to insert and index:" +
                        values[1] +
                        " seconds");
            }

            Toast toast = Toast.makeText(atlas.context,
                atlas.context.getString(
                    R.string.current_atlas_index_insert_success),
                Toast.LENGTH_LONG);
            toast.show();
        } else if (values[0].equalsIgnoreCase("4")) {
            if (atlas.debugEnabled) {
                Log.v(DB_Current_atlas.getTag(),
                    "Inserted " +
                        values[2] +
                        " records from atlas " +
                        values[1]);
            }
        } else if (values[0].equalsIgnoreCase("5")) {
            if (atlas.debugEnabled) {
                Log.v(DB_Current_atlas.getTag(),
                    "Can't import shom atlas, not a beta tester");
            }

            Toast toast = Toast.makeText(atlas.context,
                atlas.context
                            .getString(R.string.dont_import_shom_warning),
                Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        finishInsert(result);
    }

    /**
     * Runs on the UI thread once doInBackground returns; if the task is cancelled, AsyncTask calls
     * onCancelled instead and this is skipped.
     */
    protected void finishInsert(final Long result) {
        if (atlas.debugEnabled) {
            Log.v(DB_Current_atlas.getTag(), "DB_Current_Insert :  " +
                result +
                " seconds");
        }

        SharedPreferences.Editor editor =
            PreferenceManager.getDefaultSharedPreferences(
                atlas.context).edit();
        // The loaded flag is committed synchronously before any overlay work, so it holds even if
        // the overlay lookup below fails.
        editor.putBoolean("current_atlas_loaded", true);
        editor.commit();
        final ProgressBar progressBar =
            atlas.activity.findViewById(R.id.pBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        try {
            DateTime curDate = new DateTime(DateTimeZone.UTC);
            // The overlay is taken from the map's overlay list at the index SailGribApp provides
            // and cast to CurrentsOverlay.
            CurrentsOverlay currentOverlay =
                (CurrentsOverlay)atlas.mapView
                                      .getOverlays()
                                      .get(SailGribApp.getStaticOverlayCurrentatlas());
            // The redraw instant is stored before updateOverlay is called, and drawDate is that
            // same instant.
            editor.putLong("currentsOverlayUpdateDateTimeMilli",
                curDate.getMillis());
            editor.commit();
            DateTime drawDate = curDate.toDateTime();

            currentOverlay.updateOverlay(drawDate,
                (MainActivity)atlas.activity);
        } catch (final ArrayIndexOutOfBoundsException e) {
            // When the lookup throws this exception, only the message is logged; neither the
            // stored time nor the overlay is updated.
            Log.e(DB_Current_atlas.getTag(), " " + e.getMessage());
        }
    }
}
