/*
 * Refills the sub_harbor table from its bundled CSV asset on a background thread, the same way
 * HarborImportTask fills harbor. The table is emptied on the main thread, and each data row after
 * the header becomes a Sub_HarborRec. All inserts share one transaction, committed after the last
 * row. Progress messages are logged from the main thread.
 */
package unnamed;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.valtarel.tide.DB_Tides;
import com.valtarel.tide.Sub_HarborRec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SubHarborImportTask extends AsyncTask<Void, String, Void> {

    final DB_Tides database;

    public SubHarborImportTask(DB_Tides db)
    {
        database=db;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the main thread before the import and outside its transaction.
        DB_Tides.getDatabase().execSQL("delete from sub_harbor");
    }

    @Override
    protected Void doInBackground(Void... voids) {
         return importCsv(voids);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        logProgress(values);
    }

    /**
     * Returns null in every case; only IOException is caught, so a malformed row leaves through
     * the finally block as an exception.
     */
    protected Void importCsv(Void... voids)
    {
    	AssetManager am = DB_Tides.getContext(database).getAssets();
    	// Parsed values pass through these locals to the setters and are overwritten on each row.
    	int id=0;
    	int id_principal=0;
    	double pvh=0;
    	double pmh=0;
    	double bmh=0;
    	double bvh=0;
    	double pvt=0;
    	double pmt=0;
    	double bmt=0;
    	double bvt=0;
    	int line_number=0;
    	// Set while a transaction is open so the finally block can end it if the commit was never
    	// reached.
    	boolean inTransaction=false;
    	InputStream is;
    	try {
    		is = am.open("tides_data/sub_harbor.csv");
    		
    	    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
    	    String line = "";
    	    String delimiter = ",";
    	    String[] tokens;
    	    // Unlike the harbor import, one record object is reused for every row; each row sets
    	    // all fourteen columns it reads before the insert.
    	    Sub_HarborRec newSubHarbor = new Sub_HarborRec();

    	    database.mBeginTransaction();
    	    inTransaction=true;

    	    while((line = br.readLine()) != null)
    	    {
    	    	// Plain comma split: exactly 14 columns, 0 to 13, are read, and any extra columns
    	    	// are ignored.
    	    	tokens = line.split(delimiter);
    		    
    		    // the first line is the header
    		    if(line_number > 0 )
    			{
                    // Per-row names are published only while the database's loading flag is set.
                    if(DB_Tides.getLoading(database)) {
    					publishProgress("0", tokens[1]);
                    }
    			
    				id = Integer.parseInt(tokens[0]);
    				newSubHarbor.setId(id);
    				// Single quotes in names become spaces.
    				newSubHarbor.setName(tokens[1].replaceAll("'", " "));
    				newSubHarbor.setNameSearch(tokens[2].replaceAll("'", " "));
    				// Column 3 is parsed as an integer and stored through setId_principal.
    				id_principal = Integer.parseInt(tokens[3]);
    				newSubHarbor.setId_principal(id_principal);
    				
    				newSubHarbor.setLatitude(Double.parseDouble(tokens[4]));
    				newSubHarbor.setLongitude(Double.parseDouble(tokens[5]));
    				
    				pvh = Double.parseDouble(tokens[6]);
    				newSubHarbor.setPV_h(pvh);
    				
    				pmh = Double.parseDouble(tokens[7]);
    				newSubHarbor.setPM_h(pmh);

    				bmh = Double.parseDouble(tokens[8]);
    				newSubHarbor.setBM_h(bmh);
    				
    				bvh = Double.parseDouble(tokens[9]);
    				newSubHarbor.setBV_h(bvh);
    				
    				pvt = Double.parseDouble(tokens[10]);
    				newSubHarbor.setPV_t(pvt);

    				pmt = Double.parseDouble(tokens[11]);
    				newSubHarbor.setPM_t(pmt);

    				bmt = Double.parseDouble(tokens[12]);
    				newSubHarbor.setBM_t(bmt);

    				bvt = Double.parseDouble(tokens[13]);
    				newSubHarbor.setBV_t(bvt);

    				// Written inside the open transaction, so it becomes visible only after the
    				// commit.
    				database.insertSub_HarborTransac(newSubHarbor);
    			}
    	    	line_number++;
    	    }

            // Reached only after every line has parsed.
            database.mCommitTransaction();
            inTransaction=false;
    	    br.close();

    	    // line_number also counts the header, so one is subtracted to report the rows
    	    // inserted. For example, a header plus 40 rows reports 40.
    	    if(line_number>0) {
    	    	publishProgress("1", Integer.toString(line_number - 1));
    	    }
    	}
    	catch (IOException e) 
    	{
    		// An unreadable asset is only printed, and the task still returns null.
    		e.printStackTrace();
    	}
    	finally
    	{
    		// A transaction left open by a failed row is ended without being committed.
    		if(inTransaction) {
    			DB_Tides.getDatabase().endTransaction();
    		}
    	}
    	
    	return null;
    }


    /**
     * Code "0" logs one sub-harbor name and "1" logs the final count; other codes are ignored.
     */
    protected void logProgress(String... values) {
    	if(values[0].equalsIgnoreCase("0")) {
            Log.v(DB_Tides.getTag(), "inserting into sub_harbor : " + values[1]);
    	}
    	else if (values[0].equalsIgnoreCase("1")) {
            Log.v(DB_Tides.getTag(), "inserted " + values[1] + " rows into sub_harbor");
    	}
    }
}
