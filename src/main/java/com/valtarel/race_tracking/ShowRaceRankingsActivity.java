/*
 * onCreate reads the active race id, restores the saved ranking choice and starts CalcRankingTask,
 * which recomputes the rankings on a background thread and then calls showRanking on the UI
 * thread. showRanking reads the boats from the database on each call, so switching the spinner
 * redraws from whatever ranks are stored, even before the calculation ends. rankOf picks the rank
 * used both to sort and to print each boat.
 */
package com.valtarel.race_tracking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.LocaleHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Recomputes the rankings of the active race (preference track_race_active_race_id) and shows
 * them: real time (ranking_gross) or corrected time (ranking_net), as chosen in the spinner and
 * kept in the preference track_race_displayed_ranking ("0" or "1").
 */
public class ShowRaceRankingsActivity extends Activity {
    private static final String TAG = ShowRaceRankingsActivity.class.getSimpleName();

    DB_race_tracking db = new DB_race_tracking();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
    int activeRaceId = -1;
    Spinner rankingSpinner;
    ProgressBar progressBar;
    TextView rankingText;
    boolean rankingCalculated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_race_ranking);
        activeRaceId = prefs.getInt("track_race_active_race_id", -1);
        setTitle(db.getRaceName(activeRaceId));

        rankingSpinner = findViewById(R.id.spinnerRanking);
        progressBar = findViewById(R.id.progressBarCalcRanking);
        rankingText = findViewById(R.id.ranking_text);

        int displayed = 0;
        try {
            // The choice is stored as a string; a value that is not a number falls back to 0.
            displayed = Integer.parseInt(prefs.getString("track_race_displayed_ranking", "0"));
        } catch (NumberFormatException e) {
            displayed = 0;
        }
        // Capped at the last entry: a stored "5" with two entries selects position 1.
        rankingSpinner.setSelection(Math.min(displayed, rankingSpinner.getCount() - 1));
        rankingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saved as a string, to match the parseInt read in onCreate.
                prefs.edit().putString("track_race_displayed_ranking", String.valueOf(position)).commit();
                showRanking();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Without a race the list is shown from stored data and no recalculation is started.
        if (db.getRace(activeRaceId) == null) {
            Toast.makeText(this, getString(R.string.toast_loadrace_race_database_isnull), Toast.LENGTH_SHORT).show();
            showRanking();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        new CalcRankingTask().execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * One line per boat: rank, id in race, name, rating and status, ordered by the chosen rank
     * (boats without a rank last); the boats shown are those displayed on the map.
     */
    void showRanking() {
        final boolean corrected = rankingSpinner.getSelectedItemPosition() == 1;
        ArrayList<RaceBoat> boats = db.getActiveBoats(activeRaceId);
        if (boats.isEmpty()) {
            rankingText.setText(getString(R.string.no_ranking));
            return;
        }
        Collections.sort(boats, new Comparator<RaceBoat>() {
            @Override
            public int compare(RaceBoat b1, RaceBoat b2) {
                int r1 = rankOf(b1, corrected);
                int r2 = rankOf(b2, corrected);
                // A rank of 0 or less counts as none and sorts last; equal ranks, including all
                // unranked boats, fall back to id in race. Ids 7, 3, 5 with ranks 2, 0, 1 give 5,
                // 7, 3.
                if (r1 <= 0) r1 = Integer.MAX_VALUE;
                if (r2 <= 0) r2 = Integer.MAX_VALUE;
                return r1 != r2 ? Integer.compare(r1, r2) : Integer.compare(b1.getBoat_id_in_race(), b2.getBoat_id_in_race());
            }
        });
        StringBuilder sb = new StringBuilder();
        // Locale.US fixes '.' as the decimal mark, and the header widths match the row format
        // below.
        sb.append(String.format(Locale.US, "%-4s %-5s %-32s %-7s %s\n", getString(R.string.pos), getString(R.string.id),
                getString(R.string.name), getString(R.string.rating), getString(R.string.status)));
        for (RaceBoat boat : boats) {
            int rank = rankOf(boat, corrected);
            // A boat marked both arrived and retired shows as arrived.
            String status = boat.isArrived() ? getString(R.string.arrived) : boat.isRetired() ? getString(R.string.withdrawn) : "";
            // Rank 3 prints as "03" and no rank as "-"; a rating of 1.05 prints as "1.050". Names
            // longer than 32 characters push the later columns right.
            sb.append(String.format(Locale.US, "%-4s %-5d %-32s %-7.3f %s\n", rank > 0 ? String.format(Locale.US, "%02d", rank) : "-",
                    boat.getBoat_id_in_race(), boat.getName(), boat.getRating(), status));
        }
        rankingText.setText(sb.toString());
    }

    private static int rankOf(RaceBoat boat, boolean corrected) {
        // without ratings no corrected rank is computed, so the real time rank stands
        if (corrected && boat.getRanking_net() > 0) return boat.getRanking_net();
        return boat.getRanking_gross();
    }

    class CalcRankingTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Race2Track race = db.getRace(activeRaceId);
            // Without a race or a racecourse file there is nothing to rank against, so the task
            // reports failure.
            if (race == null || race.getRace_course_file_name() == null) {
                return false;
            }
            return new Ranking(race).calcRanking();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread; on failure the toast is shown but the stored ranks are still
            // displayed.
            progressBar.setVisibility(View.GONE);
            rankingCalculated = result;
            Context context = SailGribApp.getAppContext();
            if (!result) {
                Toast.makeText(context, context.getString(R.string.track_race_message_rankings_calculation_failed), Toast.LENGTH_SHORT).show();
            }
            showRanking();
        }
    }
}
