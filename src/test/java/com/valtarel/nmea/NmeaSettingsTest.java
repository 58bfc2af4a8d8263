package com.valtarel.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J22: the NMEA settings screen applies a source preset (address, port and protocol of the
 * device) and refuses an invalid server address.
 */
@RunWith(RobolectricTestRunner.class)
public class NmeaSettingsTest {

    @Test
    @SuppressWarnings("deprecation")
    public void presetAndAddressValidation() {
        SharedPreferences prefs = NmeaTestSupport.prefs();
        prefs.edit().putString("nmea_source", "TCP_IP").putString("protocol", "UDP").commit();
        ActivityController<NMEASettingsActivity> c = Robolectric.buildActivity(NMEASettingsActivity.class).setup();
        NMEASettingsActivity a = c.get();

        // choosing the MiniPlex multiplexer fills in its address, port and protocol
        ((ListPreference) a.findPreference("nmea_source")).setValue("MiniPlex");
        NmeaTestSupport.idle();
        assertEquals(a.getString(com.valtarel.paid.R.string.miniplex_server_ip_address), prefs.getString("server_ip_address", ""));
        assertEquals(a.getString(com.valtarel.paid.R.string.miniplex_server_port), prefs.getString("port", ""));
        assertEquals("TCP", prefs.getString("protocol", ""));
        assertFalse(a.findPreference("protocol").isEnabled());

        // coming back to the screen shows the same preset
        c.pause().resume();
        assertEquals("TCP", ((ListPreference) a.findPreference("protocol")).getValue());

        // an address that is not an IPv4 address is replaced by the default
        ((ListPreference) a.findPreference("nmea_source")).setValue("TCP_IP");
        NmeaTestSupport.idle();
        ((EditTextPreference) a.findPreference("server_ip_address")).setText("300.1.2.3");
        NmeaTestSupport.idle();
        assertEquals(a.getString(com.valtarel.paid.R.string.server_ip_address_default), prefs.getString("server_ip_address", ""));
        c.pause().stop().destroy();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void nkeOutputSlotShowsItsValue() {
        ActivityController<NKESettingsActivity> c = Robolectric.buildActivity(NKESettingsActivity.class).setup();
        ListPreference slot3 = (ListPreference) c.get().findPreference("nke_dynamic_3");
        slot3.setValue("10");
        NmeaTestSupport.idle();
        String[] summaries = c.get().getResources().getStringArray(com.valtarel.paid.R.array.nke_dynamic_values_summary);
        assertEquals(summaries[10], String.valueOf(slot3.getSummary()));
        c.pause().stop().destroy();
    }
}
