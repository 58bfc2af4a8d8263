/*
 * Turns data messages posted to an Android Handler into text on a panel with a title and five
 * value slots. Every message first stamps the panel's last-receive time, and if the panel is
 * disabled nothing else changes. The title then shows either that receive time or, with a log
 * source, the newest time carried by position-time messages. The message's what code picks a case.
 * Within it, each of the five slots is tested: the slot's numeric code must match the case, and
 * for most cases the text of its spinner's selected item picks which bundle key is read and how it
 * is formatted. Slot codes, spinners, labels and descriptions are static members of NMEAPanel,
 * while time, locale, zone, enabled and log state go through static helpers that take the panel.
 */
package unnamed;

import static com.valtarel.nmea.NMEAPanel.*;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.valtarel.nmea.ExternalDataService;
import com.valtarel.nmea.NMEAPanel;
import com.valtarel.paid.GeoMath;
import com.valtarel.util.TimeMath;

import org.joda.time.DateTime;

/**
 * Updates the value fields of an NMEA panel from incoming data messages.
 */
public class NmeaPanelHandler extends Handler {

		/**
		 * The panel whose title view and time, locale, zone, enabled and log state this handler
		 * reads and writes. It is fixed at construction. The five slots are reached through static
		 * NMEAPanel members, not through this reference.
		 */
		final NMEAPanel panel;

		/**
		 * The implicit Handler() super constructor binds to the Looper of the calling thread, so
		 * messages are handled on whatever thread builds this object. Every case edits views, so
		 * that thread has to be the one that owns the panel's views.
		 */
		public NmeaPanelHandler(NMEAPanel panel) {
			this.panel = panel;
		}
		/*
		 * (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			Message.obtain();
			// The receive time is stored before the enabled check, so a disabled panel still
			// records when data last arrived. The non-log title below prints this same stored
			// value, so these two steps must stay in this order.
			setLastNmeaTimeFrom(panel, System.currentTimeMillis());

			// A disabled panel stops here. Neither the title nor any slot is touched, and the
			// message does not reach the base class either.
			if (!isPanelEnabled(panel)) {
				return;
			}

			// Without a log time source, the title shows the time of the last received data
			if (!isUsingLogSource(panel)) {
				// The formatter is rebuilt on each message from the panel's current locale and
				// display zone, so a change to either shows on the next message. The base
				// formatter is left as it was because Joda's withLocale and withZone return new
				// formatters.
				panel.titleText.setText(getTimeFormatter(panel).withLocale(getLocale(panel)).withZone(getDisplayZone(panel)).print(getLastNmeaTime(panel)));
				// The title color is set again on every message rather than once, so whatever
				// color the title had before this message is replaced.
				panel.titleText.setTextColor(Color.parseColor("#ffffff"));
			}

			// Each of the five slots shows a value when its selected type matches the message type
			switch (msg.what) {
			// Position-time messages only matter with a log source; without one this case does
			// nothing, because the title was already filled from the receive time. In this and
			// every other case, a slot whose code does not match keeps the text it last showed,
			// since nothing here clears labels.
			case ExternalDataService.MSG_POS_TIME:
				if (isUsingLogSource(panel) ) {
					// Only a time later than the stored log start advances the display. With a
					// stored 1000 ms, a message carrying 900 or 1000 is ignored, while one
					// carrying 1500 makes 1500 the new start and the shown time. A bundle without
					// TIME_MILLI reads as 0 under Bundle.getLong and is ignored unless the stored
					// start is negative.
					if( msg.getData().getLong("TIME_MILLI") > getLogReaderStart(panel)) {
						// The start is raised before the labels are written, so a later message
						// with the same time fails the check above and changes nothing.
						setLogReaderStart(panel, msg.getData().getLong("TIME_MILLI"));
						// Unlike the slot labels below, this formatter gets the panel's locale and
						// zone applied, so the title and a slot showing the same instant can
						// differ in zone and language.
						panel.titleText.setText(getTimeFormatter(panel).withLocale(getLocale(panel)).withZone(getDisplayZone(panel)).print(new DateTime(msg.getData().getLong("TIME_MILLI"))));
						panel.titleText.setTextColor(Color.parseColor("#ffffff"));

						// Slots with code 2 show the same timestamp through the panel's formatter
						// as it stands, without the locale and zone overrides. Each slot is tested
						// on its own, so several slots with code 2 all update.
						if (getValue1() == 2) {
							getLabel1().setText(getTimeFormatter(panel).print(new DateTime(msg.getData().getLong("TIME_MILLI"))));
						}
						if (getValue2() == 2) {
							getLabel2().setText(getTimeFormatter(panel).print(new DateTime(msg.getData().getLong("TIME_MILLI"))));
						}
						if (getValue3() == 2) {
							getLabel3().setText(getTimeFormatter(panel).print(new DateTime(msg.getData().getLong("TIME_MILLI"))));
						}
						if (getValue4() == 2) {
							getLabel4().setText(getTimeFormatter(panel).print(new DateTime(msg.getData().getLong("TIME_MILLI"))));
						}
						if (getValue5() == 2) {
							getLabel5().setText(getTimeFormatter(panel).print(new DateTime(msg.getData().getLong("TIME_MILLI"))));
						}
					}
				}
				break;

			// Position messages feed slots with code 1. The spinner text, compared
			// case-insensitively, decides whether LAT or LON is shown in that slot.
			case ExternalDataService.MSG_POSITION: 
				// The Lat and Lon tests are separate ifs, but only one can equal the single
				// selected item's text, so at most one write happens per slot. getSelectedItem()
				// must not return null for a slot whose code matches, or toString() throws.
				if (getValue1() == 1 && getSpinner1().getSelectedItem().toString().equalsIgnoreCase("Lat")) {
					// GeoMath turns the bundle's LAT double into the displayed text; a missing LAT
					// key reads as 0.0 under Bundle.getDouble and is shown like any other value.
					getLabel1().setText(GeoMath.convertLatitudeDectoDegMin(msg.getData().getDouble("LAT")));
				}
				if (getValue1() == 1 && getSpinner1().getSelectedItem().toString().equalsIgnoreCase("Lon")) {
					getLabel1().setText(GeoMath.convertLongitudeDectoDegMin(msg.getData().getDouble("LON")));
				}

				if (getValue2() == 1 && getSpinner2().getSelectedItem().toString().equalsIgnoreCase("Lat")) {
					getLabel2().setText(GeoMath.convertLatitudeDectoDegMin(msg.getData().getDouble("LAT")));
				}

				if (getValue2() == 1 && getSpinner2().getSelectedItem().toString().equalsIgnoreCase("Lon")) {
					getLabel2().setText(GeoMath.convertLongitudeDectoDegMin(msg.getData().getDouble("LON")));
				}

				if (getValue3() == 1 && getSpinner3().getSelectedItem().toString().equalsIgnoreCase("Lat")) {
					getLabel3().setText(GeoMath.convertLatitudeDectoDegMin(msg.getData().getDouble("LAT")));
				}

				if (getValue3() == 1 && getSpinner3().getSelectedItem().toString().equalsIgnoreCase("Lon")) {
					getLabel3().setText(GeoMath.convertLongitudeDectoDegMin(msg.getData().getDouble("LON")));
				}

				if (getValue4() == 1 && getSpinner4().getSelectedItem().toString().equalsIgnoreCase("Lat")) {
					getLabel4().setText(GeoMath.convertLatitudeDectoDegMin(msg.getData().getDouble("LAT")));
				}

				if (getValue4() == 1 && getSpinner4().getSelectedItem().toString().equalsIgnoreCase("Lon")) {
					getLabel4().setText(GeoMath.convertLongitudeDectoDegMin(msg.getData().getDouble("LON")));
				}

				if (getValue5() == 1 && getSpinner5().getSelectedItem().toString().equalsIgnoreCase("Lat")) {
					getLabel5().setText(GeoMath.convertLatitudeDectoDegMin(msg.getData().getDouble("LAT")));
				}

				if (getValue5() == 1 && getSpinner5().getSelectedItem().toString().equalsIgnoreCase("Lon")) {
					getLabel5().setText(GeoMath.convertLongitudeDectoDegMin(msg.getData().getDouble("LON")));
				}
				break;

			// Slots with code 5 take their values from this message. The HDG selection reads the
			// CTW key while HDM reads the HDM key, so here the spinner text and the bundle key are
			// not always the same string.
			case ExternalDataService.MSG_COURSE_THROUGH_WATER:
				if (getValue1() == 5 && getSpinner1().getSelectedItem().toString().equalsIgnoreCase("HDG")) {
					// formatDegreesFor receives the panel along with the value, and the degree
					// sign is added here rather than inside it; every angle display in this switch
					// repeats that pattern.
					getLabel1().setText(formatDegreesFor(panel, msg.getData().getDouble("CTW")) + "°");	
				}
				if (getValue1() == 5 && getSpinner1().getSelectedItem().toString().equalsIgnoreCase("HDM")) {
					getLabel1().setText(formatDegreesFor(panel, msg.getData().getDouble("HDM")) + "°");	
				}

				if (getValue2() == 5 && getSpinner2().getSelectedItem().toString().equalsIgnoreCase("HDG")) {
					getLabel2().setText(formatDegreesFor(panel, msg.getData().getDouble("CTW")) + "°");						
				}
				if (getValue2() == 5 && getSpinner2().getSelectedItem().toString().equalsIgnoreCase("HDM")) {
					getLabel2().setText(formatDegreesFor(panel, msg.getData().getDouble("HDM")) + "°");						
				}
				if (getValue3() == 5 && getSpinner3().getSelectedItem().toString().equalsIgnoreCase("HDG")) {
					getLabel3().setText(formatDegreesFor(panel, msg.getData().getDouble("CTW")) + "°");	
				}
				if (getValue3() == 5 && getSpinner3().getSelectedItem().toString().equalsIgnoreCase("HDM")) {
					getLabel3().setText(formatDegreesFor(panel, msg.getData().getDouble("HDM")) + "°");	
				}
				if (getValue4() == 5 && getSpinner4().getSelectedItem().toString().equalsIgnoreCase("HDG")) {
					getLabel4().setText(formatDegreesFor(panel, msg.getData().getDouble("CTW")) + "°");	
				}
				if (getValue4() == 5 && getSpinner4().getSelectedItem().toString().equalsIgnoreCase("HDM")) {
					getLabel4().setText(formatDegreesFor(panel, msg.getData().getDouble("HDM")) + "°");	
				}
				if (getValue5() == 5 && getSpinner5().getSelectedItem().toString().equalsIgnoreCase("HDG")) {
					getLabel5().setText(formatDegreesFor(panel, msg.getData().getDouble("CTW")) + "°");	
				}
				if (getValue5() == 5 && getSpinner5().getSelectedItem().toString().equalsIgnoreCase("HDM")) {
					getLabel5().setText(formatDegreesFor(panel, msg.getData().getDouble("HDM")) + "°");	
				}  
				break;

			// Speed through water carries a single value, so slots with code 6 are filled without
			// looking at their spinner.
			case ExternalDataService.MSG_SPEED_THROUGH_WATER:
				if (getValue1() == 6) {
					// The pattern %1$,.1f prints the first argument with one decimal and grouping
					// separators: 1234.56 becomes 1,234.6 in a locale using comma grouping.
					// String.format uses the default locale here, not the panel's getLocale value.
					getLabel1().setText(String.format("%1$,.1f", msg.getData().getDouble("STW")) );						
				}
				if (getValue2() == 6) {
					getLabel2().setText(String.format("%1$,.1f", msg.getData().getDouble("STW")) );						
				}
				if (getValue3() == 6) {
					getLabel3().setText(String.format("%1$,.1f", msg.getData().getDouble("STW")) );						
				}
				if (getValue4() == 6) {
					getLabel4().setText(String.format("%1$,.1f", msg.getData().getDouble("STW")) );						
				}
				if (getValue5() == 6) {
					getLabel5().setText(String.format("%1$,.1f", msg.getData().getDouble("STW")) );						
				}
				break;

			// Slots with code 7 choose among TWS, TWD and TWA. The chain is if/else-if, so at most
			// one label write happens per slot, and any other spinner text leaves the label
			// unchanged.
			case ExternalDataService.MSG_TRUE_WIND:
				if (getValue1() == 7) {
					if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("TWS")) {
						// TWS prints like the other speeds, with one decimal and grouping, so
						// 12.34 shows as 12.3.
						getLabel1().setText(String.format("%1$,.1f", msg.getData().getDouble("TWS")) );						
					}
					else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("TWD")) {
						getLabel1().setText(formatDegreesFor(panel, msg.getData().getDouble("TWD")) + "°");	
					}
					else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("TWA")) {
						// The side marker depends on TWA360 while the number comes from TWA. With
						// TWA360 200 and TWA 160 the label reads >160°, and with TWA360 45 and TWA
						// 45 it reads 45°<. Exactly 180, and a missing TWA360 read as 0.0, take
						// the else branch.
						if (msg.getData().getDouble("TWA360") > 180.0) {
							// The cast to long truncates toward zero before %d formatting, so 45.9
							// shows as 45 and -3.7 as -3. Unlike the performance angle, this value
							// is not rounded.
							getLabel1().setText(">"+String.format("%d", (long)msg.getData().getDouble("TWA")) + "°");
						} else {
							getLabel1().setText(String.format("%d", (long)msg.getData().getDouble("TWA")) + "°<");
						}
					}
				}

				if (getValue2() == 7) {
					if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("TWS")) {
						getLabel2().setText(String.format("%1$,.1f", msg.getData().getDouble("TWS")) );						
					}
					else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("TWD")) {
						getLabel2().setText(formatDegreesFor(panel, msg.getData().getDouble("TWD")) + "°");	
					}
					else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("TWA")) {
						if (msg.getData().getDouble("TWA360") > 180.0) {
							getLabel2().setText(">"+String.format("%d", (long)msg.getData().getDouble("TWA")) + "°");
						} else {
							getLabel2().setText(String.format("%d", (long)msg.getData().getDouble("TWA")) + "°<");
						}
					}
				}

				if (getValue3() == 7) {
					if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("TWS")) {
						getLabel3().setText(String.format("%1$,.1f", msg.getData().getDouble("TWS")) );						
					}
					else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("TWD")) {
						getLabel3().setText(formatDegreesFor(panel, msg.getData().getDouble("TWD")) + "°");	
					}
					else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("TWA")) {
						if (msg.getData().getDouble("TWA360") > 180.0) {
							getLabel3().setText(">"+String.format("%d", (long)msg.getData().getDouble("TWA")) + "°");
						} else {
							getLabel3().setText(String.format("%d", (long)msg.getData().getDouble("TWA")) + "°<");
						}
					}
				}

				if (getValue4() == 7) {
					if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("TWS")) {
						getLabel4().setText(String.format("%1$,.1f", msg.getData().getDouble("TWS")) );						
					}
					else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("TWD")) {
						getLabel4().setText(formatDegreesFor(panel, msg.getData().getDouble("TWD")) + "°");	
					}
					else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("TWA")) {
						if (msg.getData().getDouble("TWA360") > 180.0) {
							getLabel4().setText(">"+String.format("%d", (long)msg.getData().getDouble("TWA")) + "°");
						} else {
							getLabel4().setText(String.format("%d", (long)msg.getData().getDouble("TWA")) + "°<");
						}
					}
				}

				if (getValue5() == 7) {
					if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("TWS")) {
						getLabel5().setText(String.format("%1$,.1f", msg.getData().getDouble("TWS")) );						
					}
					else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("TWD")) {
						getLabel5().setText(formatDegreesFor(panel, msg.getData().getDouble("TWD")) + "°");	
					}
					else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("TWA")) {
						if (msg.getData().getDouble("TWA360") > 180.0) {
							getLabel5().setText(">"+String.format("%d", (long)msg.getData().getDouble("TWA")) + "°");
						} else {
							getLabel5().setText(String.format("%d", (long)msg.getData().getDouble("TWA")) + "°<");
						}
					}
				}
				break;

			// Apparent wind mirrors the true-wind case for slots with code 8 but offers only AWS
			// and AWA. There is no direction option, so any other spinner text leaves the label
			// unchanged.
			case ExternalDataService.MSG_APPARENT_WIND:
				if (getValue1() == 8) {
					if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("AWS")) {
						getLabel1().setText(String.format("%1$,.1f", msg.getData().getDouble("AWS")) );						
					}
					else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("AWA")) {
						// As with TWA, an AWA360 above 180 puts the > marker in front, and
						// anything up to 180 puts < after the degree sign, with the number
						// truncated from AWA.
						if (msg.getData().getDouble("AWA360") > 180.0) {
							getLabel1().setText(">"+String.format("%d", (long)msg.getData().getDouble("AWA")) + "°");
						} else {
							getLabel1().setText(String.format("%d", (long)msg.getData().getDouble("AWA")) + "°<");
						}
					}
				}

				if (getValue2() == 8) {
					if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("AWS")) {
						getLabel2().setText(String.format("%1$,.1f", msg.getData().getDouble("AWS")) );						
					}
					else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("AWA")) {
						if (msg.getData().getDouble("AWA360") > 180.0) {
							getLabel2().setText(">"+String.format("%d", (long)msg.getData().getDouble("AWA")) + "°");
						} else {
							getLabel2().setText(String.format("%d", (long)msg.getData().getDouble("AWA")) + "°<");
						}
					}
				}

				if (getValue3() == 8) {
					if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("AWS")) {
						getLabel3().setText(String.format("%1$,.1f", msg.getData().getDouble("AWS")) );						
					}
					else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("AWA")) {
						if (msg.getData().getDouble("AWA360") > 180.0) {
							getLabel3().setText(">"+String.format("%d", (long)msg.getData().getDouble("AWA")) + "°");
						} else {
							getLabel3().setText(String.format("%d", (long)msg.getData().getDouble("AWA")) + "°<");
						}
					}
				}

				if (getValue4() == 8) {
					if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("AWS")) {
						getLabel4().setText(String.format("%1$,.1f", msg.getData().getDouble("AWS")) );						
					}
					else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("AWA")) {
						if (msg.getData().getDouble("AWA360") > 180.0) {
							getLabel4().setText(">"+String.format("%d", (long)msg.getData().getDouble("AWA")) + "°");
						} else {
							getLabel4().setText(String.format("%d", (long)msg.getData().getDouble("AWA")) + "°<");
						}
					}
				}

				if (getValue5() == 8) {
					if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("AWS")) {
						getLabel5().setText(String.format("%1$,.1f", msg.getData().getDouble("AWS")) );						
					}
					else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("AWA")) {
						if (msg.getData().getDouble("AWA360") > 180.0) {
							getLabel5().setText(">"+String.format("%d", (long)msg.getData().getDouble("AWA")) + "°");
						} else {
							getLabel5().setText(String.format("%d", (long)msg.getData().getDouble("AWA")) + "°<");
						}
					}
				}
				break;

			// Waypoint and distance messages are consumed with no display change. Listing them
			// here keeps them out of the default branch.
			case ExternalDataService.MSG_WAYPOINT:
			case ExternalDataService.MSG_DISTANCE:
				break;

			// Slots with code 10 show SOG as a one-decimal number or COG through formatDegreesFor
			// with a degree sign.
			case ExternalDataService.MSG_OVER_GROUND:
				if (getValue1() == 10) {
					if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("SOG")) {
						getLabel1().setText(String.format("%1$,.1f", msg.getData().getDouble("SOG")) );						
					}
					else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("COG")) {
						getLabel1().setText(formatDegreesFor(panel, msg.getData().getDouble("COG")) + "°");	
					}
				}
				if (getValue2() == 10) {
					if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("SOG")) {
						getLabel2().setText(String.format("%1$,.1f", msg.getData().getDouble("SOG")) );						
					}
					else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("COG")) {
						getLabel2().setText(formatDegreesFor(panel, msg.getData().getDouble("COG")) + "°");	
					}
				}
				if (getValue3() == 10) {
					if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("SOG")) {
						getLabel3().setText(String.format("%1$,.1f", msg.getData().getDouble("SOG")) );						
					}
					else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("COG")) {
						getLabel3().setText(formatDegreesFor(panel, msg.getData().getDouble("COG")) + "°");	
					}
				}
				if (getValue4() == 10) {
					if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("SOG")) {
						getLabel4().setText(String.format("%1$,.1f", msg.getData().getDouble("SOG")) );						
					}
					else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("COG")) {
						getLabel4().setText(formatDegreesFor(panel, msg.getData().getDouble("COG")) + "°");	
					}
				}
				if (getValue5() == 10) {
					if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("SOG")) {
						getLabel5().setText(String.format("%1$,.1f", msg.getData().getDouble("SOG")) );						
					}
					else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("COG")) {
						getLabel5().setText(formatDegreesFor(panel, msg.getData().getDouble("COG")) + "°");	
					}
				}
				break;

			// Slots with code 11 show CS as a number and CD as an angle, following the same
			// speed-or-direction pattern as the over-ground case.
			case ExternalDataService.MSG_CURRENT:
				if (getValue1() == 11) {
					if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("CS")) {
						getLabel1().setText(String.format("%1$,.1f", msg.getData().getDouble("CS")) );
					}
					else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("CD")) {
						getLabel1().setText(formatDegreesFor(panel, msg.getData().getDouble("CD")) + "°");
					}
				}
				if (getValue2() == 11) {
					if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("CS")) {
						getLabel2().setText(String.format("%1$,.1f", msg.getData().getDouble("CS")) );
					}
					else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("CD")) {
						getLabel2().setText(formatDegreesFor(panel, msg.getData().getDouble("CD")) + "°");
					}
				}
				if (getValue3() == 11) {
					if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("CS")) {
						getLabel3().setText(String.format("%1$,.1f", msg.getData().getDouble("CS")) );
					}
					else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("CD")) {
						getLabel3().setText(formatDegreesFor(panel, msg.getData().getDouble("CD")) + "°");
					}
				}
				if (getValue4() == 11) {
					if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("CS")) {
						getLabel4().setText(String.format("%1$,.1f", msg.getData().getDouble("CS")) );
					}
					else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("CD")) {
						getLabel4().setText(formatDegreesFor(panel, msg.getData().getDouble("CD")) + "°");
					}
				}
				if (getValue5() == 11) {
					if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("CS")) {
						getLabel5().setText(String.format("%1$,.1f", msg.getData().getDouble("CS")) );
					}
					else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("CD")) {
						getLabel5().setText(formatDegreesFor(panel, msg.getData().getDouble("CD")) + "°");
					}
				}
				break;

			// Depth is the only case that also writes the slot's description view, putting the
			// DEPTH_UNIT string next to the value. Both views are updated together, so the number
			// and its unit always come from the same message.
			case ExternalDataService.MSG_DEPTH:
				if (getValue1() == 4) {
					getLabel1().setText(String.format("%1$,.1f", msg.getData().getDouble("DEPTH")) );
					// Bundle.getString returns null when DEPTH_UNIT is absent, and that value goes
					// straight to setText.
					getDescription1().setText(msg.getData().getString("DEPTH_UNIT"));
				}
				if (getValue2() == 4) {
					getLabel2().setText(String.format("%1$,.1f", msg.getData().getDouble("DEPTH")) );
					getDescription2().setText(msg.getData().getString("DEPTH_UNIT"));
				}
				if (getValue3() == 4) {
					getLabel3().setText(String.format("%1$,.1f", msg.getData().getDouble("DEPTH")) );
					getDescription3().setText(msg.getData().getString("DEPTH_UNIT"));
				}
				if (getValue4() == 4) {
					getLabel4().setText(String.format("%1$,.1f", msg.getData().getDouble("DEPTH")) );
					getDescription4().setText(msg.getData().getString("DEPTH_UNIT"));
				}
				if (getValue5() == 4) {
					getLabel5().setText(String.format("%1$,.1f", msg.getData().getDouble("DEPTH")) );
					getDescription5().setText(msg.getData().getString("DEPTH_UNIT"));
				}
				break;

			// Slots with code 201 pick one of six performance values. Speeds print with one
			// decimal, the two efficiency values as whole percents, and the target angle as whole
			// degrees.
			case ExternalDataService.MSG_PERFORMANCE_EFFICIENCY:
				if (getValue1() == 201) {
					if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("STW_TGT")) {
						getLabel1().setText(String.format("%1$,.1f", msg.getData().getDouble("STW_TGT")) );						
					} else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("STW_EFF")) {
						// The bundle value is scaled by 100 and rounded: 0.874 becomes 87.4,
						// Math.round gives 87, and the label reads 87%. A value above 1 shows
						// above 100%, since nothing caps it.
						getLabel1().setText(String.format("%d", (int)Math.round(msg.getData().getDouble("STW_EFF") * 100.0)) + "%");
					} else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("VMG")) {
						getLabel1().setText(String.format("%1$,.1f", msg.getData().getDouble("VMG")) );						
					} else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("VMG_TGT")) {
						getLabel1().setText(String.format("%1$,.1f", msg.getData().getDouble("VMG_TGT")) );						
					} else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("VMG_TGT_ANG")) {
						// This angle is rounded with Math.round before the int cast, so 42.5 shows
						// as 43° and 42.4 as 42°, unlike the truncated wind angles.
						getLabel1().setText(String.format("%d", (int)Math.round(msg.getData().getDouble("VMG_TGT_ANG"))) + "°");
					} else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("VMG_EFF")) {
						getLabel1().setText(String.format("%d", (int)Math.round(msg.getData().getDouble("VMG_EFF") * 100.0)) + "%");
					}
				}
				if (getValue2() == 201) {
					if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("STW_TGT")) {
						getLabel2().setText(String.format("%1$,.1f", msg.getData().getDouble("STW_TGT")) );						
					} else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("STW_EFF")) {
						getLabel2().setText(String.format("%d", (int)Math.round(msg.getData().getDouble("STW_EFF") * 100.0)) + "%");
					} else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("VMG")) {
						getLabel2().setText(String.format("%1$,.1f", msg.getData().getDouble("VMG")) );						
					} else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("VMG_TGT")) {
						getLabel2().setText(String.format("%1$,.1f", msg.getData().getDouble("VMG_TGT")) );						
					} else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("VMG_TGT_ANG")) {
						getLabel2().setText(String.format("%d", (int)Math.round(msg.getData().getDouble("VMG_TGT_ANG"))) + "°");
					} else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("VMG_EFF")) {
						getLabel2().setText(String.format("%d", (int)Math.round(msg.getData().getDouble("VMG_EFF") * 100.0)) + "%");
					}
				}
				if (getValue3() == 201) {
					if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("STW_TGT")) {
						getLabel3().setText(String.format("%1$,.1f", msg.getData().getDouble("STW_TGT")) );						
					} else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("STW_EFF")) {
						getLabel3().setText(String.format("%d", (int)Math.round(msg.getData().getDouble("STW_EFF") * 100.0)) + "%");
					} else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("VMG")) {
						getLabel3().setText(String.format("%1$,.1f", msg.getData().getDouble("VMG")) );						
					} else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("VMG_TGT")) {
						getLabel3().setText(String.format("%1$,.1f", msg.getData().getDouble("VMG_TGT")) );						
					} else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("VMG_TGT_ANG")) {
						getLabel3().setText(String.format("%d", (int)Math.round(msg.getData().getDouble("VMG_TGT_ANG"))) + "°");
					} else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("VMG_EFF")) {
						getLabel3().setText(String.format("%d", (int)Math.round(msg.getData().getDouble("VMG_EFF") * 100.0)) + "%");
					}
				}
				if (getValue4() == 201) {
					if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("STW_TGT")) {
						getLabel4().setText(String.format("%1$,.1f", msg.getData().getDouble("STW_TGT")) );						
					} else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("STW_EFF")) {
						getLabel4().setText(String.format("%d", (int)Math.round(msg.getData().getDouble("STW_EFF") * 100.0)) + "%");
					} else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("VMG")) {
						getLabel4().setText(String.format("%1$,.1f", msg.getData().getDouble("VMG")) );						
					} else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("VMG_TGT")) {
						getLabel4().setText(String.format("%1$,.1f", msg.getData().getDouble("VMG_TGT")) );						
					} else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("VMG_TGT_ANG")) {
						getLabel4().setText(String.format("%d", (int)Math.round(msg.getData().getDouble("VMG_TGT_ANG"))) + "°");
					} else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("VMG_EFF")) {
						getLabel4().setText(String.format("%d", (int)Math.round(msg.getData().getDouble("VMG_EFF") * 100.0)) + "%");
					}
				}
				if (getValue5() == 201) {
					if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("STW_TGT")) {
						getLabel5().setText(String.format("%1$,.1f", msg.getData().getDouble("STW_TGT")) );						
					} else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("STW_EFF")) {
						getLabel5().setText(String.format("%d", (int)Math.round(msg.getData().getDouble("STW_EFF") * 100.0)) + "%");
					} else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("VMG")) {
						getLabel5().setText(String.format("%1$,.1f", msg.getData().getDouble("VMG")) );						
					} else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("VMG_TGT")) {
						getLabel5().setText(String.format("%1$,.1f", msg.getData().getDouble("VMG_TGT")) );						
					} else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("VMG_TGT_ANG")) {
						getLabel5().setText(String.format("%d", (int)Math.round(msg.getData().getDouble("VMG_TGT_ANG"))) + "°");
					} else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("VMG_EFF")) {
						getLabel5().setText(String.format("%d", (int)Math.round(msg.getData().getDouble("VMG_EFF") * 100.0)) + "%");
					}
				}

				break;
			// Slots with code 202 show GRIB_TWS or GRIB_TWD, formatted like the measured TWS and
			// TWD. In this case and the next two, the spinner text and the bundle key are the same
			// string.
			case ExternalDataService.MSG_GRIB_WIND:
				if (getValue1() == 202) {
					if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("GRIB_TWS")) {
						getLabel1().setText(String.format("%1$,.1f", msg.getData().getDouble("GRIB_TWS")) );						
					} else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("GRIB_TWD")) {
						getLabel1().setText(formatDegreesFor(panel, msg.getData().getDouble("GRIB_TWD")) + "°");	
					}
				}
				if (getValue2() == 202) {
					if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("GRIB_TWS")) {
						getLabel2().setText(String.format("%1$,.1f", msg.getData().getDouble("GRIB_TWS")) );						
					} else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("GRIB_TWD")) {
						getLabel2().setText(formatDegreesFor(panel, msg.getData().getDouble("GRIB_TWD")) + "°");	
					}
				}
				if (getValue3() == 202) {
					if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("GRIB_TWS")) {
						getLabel3().setText(String.format("%1$,.1f", msg.getData().getDouble("GRIB_TWS")) );						
					} else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("GRIB_TWD")) {
						getLabel3().setText(formatDegreesFor(panel, msg.getData().getDouble("GRIB_TWD")) + "°");	
					}
				}
				if (getValue4() == 202) {
					if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("GRIB_TWS")) {
						getLabel4().setText(String.format("%1$,.1f", msg.getData().getDouble("GRIB_TWS")) );						
					} else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("GRIB_TWD")) {
						getLabel4().setText(formatDegreesFor(panel, msg.getData().getDouble("GRIB_TWD")) + "°");	
					}
				}
				if (getValue5() == 202) {
					if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("GRIB_TWS")) {
						getLabel5().setText(String.format("%1$,.1f", msg.getData().getDouble("GRIB_TWS")) );						
					} else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("GRIB_TWD")) {
						getLabel5().setText(formatDegreesFor(panel, msg.getData().getDouble("GRIB_TWD")) + "°");	
					}
				}
				break;
			// Slots with code 203 show GRIB_CS as a one-decimal number or GRIB_CD as an angle with
			// a degree sign.
			case ExternalDataService.MSG_GRIB_CURRENT:
				if (getValue1() == 203) {
					if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("GRIB_CS")) {
						getLabel1().setText(String.format("%1$,.1f", msg.getData().getDouble("GRIB_CS")) );						
					} else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("GRIB_CD")) {
						getLabel1().setText(formatDegreesFor(panel, msg.getData().getDouble("GRIB_CD")) + "°");	
					}
				}
				if (getValue2() == 203) {
					if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("GRIB_CS")) {
						getLabel2().setText(String.format("%1$,.1f", msg.getData().getDouble("GRIB_CS")) );						
					} else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("GRIB_CD")) {
						getLabel2().setText(formatDegreesFor(panel, msg.getData().getDouble("GRIB_CD")) + "°");	
					}
				}
				if (getValue3() == 203) {
					if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("GRIB_CS")) {
						getLabel3().setText(String.format("%1$,.1f", msg.getData().getDouble("GRIB_CS")) );						
					} else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("GRIB_CD")) {
						getLabel3().setText(formatDegreesFor(panel, msg.getData().getDouble("GRIB_CD")) + "°");	
					}
				}
				if (getValue4() == 203) {
					if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("GRIB_CS")) {
						getLabel4().setText(String.format("%1$,.1f", msg.getData().getDouble("GRIB_CS")) );						
					} else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("GRIB_CD")) {
						getLabel4().setText(formatDegreesFor(panel, msg.getData().getDouble("GRIB_CD")) + "°");	
					}
				}
				if (getValue5() == 203) {
					if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("GRIB_CS")) {
						getLabel5().setText(String.format("%1$,.1f", msg.getData().getDouble("GRIB_CS")) );						
					} else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("GRIB_CD")) {
						getLabel5().setText(formatDegreesFor(panel, msg.getData().getDouble("GRIB_CD")) + "°");	
					}
				}
				break;
			// Slots with code 204 follow the same speed-or-direction pattern with the ATLAS_CS and
			// ATLAS_CD keys.
			case ExternalDataService.MSG_ATLAS_CURRENT:
				if (getValue1() == 204) {
					if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("ATLAS_CS")) {
						getLabel1().setText(String.format("%1$,.1f", msg.getData().getDouble("ATLAS_CS")) );						
					} else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("ATLAS_CD")) {
						getLabel1().setText(formatDegreesFor(panel, msg.getData().getDouble("ATLAS_CD")) + "°");	
					}
				}
				if (getValue2() == 204) {
					if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("ATLAS_CS")) {
						getLabel2().setText(String.format("%1$,.1f", msg.getData().getDouble("ATLAS_CS")) );						
					} else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("ATLAS_CD")) {
						getLabel2().setText(formatDegreesFor(panel, msg.getData().getDouble("ATLAS_CD")) + "°");	
					}
				}
				if (getValue3() == 204) {
					if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("ATLAS_CS")) {
						getLabel3().setText(String.format("%1$,.1f", msg.getData().getDouble("ATLAS_CS")) );						
					} else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("ATLAS_CD")) {
						getLabel3().setText(formatDegreesFor(panel, msg.getData().getDouble("ATLAS_CD")) + "°");	
					}
				}
				if (getValue4() == 204) {
					if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("ATLAS_CS")) {
						getLabel4().setText(String.format("%1$,.1f", msg.getData().getDouble("ATLAS_CS")) );						
					} else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("ATLAS_CD")) {
						getLabel4().setText(formatDegreesFor(panel, msg.getData().getDouble("ATLAS_CD")) + "°");	
					}
				}
				if (getValue5() == 204) {
					if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("ATLAS_CS")) {
						getLabel5().setText(String.format("%1$,.1f", msg.getData().getDouble("ATLAS_CS")) );						
					} else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("ATLAS_CD")) {
						getLabel5().setText(formatDegreesFor(panel, msg.getData().getDouble("ATLAS_CD")) + "°");	
					}
				}
				break;
			// Slots with code 301 pick DTW, BTW, VMC or TTG from this message. DTW and VMC use one
			// decimal, BTW goes through formatDegreesFor, and TTG is passed to TimeMath.
			case ExternalDataService.MSG_ACTIVE_WPT:
				if (getValue1() == 301) {
					if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("DTW")) {
						getLabel1().setText(String.format("%1$,.1f", msg.getData().getDouble("DTW")) );						
					} else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("BTW")) {
						getLabel1().setText(formatDegreesFor(panel, msg.getData().getDouble("BTW")) + "°");	
					} else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("VMC")) {
						getLabel1().setText(String.format("%1$,.1f", msg.getData().getDouble("VMC")) );						
					} else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("TTG")) {
						// The TTG text is built entirely by TimeMath.getHoursStringDDHHMM from the
						// raw double, with nothing added here.
						getLabel1().setText(TimeMath.getHoursStringDDHHMM(msg.getData().getDouble("TTG")) );						
					}
				}
				if (getValue2() == 301) {
					if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("DTW")) {
						getLabel2().setText(String.format("%1$,.1f", msg.getData().getDouble("DTW")) );						
					} else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("BTW")) {
						getLabel2().setText(formatDegreesFor(panel, msg.getData().getDouble("BTW")) + "°");	
					} else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("VMC")) {
						getLabel2().setText(String.format("%1$,.1f", msg.getData().getDouble("VMC")) );						
					} else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("TTG")) {
						getLabel2().setText(TimeMath.getHoursStringDDHHMM(msg.getData().getDouble("TTG")) );						
					}
				}
				if (getValue3() == 301) {
					if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("DTW")) {
						getLabel3().setText(String.format("%1$,.1f", msg.getData().getDouble("DTW")) );		
					} else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("BTW")) {
						getLabel3().setText(formatDegreesFor(panel, msg.getData().getDouble("BTW")) + "°");
					} else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("VMC")) {
						getLabel3().setText(String.format("%1$,.1f", msg.getData().getDouble("VMC")) );						
					} else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("TTG")) {
						getLabel3().setText(TimeMath.getHoursStringDDHHMM(msg.getData().getDouble("TTG")) );						
					}
				}
				if (getValue4() == 301) {
					if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("DTW")) {
						getLabel4().setText(String.format("%1$,.1f", msg.getData().getDouble("DTW")) );						
					} else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("BTW")) {
						getLabel4().setText(formatDegreesFor(panel, msg.getData().getDouble("BTW")) + "°");	
					} else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("VMC")) {
						getLabel4().setText(String.format("%1$,.1f", msg.getData().getDouble("VMC")) );						
					} else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("TTG")) {
						getLabel4().setText(TimeMath.getHoursStringDDHHMM(msg.getData().getDouble("TTG")) );						
					}
				}
				if (getValue5() == 301) {
					if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("DTW")) {
						getLabel5().setText(String.format("%1$,.1f", msg.getData().getDouble("DTW")) );						
					} else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("BTW")) {
						getLabel5().setText(formatDegreesFor(panel, msg.getData().getDouble("BTW")) + "°");	
					} else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("VMC")) {
						getLabel5().setText(String.format("%1$,.1f", msg.getData().getDouble("VMC")) );						
					} else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("TTG")) {
						getLabel5().setText(TimeMath.getHoursStringDDHHMM(msg.getData().getDouble("TTG")) );						
					}
				}

				break;

			// Slots with code 302 choose D2LL or T2LL. Both options test LAYLINE_DISTANCE against
			// the cutoff, so the time display is also replaced by a slash based on distance, not
			// on LAYLINE_HOURS_TO.
			case ExternalDataService.MSG_LAYLINE_WAYPOINT:
				// A layline distance of 999 or more means no layline is available
				if (getValue1() == 302) {
					if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("D2LL")) {
						if (msg.getData().getDouble("LAYLINE_DISTANCE") < 999.0) {
							// This uses two decimals instead of one, so 0.456 prints as 0.46. A
							// value of 998.999 still prints as 999.00, because the cutoff test
							// runs on the raw double before formatting rounds it.
							getLabel1().setText(String.format("%1$,.2f", msg.getData().getDouble("LAYLINE_DISTANCE")) );
						} else {
							// A slash replaces the value at or above the cutoff. A bundle missing
							// LAYLINE_DISTANCE reads as 0.0, passes the test and shows 0.00 rather
							// than the slash.
							getLabel1().setText("/");
						}
					} else if (getSpinner1().getSelectedItem().toString().equalsIgnoreCase("T2LL")) {
						if (msg.getData().getDouble("LAYLINE_DISTANCE") < 999.0) {
							// The time text comes from LAYLINE_HOURS_TO through
							// TimeMath.getHoursStringDDHHMMSS, not the DDHHMM variant used for
							// TTG.
							getLabel1().setText(TimeMath.getHoursStringDDHHMMSS(msg.getData().getDouble("LAYLINE_HOURS_TO")));
						} else {
							getLabel1().setText("/");
						}
					}
				}

				if (getValue2() == 302) {
					if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("D2LL")) {
						if (msg.getData().getDouble("LAYLINE_DISTANCE") < 999.0) {
							getLabel2().setText(String.format("%1$,.2f", msg.getData().getDouble("LAYLINE_DISTANCE")) );						
						} else {
							getLabel2().setText("/");
						}
					} else if (getSpinner2().getSelectedItem().toString().equalsIgnoreCase("T2LL")) {
						if (msg.getData().getDouble("LAYLINE_DISTANCE") < 999.0) {
							getLabel2().setText(TimeMath.getHoursStringDDHHMMSS(msg.getData().getDouble("LAYLINE_HOURS_TO")));						
						} else {
							getLabel2().setText("/");
						}
					}
				}

				if (getValue3() == 302) {
					if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("D2LL")) {
						if (msg.getData().getDouble("LAYLINE_DISTANCE") < 999.0) {
							getLabel3().setText(String.format("%1$,.2f", msg.getData().getDouble("LAYLINE_DISTANCE")) );
						} else {
							getLabel3().setText("/");
						}
					} else if (getSpinner3().getSelectedItem().toString().equalsIgnoreCase("T2LL")) {
						if (msg.getData().getDouble("LAYLINE_DISTANCE") < 999.0) {
							getLabel3().setText(TimeMath.getHoursStringDDHHMMSS(msg.getData().getDouble("LAYLINE_HOURS_TO")));
						} else {
							getLabel3().setText("/");
						}
					}
				}

				if (getValue4() == 302) {
					if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("D2LL")) {
						if (msg.getData().getDouble("LAYLINE_DISTANCE") < 999.0) {
							getLabel4().setText(String.format("%1$,.2f", msg.getData().getDouble("LAYLINE_DISTANCE")) );
						} else {
							getLabel4().setText("/");
						}
					} else if (getSpinner4().getSelectedItem().toString().equalsIgnoreCase("T2LL")) {
						if (msg.getData().getDouble("LAYLINE_DISTANCE") < 999.0) {
							getLabel4().setText(TimeMath.getHoursStringDDHHMMSS(msg.getData().getDouble("LAYLINE_HOURS_TO")));
						} else {
							getLabel4().setText("/");
						}
					}
				}

				if (getValue5() == 302) {
					if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("D2LL")) {
						if (msg.getData().getDouble("LAYLINE_DISTANCE") < 999.0) {
							getLabel5().setText(String.format("%1$,.2f", msg.getData().getDouble("LAYLINE_DISTANCE")) );
						} else {
							getLabel5().setText("/");
						}
					} else if (getSpinner5().getSelectedItem().toString().equalsIgnoreCase("T2LL")) {
						if (msg.getData().getDouble("LAYLINE_DISTANCE") < 999.0) {
							getLabel5().setText(TimeMath.getHoursStringDDHHMMSS(msg.getData().getDouble("LAYLINE_HOURS_TO")));
						} else {
							getLabel5().setText("/");
						}
					}
				}
				break;

			// Any what code not listed above goes to Handler.handleMessage, whose base version
			// does nothing. Such messages therefore only refresh the receive time and, outside log
			// mode, the title.
			default:
				super.handleMessage(msg);
			} /* End of switch statement */
		} /* End of handleMessage function */
	}
