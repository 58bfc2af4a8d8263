/*
 * Click handler for the slow-zone point editor. It deletes the current point from the zone's first
 * polygon, writes the whole zone back to its KML file on external storage and closes the editor.
 * When the polygon has three points or fewer, nothing is removed or written, a short toast is
 * shown instead, and the editor still closes.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.slow_zone.SlowZoneKmlFileWriter;
import com.valtarel.slow_zone.SlowZonePointEditActivityDMS;

import java.io.File;
import java.io.IOException;

public class SaveKmlClickListener implements View.OnClickListener {
	final SlowZonePointEditActivityDMS activity;
	
	public SaveKmlClickListener(SlowZonePointEditActivityDMS activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// More than 3 points are required so that at least 3 remain after the removal; with
		// exactly 3, the else branch runs.
		if(activity.slowZone.getPolygons().get(0).getPoints().size() > 3)
		{
			activity.slowZone.getPolygons().get(0).removePoint(activity.pointId);
			//Save to File
			File pathAndFileName = new File(Environment.getExternalStorageDirectory() + "/" + activity.kmlDirectory + "/" +activity.kmlFileName);
			try {
				SlowZoneKmlFileWriter.writeKmlSlowZoneFile(activity.slowZone, pathAndFileName);
			} catch (IOException e) {
				
				// A failed write is logged and shown to the user, and the editor still closes.
				Log.e(SlowZonePointEditActivityDMS.getTag(), "IOException: "+e.getMessage(), e);
				SlowZonePointEditActivityDMS.getLogger(activity).error("SlowZonePointEditActivity onCreate ExcIOExceptioneption: "+e.getMessage());
				Toast.makeText(activity.getApplicationContext(), "Saving the slow zone failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
			
		}
		else
		{
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.slow_zone_must_have_3_polygons), duration);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
		// Runs on both branches and after a failed write, so the editor closes on every click.
		activity.finish();		
	}
}
