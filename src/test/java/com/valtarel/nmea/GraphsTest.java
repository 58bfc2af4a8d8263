/*
 * Checks the real-time graphs screen against data from two sources. The first test runs
 * NmeaStubServer over TCP through the instrument service and waits until at least three MSG_GRAPH
 * messages are collected. It then opens RealtimeMultiLineChartActivity and reads the SOG chart,
 * first for stored points and then for points added while the screen is open. The second test
 * writes one GraphPoint straight into DB_graph, with no server, and checks only the visible x
 * range that the first chart item carries.
 */
package com.valtarel.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.valtarel.graph.ChartItem;
import com.valtarel.graph.DB_graph;
import com.valtarel.graph.GraphPoint;
import com.valtarel.graph.RealtimeMultiLineChartActivity;
import com.valtarel.paid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.NmeaStubServer;

/**
 * The real-time graphs screen draws the values the instrument service stored and sends
 * (one chart per value, SOG at 6 kn from the NMEA source).
 */
@RunWith(RobolectricTestRunner.class)
public class GraphsTest {

    private NmeaStubServer server;
    private final NmeaTestSupport support = new NmeaTestSupport();

    @After
    public void tearDown() {
        support.stop();
        if (server != null) server.stop();
    }

    /**
     * Builds a fresh view for list position 0 on each call, passing no view to reuse, so each call
     * returns the chart data as it stands at that moment. Position 0 is the SOG chart.
     */
    private static LineData sogChart(ListView list) {
        View item = list.getAdapter().getView(0, null, list);
        LineChart chart = item.findViewById(R.id.chart);
        return chart.getData();
    }

    @Test
    public void graphsShowReceivedValues() throws Exception {
        server = NmeaStubServer.demo();
        server.setPeriodMs(200);
        int port = server.startTcp(0);
        NmeaTestSupport.sourcePrefs("TCP", port).commit();
        support.start();
        // a few graph points stored by the service
        for (int i = 0; i < 3; i++) {
            // The loop variable is copied because the lambda needs an effectively final value.
            // Each pass waits until more than n graph messages have arrived, so after three passes
            // at least three are stored.
            int n = i;
            assertNotNull(support.await(r -> r.what == ExternalDataService.MSG_GRAPH
                    && support.messages.stream().filter(m -> m.what == ExternalDataService.MSG_GRAPH).count() > n, 10000));
        }

        ActivityController<RealtimeMultiLineChartActivity> c = Robolectric.buildActivity(RealtimeMultiLineChartActivity.class).setup();
        ListView list = c.get().findViewById(R.id.lvRealtime_multi);
        assertNotNull("no charts", list.getAdapter());
        // At least four charts are expected, one per stored value.
        assertTrue(list.getAdapter().getCount() >= 4);

        LineData sog = sogChart(list);
        assertNotNull(sog);
        int before = sog.getDataSetByIndex(0).getEntryCount();
        assertTrue("stored points not drawn", before > 0);
        // The newest stored SOG point must be 6.0 kn, give or take 0.6.
        assertEquals(6.0, sog.getDataSetByIndex(0).getEntryForIndex(before - 1).getY(), 0.6);

        // live points keep arriving
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, every 100 ms, until the first data set holds more entries than
        // before; the assert after the loop reports a timeout.
        while (System.currentTimeMillis() < end && sogChart(list).getDataSetByIndex(0).getEntryCount() <= before) {
            NmeaTestSupport.idle();
            Thread.sleep(100);
        }
        assertTrue("live points not drawn", sogChart(list).getDataSetByIndex(0).getEntryCount() > before);
        c.pause().stop().destroy();
    }

    // The graphs open on the default range of 8 hours of their millisecond x axis.
    @Test
    public void graphsOpenOnEightHours() {
        // A single point is enough to give the adapter a chart list, and no service is running in
        // this test.
        new DB_graph(RuntimeEnvironment.getApplication()).insertPoint(
                new GraphPoint(46f, -1f, 6f, 90f, 5f, 85f, 12f, 270f, 180f, 0f, 0f, 1f, 1f, "", 0L));
        ActivityController<RealtimeMultiLineChartActivity> c = Robolectric.buildActivity(RealtimeMultiLineChartActivity.class).setup();
        ListView list = c.get().findViewById(R.id.lvRealtime_multi);
        ChartItem sog = (ChartItem) list.getAdapter().getItem(0);
        // the chart items hand the range times 1000 to the chart
        assertEquals(8 * 3600 * 1000f, sog.visibleXRangeMaximum * 1000f, 1f);
        c.pause().stop().destroy();
    }
}
