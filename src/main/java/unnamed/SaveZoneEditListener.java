package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.valtarel.paid.NoGoZoneEditActivity;
import com.valtarel.paid.NoGoZoneKmlFileWriter;

import java.io.File;
import java.io.IOException;

/**
 * Writes the edited zone back to its KML file and closes with RESULT_OK.
 */
public class SaveZoneEditListener implements View.OnClickListener {
    final NoGoZoneEditActivity activity;

    public SaveZoneEditListener(NoGoZoneEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // a zone file that could not be read is left as it is
        if (activity.currentZone == null) {
            return;
        }
        String zoneName = activity.zoneNameEdit.getText().toString();
        // A trailing ".kml" typed by the user is stripped, so "reef.kml" becomes "reef".
        if (zoneName.endsWith(".kml")) {
            zoneName = zoneName.substring(0, zoneName.length() - 4);
            activity.zoneNameEdit.setText(zoneName);
            activity.currentZone.setZoneName(zoneName);
        }
        activity.currentZone.setZoneName(activity.zoneNameEdit.getText().toString());
        // The file name stays as loaded, so renaming the zone changes the name inside the file,
        // not the file path.
        File destFile = new File(Environment.getExternalStorageDirectory()+"/"+ activity.folderName + "/" + activity.fileName);
        try {
            // write zone to KML file
            NoGoZoneKmlFileWriter.writeKmlNoGoZoneFile(activity.currentZone, destFile);
        } catch (IOException e) {
            Log.e(NoGoZoneEditActivity.getTag(), "IOException: " + e.getMessage(), e);
            NoGoZoneEditActivity.getLogger(activity).error("MyNoGoZoneEditActivity onCreate ExcIOExceptioneption: " + e.getMessage());
            Toast.makeText(activity, "Could not save the zone file: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // RESULT_OK is returned only when the write succeeded; else the editor stays open.
        Intent resultIntent = new Intent();
        // Set result and finish this Activity. Set RESULT_OK so activity.onActivityResult is called on calling activity
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
}
