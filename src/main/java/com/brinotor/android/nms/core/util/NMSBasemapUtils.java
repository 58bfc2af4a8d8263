/*
 * Copies map data bundled with the app into the folders named by NMSApplicationPath.
 * copyRawProtoPlani places the nav resource and the plani archive contents, initBasemaps unpacks
 * the bundled basemaps archive into path.rpd either fully or as a repair pass, and unzipBasemaps
 * later expands zip files found in path.basemap in place. Entries that initBasemaps and
 * extractZipFile unpack go through resolveZipEntry before being written, so none of them lands
 * outside its destination folder. copyRawProtoPlani needs path.basemap to exist already, and
 * initBasemaps creates it through checkBasemapDir.
 */
package com.brinotor.android.nms.core.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.brinotor.android.nms.R;
import com.brinotor.android.nms.core.NMSApplicationPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NMSBasemapUtils {

	private static final String TAG = NMSBasemapUtils.class.getSimpleName();

	/**
	 * Name under path.plani that receives a copy of the R.raw.nav resource.
	 */
	public static final String protoCkAssets = "nav.ck";

	public static final String BASEMAP_ASSET = "basemap/basemaps.zip";
	public static final String planiAssetFile = "basemap/plani.zip";

	/**
	 * Name checked in both the plani and basemap folders; its presence is taken to mean the plani
	 * archive has already been extracted there.
	 */
	public static final String planiFile = "PL013G08.nv2";

	/**
	 * Opens the asset and hands its stream to FileUtils.extractFile with destName as the target; a
	 * missing asset surfaces as the IOException from AssetManager.open.
	 */
	public static void install(Context context, String asset, String destName) throws IOException
	{
		Log.i(TAG, "Install " + asset + " in " + destName);
		AssetManager am = context.getResources().getAssets();
		InputStream input = am.open(asset);
		FileUtils.extractFile(input, destName);
	}

	/**
	 * Create the copies of the proto required by NMS, if they are not available (can be
	 * assumed).
	 * If force true, it always recreate the protos
	 * @return true if the protos are ok
	 */
	public static boolean copyRawProtoPlani(Context context, boolean force) throws IOException
	{
		Log.i(TAG,  "copyRawProtoPlani called from thread: " + Thread.currentThread().getId());

		File navCkFile = null;
		File planiNv2File = null;
		File basemapNv2File = null;

		InputStream inputStream = null;

		NMSApplicationPath path = NMSApplicationPath.getInstance();
		File basemapFolder = new File(path.basemap);
		File planiCkFolder = new File(path.plani);

		navCkFile = new File(planiCkFolder, protoCkAssets);
		planiNv2File = new File(planiCkFolder, planiFile);

		// The basemap folder must already exist; nothing below creates it, and the method throws
		// before writing any file.
		if(!basemapFolder.exists() || !basemapFolder.isDirectory()) {
			Log.e(TAG,  "destination folder doesn't exists:" + basemapFolder.getName());
			throw new IOException("destination folder doesn't exists:" + basemapFolder.getName());
		}

		basemapNv2File = new File(basemapFolder, planiFile);

		Resources res = context.getResources();
		// Each of the three steps runs only when force is set or its target is absent, so a call
		// with force false writes nothing when all three files exist.
		if(force || !navCkFile.exists()) {
			try {
				inputStream = res.openRawResource(R.raw.nav);
				StreamUtils.copy(inputStream, navCkFile);
			} catch(Exception e) {
				Log.e(TAG, "Failed in copy proto from resources:" + e.toString(), e);
				navCkFile.delete();
			} finally {
				// Resetting inputStream matters: if the next step's open throws, its finally would
				// otherwise close this already-closed stream again.
				if(inputStream != null) inputStream.close(); inputStream = null;
			}
		}

		if(force || !planiNv2File.exists()) {
			try {
				// Unlike the nav step, failures here propagate as IOException to the caller.
				inputStream = context.getAssets().open(planiAssetFile);
				FileUtils.extractFile(inputStream, context, planiCkFolder.getAbsolutePath());
			} finally {
				if(inputStream != null) inputStream.close(); inputStream = null;
			}
		}

		if(force || !basemapNv2File.exists()) {
			try {
				// The same plani archive is extracted a second time, into the basemap folder, so
				// both folders end up holding planiFile.
				inputStream = context.getAssets().open(planiAssetFile);
				FileUtils.extractFile(inputStream, context, basemapFolder.getAbsolutePath());
			} finally {
				if(inputStream != null) inputStream.close(); inputStream = null;
			}
		}

		// The result depends only on whether the three files exist now, so files left from an
		// earlier run count as success even if the nav copy failed quietly here.
		boolean ok = ((navCkFile != null) && navCkFile.exists()) &&
				 ((planiNv2File != null) && planiNv2File.exists())&&
				 ((basemapNv2File != null) && basemapNv2File.exists());

		if(ok) Log.i(TAG,  "copyRawProtoPlani succesfully created files (tid:" + Thread.currentThread().getId() + ")");
		else   Log.e(TAG,  "copyRawProtoPlani error creating files (tid:" + Thread.currentThread().getId() + ")");

		return ok;
	}

	/**
	 * With restoreMode false the rpd folder is emptied and every entry rewritten; with it true
	 * existing files are kept and only missing or size-mismatched ones rewritten. Returns true
	 * when at least one file was written.
	 */
	public static boolean initBasemaps(Context context, boolean restoreMode) throws IOException
	{
		NMSApplicationPath path = NMSApplicationPath.getInstance();
		File destinationFolder = new File(path.rpd);

		boolean addedSomething = false;

		Log.d(TAG, "initBasemaps - recovery?" + restoreMode + "thread:" + Thread.currentThread().getId());

		if(!restoreMode)
			if(!FileUtils.cleanupDir(destinationFolder)) throw new IOException("Basemap dir cannot be cleaned up");

		// checkBasemapDir works on path.basemap, while the entries below are written to path.rpd.
		if(!checkBasemapDir(true)) throw new IOException("Basemap dir doesn't exists and cannot be created");

		ZipInputStream zipInputStream = null;
		try
		{
			InputStream inputStream = context.getAssets().open(BASEMAP_ASSET);
			zipInputStream = new ZipInputStream(inputStream);
			ZipEntry zipEntry = null;

			while((zipEntry = zipInputStream.getNextEntry()) != null)
			{
				String name = zipEntry.getName();
				File destFile = resolveZipEntry(destinationFolder, name);

				if(restoreMode) {
					Log.d(TAG, "Consistency check for "+ name);
					if(!destFile.exists()) {
						Log.d(TAG, "Recovering missing file " + name);
						StreamUtils.copy(zipInputStream, destFile);
						addedSomething = true;
					} else if(!destFile.canRead()) {
						throw new IOException("Cannot read" + destFile.getAbsolutePath());
					} else if(destFile.length() != zipEntry.getSize()) {
						Log.d(TAG, "Recovering corrupted file " + name);
						StreamUtils.copy(zipInputStream, destFile);
						addedSomething = true;
					}
				} else {
					Log.d(TAG, "Extracting basemap file to " + destFile.getAbsolutePath());
					StreamUtils.copy(zipInputStream, destFile);
					addedSomething = true;
				}
			}
		} finally {
			// Closing the ZipInputStream also closes the asset stream it wraps.
			StreamUtils.close(zipInputStream);
		}

		return addedSomething;
	}

	/**
	 * Returns folder/name after checking that its canonical path stays inside folder. For folder
	 * /data/rpd, "a/b.dat" resolves to /data/rpd/a/b.dat and passes, while "../x" resolves to
	 * /data/x and throws. The prefix carries a trailing separator so a sibling such as /data/rpd2
	 * is not taken as inside /data/rpd.
	 */
	private static File resolveZipEntry(File folder, String name) throws IOException
	{
		File destFile = new File(folder, name);
		String base = folder.getCanonicalPath();
		String target = destFile.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if(!target.equals(base) && !target.startsWith(prefix))
			throw new IOException("Zip entry outside destination folder: " + name);
		return destFile;
	}

	/**
	 * Returns true when path.basemap exists, whether as file or directory; with autocreate it
	 * calls mkdirs and reports whether the path exists afterwards rather than the mkdirs result.
	 */
	public static boolean checkBasemapDir(boolean autocreate)
	{
		NMSApplicationPath path = NMSApplicationPath.getInstance();

		File direcrory = new File(path.basemap);
		if(direcrory.exists())
			return true;
		else if(autocreate)
		{
			direcrory.mkdirs();
			return direcrory.exists();
		}
		else return false;
	}

	/**
	 * Extracts each .zip in path.basemap into that same folder, leaving the archives in place; a
	 * failure on one archive is logged and the loop continues with the next.
	 */
	public static void unzipBasemaps()
	{
		NMSApplicationPath path = NMSApplicationPath.getInstance();
		File destinationFolder = new File(path.basemap);

		String[] basemaps = destinationFolder.list(new FilenameFilter() {

			public boolean accept(File dir, String filename)
			{
				return filename.endsWith(".zip");
			}
		});

		if(basemaps == null) {
			Log.e(TAG, "Cannot list basemap folder:" + destinationFolder.getAbsolutePath());
			return;
		}

		for(String basemap : basemaps) {
			try {
				// The path is built by appending the name directly to path.basemap, so it names a
				// file inside that folder only when that string ends in a separator.
				ZipInputStream srcStream = new ZipInputStream(new FileInputStream(NMSApplicationPath.getInstance().basemap + basemap));

				boolean ret = extractZipFile(srcStream, NMSApplicationPath.getInstance().basemap);
				if(!ret)
					Log.e(TAG, "Error extracting basemap file:" + basemap);
				else
					Log.i(TAG, "Extracted basemap file:" + basemap);
			} catch(FileNotFoundException fnf) {
				Log.e(TAG, "Error extracting basemap file:" + basemap);
			}
		}
	}

	public static boolean extractZipFile(ZipInputStream zis, String destFolder)
	{
		// A null stream or empty destination returns true without reading, so callers see
		// nothing-to-do as success.
		if(zis == null || destFolder == null || destFolder.isEmpty())
			return true;

		boolean success = true;
		ZipEntry ze = null;

		try
		{
			while((ze = zis.getNextEntry()) != null) {
				String name = ze.getName();
				File destFile = resolveZipEntry(new File(destFolder), name);
				Log.d(TAG, "Extracting basemap file to " + destFile.getAbsolutePath());
				StreamUtils.copy(zis, destFile);
			}
		} catch(Exception e) {
			success = false;
			Log.e("TAG", "Error extracting " + ze + ": " + e.getMessage());
		} finally {
			// The stream is closed here on every path, so callers must not reuse it.
			StreamUtils.close(zis);
		}

		return success;
	}
}
