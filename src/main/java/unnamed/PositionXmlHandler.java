/*
 * Fills the reader's position file from a position XML document as a SAX handler. startElement
 * clears a character buffer owned by the reader and raises one boolean flag per recognized element
 * name, compared case-insensitively. characters appends text to that buffer. endElement publishes
 * the buffer as the reader's current element, stores it wherever the raised flags point, and only
 * then lowers the flag of the element that is closing. Text under AMIS goes into a friend object
 * built up across several endElement calls, while text outside it goes into the user's pseudo,
 * position, path points and ranking.
 */
package unnamed;

import android.util.Log;

import com.valtarel.vr.PositionFile.Ami;
import com.valtarel.vr.PositionFile.PathPoint;
import com.valtarel.vr.PositionFileReader;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PositionXmlHandler extends DefaultHandler {

    /**
     * Section flags: each is raised when its element opens and lowered when it closes, so
     * endElement can tell which enclosing section the buffered text belongs to.
     */
    boolean inResult = false;
    boolean inUser = false;
    boolean inUserInfo = false;
    boolean inPseudo = false;
    boolean inPosition = false;
    boolean inTrajectory = false;
    boolean inUserStatus = false;

    /**
     * Value flags shared by the user's POSITION block and by each friend under AMIS; inAmis
     * decides which target receives the value.
     */
    boolean inLatitude = false;
    boolean inLongitude = false;
    boolean inVoile = false;
    boolean inVitesse = false;
    boolean inWindSpeed = false;
    boolean inWindAngle = false;
    boolean inCap = false;
    boolean inDistanceRestante = false;
    boolean inDistanceParcourue = false;
    boolean inAmis = false;
    boolean inBoat = false;
    boolean inClassement = false;



    /**
     * Friend being filled, created when a PSEUDO closes inside AMIS and added to the friend list
     * when its TRAJECTOIRE closes, so within each friend PSEUDO has to come before the other
     * values or they land on the previous friend or on null.
     */
    Ami currentFriend;
    /**
     * Owns the position file being filled and the character buffer these callbacks share.
     */
    final PositionFileReader reader;

    public PositionXmlHandler(PositionFileReader positionFileReader) {
        this.reader = positionFileReader;
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes atts) {

        // Clearing on every opening tag means the buffer holds only text read since the latest
        // opening tag, so a leaf's value is not mixed with earlier text.
        PositionFileReader.getCharactersOf(reader).setLength(0);

        // start position file xml block
        if (qName.equalsIgnoreCase("RESULT")) {
            inResult = true;
        }

        if (qName.equalsIgnoreCase("USER")) {
            inUser = true;
            // The user id comes from the id_user attribute, which is only reachable here when USER
            // opens.
            reader.positionFile.setId_user(atts.getValue("id_user"));
        }

        if (qName.equalsIgnoreCase("PSEUDO")) {
            inPseudo = true;
        }

        if (qName.equalsIgnoreCase("POSITION")) {
            inPosition = true;

            // dateGMT is kept both as raw text and as a DateTime. The fixed offsets expect the
            // year at 0-3, month at 5-6, day at 8-9, hour at 11-12, minutes at 14-15 and seconds
            // from 17 to the end, with one separator character between fields. A missing
            // attribute, a shorter string or non-digits throw out of this method and stop the
            // parse.
            String position_date_as_string_to_parse = atts.getValue("dateGMT");
            reader.positionFile.getPosition().setDateGMT(position_date_as_string_to_parse);
            int year = Integer.parseInt(position_date_as_string_to_parse.substring(0,
                    4));
            int month = Integer.parseInt(position_date_as_string_to_parse.substring(5,
                    7));
            int day = Integer.parseInt(position_date_as_string_to_parse.substring(8,
                    10));
            int hour = Integer.parseInt(position_date_as_string_to_parse.substring(11,
                    13));
            int minutes = Integer.parseInt(position_date_as_string_to_parse.substring(14,
                    16));
            int seconds = Integer.parseInt(position_date_as_string_to_parse.substring(17));

            // pasing as GMT, be sure to use DateTimeZone.UTC when using it
            reader.positionFile.getPosition().setDateTimeGMT(new DateTime(
                    year, month, day,
                    hour, minutes, seconds,
                    DateTimeZone.UTC));

        }

        // These value flags are raised the same way whether the element sits under POSITION or
        // under AMIS.
        if (qName.equalsIgnoreCase("latitude")) {
            inLatitude = true;
        }
        if (qName.equalsIgnoreCase("longitude")) {
            inLongitude = true;
        }

        if (qName.equalsIgnoreCase("vitesse")) {
            inVitesse = true;
        }

        if (qName.equalsIgnoreCase("voile")) {
            inVoile = true;
        }

        if (qName.equalsIgnoreCase("wind_speed")) {
            inWindSpeed = true;
        }

        if (qName.equalsIgnoreCase("wind_angle")) {
            inWindAngle = true;
        }

        if (qName.equalsIgnoreCase("cap")) {
            inCap = true;
        }

        if (qName.equalsIgnoreCase("distancerestante")) {
            inDistanceRestante = true;
        }

        if (qName.equalsIgnoreCase("distanceparcourue")) {
            inDistanceParcourue = true;
        }
        if (qName.equalsIgnoreCase("TRAJECTOIRE")) {
            inTrajectory = true;
        }

        if (qName.equalsIgnoreCase("AMIS")) {
            inAmis = true;
        }
        if (qName.equalsIgnoreCase("BOAT")) {
            inBoat = true;
        }
        if (qName.equalsIgnoreCase("CLASSEMENT")) {
            inClassement = true;
        }

    }

    /**
     * All storing happens before the flags are lowered at the end of this method, so the flag of
     * the element now closing is still true while its text is stored.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void endElement(String uri, String localName, String qName) {

        // set values for current element before leaving it
        PositionFileReader.setCurrentElement(reader, PositionFileReader.getCharactersOf(reader).toString());

        // Friend pseudos also raise inPseudo, so excluding AMIS keeps them from overwriting the
        // user's own pseudo.
        if (inUser && !inAmis && inPseudo) {
            reader.positionFile.setPseudo(PositionFileReader.getCurrentElementOf(reader));
        }

        // Numeric values go through Double.parseDouble with no catch, so empty or non-numeric text
        // throws and ends the parse.
        if (inPosition && inLatitude) {
            reader.positionFile.getPosition().setLatitude(
                    Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
        }
        if (inPosition && inLongitude) {
            reader.positionFile.getPosition().setLongitude(
                    Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
        }
        if (inPosition && inVoile) {
            reader.positionFile.getPosition().setVoile(PositionFileReader.getCurrentElementOf(reader));
        }
        if (inPosition && inVitesse) {
            reader.positionFile.getPosition().setVitesse(
                    Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
        }
        if (inPosition && inWindSpeed) {
            reader.positionFile.getPosition().setWind_speed(
                    Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
        }
        if (inPosition && inWindAngle) {
            reader.positionFile.getPosition().setWind_angle(
                    Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
        }
        if (inPosition && inCap) {
            reader.positionFile.getPosition().setCap(
                    Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
        }
        if (inPosition && inDistanceRestante) {
            reader.positionFile.getPosition().setDistancerestante(
                    Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
        }
        if (inPosition && inDistanceParcourue) {
            reader.positionFile.getPosition().setDistanceparcourue(
                    Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
        }
        // Path points
        if (inTrajectory && !inAmis) {
            // Trajectory text is a ';'-separated list of points, each written 'a!b', where b
            // becomes the first PathPoint argument and a the second. For '1.5!2.5;3!4' this adds
            // PathPoint(2.5, 1.5) and then PathPoint(4, 3).
            String[] pathline = PositionFileReader.getCurrentElementOf(reader).trim().split(";");
            PathPoint pathPoint;
            for (String ptString : Arrays.asList(pathline)) {
                List<String> ptStringSplit = Arrays.asList(ptString.split("!"));
                // A point with fewer than two parts, or with non-numeric parts, is logged and
                // skipped while the remaining points are still added. Empty text yields one empty
                // point and so a single log line.
                try {
                    pathPoint = reader.positionFile.new PathPoint(
                            Double.parseDouble(ptStringSplit.get(1)),
                            Double.parseDouble(ptStringSplit.get(0)));
                    reader.positionFile.getPathPoints().add(pathPoint);
                } catch (NumberFormatException | IndexOutOfBoundsException nfe ) {
                    Log.e(PositionFileReader.getTag(),
                            "invalid pathPoint "+ptStringSplit.toString());
                }
            }
        }
        if (inClassement && !inAmis) {
            try {
                // A ranking that is not an integer, empty text included, is stored as 0 instead of
                // aborting the parse.
                reader.positionFile.setClassement(Integer.parseInt(PositionFileReader.getCurrentElementOf(reader)));
            } catch (NumberFormatException nfe) {
                reader.positionFile.setClassement(0);
            }

        }

        // handle friends closing and opening elements
        if (inAmis) {
            if (inPseudo) {
                // A new friend starts each time a PSEUDO closes inside AMIS, and the values that
                // close after it are set on that object.
                currentFriend = reader.positionFile.new Ami(
                        PositionFileReader.getCurrentElementOf(reader));
            }

            // Unlike the user's values, these need only AMIS and the value flag, not POSITION.
            if (inLatitude) {
                currentFriend.setLatitude(Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
            }
            if (inLongitude) {
                currentFriend.setLongitude(Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
            }
            if (inVoile) {
                currentFriend.setVoile(PositionFileReader.getCurrentElementOf(reader));
            }
            if (inVitesse) {
                currentFriend.setVitesse(Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
            }
            if (inWindSpeed) {
                currentFriend.setWind_speed(Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
            }
            if (inWindAngle) {
                currentFriend.setWind_angle(Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
            }
            if (inCap) {
                currentFriend.setCap(Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
            }
            if (inDistanceRestante) {
                currentFriend.setDistancerestante(Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
            }
            if (inDistanceParcourue) {
                currentFriend.setDistanceparcourue(Double.parseDouble(PositionFileReader.getCurrentElementOf(reader)));
            }
            if (inClassement) {
                try {
                    // Same rule as the user's ranking: unparsable text becomes 0.
                    currentFriend.setClassement(Integer.parseInt(PositionFileReader.getCurrentElementOf(reader)));
                } catch (NumberFormatException nfe) {
                    currentFriend.setClassement(0);
                }
            }

            if (inTrajectory) {
                // Same point format and error handling as the user's trajectory, but the points go
                // to the current friend.
                String[] pathline = PositionFileReader.getCurrentElementOf(reader).trim().split(";");
                PathPoint pathPoint;
                for (String ptString : Arrays.asList(pathline)) {
                    List<String> ptStringSplit = Arrays.asList(ptString.split("!"));
                    try {
                        pathPoint = reader.positionFile.new PathPoint(
                                Double.parseDouble(ptStringSplit.get(1)),
                                Double.parseDouble(ptStringSplit.get(0)));
                        currentFriend.getPathPoints().add(pathPoint);
                    } catch (NumberFormatException | IndexOutOfBoundsException nfe) {
                        Log.e(PositionFileReader.getTag(),
                                "invalid pathPoint " + ptStringSplit.toString());
                    }
                }
                // The friend is added when its TRAJECTOIRE closes, so a friend with no trajectory
                // element never reaches the list. Values that close after this point still change
                // the object that was already added.
                reader.positionFile.getAmis().add(currentFriend);
            }
        }

        // stop position file xml block
        if (qName.equalsIgnoreCase("RESULT")) {
            // Lowering flags only after the storing step keeps them matched to the elements that
            // are still open.
            inResult = false;

        }
        if (qName.equalsIgnoreCase("USER")) {
            inUser = false;
            inUserInfo = false;
            inUserStatus = false;
        }
        if (qName.equalsIgnoreCase("PSEUDO")) {
            inPseudo = false;
        }

        if (qName.equalsIgnoreCase("POSITION")) {
            inPosition = false;
        }

        if (qName.equalsIgnoreCase("latitude")) {
            inLatitude = false;
        }

        if (qName.equalsIgnoreCase("longitude")) {
            inLongitude = false;
        }
        if (qName.equalsIgnoreCase("vitesse")) {
            inVitesse = false;
        }
        if (qName.equalsIgnoreCase("voile")) {
            inVoile = false;
        }
        if (qName.equalsIgnoreCase("wind_speed")) {
            inWindSpeed = false;
        }
        if (qName.equalsIgnoreCase("wind_angle")) {
            inWindAngle = false;
        }
        if (qName.equalsIgnoreCase("cap")) {
            inCap = false;
        }
        if (qName.equalsIgnoreCase("distancerestante")) {
            inDistanceRestante = false;
        }
        if (qName.equalsIgnoreCase("distanceparcourue")) {
            inDistanceParcourue = false;
        }
        if (qName.equalsIgnoreCase("TRAJECTOIRE")) {
            inTrajectory = false;
        }
        if (qName.equalsIgnoreCase("AMIS")) {
            inAmis = false;
        }
        if (qName.equalsIgnoreCase("BOAT")) {
            inBoat = false;
        }
        if (qName.equalsIgnoreCase("CLASSEMENT")) {
            inClassement = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // A SAX parser may deliver one text node in several chunks, so chunks are appended rather
        // than assigned.
        PositionFileReader.getCharactersOf(reader).append(ch, start, length);
        // Once the reader is marked finished, each chunk logs the whole buffer at verbose level.
        if (reader.finished) {
            Log.v(PositionFileReader.getTag(), "tempValue " + PositionFileReader.getCharactersOf(reader));
        }
    }

}
