package com.valtarel.chart;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Test data for the chart tests: small MBTiles files (tiles stored in TMS rows, as the format
 * says) with solid-colour PNG tiles, and the reset of the chart database singleton.
 */
final class ChartTestFiles {

	private ChartTestFiles() {
	}

	static void resetChartDatabase() throws Exception {
		Field f = OpenHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** A solid 256x256 RGB PNG. */
	static byte[] png(int r, int g, int b) throws IOException {
		int w = 256, h = 256;
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, p = 0; y < h; y++) {
			raw[p++] = 0;
			for (int x = 0; x < w; x++) {
				raw[p++] = (byte) r;
				raw[p++] = (byte) g;
				raw[p++] = (byte) b;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] ihdr = new byte[13];
		int[] v = { w, h };
		for (int i = 0; i < 2; i++) {
			ihdr[i * 4] = (byte) (v[i] >>> 24);
			ihdr[i * 4 + 1] = (byte) (v[i] >>> 16);
			ihdr[i * 4 + 2] = (byte) (v[i] >>> 8);
			ihdr[i * 4 + 3] = (byte) v[i];
		}
		ihdr[8] = 8;
		ihdr[9] = 2;
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int n = data.length;
		out.write(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}

	/**
	 * An MBTiles file whose tile (z, x, y) in the map's (XYZ) numbering is red and whose tile at
	 * the XYZ row equal to that TMS row is blue, so a lookup that forgets the row flip shows blue.
	 */
	static File mbtiles(File file, int z, int x, int y) throws IOException {
		file.getParentFile().mkdirs();
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE metadata (name text, value text)");
		db.execSQL("CREATE TABLE tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
		int tmsRow = (1 << z) - 1 - y;
		ContentValues red = new ContentValues();
		red.put("zoom_level", z);
		red.put("tile_column", x);
		red.put("tile_row", tmsRow);
		red.put("tile_data", png(255, 0, 0));
		db.insert("tiles", null, red);
		ContentValues blue = new ContentValues();
		blue.put("zoom_level", z);
		blue.put("tile_column", x);
		blue.put("tile_row", y);
		blue.put("tile_data", png(0, 0, 255));
		db.insert("tiles", null, blue);
		db.close();
		return file;
	}

	static void write(File f, String text) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}
}
