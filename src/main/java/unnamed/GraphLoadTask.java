/*
 * Replays a stored list of graph points into the chart activity on a background thread, then
 * refreshes the chart list and starts the service connection that delivers live points. Each
 * point's values are copied into the activity's shared fields before the activity turns them into
 * chart entries, so the setters must run before addEntries. The load time in milliseconds is the
 * task's result.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.valtarel.graph.GraphPoint;
import com.valtarel.graph.RealtimeMultiLineChartActivity;
import com.valtarel.nmea.ExternalDataService;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.ServiceManager;

import java.util.ArrayList;

public class GraphLoadTask extends AsyncTask< Void,Void, Long > {

    final RealtimeMultiLineChartActivity cha;
    final ArrayList<GraphPoint> gp;

    public GraphLoadTask(RealtimeMultiLineChartActivity rmlca, ArrayList<GraphPoint> graphPoints) {
        this.cha = rmlca;
        gp = graphPoints;
    }

    @Override
    protected Long doInBackground(Void ... params) {
        return computeGraphPoints(params);

    }

    @Override
    protected void onPostExecute(Long result) {
        onGraphLoaded(result);
    }

    protected Long computeGraphPoints(Void ... params) {
        final long startMs = System.currentTimeMillis();
        // Counting starts at 1, so the point at index 0 is never replayed; with fewer than two
        // points the loop does not run.
        RealtimeMultiLineChartActivity.setEntryCount(cha,1);
        while (RealtimeMultiLineChartActivity.getEntryCount(cha) < gp.size()) {
            final GraphPoint g = gp.get(RealtimeMultiLineChartActivity.getEntryCount(cha));
            RealtimeMultiLineChartActivity.setCurrentTimestamp(cha, g.getTimestamp());

            RealtimeMultiLineChartActivity.setSog(cha, g.getSog());
            RealtimeMultiLineChartActivity.setCog(cha, g.getCog());
            RealtimeMultiLineChartActivity.setStw(cha, g.getStw());
            RealtimeMultiLineChartActivity.setCtw(cha, g.getCtw());
            RealtimeMultiLineChartActivity.setTws(cha, g.getTws());
            RealtimeMultiLineChartActivity.setTwd(cha, g.getTwd());
            RealtimeMultiLineChartActivity.setTwa(cha, g.getTwa());
            RealtimeMultiLineChartActivity.setCs(cha, g.getCs());
            RealtimeMultiLineChartActivity.setCd(cha, g.getCd());
            // The two efficiency values are scaled by 100 before they are stored, as in the live
            // message handler.
            RealtimeMultiLineChartActivity.setStwEff(cha, g.getStw_eff() * 100);
            RealtimeMultiLineChartActivity.setVmgEff(cha, g.getVmg_eff() * 100);
            // Only the last point passes true: with 4 points, indices 1 and 2 pass false and index
            // 3 passes true.
            if (RealtimeMultiLineChartActivity.getEntryCount(cha) < gp.size() - 1) {
                RealtimeMultiLineChartActivity.addEntries(cha, false);
            } else {
                RealtimeMultiLineChartActivity.addEntries(cha, true);
            }
            RealtimeMultiLineChartActivity.incrementEntryCount(cha);
        }

        // done. Compute total time and pass result
        final Long result = System.currentTimeMillis() - startMs;
        Log.d(RealtimeMultiLineChartActivity.getLogTag(), "Finished graph initialization for :" + gp.size() + " points in " + result + " ms");
        return result;
    }

    /**
     * Runs on the main thread after loading, so live updates are wired only once the history is in
     * place.
     */
    protected void onGraphLoaded(Long result) {
        RealtimeMultiLineChartActivity.getChartAdapter(cha).notifyDataSetChanged();
        RealtimeMultiLineChartActivity.setServiceManager(cha, new ServiceManager(SailGribApp.getAppContext(), ExternalDataService.class, new GraphMessageHandler(this)));
    }



}
