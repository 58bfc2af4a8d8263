/*
 * Computes the rankings for the activity's active race on a background thread and reports the
 * outcome with a toast. doInBackground reads the activity's db and activeRaceId and refuses to
 * rank when the race lookup gives null or the race has no course file name. Otherwise it returns
 * whatever Ranking.calcRanking reports. onPostExecute then hides the progress bar that
 * LoadPositionsActivity made visible before starting this task.
 */
package com.valtarel.race_tracking;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.R;

class LoadPositionsActivity$CalcRanking extends AsyncTask<String, Void, Boolean> {
   final LoadPositionsActivity activity;

   LoadPositionsActivity$CalcRanking(LoadPositionsActivity activity) {
      this.activity = activity;
   }

   @Override
   protected Boolean doInBackground(String ... params) {
      // Runs off the UI thread, so activeRaceId is read as it stands when the task executes, not
      // when it was created.
      Race2Track race2Track = this.activity.db.getRace(this.activity.activeRaceId);
      if(race2Track == null) {
         Log.w(LoadPositionsActivity.getLogTag(), "race2Track is null");
         return false;
      } else if(race2Track.getRace_course_file_name() == null) {
         Log.w(LoadPositionsActivity.getLogTag(), "race2Track.getRace_course_file_name()== null");
         return false;
      } else {
         Ranking ranking = new Ranking(race2Track);
         return ranking.calcRanking();
      }
   }

   @Override
   protected void onPostExecute(Boolean result) {
      // Hidden on both outcomes, so the spinner never stays up after a failed calculation.
      this.activity.progressBar.setVisibility(View.GONE);
      Context context = SailGribApp.getAppContext();
      if(result.booleanValue()) {
         Toast.makeText(context, context.getString(R.string.track_race_message_rankings_calculated), Toast.LENGTH_SHORT).show();
      } else {
         Toast.makeText(context, context.getString(R.string.track_race_message_rankings_calculation_failed), Toast.LENGTH_SHORT).show();
      }
   }

   @Override
   protected void onProgressUpdate(Void ... progress) {
   }
}
