/*
 * Saves the route being edited. The typed name becomes the route name, and the same name plus
 * ".kml" becomes the file name. The waypoints are written as KML under the editor's route
 * directory on external storage, and that file name is stored as the "route" preference. The
 * caller then gets RESULT_OK with the name in the "routeFileName" extra. If the write throws
 * IOException, the error is logged, the return skips all later steps, and the editor stays open.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.valtarel.paid.RouteEditActivity;
import com.valtarel.paid.RouteKmlFileWriter;

import java.io.File;
import java.io.IOException;

public class SaveRouteListener implements View.OnClickListener {
	final RouteEditActivity activity;

	public SaveRouteListener(RouteEditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.route.setName(activity.routeNameEdit.getText().toString());
		
		// A name "Crossing" gives the file "Crossing.kml".
		String filename = activity.route.getName() + ".kml";
		File routeFile = new File(Environment.getExternalStorageDirectory() + activity.routeDirectory + "/" + filename);
		try {
			RouteKmlFileWriter.writeKmlRouteFile(activity.route.getName(), activity.route.getWaypoints(), routeFile);
		} catch (IOException e) {
			Log.e("com.sailgrib.MyRouteEditActivity",  "IOException: " + e.getMessage(), e);
			RouteEditActivity.getLogger(activity).error("MyRouteEditActivity onCreate ExcIOExceptioneption: " + e.getMessage());
			return;
		}
				
		// Save the kml file as selected route
		SharedPreferences.Editor e = activity.prefs.edit();
		// Only the bare file name is stored, not the directory. This runs only when the write
		// above succeeded.
		e.putString("route", filename);
		e.commit();
		
		Intent result = new Intent();
		result.putExtra("routeFileName", filename);
    	activity.setResult(Activity.RESULT_OK, result); 
		activity.finish();			
	}
}
