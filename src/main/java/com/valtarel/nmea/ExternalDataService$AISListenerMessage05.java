/*
 * Stores ship static data from AIS message 05 in aisTargetDb. The name is cleaned and screened
 * first: a message with no name, or with a name starting "@@", is dropped before anything is
 * written. An accepted message replaces service.ship, then updates or inserts the static data row
 * for its MMSI. Unlike the position listeners, it does not touch lastW4dTime.
 */
package com.valtarel.nmea;

import android.util.Log;

import net.sf.marineapi.ais.event.AbstractAISMessageListener;
import net.sf.marineapi.ais.message.AISMessage05;
import net.sf.marineapi.ais.util.PositioningDevice;
import net.sf.marineapi.ais.util.ShipType;

public class ExternalDataService$AISListenerMessage05 extends AbstractAISMessageListener<AISMessage05> {

        /**
         * Owning service; it holds the ship field that is overwritten here and the target
         * database.
         */
        final ExternalDataService service;

        public ExternalDataService$AISListenerMessage05(ExternalDataService service) {
            this.service = service;
        }

        @Override
        public void onMessage(AISMessage05 msg) {

            // if enable ais display is disabled, do nothing
            if (!ExternalDataService.getPreferences(service).getBoolean("nav_display_ais", true))
                return;

            if (service.debugLayline) {
                Log.v(ExternalDataService.getTag2(), "AISListenerMessage05 mmsi: "+msg.getMMSI());
            }

            // check for null or "@@" name
            String strName = msg.getName();

            // Single quotes become spaces, so "SEA'S EDGE" is stored as "SEA S EDGE". The "@@"
            // test runs on the cleaned name.
            if (msg.getName() != null) {
                // replace single quotes with spaces
                strName = msg.getName().replace("'", " ");
                if (strName.startsWith("@@")) {
                    // don't process
                    if (ExternalDataService.isDebugLogging(service)) {
                        Log.d(ExternalDataService.getTag2(), "Ignoring message05 - bad name:  "+service.ship.toString());
                    }
                    return;
                }
            }
            else {
                // don't process
                if (ExternalDataService.isDebugLogging(service)) {
                    Log.d(ExternalDataService.getTag2(), "Ignoring message05 - null name:  "+service.ship.toString());
                }
                return;
            }

            // Draught arrives in tenths, so 72 becomes 7.2. The ship type and positioning device
            // codes are turned into text here, and the bow, stern, port and starboard dimensions
            // pass through unchanged.
            service.ship = new Ship(msg.getMMSI(),
                    msg.getCallSign(),
                    strName,
                    ShipType.shipTypeToString(msg.getTypeOfShipAndCargoType()),
                    msg.getBow(),
                    msg.getStern(),
                    msg.getPort(),
                    msg.getStarboard(),
                    PositioningDevice.toString(msg.getTypeOfEPFD()),
                    (float) msg.getMaximumDraught()/10.0f,
                    msg.getDestination());

                if (ExternalDataService.isDebugLogging(service)) {
                  Log.d(ExternalDataService.getTag2(), service.ship.toString());
                }

              // Update when a row for this MMSI already exists and insert otherwise, so repeated
              // messages don't add rows.
              if (service.aisTargetDb.isStaticData(msg.getMMSI()))
              service.aisTargetDb.updateStaticData(service.ship);
              else
              service.aisTargetDb.insertStaticData(service.ship);

        }
    }
