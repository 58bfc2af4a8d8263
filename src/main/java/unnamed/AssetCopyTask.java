/*
 * Copies the files of one asset directory to external storage on a background thread. The task
 * takes three strings: the asset directory name, a flag that places the copy under a sailgrib
 * folder unless it equals "false" (case ignored), and an overwrite flag that is on only when it
 * equals "true". doInBackground passes them to copyAssetDirectory. That method creates the target
 * folders, lists the asset directory and streams each entry across in 1 KB chunks.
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

public class AssetCopyTask extends AsyncTask {

	@Override
	protected Object doInBackground(Object[] items) {
		// The array must hold at least three entries, since copyAssetDirectory reads params[0] to
		// params[2].
		return copyAssetDirectory((String[])items);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
		
	protected String copyAssetDirectory(String... params) {
		String assetDirectory = params[0];
		// Any value other than "false", such as "yes" or "no", selects the sailgrib folder, while
		// overwrite needs "true". For example, {"maps","yes","TRUE"} copies into sailgrib/maps and
		// replaces existing files.
		boolean put_in_sailgrib_directory = !params[1].equalsIgnoreCase("false");
		boolean overwrite = params[2].equalsIgnoreCase("true");

		if (put_in_sailgrib_directory) {
			File sailgribDirectory = new File(Environment.getExternalStorageDirectory()+"/sailgrib");
			// mkdir creates only one level, so the sailgrib parent must exist before the nested
			// target folder below is made.
			if (!sailgribDirectory.exists()) sailgribDirectory.mkdir();
		}

		boolean result = true;
		File directory = null;
		if (put_in_sailgrib_directory)
			directory = new File(Environment.getExternalStorageDirectory()+"/sailgrib/"+assetDirectory);
		else
			directory = new File(Environment.getExternalStorageDirectory()+"/"+assetDirectory);

		// result stays true when the folder already exists; only a failed mkdir makes it false,
		// and then the whole copy loop is skipped.
		if (!directory.exists()) result = directory.mkdir();

		String[] files=null;
		try {
			// If listing fails, files stays null, the loop is skipped and the failure is only
			// logged.
			files  = FileUtil.getAppContext().getAssets().list(assetDirectory);
		} catch (IOException e1) {
			Log.e(FileUtil.getLogTag(), "IOException: "+e1.getMessage(), e1);		
			FileUtil.getLogger().error("MainActivity copyDirectoryFromAssets IOException: "+e1.getMessage());		
		}

		if (result && files != null) {
			for (int i=0; i<files.length; i++)	{
				//files[i] is a file name relative to the directory assetDirectory
				String realFileOutputPath = "";
				if (put_in_sailgrib_directory)
					realFileOutputPath = Environment.getExternalStorageDirectory().toString().concat("/sailgrib/")+assetDirectory+"/"+files[i];
				else
					realFileOutputPath = Environment.getExternalStorageDirectory().toString().concat("/")+assetDirectory+"/"+files[i];
				
		        InputStream myInput = null;
		        OutputStream myOutput = null;
		        try{
		        	File outFile = new File(realFileOutputPath);
		        	// An existing file is left as it is unless overwrite is set; both branches
		        	// copy the same way.
		        	if(!outFile.exists())
		        	{
		            	myInput = FileUtil.getAppContext().getAssets().open(assetDirectory+"/"+files[i]);
		                	myOutput = new FileOutputStream(outFile);
		                	byte[] buffer = new byte[1024];
		                	int length;
		                	while ((length = myInput.read(buffer))>0) 	myOutput.write(buffer, 0, length);
		                	myInput.close();
		                	myOutput.close();
		        	}
		        	else if (overwrite) {
		        		myInput = FileUtil.getAppContext().getAssets().open(assetDirectory+"/"+files[i]);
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
					FileUtil.getLogger().error("MainActivity copyDirectoryFromAssets FileNotFoundException: "+e.getMessage());		
					// continue only moves on to the next asset, and the finally block still runs
					// first and closes any stream that was opened.
					continue;
		        }
		        catch(IOException ie) {
					Log.e(FileUtil.getLogTag(), "IOException: "+ie.getMessage(), ie);
					FileUtil.getLogger().error("MainActivity copyDirectoryFromAssets IOException: "+ie.getMessage());		
		        }
		        finally {
		        	// closeQuietly ignores null and already-closed streams, so it covers the
		        	// exception paths where the explicit closes above were not reached.
		        	IOUtils.closeQuietly(myInput);
		        	IOUtils.closeQuietly(myOutput);
		        }
			}
		}
		
		// The same fixed string is returned whether or not every file was copied, so the result
		// carries no outcome.
		return "toto";
	}

}
