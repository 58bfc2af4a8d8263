/*
 * Stores ship static data from AIS message 24, which arrives as part number 0 (A) or 1 (B). After
 * the AIS display check and the same name screening as message 05, it builds a Ship, using
 * defaults for fields it doesn't read from the message. It then calls the part-specific update or
 * insert method of aisTargetDb. Any other part number leaves the database untouched. The new Ship
 * replaces service.ship whatever the part number.
 */
package com.valtarel.nmea;

import android.util.Log;

import net.sf.marineapi.ais.event.AbstractAISMessageListener;
import net.sf.marineapi.ais.message.AISMessage24;
import net.sf.marineapi.ais.util.PositioningDevice;
import net.sf.marineapi.ais.util.ShipType;

/*
     * AIS message 24
     * Static data, received as part A (part number 0) or part B (part number 1)
     */
    public class ExternalDataService$AISListenerMessage24 extends AbstractAISMessageListener<AISMessage24> {

        /**
         * Owning service; it holds the ship field, the graphDebug flag and the target database.
         */
        final ExternalDataService service;

        public ExternalDataService$AISListenerMessage24(ExternalDataService service) {
            this.service = service;
        }

        @Override
        public void onMessage(AISMessage24 msg) {

            // if enable ais display is disabled, do nothing
            if (!ExternalDataService.getPreferences(service).getBoolean("nav_display_ais", true))
                return;

            if (service.debugLayline) {
                Log.v(ExternalDataService.getTag2(), "AISListenerMessage24 mmsi: "+msg.getMMSI());
            }

            // check for null or "@@" name
            String strName = msg.getName();

            // Single quotes become spaces, and names starting "@@" are dropped. The check applies
            // to both parts alike.
            if (msg.getName() != null) {
                // replace single quotes with spaces
                strName = msg.getName().replace("'", " ");
                if (strName.startsWith("@@")) {
                    // don't process
                    if (service.graphDebug) {
                        // The debug output in this listener depends on graphDebug rather than the
                        // debug logging check used for message 05.
                        Log.d(ExternalDataService.getTag2(), "Ignoring message24 - bad name - part number: "+msg.getPartNumber()+" msg: "+service.ship.toString());
                    }
                    return;
                }
            }
            else {
                // don't process
                if (service.graphDebug) {
                    Log.d(ExternalDataService.getTag2(), "Ignoring message24 - null name - part number: "+msg.getPartNumber()+" msg: "+service.ship.toString());
                }
                return;
            }

            // Positioning device is fixed to code 0, draught to 0.0 and destination to "not
            // defined", whichever part arrived.
            service.ship = new Ship(msg.getMMSI(),
                msg.getCallSign(),
                strName,
                ShipType.shipTypeToString(msg.getTypeOfShipAndCargoType()),
                msg.getBow(),
                msg.getStern(),
                msg.getPort(),
                msg.getStarboard(),
                PositioningDevice.toString(0),
                0.0d,
                "not defined");

            if (service.graphDebug) {
                Log.d(ExternalDataService.getTag2(), "Processing message24 - part number: " + msg.getPartNumber()+" msg: "+service.ship.toString());
            }
          // Whether a static data row exists for the MMSI chooses between update and insert, and
          // the part number then picks the A or B method. A part B arriving first therefore
          // creates the row through insertStaticDataPartB.
          if (service.aisTargetDb.isStaticData(msg.getMMSI())) {
              // if part A
              if (msg.getPartNumber() == 0) {
                  service.aisTargetDb.updateStaticDataPartA(service.ship);
                }
                // if part B
                else if (msg.getPartNumber() == 1) {
                  service.aisTargetDb.updateStaticDataPartB(service.ship);
                }
          } else {
            if (msg.getPartNumber() == 0) {
                service.aisTargetDb.insertStaticDataPartA(service.ship);
            } else if (msg.getPartNumber() == 1) {
                service.aisTargetDb.insertStaticDataPartB(service.ship);
            }
          }

        }
    }
