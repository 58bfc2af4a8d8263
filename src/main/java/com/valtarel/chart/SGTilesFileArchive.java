/*
 * Serves map tiles to osmdroid from an SQLite file whose tiles table stores each tile as an
 * encrypted blob keyed by column, row and zoom level. getInputStream looks up one tile, converts
 * osmdroid's y to the stored row, copies the blob and returns it decrypted with the instance's TEA
 * cipher. An instance gets its database from the public constructor, from init, or from
 * getDatabaseFileArchive, which opens the file read-write and returns a new instance. The cipher
 * is built by both constructors that take arguments and by getDatabaseFileArchive.
 */
package com.valtarel.chart;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.SailGribApp;
import com.valtarel.util.TEA;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.tilesource.ITileSource;

public class SGTilesFileArchive implements IArchiveFile {
    private File file;
    /**
     * Table name for the tiles
     */
    public static final String TABLE_TILES = "tiles";
    /**
     * Column names
     */
    public static final String COL_TILES_TILE_ROW = "tile_row";
    public static final String COL_TILES_TILE_COLUMN = "tile_column";
    public static final String COL_TILES_ZOOM_LEVEL = "zoom_level";
    public static final String COL_TILES_TILE_DATA = "tile_data";

    private SQLiteDatabase database;
    private TEA cipher;

    private static final String TAG = SGTilesFileArchive.class.getSimpleName();
    // ===========================================================
    // Constructors
    // ===========================================================
    public SGTilesFileArchive() {

    }

    /**
     * Constructor.
     *
     * @param f the database file.
     * @param writeEnabled whether the database is opened for writing.
     */
    public SGTilesFileArchive(File f, boolean writeEnabled) {

        // Read-only unless writeEnabled. openDatabase throws if the file can't be opened, so the
        // cipher is never built in that case.
        if(writeEnabled) {
            this.database = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } else {
            this.database = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        this.file = f;


        // A failure here is only logged and leaves cipher null; every tile read then returns null.
        try {
            String key = SGTilesFileArchive.xorWithKey("", 22);
            byte[] bytePwd = key.getBytes(Charset.forName("UTF-8"));
            this.cipher = new TEA(bytePwd);
        }
        catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());

        }
    }

    private SGTilesFileArchive(final SQLiteDatabase pDatabase) {
        this.database = pDatabase;
        try {
            String key = SGTilesFileArchive.xorWithKey("", 22);
            byte[] bytePwd = key.getBytes(Charset.forName("UTF-8"));
            this.cipher = new TEA(bytePwd);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also sets the cipher on this instance, but the returned archive is a separate object with
     * its own cipher and database, so closing it does not close this one's database.
     */
    public SGTilesFileArchive getDatabaseFileArchive(final File pFile) {
        PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        try {
            String key = SGTilesFileArchive.xorWithKey("", 22);
            byte[] bytePwd = key.getBytes(Charset.forName("UTF-8"));
            this.cipher = new TEA(bytePwd);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        final SQLiteDatabase database = SQLiteDatabase.openDatabase(pFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return new SGTilesFileArchive(database);
    }

    @Override
    public void init(final File pFile) {
        // Opens read-write and replaces the database reference; an earlier one is not closed here,
        // and the cipher is left as it is.
        this.database = SQLiteDatabase.openDatabase(pFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @Override
    public InputStream getInputStream(final ITileSource pTileSource, final MapTile pTile) {

        try {
            final String[] columns = { COL_TILES_TILE_DATA };



            // rows are stored in TMS order, so the y coordinate is flipped
            final String[] selectionArgs = { Integer.toString(pTile.getX()),
                    Double.toString(Math.pow(2, pTile.getZoomLevel()) - pTile.getY() - 1),
                    Integer.toString(pTile.getZoomLevel()) };

            // For example, at zoom 3 (rows 0 to 7) osmdroid's y of 2 is looked up as row 8 - 2 - 1
            // = 5.
            final Cursor cursor = this.database.query(TABLE_TILES , columns, COL_TILES_TILE_COLUMN + "=? and " + COL_TILES_TILE_ROW
                    + "=? and " + COL_TILES_ZOOM_LEVEL + "=?", selectionArgs, null, null, null);
            InputStream in = null;
            // Only the first matching row is used; with none, in stays null and the method returns
            // null.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                byte[] bb = cursor.getBlob(0);
                in = new ByteArrayInputStream(bb);


            }
            // The cursor is closed before decryption, which works on the blob already copied out
            // of it.
            cursor.close();
            if(in != null) {
                ByteArrayInputStream bais = (ByteArrayInputStream) in;
                byte[] encData = toByteArray(bais);
                byte[] decData = cipher.decrypt(encData);
                in = new ByteArrayInputStream(decData);
            }
            return in;


        } catch (final Throwable e) {
            // Any error, including a decryption failure, becomes null, so callers see a missing
            // tile instead of an exception.
            Log.w("OsmDroid", "Error getting db stream: " + pTile, e);
            return null;
        }
    }

    @Override
    public Set<String> getTileSources() {
        return Collections.emptySet();
    }

    @Override
    public void close() {
        this.database.close();
    }


    /**
     * Reads to the end of the stream in 1024-byte chunks and returns all of it; the input stream
     * is left open.
     */
    public byte[] toByteArray(InputStream in) throws IOException {

        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // copy stream
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer, 0, buffer.length)) != -1) {
            os.write(buffer, 0, len);
        }
        os.flush();

        return os.toByteArray();
    }
    /**
     * Same XOR as in InventoryFile: applying it twice with the same key restores the text.
     */
    static String xorWithKey(String plaintext, int key) {
        char[] plainchars = plaintext.toCharArray();
        for(int i=0; i<plainchars.length; i++) {
            plainchars[i] ^= key;
        }
        return String.valueOf(plainchars);

    }

    @Override
    public String toString() {
        return "DatabaseFileArchive [mDatabase= ]";
    }

}
