/*
 * Handles AIS safety related messages (message 14) while AIS display is enabled. It always logs
 * the text. It stamps lastW4dTime and stores the MMSI and text in aisTargetDb only when no log
 * source is enabled.
 */
package com.valtarel.nmea;

import android.util.Log;

import net.sf.marineapi.ais.event.AbstractAISMessageListener;
import net.sf.marineapi.ais.message.AISMessage14;

public class ExternalDataService$AISListenerMessage14 extends AbstractAISMessageListener<AISMessage14> {

        /**
         * Owning service; it supplies the preferences, the log source flag and the target
         * database.
         */
        final ExternalDataService service;

        public ExternalDataService$AISListenerMessage14(ExternalDataService service) {
            this.service = service;
        }

        @Override
        public void onMessage(AISMessage14 msg) {

            // if enable ais display is disabled, do nothing
            if (!ExternalDataService.getPreferences(service).getBoolean("nav_display_ais", true))
                return;

        		// Logged at verbose level regardless of any debug flag.
        		Log.v(ExternalDataService.getTag2(), "AISListenerMessage14 mmsi: "+msg.getMMSI()+"| MSG: "+msg.getSafetyRelatedMessage());

            if (!service.logSourceEnabled) {
                service.lastW4dTime = System.currentTimeMillis();
            }
        		if (!service.logSourceEnabled) {
        			service.aisTargetDb.insertSafetyRelatedMessage(msg.getMMSI(), msg.getSafetyRelatedMessage());
        		}
        }
    }
