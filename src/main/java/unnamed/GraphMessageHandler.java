/*
 * Receives live graph messages from the data service and appends each one as a new point to the
 * chart activity. Values are read from the message bundle into the activity's shared fields, then
 * one entry is added and the chart list is refreshed; while the activity is still loading, the
 * receive rate is logged.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtarel.graph.RealtimeMultiLineChartActivity;
import com.valtarel.nmea.ExternalDataService;

class GraphMessageHandler extends Handler {
    final GraphLoadTask glt;

    GraphMessageHandler(GraphLoadTask glt) {
        this.glt = glt;
    }

    @Override
    public void handleMessage(Message msg) {

        Message.obtain();

        // Only graph messages are handled; any other message type is ignored.
        switch (msg.what) {

            case ExternalDataService.MSG_GRAPH:
                RealtimeMultiLineChartActivity.incrementPointIndex(glt.cha);
                // The latitude and longitude floats are widened to double and kept as the
                // activity's last values.
                RealtimeMultiLineChartActivity.setLastValueA(glt.cha, (double) msg.getData().getFloat("LAT"));
                RealtimeMultiLineChartActivity.setLastValueB(glt.cha, (double) msg.getData().getFloat("LON"));

                RealtimeMultiLineChartActivity.setSog(glt.cha, msg.getData().getFloat("SOG"));
                RealtimeMultiLineChartActivity.setCog(glt.cha, msg.getData().getFloat("COG"));
                RealtimeMultiLineChartActivity.setStw(glt.cha, msg.getData().getFloat("STW"));
                RealtimeMultiLineChartActivity.setCtw(glt.cha, msg.getData().getFloat("CTW"));
                RealtimeMultiLineChartActivity.setTws(glt.cha, msg.getData().getFloat("TWS"));
                RealtimeMultiLineChartActivity.setTwd(glt.cha, msg.getData().getFloat("TWD"));
                RealtimeMultiLineChartActivity.setTwa(glt.cha, msg.getData().getFloat("TWA"));
                RealtimeMultiLineChartActivity.setCs(glt.cha, msg.getData().getFloat("CS"));
                RealtimeMultiLineChartActivity.setCd(glt.cha, msg.getData().getFloat("CD"));
                RealtimeMultiLineChartActivity.setStwEff(glt.cha, msg.getData().getFloat("STW_EFF") * 100);
                RealtimeMultiLineChartActivity.setVmgEff(glt.cha,msg.getData().getFloat("VMG_EFF") * 100);

                RealtimeMultiLineChartActivity.setCurrentTimestamp(glt.cha, msg.getData().getLong("TIME_MILLI"));



                // Live points always pass true, unlike the replay, which passes true only for its
                // last point.
                RealtimeMultiLineChartActivity.addEntries(glt.cha,true);
                RealtimeMultiLineChartActivity.getChartAdapter(glt.cha).notifyDataSetChanged();

                if(RealtimeMultiLineChartActivity.isLoading(glt.cha)) {

                    // Points received per second since the start time; the added 1 ms avoids
                    // dividing by zero. With 50 points after 9999 ms, 50 / 10000 * 1000 gives
                    // 5.00, logged as 300 per minute.
                    double pointsPerSecond = ((double)(RealtimeMultiLineChartActivity.getPointIndex(glt.cha))/((double)(System.currentTimeMillis() - RealtimeMultiLineChartActivity.getStartTimestamp(glt.cha)+1))*1000);
                    // Ratio of the span between the oldest and latest timestamps to the elapsed
                    // wall time, so 600000 ms of data over 9999 ms logs 60.0.
                    double pointsPerTime = (((double)(RealtimeMultiLineChartActivity.getLatestTimestamp(glt.cha) - RealtimeMultiLineChartActivity.getOldestTimestamp(glt.cha)))/((double)(System.currentTimeMillis() - RealtimeMultiLineChartActivity.getStartTimestamp(glt.cha)+1)));

                    Log.d(RealtimeMultiLineChartActivity.getLogTag(),"Msg: " + RealtimeMultiLineChartActivity.getPointIndex(glt.cha) + " - Msg/Sec: " + String.format("%1$,.2f",pointsPerSecond) + " - Msg/Min: " + String.format("%1$,.0f",pointsPerSecond*60) + " - * " + String.format("%1$,.1f",pointsPerTime));
                 }

        }

    }
}
