/*
 * Reads a GRIB file on a background thread from the path given as the first execute argument and
 * stores it as GribMath's wind grib file. A failed read is logged and the setter is not called, so
 * the stored file stays as it was.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.valtarel.nmea.GribMath;

public class WindGribLoadTask extends AsyncTask<String, Void, String> {
   public WindGribLoadTask(GribMath sgGribMathService) {
      this.math = sgGribMathService;
   }

   protected String doInBackground(String... params) {
      try {
          GribMath.setWindGribFile(this.math,this. math.readGribFile(params[0]));
         return null;
      } catch (Exception e) {
         Log.e(GribMath.getTag(), e.getMessage() + "");
         return null;
      }
   }

   protected void onPreExecute() {
   }

   protected void onProgressUpdate(Void... values) {
   }

   protected void onPostExecute(String result) {
      // Logs the file name only when GribMath reports it is ready.
      if (GribMath.isReady(this.math)) {
         Log.d(GribMath.getTag(), "Read wind grib file in GribMath: " + GribMath.getWindFileName(this.math));
      }
   }
 final GribMath math;
}
