package com.valtarel.paid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.valtarel.polar.Boat;
import com.valtarel.polar.Sail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Polars: the polar screen shows a .pol polar, an Excel polar is read, and the boat speed
 * comes from the polar by interpolation in TWA and TWS.
 */
@RunWith(RobolectricTestRunner.class)
public class PolarTest {

    static final String POLAR = "TWA\\TWS 6 8 10 12 14 16\n40 4 4.5 5 5.5 6 6.5\n90 6 6,5 7 7.5 8 8.5\n150 5 5.5 6 6.5 7 7.5\n";

    private File polarDir;

    @Before
    public void setUp() throws Exception {
        // spinner selections are reported after layout, as on a device, not inside setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        polarDir = new File(Environment.getExternalStorageDirectory(), "sailgrib/polar");
        polarDir.mkdirs();
        FileWriter w = new FileWriter(new File(polarDir, "test.pol"));
        w.write(POLAR);
        w.close();
    }

    @Test
    public void polarScreenShowsTheSelectedPolar() {
        PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext()).edit().putString("polar", "test.pol").commit();
        PolarEditActivity a = Robolectric.buildActivity(PolarEditActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.initFailed);
        assertEquals("test.pol", a.polarView.getPolar());
        Spinner minWind = (Spinner) a.findViewById(R.id.MinWindSpinner);
        assertEquals(6, minWind.getCount());
        assertEquals("6", minWind.getItemAtPosition(0));
        assertEquals("16", ((Spinner) a.findViewById(R.id.MaxWindSpinner)).getItemAtPosition(5));
        // the polar curves draw
        a.polarView.layout(0, 0, 400, 400);
        a.polarView.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void polarScreenShowsAPolarWithThreeWindColumns() throws Exception {
        FileWriter w = new FileWriter(new File(polarDir, "small.pol"));
        w.write("TWA\\TWS 6 10 14\n40 4 5 6\n90 6 7 8\n150 5 6 7\n");
        w.close();
        PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext()).edit().putString("polar", "small.pol").commit();
        PolarEditActivity a = Robolectric.buildActivity(PolarEditActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.initFailed);
        assertEquals("14", ((Spinner) a.findViewById(R.id.MaxWindSpinner)).getSelectedItem());
    }

    @Test
    public void boatSpeedIsInterpolatedInTwaAndTws() {
        Boat boat = new Boat("test.pol");
        assertEquals(1, (int) boat.getSailCount());
        assertEquals("test", boat.getSails().get(0).getName());
        // table values (a decimal comma is read as a point)
        assertEquals(6.5, boat.getSpeedThroughWater(12, 150, false, false, null).getBoatSpeed(), 1e-9);
        assertEquals(6.5, boat.getSpeedThroughWater(8, 90, false, false, null).getBoatSpeed(), 1e-9);
        // TWS 9 is half way: 4.75 at 40 deg, 6.75 at 90 deg; TWA 65 is half way between them
        assertEquals(5.75, boat.getSpeedThroughWater(9, 65, false, false, null).getBoatSpeed(), 1e-9);
        // above the last TWS column the last two columns are extrapolated
        assertEquals(9.5, boat.getSpeedThroughWater(20, 90, false, false, null).getBoatSpeed(), 1e-9);
        // below the first TWS column the speed runs from 0 at no wind to the first column's value
        assertEquals(4.0, boat.getSpeedThroughWater(4, 90, false, false, null).getBoatSpeed(), 1e-9);
        // the first row and column are read as they are (wind from 000 on a heading of 040)
        assertEquals(4.0, boat.getSpeedThroughWater(6, 40, false, false, null).getBoatSpeed(), 1e-9);
        // closer to the wind than the first row, or no wind: no speed
        assertEquals(0.0, boat.getSpeedThroughWater(12, 30, false, false, null).getBoatSpeed(), 0);
        assertEquals(0.0, boat.getSpeedThroughWater(0, 90, false, false, null).getBoatSpeed(), 0);
    }

    /** A polar folder gives one sail per .pol file, each read from its own file. */
    @Test
    public void polarFolderLoadsEverySail() throws Exception {
        File folder = new File(polarDir, "sails");
        folder.mkdirs();
        for (String name : new String[] {"jib.pol", "genoa.pol"}) {
            FileWriter w = new FileWriter(new File(folder, name));
            w.write(POLAR);
            w.close();
        }
        Boat boat = new Boat("sails");
        assertEquals(2, boat.getSails().size());
        assertEquals(6.5, boat.getSpeedThroughWater(12, 150, false, false, null).getBoatSpeed(), 1e-9);
    }

    /** The sail's own lookup (used for rounded VMG angles) reads the first polar row and column. */
    @Test
    public void sailSpeedAtTheFirstPolarAngleAndWindSpeed() {
        Sail sail = new Boat("test.pol").getSails().get(0);
        assertEquals(4.5, sail.getSpeedThroughWater(8, 40), 1e-9);
        // TWS 6 is the first column; TWA 65 is half way between 4 at 40 deg and 6 at 90 deg
        assertEquals(5.0, sail.getSpeedThroughWater(6, 65), 1e-9);
    }

    /** boat.xls: wind speeds 6 and 12 across, angles 40, 90 and 150 down, one decimal comma. */
    private void writeExcelPolar() throws Exception {
        WritableWorkbook wb = Workbook.createWorkbook(new File(polarDir, "boat.xls"));
        WritableSheet sheet = wb.createSheet("polar", 0);
        String[][] cells = {{"TWA", "6", "12"}, {"40", "4", "6"}, {"90", "6,5", "8"}, {"150", "5", "7"}};
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                sheet.addCell(new Label(c, r, cells[r][c]));
            }
        }
        wb.write();
        wb.close();
    }

    @Test
    public void excelPolarHeaderIsRead() throws Exception {
        writeExcelPolar();
        assertArrayEquals(new double[] {6, 12}, PolarExcel.extractWindToArray("BOAT.XLS"), 1e-9);
        assertArrayEquals(new double[] {40, 90, 150}, PolarExcel.extractAngleToArray("boat.xls"), 1e-9);
        assertArrayEquals(new String[] {"6", "12"}, PolarExcel.extractWindToStringArray("boat.xls"));
    }

    @Test
    public void excelPolarTableIsRead() throws Exception {
        writeExcelPolar();
        double[][] table = PolarExcel.extractPolarToArray("boat.xls");
        assertArrayEquals(new double[] {4, 6}, table[0], 1e-9);
        assertArrayEquals(new double[] {6.5, 8}, table[1], 1e-9);
        assertArrayEquals(new double[] {5, 7}, table[2], 1e-9);
    }
}
