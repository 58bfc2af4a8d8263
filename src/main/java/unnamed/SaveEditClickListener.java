package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.valtarel.slow_zone.SlowZoneEditActivity;
import com.valtarel.slow_zone.SlowZoneKmlFileWriter;

import java.io.File;
import java.io.IOException;

/**
 * Writes the edited name and efficiency to the current zone's file. It stays open, and says so,
 * when the write throws.
 */
public class SaveEditClickListener implements View.OnClickListener {

	final SlowZoneEditActivity activity;
	
	public SaveEditClickListener(SlowZoneEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// a zone file that could not be read is left as it is
		if (activity.currentZone == null) {
			return;
		}

		String zoneName = activity.nameEdit.getText().toString();
		// A trailing ".kml" is stripped, e.g. "Gulf.kml" becomes "Gulf", so the zone name never
		// carries the extension.
		if (zoneName.endsWith(".kml")) {
			zoneName = zoneName.substring(0, zoneName.length() - 4);
			activity.nameEdit.setText(zoneName);
			activity.currentZone.setZoneName(zoneName);
		}
		activity.currentZone.setZoneName(activity.nameEdit.getText().toString());
		// Percent to fraction, e.g. 70 becomes 0.7. Text that is not a number leaves the editor open
		// before anything is written.
		try {
			activity.currentZone.setPolarEfficiency(Double.parseDouble(activity.efficiencyEdit.getText().toString())/100.0);
		} catch (NumberFormatException e) {
			Log.e(SlowZoneEditActivity.getTag(), "NumberFormatException: " + e.getMessage(), e);
			return;
		}
		

		// Open the current zone's KML file for write
		File kmlFile = new File(Environment.getExternalStorageDirectory() + "/" + activity.kmlDir + "/" + activity.zoneFileName);

		try {
			SlowZoneKmlFileWriter.writeKmlSlowZoneFile(activity.currentZone, kmlFile);

		} catch (IOException e) {
			Log.e(SlowZoneEditActivity.getTag(), "IOException: " + e.getMessage(), e);
			SlowZoneEditActivity.getLogger(activity).error("MySlowZoneEditActivity onCreate ExcIOExceptioneption: " + e.getMessage());
			Toast.makeText(activity, "Could not save the zone file: " + e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}

		// Create the result Intent
		Intent resultIntent = new Intent();	

		// return the result of this operation
		activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();

	}

}
