/*
 * Handles AIS message 01 received over an internet feed. It builds the same PositionReport as the
 * local listener but with source value 1. It passes the report to processPositionReport only when
 * aisTargetDb holds no local position for that MMSI from the last ten minutes, so a fresh local
 * report takes precedence. There is no handleDigitalYachtDemo check here.
 */
package com.valtarel.nmea;

import android.util.Log;

import net.sf.marineapi.ais.event.AbstractAISMessageListener;
import net.sf.marineapi.ais.message.AISMessage01;
import net.sf.marineapi.ais.util.ManeuverIndicator;
import net.sf.marineapi.ais.util.NavigationalStatus;

public class ExternalDataService$AISOverInternetListenerMessage01 extends AbstractAISMessageListener<AISMessage01> {

        /**
         * Owning service; it supplies the preferences, the flags, lastW4dTime and the database
         * lookup.
         */
        final ExternalDataService service;

        public ExternalDataService$AISOverInternetListenerMessage01(ExternalDataService service) {
            this.service = service;
        }

        @Override
        public void onMessage(AISMessage01 msg) {

            // if enable ais display is disabled, do nothing
            if (!ExternalDataService.getPreferences(service).getBoolean("nav_display_ais", true))
                return;

            // Logs when aisDebug or tacktickDebug is set; the two outcome messages below use the
            // same test.
            if (service.aisDebug||service.tacktickDebug) {
                Log.v(ExternalDataService.getTag2(), "AISOverInternetListenerMessage01 mmsi: "+msg.getMMSI());
            }
            if (!service.logSourceEnabled) {
                service.lastW4dTime = System.currentTimeMillis();
            }


            // Source value 1 here against 0 in the local listeners; the remaining decoding matches
            // them. Speed 1023 becomes 0, other speeds are in tenths, and a heading of 511 is
            // replaced by the rounded course.
            PositionReport p = new PositionReport(1, 1, msg.getMMSI(), NavigationalStatus.toString(msg.getNavigationalStatus()),
                    msg.getSpeedOverGround()!=1023?(float) msg.getSpeedOverGround()/10.0f:0.0f, msg.getPositionAccuracy(),
                    msg.getLongitudeInDegrees(), msg.getLatitudeInDegrees(),
                    (float) msg.getCourseOverGround()/10.0f,
                    msg.getTrueHeading()!=511?msg.getTrueHeading():Math.round((float) msg.getCourseOverGround()/10.0f),
                    msg.getTimeStamp(), ManeuverIndicator.toString(msg.getManouverIndicator()), service.lastW4dTime);

            //get most recent local position report for this mmsi
            long mostRecentPosition =  service.aisTargetDb.getMostRecentLocalPositionReportTimeMilli(p.getMmsi());
            //compare to current system time

            // if greater than 10 minutes old, then process
            if  ((System.currentTimeMillis() - mostRecentPosition) > 600000L) {
                // process the position report
                service.processPositionReport(p);
                if (service.aisDebug||service.tacktickDebug) {
                    Log.v(ExternalDataService.getTag2(), "AISOverInternetListenerMessage01 processed as we have no recent local position for that mmsi: "+msg.getMMSI());
                }
            } else {
                if (service.aisDebug||service.tacktickDebug) {
                    Log.v(ExternalDataService.getTag2(), "AISOverInternetListenerMessage01 not processed as we have a recent local position for that mmsi: "+msg.getMMSI());
                }
            }

        }
    }
