/*
 * Refills the harbor table from the bundled harbor CSV asset on a background thread. The table is
 * emptied first on the main thread. importCsv then reads the file line by line, skips the header
 * and turns each row into a HarborRec. All inserts share one database transaction that is
 * committed only after the last row. Per-row names and a final row count go through
 * publishProgress to logProgress, which writes them to the verbose log.
 */
package unnamed;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.valtarel.tide.DB_Tides;
import com.valtarel.tide.HarborRec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HarborImportTask extends AsyncTask<Void, String, Void> {

    /**
     * Supplies the asset context, the loading flag and the transaction and insert calls used
     * during the import.
     */
    final DB_Tides database;

    public HarborImportTask(DB_Tides db)
    {
        database = db;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so the old rows are gone before any
        // insert; the delete is issued directly and is not part of the import transaction.
        DB_Tides.getDatabase().execSQL("delete from harbor");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Runs off the main thread; all the work is in importCsv, whose result is always null.
        return importCsv(voids);
    }

    @Override
    protected void onProgressUpdate(String... values)
    {
        logProgress(values);
    }

    /**
     * Only IOException is caught here, so a parse error such as a non-numeric column leaves the
     * method as an exception, passing through the finally block.
     */
    protected Void importCsv(Void... voids)
    {

    	AssetManager am = DB_Tides.getContext(database).getAssets();
    	
    	// These locals only carry each parsed value to its setter and are overwritten on every
    	// row.
    	int id=0;
    	int z0=0;
		int sa_a=0;
		int q1_a=0;
		int o1_a=0;
		int k1_a=0;
		int n2_a=0;
		int m2_a=0;
		int s2_a=0;
		int mn4_a=0;
		int m4_a=0;
		int ms4_a=0;
		int sa_p=0;
		int q1_p=0;
		int o1_p=0;
		int k1_p=0;
		int n2_p=0;
		int m2_p=0;
		int s2_p=0;
		int mn4_p=0;
		int m4_p=0;
		int ms4_p=0;
		
		double pvh=0;
		double pmh=0;
		double bmh=0;
		double bvh=0;
		double pvt=0;
		double pmt=0;
		double bmt=0;
		double bvt=0;

    	int line_number=0;
    	// Tracks whether a transaction is open, so the finally block can end one that was begun
    	// but never committed.
    	boolean inTransaction=false;
    	InputStream is;
    	try {
    		is = am.open("tides_data/harbor.csv");
    		
    	    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
    	    String line = "";
    	    String delimiter = ",";
    	    String[] tokens;
    	    // A fresh record is made for every row. Columns 27 to 34 are optional, and a row without
    	    // them leaves those fields at the record's defaults.
    	    HarborRec newHarbor= new HarborRec();

    	    // One transaction covers every insert, so the rows are committed together at the end
    	    // rather than one by one.
    	    database.mBeginTransaction();
    	    inTransaction=true;

    	    while((line = br.readLine()) != null)
    	    {
    	    	// A plain comma split: String.split drops trailing empty fields, so empty columns
    	    	// at the end of a row shorten the token array.
    	    	tokens = line.split(delimiter);
    		    
    		    // the first line is the header
    		    if(line_number > 0 )
    			{
    	    		// Per-row progress is published only while the database reports it is loading;
    	    		// the final count below is published regardless.
    	    		if(DB_Tides.getLoading(database)) {
    					publishProgress("0", tokens[1]);
    	    		}
    			
    				newHarbor = new HarborRec();
    				// Columns 0 to 26 are required: a missing one throws
    				// ArrayIndexOutOfBoundsException and a non-numeric one NumberFormatException,
    				// and neither is caught by the IOException handler.
    				id = Integer.parseInt(tokens[0]);
    				newHarbor.setId(id);
    				// Single quotes in both names are replaced by spaces, so a name such as d'Or
    				// is stored as d Or.
    				newHarbor.setName(tokens[1].replaceAll("'", " "));
    				newHarbor.setNameSearch(tokens[2].replaceAll("'", " "));
    				newHarbor.setLatitude(Double.parseDouble(tokens[3]));
    				newHarbor.setLongitude(Double.parseDouble(tokens[4]));
    				
    				// Columns 5 to 25 are whole numbers: z0 first, then ten _a values in columns 6
    				// to 15 and ten _p values in columns 16 to 25, in the same order.
    				z0 = Integer.parseInt(tokens[5]);
    				newHarbor.setZ0(z0);
    				
    				sa_a = Integer.parseInt(tokens[6]);
    				newHarbor.setSa_a(sa_a);
    				
    				q1_a = Integer.parseInt(tokens[7]);
    				newHarbor.setQ1_a(q1_a);
    				
    				o1_a = Integer.parseInt(tokens[8]);
    				newHarbor.setO1_a(o1_a);
    				
    				k1_a = Integer.parseInt(tokens[9]);
    				newHarbor.setK1_a(k1_a);
    				
    				n2_a = Integer.parseInt(tokens[10]);
    				newHarbor.setN2_a(n2_a);
    				
    				m2_a = Integer.parseInt(tokens[11]);
    				newHarbor.setM2_a(m2_a);
    				
    				s2_a = Integer.parseInt(tokens[12]);
    				newHarbor.setS2_a(s2_a);
    				
    				mn4_a = Integer.parseInt(tokens[13]);
    				newHarbor.setMN4_a(mn4_a);
    				
    				m4_a = Integer.parseInt(tokens[14]);
    				newHarbor.setM4_a(m4_a);
    				
    				ms4_a = Integer.parseInt(tokens[15]);
    				newHarbor.setMS4_a(ms4_a);
    				
    				sa_p = Integer.parseInt(tokens[16]);
    				newHarbor.setSa_p(sa_p);
    				
    				q1_p = Integer.parseInt(tokens[17]);
    				newHarbor.setQ1_p(q1_p);
    				
    				o1_p = Integer.parseInt(tokens[18]);
    				newHarbor.setO1_p(o1_p);
    				
    				k1_p = Integer.parseInt(tokens[19]);
    				newHarbor.setK1_p(k1_p);
    				
    				n2_p = Integer.parseInt(tokens[20]);
    				newHarbor.setN2_p(n2_p);
    				
    				m2_p = Integer.parseInt(tokens[21]);
    				newHarbor.setM2_p(m2_p);
    							
    				s2_p = Integer.parseInt(tokens[22]);
    				newHarbor.setS2_p(s2_p);
    				
    				mn4_p = Integer.parseInt(tokens[23]);
    				newHarbor.setMN4_p(mn4_p);
    				
    				m4_p = Integer.parseInt(tokens[24]);
    				newHarbor.setM4_p(m4_p);
    				
    				ms4_p = Integer.parseInt(tokens[25]);
    				newHarbor.setMS4_p(ms4_p);
    				// Column 26 is parsed straight into setTZ without a local.
    				newHarbor.setTZ(Integer.parseInt(tokens[26]));

					// The optional group is taken whenever a row has more than 27 tokens, and then
					// all eight of columns 27 to 34 are read as decimals.
					if(tokens.length > 27) {
						pvh = Double.parseDouble(tokens[27]);
						newHarbor.setPV_h(pvh);

						pmh = Double.parseDouble(tokens[28]);
						newHarbor.setPM_h(pmh);

						bmh = Double.parseDouble(tokens[29]);
						newHarbor.setBM_h(bmh);

						bvh = Double.parseDouble(tokens[30]);
						newHarbor.setBV_h(bvh);

						pvt = Double.parseDouble(tokens[31]);
						newHarbor.setPV_t(pvt);

						pmt = Double.parseDouble(tokens[32]);
						newHarbor.setPM_t(pmt);

						bmt = Double.parseDouble(tokens[33]);
						newHarbor.setBM_t(bmt);

						bvt = Double.parseDouble(tokens[34]);
						newHarbor.setBV_t(bvt);
					}

    				// The record is written inside the open transaction and becomes visible only
    				// after the commit below.
    				database.insertHarborTransac(newHarbor);
    			}
    	    	line_number++;
    	    }

    	    // Reached only when every line parsed, so a partial import is never committed.
    	    database.mCommitTransaction();
    	    inTransaction=false;

    	    br.close();

    	    // line_number also counts the header, so one is subtracted to report the rows
    	    // inserted. For example, a header plus 100 rows reports 100.
    	    if(line_number>0) {
    	    	publishProgress("1", Integer.toString(line_number - 1));
    	    }
    	} catch (IOException e) {
    		// An asset that cannot be opened or read lands here; the error is only printed and the
    		// task still returns null.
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
     * Runs on the main thread through onProgressUpdate; values[0] is the code and values[1] the
     * text, and any other code is ignored.
     */
    protected void logProgress(String... values) {
    	// Code "0" carries a harbor name for each row, and "1" carries the final row count once.
    	if(values[0].equalsIgnoreCase("0")) {
            Log.v(DB_Tides.getTag(), "inserting into harbor : " + values[1]);
    	}
    	else if (values[0].equalsIgnoreCase("1")) {
            Log.v(DB_Tides.getTag(), "inserted " + values[1] + " rows into harbor : ");
    	}
    }
}
