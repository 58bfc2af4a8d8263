/*
 * Runs ExternalDataService against an NMEA server on a free local TCP port and checks what reaches
 * its clients. NmeaTestSupport starts the service and records its replies. The first test chooses
 * five panel slots, inflates the panel and polls until all five value fields fill, then checks
 * their texts. The second test waits for a first over-ground message and clears the record. It
 * then feeds an RMC sentence with an empty course straight into the service's sentence listener
 * and checks that the next over-ground message still carries a course.
 */
package com.valtarel.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import net.sf.marineapi.nmea.event.SentenceEvent;
import net.sf.marineapi.nmea.parser.SentenceFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.NmeaStubServer;

/**
 * The NMEA panel shows the values ExternalDataService reads from an NMEA source on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class NmeaTcpTest {

    /**
     * Assigned inside each test, so it stays null if a test fails before starting a server;
     * tearDown checks for that.
     */
    private NmeaStubServer server;
    private final NmeaTestSupport support = new NmeaTestSupport();

    @After
    public void tearDown() {
        // The service is destroyed before the server is stopped.
        support.stop();
        if (server != null) server.stop();
    }

    @Test
    public void nmeaPanelShowsTheChosenValues() throws Exception {
        server = NmeaStubServer.demo();
        // A short period, so every chosen value arrives well inside the 20 s wait below.
        server.setPeriodMs(200);
        // Port 0 lets the system pick a free port, and the port that comes back is written into
        // the source preferences.
        int port = server.startTcp(0);
        // slots: SOG, DEPTH, TWS, AWS, Lat (positions in dynamic_labels)
        NmeaTestSupport.sourcePrefs("TCP", port)
                .putInt("nmea_dynamic_data1", 0).putInt("nmea_dynamic_data2", 5)
                .putInt("nmea_dynamic_data3", 6).putInt("nmea_dynamic_data4", 9)
                .putInt("nmea_dynamic_data5", 31).commit();
        // The preferences are committed first, so the service that start() creates finds this
        // source and these slots.
        support.start();

        LinearLayout layout = (LinearLayout) LayoutInflater.from(SailGribApp.getAppContext())
                .inflate(R.layout.nmea_panel_layout, null);
        // Built after start(), which listed the service as running and mapped its binder, so the
        // panel can bind at once.
        NMEAPanel panel = new NMEAPanel(layout);
        assertTrue("panel not bound to the service", panel.isBound());
        // Slot n shows its value in text_view_dynamic_(2n-1): slot 1 in 1, slot 3 in 5, slot 5 in
        // 9.
        TextView sog = layout.findViewById(R.id.text_view_dynamic_1);
        TextView depth = layout.findViewById(R.id.text_view_dynamic_3);
        TextView tws = layout.findViewById(R.id.text_view_dynamic_5);
        TextView aws = layout.findViewById(R.id.text_view_dynamic_7);
        TextView lat = layout.findViewById(R.id.text_view_dynamic_9);
        // Wall-clock deadline; each pass moves the main looper's clock 50 ms, so queued UI updates
        // run, and sleeps 50 ms of real time for the network thread.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && (empty(sog) || empty(depth) || empty(tws) || empty(aws) || empty(lat))) {
            NmeaTestSupport.idle();
            Thread.sleep(50);
        }
        assertEquals("6.0", sog.getText().toString());
        // slot 2 shows its value in its value field, like the other slots
        assertEquals("12.5", depth.getText().toString());
        // Wind speeds are parsed and compared within 1.0 rather than as exact text.
        assertEquals(15.0, Double.parseDouble(tws.getText().toString()), 1.0);
        assertEquals(9.0, Double.parseDouble(aws.getText().toString()), 1.0);
        assertTrue(lat.getText().toString(), lat.getText().toString().startsWith("48"));
        // Unbinds before tearDown destroys the service.
        panel.unbindExternalDataService();
    }

    @Test
    public void rmcWithAnEmptyCourseStillGivesSpeedAndCourse() throws Exception {
        server = NmeaStubServer.demo();
        // A long period, so no periodic sentence arrives after the first, and the next over-ground
        // message comes from the injected sentence.
        server.setPeriodMs(60000);
        int port = server.startTcp(0);
        NmeaTestSupport.sourcePrefs("TCP", port).commit();
        ExternalDataService service = support.start();
        // Proves the source flows; clearing afterwards makes the later wait see only messages that
        // follow the injected sentence.
        assertNotNull("no RMC from the source", support.awaitWhat(ExternalDataService.MSG_OVER_GROUND, "COG", 15000));
        support.messages.clear();

        // a boat at rest: the receiver leaves the course field empty
        service.lastLaylineTime = 0;
        // Speed 0.0 and an empty course field between it and the date.
        new ExternalDataService$MultiSentenceListener(service).sentenceRead(new SentenceEvent(this, SentenceFactory.getInstance()
                .createParser(NmeaStubServer.nmea("GPRMC,120000.00,A,4818.0000,N,00436.0000,W,0.0,,171226,,,A"))));
        NmeaTestSupport.Received overGround = support.awaitWhat(ExternalDataService.MSG_OVER_GROUND, "COG", 5000);
        assertNotNull("no SOG and COG from the RMC", overGround);
        // The course in the message matches the server's course within 0.5, so the empty field did
        // not wipe it.
        assertEquals(server.cog, overGround.data.getDouble("COG"), 0.5);
    }

    /**
     * True when the view has no text yet.
     */
    private static boolean empty(TextView t) {
        return t.getText().length() == 0;
    }
}
