/*
 * Handles AIS message 02 the same way as message 01: it checks the display preference, builds a
 * PositionReport with rescaled fields and the shared lastW4dTime, and lets handleDigitalYachtDemo
 * stop the report before processPositionReport runs.
 */
package com.valtarel.nmea;

import android.util.Log;

import net.sf.marineapi.ais.event.AbstractAISMessageListener;
import net.sf.marineapi.ais.message.AISMessage02;
import net.sf.marineapi.ais.util.ManeuverIndicator;
import net.sf.marineapi.ais.util.NavigationalStatus;

public class ExternalDataService$AISListenerMessage02 extends AbstractAISMessageListener<AISMessage02> {

        /**
         * Owning service; it supplies the preferences, the flags, the shared timestamp and the
         * processing calls.
         */
        final ExternalDataService service;

        public ExternalDataService$AISListenerMessage02(ExternalDataService service) {
            this.service = service;
        }

        @Override
        public void onMessage(AISMessage02 msg) {

            // if enable ais display is disabled, do nothing
            if (!ExternalDataService.getPreferences(service).getBoolean("nav_display_ais", true))
                return;

            // Only debugLayline enables this log line; tacktickDebug does not, unlike message 01.
            if (service.debugLayline) {
                Log.v(ExternalDataService.getTag2(), "AISListenerMessage02 mmsi: "+msg.getMMSI());
            }
            // lastW4dTime is stamped with the receive time only when no log source is enabled;
            // otherwise the stored value is reused.
            if (!service.logSourceEnabled) {
                service.lastW4dTime = System.currentTimeMillis();
            }


            // Speed 1023 becomes 0, and any other speed is divided by ten (87 gives 8.7). A
            // heading of 511 is replaced by the course rounded to whole degrees.
            PositionReport p = new PositionReport(0, 1, msg.getMMSI(), NavigationalStatus.toString(msg.getNavigationalStatus()),
                    msg.getSpeedOverGround()!=1023?(float) msg.getSpeedOverGround()/10.0f:0.0f, msg.getPositionAccuracy(),
                    msg.getLongitudeInDegrees(), msg.getLatitudeInDegrees(),
                    (float) msg.getCourseOverGround()/10.0f,
                    msg.getTrueHeading()!=511?msg.getTrueHeading():Math.round((float) msg.getCourseOverGround()/10.0f),
                    msg.getTimeStamp(), ManeuverIndicator.toString(msg.getManouverIndicator()), service.lastW4dTime);

            // don't process if our own boat is there
            if (service.handleDigitalYachtDemo(p))
                return;

            // process the position report
            service.processPositionReport(p);
        }
    }
