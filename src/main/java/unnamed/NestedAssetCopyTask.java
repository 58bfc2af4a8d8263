/*
 * Copies an asset directory, one level deep, to external storage on a background thread. It takes
 * three strings: the directory name, a sailgrib-folder flag that is off only for "false", and an
 * overwrite flag that is on only for "true". Each entry whose name has no dot is treated as a
 * sub-directory: a matching folder is created and its files are copied into it. Any other entry is
 * copied as a file. A failed folder creation or a FileNotFoundException ends the task early with
 * an error string; other IOExceptions are only logged.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.valtarel.paid.FileUtil;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NestedAssetCopyTask extends AsyncTask {

	@Override
	protected Object doInBackground(Object[] items) {
		return copyAssetDirectory((String[])items);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
		
	protected String copyAssetDirectory(String... params) {
		String assetDirectory = params[0];
		boolean put_in_sailgrib_directory = !params[1].equalsIgnoreCase("false");
		boolean overwrite = params[2].equalsIgnoreCase("true");

		if (put_in_sailgrib_directory) {
			File sailgribDirectory = new File(Environment.getExternalStorageDirectory()+"/sailgrib");
			// mkdir makes one level at a time, so the sailgrib parent is created before the asset
			// folder inside it.
			if (!sailgribDirectory.exists()) sailgribDirectory.mkdir();
		}

		boolean result = true;
		File directory = null;
		if (put_in_sailgrib_directory)
			directory = new File(Environment.getExternalStorageDirectory()+"/sailgrib/"+assetDirectory);
		else
			directory = new File(Environment.getExternalStorageDirectory()+"/"+assetDirectory);

		if (!directory.exists()) result = directory.mkdir();
		
		// Stops before listing anything if the top folder could not be made; a folder that already
		// exists leaves result true.
		if (!result) {
			Log.w(FileUtil.getLogTag(), "Failed to create directory " + assetDirectory);
			return "failed to create directory";
		}

		String[] subDirectory=null;
		try {
			// A list failure leaves subDirectory null, the loop then runs zero times, and the
			// success string is returned.
			subDirectory  = FileUtil.getAppContext().getAssets().list(assetDirectory);
		} catch (IOException e1) {
			Log.e(FileUtil.getLogTag(), "IOException: "+e1.getMessage(), e1);		
			FileUtil.getLogger().error("MainActivity copyDirectoryFromAssets IOException: "+e1.getMessage());		
		}

		for (int i=0; subDirectory != null && i<subDirectory.length; i++)	{
			String[] files=null;

			// names without a dot are treated as sub-directories
			if (subDirectory[i].indexOf(".") == -1) {
			    // Reached for dotless names such as charts, while readme.txt takes the file
			    // branch. The test looks only at the name, so a dotless asset file would be
			    // handled as a folder.
			    directory = null;
			    if (put_in_sailgrib_directory)
					directory = new File(Environment.getExternalStorageDirectory()+"/sailgrib/"+assetDirectory+"/"+subDirectory[i]);
				else
					directory = new File(Environment.getExternalStorageDirectory()+"/"+assetDirectory+"/"+subDirectory[i]);

				// result is reset only when mkdir runs, so a sub-folder that already exists keeps
				// it true.
				if (!directory.exists()) result = directory.mkdir();

				if (!result) {
					Log.w(FileUtil.getLogTag(), "Failed to create directory " + assetDirectory+"/"+subDirectory[i]);
					return "Failed to create directory";
				}

				try {
					// Only one level below the top directory is walked; every entry listed here is
					// opened as a file.
					files  = FileUtil.getAppContext().getAssets().list(assetDirectory+"/"+subDirectory[i]);
				} catch (IOException e1) {
					Log.e(FileUtil.getLogTag(), "IOException: "+e1.getMessage(), e1);		
				}

				// A failed list leaves files null, and this sub-directory is skipped while the
				// outer loop continues.
				for (int j=0; files != null && j < files.length; j++) {
					String realFileOutputPath = "";
					if (put_in_sailgrib_directory)
						realFileOutputPath = Environment.getExternalStorageDirectory().toString().concat("/sailgrib/")+assetDirectory+"/"+subDirectory[i]+"/"+files[j];
					else
						realFileOutputPath = Environment.getExternalStorageDirectory().toString().concat("/")+assetDirectory+"/"+subDirectory[i]+"/"+files[j];
					
					InputStream myInput = null;
					OutputStream myOutput = null;
					try{
						File outFile = new File(realFileOutputPath);
						// Existing files are kept unless overwrite is set.
						if(!outFile.exists())
						{
							myInput = FileUtil.getAppContext().getAssets().open(assetDirectory+"/"+subDirectory[i]+"/"+files[j]);
							myOutput = new FileOutputStream(outFile);
							byte[] buffer = new byte[1024];
							int length;
							while ((length = myInput.read(buffer))>0) 	myOutput.write(buffer, 0, length);
							myInput.close();
							myOutput.close();
						}
						else if (overwrite) {
							myInput = FileUtil.getAppContext().getAssets().open(assetDirectory+"/"+subDirectory[i]+"/"+files[j]);
							myOutput = new FileOutputStream(outFile);
							byte[] buffer = new byte[1024];
							int length;
							while ((length = myInput.read(buffer))>0) 	myOutput.write(buffer, 0, length);
							myInput.close();
							myOutput.close();	        			
						}
					}
					catch(FileNotFoundException e) {
						Log.e(FileUtil.getLogTag(), "FileNotFoundException: "+e.getMessage(), e);
						// A FileNotFoundException, from a missing asset or an output file that
						// cannot be created, aborts the whole copy once finally has closed the
						// streams. Other IOExceptions are logged and the loop moves on.
						return "Failed to copy file";
					}
					catch(IOException ie) {
						Log.e(FileUtil.getLogTag(), "IOException: "+ie.getMessage(), ie);
					}
					finally {
						// closeQuietly ignores null and already-closed streams, covering the paths
						// where the explicit closes were skipped.
						IOUtils.closeQuietly(myInput);
						IOUtils.closeQuietly(myOutput);
					}
				}
			} else {
				// A top-level file is copied straight into the target folder, not into a
				// sub-folder.
				String realFileOutputPath = "";
				if (put_in_sailgrib_directory)
					realFileOutputPath = Environment.getExternalStorageDirectory().toString().concat("/sailgrib/")+assetDirectory+"/"+subDirectory[i];
				else
					realFileOutputPath = Environment.getExternalStorageDirectory().toString().concat("/")+assetDirectory+"/"+subDirectory[i];
				
				InputStream myInput = null;
				OutputStream myOutput = null;
				try{
					File outFile = new File(realFileOutputPath);
					if(!outFile.exists())
					{
						myInput = FileUtil.getAppContext().getAssets().open(assetDirectory+"/"+subDirectory[i]);
						myOutput = new FileOutputStream(outFile);
						byte[] buffer = new byte[1024];
						int length;
						while ((length = myInput.read(buffer))>0) 	myOutput.write(buffer, 0, length);
						myInput.close();
						myOutput.close();
					}
					else if (overwrite) {
						myInput = FileUtil.getAppContext().getAssets().open(assetDirectory+"/"+subDirectory[i]);
						myOutput = new FileOutputStream(outFile);
						byte[] buffer = new byte[1024];
						int length;
						while ((length = myInput.read(buffer))>0) 	myOutput.write(buffer, 0, length);
						myInput.close();
						myOutput.close();	        			
					}
				}
				catch(FileNotFoundException e) {
					Log.e(FileUtil.getLogTag(), "FileNotFoundException: "+e.getMessage(), e);
					return "Failed to copy file";
				}
				catch(IOException ie) {
					Log.e(FileUtil.getLogTag(), "IOException: "+ie.getMessage(), ie);
				}				
				finally {
					IOUtils.closeQuietly(myInput);
					IOUtils.closeQuietly(myOutput);
				}
			}
		}
			
		
		// The early returns above use different strings, so a caller can tell completion from
		// failure by comparing the result with this one.
		return "toto";
	}

}
