/*
 * SAX handler that fills the reader's zone while a KML file is parsed. Each start tag clears the
 * reader's shared text buffer and raises a flag for that element name, and characters appends text
 * to the buffer. Each end tag copies the buffer into the reader through setFileName, acts on it
 * according to the flags still raised, and only then lowers the flag of the closing element. The
 * document name becomes the zone name and the polar-efficiency value becomes a number. Each
 * placemark description starts a new polygon in the zone, and the outer-boundary coordinates
 * become points of the latest polygon, with a bounding box kept as points are added.
 */
package unnamed;

import android.util.Log;

import com.valtarel.slow_zone.SlowZoneKmlFileReader;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SlowZoneKmlHandler extends DefaultHandler {
    final SlowZoneKmlFileReader reader;

    /**
     * Flags record that an element of that name is open, without counting depth, so nested
     * elements with the same name share one flag.
     */
    boolean inDocument = false;
    boolean inName = false;
    boolean inPlacemark = false;
    boolean inExtendedData = false;
    boolean inPolarEfficiency = false;
    boolean inDescription = false;
    boolean inPolygon = false;
    boolean inOuterBoundary = false;
    boolean inLinearRing = false;
    boolean inCoordinates = false;

    public SlowZoneKmlHandler(SlowZoneKmlFileReader reader) {
        this.reader = reader;
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) {
        // Because the buffer is cleared at each start tag, an end tag sees only the text since the
        // latest start tag. For an element with children, that is the last child's text plus
        // whatever follows it.
        reader.getBuffer().setLength(0);
        // Tag names are matched on qName without case, so the sg: prefix must appear exactly as
        // written here.
        if (qName.equalsIgnoreCase("DOCUMENT")) {
            inDocument = true;
        }
        if (qName.equalsIgnoreCase("NAME")) {
            inName = true;
        }
        if ((qName.equalsIgnoreCase("PLACEMARK"))) {
            inPlacemark = true;
        }
        if (qName.equalsIgnoreCase("EXTENDEDDATA")) {
            inExtendedData = true;
        }
        if (qName.equalsIgnoreCase("SG:POLAR_EFFICIENCY")) {
            inPolarEfficiency = true;
        }
        if (qName.equalsIgnoreCase("DESCRIPTION")) {
            inDescription = true;
        }
        if (qName.equalsIgnoreCase("POLYGON")) {
            inPolygon = true;
        }
        if (qName.equalsIgnoreCase("OUTERBOUNDARYIS")) {
            inOuterBoundary = true;
        }
        if (qName.equalsIgnoreCase("LINEARRING")) {
            inLinearRing = true;
        }
        if (qName.equalsIgnoreCase("COORDINATES")) {
            inCoordinates = true;
        }
        if ((qName.equalsIgnoreCase("PLACEMARK"))) {
            inPlacemark = true;
        }
    }

    public void endElement(String uri, String localName, String qName) {

        // The flags are tested before they are lowered further down, so the closing element's own
        // flag is still true when its text is handled.
        reader.setFileName(reader.getBuffer().toString());
        // A document-level name outside any placemark becomes the zone name, cut at the last '.',
        // e.g. "biscay.kml" gives "biscay". A name without '.' is used whole.
        if (inDocument && inName) {
            if (!inPlacemark) {
                int dot = reader.getFileName().lastIndexOf('.');
                reader.getZone().setZoneName(dot >= 0 ? reader.getFileName().substring(0, dot) : reader.getFileName());
            }
        }
        if (inPlacemark && inExtendedData && inPolarEfficiency) {
            // Double.parseDouble tolerates surrounding whitespace, but non-numeric text throws a
            // NumberFormatException out of the parse.
            reader.getZone().setPolarEfficiency(Double.parseDouble(reader.getFileName()));
        }
        if (inDocument && inPlacemark && inDescription) {
            // The new polygon becomes the reader's current one, and coordinates that come later
            // are added to it, so a placemark needs its description before its coordinates.
            reader.setPolygon(new SlowZonePolygon(reader.getFileName()));
            reader.getZone().addPolygon(reader.getPolygon());
            reader.nextIndex();
            // The zone's polygon count is set from the reader's index after each increment, so it
            // follows the number of descriptions seen.
            reader.getZone().setNumberOfPolygons(reader.getIndex());
        }
        if (inDocument && inPlacemark && inPolygon && inOuterBoundary && inLinearRing && inCoordinates) {
            // Tuples are split on single spaces. Tuples with at least lon,lat are kept; the altitude
            // is optional, e.g. "-4.5,47.2,0 -4.4,47.3" gives two points. Empty tokens from repeated
            // spaces are skipped.
            String[] coordinatesString = reader.getFileName().split(" ");
            for (int i = 0; i < coordinatesString.length; i++) {
                // A fresh point is created for every token, but only tokens that pass the length
                // check are added.
                reader.setPoint(new SlowZonePoint());
                // KML coordinates are written as lon,lat,alt
                String[] coordinateSplit = coordinatesString[i].split(",");
                if (coordinateSplit.length >= 2) {
                    reader.getPoint().setLatitude(Double.parseDouble(coordinateSplit[1]));
                    reader.getPoint().setLongitude(Double.parseDouble(coordinateSplit[0]));
                    reader.getPolygon().addPoint(reader.getPoint());
                    // The stored count is refreshed after every add, so it matches the list size.
                    reader.getPolygon().setPointCount(reader.getPolygon().getPoints().size());

                    // The bounding box only widens point by point; its starting values come from
                    // SlowZonePolygon.
                    if (reader.getPoint().getLatitude() > reader.getPolygon().getMaxLat()) {
                        reader.getPolygon().setMaxLat(reader.getPoint().getLatitude());
                    }
                    if (reader.getPoint().getLongitude() > reader.getPolygon().getMaxLon()) {
                        reader.getPolygon().setMaxLon(reader.getPoint().getLongitude());
                    }
                    if (reader.getPoint().getLatitude() < reader.getPolygon().getMinLat()) {
                        reader.getPolygon().setMinLat(reader.getPoint().getLatitude());
                    }
                    if (reader.getPoint().getLongitude() < reader.getPolygon().getMinLon()) {
                        reader.getPolygon().setMinLon(reader.getPoint().getLongitude());
                    }
                }
            }
        }
        // The flags are lowered only after all the handling above, which is the order the
        // conditions rely on.
        if (qName.equalsIgnoreCase("DOCUMENT")) {
            inDocument = false;
        }
        if (qName.equalsIgnoreCase("NAME")) {
            inName = false;
        }
        if ((qName.equalsIgnoreCase("PLACEMARK"))) {
            inPlacemark = false;
        }
        if (qName.equalsIgnoreCase("EXTENDEDDATA")) {
            inExtendedData = false;
        }
        if (qName.equalsIgnoreCase("SG:POLAR_EFFICIENCY")) {
            inPolarEfficiency = false;
        }
        if (qName.equalsIgnoreCase("DESCRIPTION")) {
            inDescription = false;
        }
        if (qName.equalsIgnoreCase("POLYGON")) {
            inPolygon = false;
        }
        if (qName.equalsIgnoreCase("OUTERBOUNDARYIS")) {
            inOuterBoundary = false;
        }
        if (qName.equalsIgnoreCase("LINEARRING")) {
            inLinearRing = false;
        }
        if (qName.equalsIgnoreCase("COORDINATES")) {
            inCoordinates = false;
        }
        if ((qName.equalsIgnoreCase("PLACEMARK"))) {
            inPlacemark = false;
        }
    }

    public void characters(char ch[], int start, int length) {
        // SAX may deliver one text node across several calls, so text is appended rather than
        // replaced.
        reader.getBuffer().append(ch, start, length);
        // The buffer is logged only once the reader reports itself done.
        if (reader.isDone()) {
            Log.v("kmlSlowZoneFileReader", "tempValue "+reader.getBuffer());
        }
    }
}
