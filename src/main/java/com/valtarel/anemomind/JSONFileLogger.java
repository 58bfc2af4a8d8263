/*
 * Keeps a log file as one JSON document, {"events": [ ... ]}, with one object per SyncLogEvent.
 * The first write creates the file and writes the whole wrapper around the first event. Each later
 * write cuts the closing two bytes "]}", then appends a comma, the new event and "]}" again, so
 * the file is a complete document after each write that finishes. If a write fails after the cut,
 * restoreClosing puts the closing bytes back.
 */
package com.valtarel.anemomind;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONFileLogger {
	private static final String TAG=JSONFileLogger.class.getSimpleName();
	protected final String name = "TXT";
	private File logFile;

	public JSONFileLogger( File logFile )
	{
		this.logFile = logFile;
	}

	public void write( SyncLogEvent event )
	{
		// Stays -1 until the append path records the file length, so a failure in the create path,
		// or before the length is read, skips restoreClosing.
		long restoreSize = -1;
		try
		{
			if( !logFile.exists() ) // Initialize json object
			{
				logFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(logFile,true);
				BufferedOutputStream writer = new BufferedOutputStream(fos);
				
			    JSONObject json = new JSONObject();
			    // org.json drops a key whose value is null, so an event with a null getter
			    // produces an object without that key.
			    json.put("boat_id", event.getBoat_id());
			    json.put("author_id", event.getAuthor_id());
			    json.put("success", event.isSuccess());
			    json.put("comment", event.getComment());
			    json.put("filename", event.getFilename());
			    json.put("timestamp", event.getTimestamp());
			    
			    writer.write((" {\"events\": [").getBytes());
			    writer.write(json.toString().getBytes());
			    writer.write(("]}").getBytes());
			    writer.flush();
			    writer.close();
			}
			else // json object has already been written to the text file, append on the end
			{

			    // remove the last ]} to allow file appending
				FileOutputStream fos = new FileOutputStream(logFile,true);
				FileChannel outChan = fos.getChannel();
				restoreSize = outChan.size();
				// Example: " {"events": [{A}]}" of length n is cut to n-2 bytes ending in "{A}",
				// and the writes below turn it into "...{A},{B}]}". This relies on the file ending
				// exactly in "]}", which each write from this class keeps.
				outChan.truncate(outChan.size() - 2);
				outChan.close();
				
				fos = new FileOutputStream(logFile,true);
				BufferedOutputStream writer = new BufferedOutputStream(fos);
				
			    JSONObject json = new JSONObject();
			    json.put("boat_id", event.getBoat_id());
			    json.put("author_id", event.getAuthor_id());
			    json.put("success", event.isSuccess());
			    json.put("comment", event.getComment());
			    json.put("filename", event.getFilename());
			    json.put("timestamp", event.getTimestamp());
			    
				writer.write((",").getBytes());
			    writer.write(json.toString().getBytes());
			    writer.write(("]}").getBytes());
			    writer.flush();
			    writer.close();
			    
			}
		}
		catch( IOException e)
		{
			Log.e(TAG," "+e.getMessage());
			if( restoreSize >= 0 ) restoreClosing(restoreSize);
		}
		catch( JSONException e )
		{
			Log.e(TAG," "+e.getMessage());
			if( restoreSize >= 0 ) restoreClosing(restoreSize);
		}
	}

	// Puts the file back to its size before the cut, ending in "]}" again.
	private void restoreClosing( long size )
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(logFile,true);
			// size is the length before the cut, so truncating to size-2 and writing "]}" gives
			// back the original length and drops any partly written event.
			fos.getChannel().truncate(size - 2);
			fos.write(("]}").getBytes());
			fos.close();
		}
		catch( IOException e )
		{
			Log.e(TAG," "+e.getMessage());
		}
	}


}
