/*
 * SAX handler that fills the reader's zone from a KML document. Start tags clear the reader's
 * shared text buffer and raise boolean nesting flags, and characters() appends text to that
 * buffer. End tags act on the buffered text first and only then lower the matching flag. The
 * document's own name sets the zone name, and each placemark description starts a new polygon that
 * is added to the zone. Coordinate text inside Polygon, outerBoundaryIs and LinearRing fills that
 * polygon's points and bounding box. The flags are plain booleans, so they do not count nested
 * elements that share a name.
 */
package unnamed;

import android.util.Log;

import com.valtarel.paid.NoGoZoneKmlFileReader;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class NoGoZoneKmlHandler extends DefaultHandler {

	/**
	 * Owner of the text buffer, the current value, the polygon counter and the zone being built.
	 * The handler keeps only the nesting flags itself.
	 */
	final NoGoZoneKmlFileReader reader;
	// flags to keep track of which element is being parsed
	boolean inDocument = false;
	boolean inName = false;
	boolean inPlacemark = false;
	boolean inDescription = false;

	boolean inPolygon = false;
	boolean inOuterBoundary = false;
	boolean inLinearRing = false;
	boolean inCoordinates = false;

	public NoGoZoneKmlHandler(NoGoZoneKmlFileReader reader) {
		super();

		this.reader = reader;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {

		// Clearing at every start tag means that, at an end tag, the buffer holds only the text
		// since the latest opening tag, which is the element's own text for leaf elements.
		NoGoZoneKmlFileReader.getTextBuffer(reader).setLength(0);

		// if current element is a document, set inDocument flag
		if (qName.equalsIgnoreCase("DOCUMENT"))
			inDocument = true;

		// if current element is a name
		if (qName.equalsIgnoreCase("NAME"))
			inName = true;

		if (qName.equalsIgnoreCase("PLACEMARK"))
			inPlacemark = true;

		if (qName.equalsIgnoreCase("DESCRIPTION"))
			inDescription = true;

		if (qName.equalsIgnoreCase("POLYGON"))
			inPolygon = true;
		if (qName.equalsIgnoreCase("OUTERBOUNDARYIS"))
			inOuterBoundary = true;
		if (qName.equalsIgnoreCase("LINEARRING"))
			inLinearRing = true;
		if (qName.equalsIgnoreCase("COORDINATES"))
			inCoordinates = true;

		if (qName.equalsIgnoreCase("PLACEMARK"))
			inPlacemark = true;

	}

	@Override
	public void endElement(String uri, String localName, String qName) {

		// The text is copied out before any flag is lowered, so the checks below still treat the
		// closing element as open.
		NoGoZoneKmlFileReader.setCurrentValue(reader, NoGoZoneKmlFileReader.getTextBuffer(reader).toString());

		// The zone name is the document name up to its last '.', e.g. "Reef.kml" gives "Reef". The
		// name is used whole when it contains no '.'.
		if (inDocument && inName && !inPlacemark) {
			// Only a name outside any placemark reaches here, so placemark names never overwrite
			// the zone name.
			String name = NoGoZoneKmlFileReader.getCurrentValue(reader);
			reader.zone.setZoneName(name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.')));
		}

		// A description closing inside a placemark creates a polygon from that text and makes it
		// the current one. Coordinates parsed afterwards go into it, and the counter gives the
		// number of polygons added so far.
		if (inDocument && inPlacemark && inDescription) {
			reader.currentPolygon = new ZonePolygon(NoGoZoneKmlFileReader.getCurrentValue(reader));
			reader.zone.addPolygon(reader.currentPolygon);
			NoGoZoneKmlFileReader.incrementCounter(reader);
			reader.zone.setNumberOfPolygons(NoGoZoneKmlFileReader.getCounter(reader));
		}

		// if inside a coordinate tag
		if (inDocument && inPlacemark && inPolygon && inOuterBoundary && inLinearRing && inCoordinates) {
			// Create new point and fill its latitude/longitude
			String[] value = (NoGoZoneKmlFileReader.getCurrentValue(reader).split(" "));
			// Tuples are separated by single spaces, and each tuple is lon,lat[,alt], so index 0
			// is the longitude. For example, "-5.1,48.2,0" gives latitude 48.2 and longitude -5.1.
			for (int i = 0; i < value.length; i++) {
				reader.currentPoint = new ZonePoint();
				// An empty piece, for example from two spaces in a row, splits into one element
				// and fails the length check below.
				String[] coordinate = value[i].split(",");
				// Tuples with at least longitude and latitude are used; the altitude is optional.
				if (coordinate.length >= 2) {// avoid exceptions if there are missing values
					reader.currentPoint.setLatitude(Double.parseDouble(coordinate[1]));
					reader.currentPoint.setLongitude(Double.parseDouble(coordinate[0]));
					reader.currentPolygon.addPoint(reader.currentPoint);
					// The count is refreshed after every add, so it always equals the list size.
					reader.currentPolygon.setPointCount(reader.currentPolygon.getPoints().size());

					// Each point can widen the polygon's bounding box. What an untouched box
					// starts with is set by ZonePolygon.
					if (reader.currentPoint.getLongitude() > reader.currentPolygon.getMaxLongitude())
						reader.currentPolygon.setMaxLongitude(reader.currentPoint.getLongitude());
					if (reader.currentPoint.getLatitude() > reader.currentPolygon.getMaxLatitude())
						reader.currentPolygon.setMaxLatitude(reader.currentPoint.getLatitude());
					if (reader.currentPoint.getLongitude() < reader.currentPolygon.getMinLongitude())
						reader.currentPolygon.setMinLongitude(reader.currentPoint.getLongitude());
					if (reader.currentPoint.getLatitude() < reader.currentPolygon.getMinLatitude())
						reader.currentPolygon.setMinLatitude(reader.currentPoint.getLatitude());
				}
			}

		}

		// Flags are lowered only after the checks above have used them for this element.
		if (qName.equalsIgnoreCase("DOCUMENT"))
			inDocument = false;

		// if current element is a name
		if (qName.equalsIgnoreCase("NAME"))
			inName = false;

		if (qName.equalsIgnoreCase("PLACEMARK"))
			inPlacemark = false;

		if (qName.equalsIgnoreCase("DESCRIPTION"))
			inDescription = false;

		if (qName.equalsIgnoreCase("POLYGON"))
			inPolygon = false;
		if (qName.equalsIgnoreCase("OUTERBOUNDARYIS"))
			inOuterBoundary = false;
		if (qName.equalsIgnoreCase("LINEARRING"))
			inLinearRing = false;
		if (qName.equalsIgnoreCase("COORDINATES"))
			inCoordinates = false;

		if (qName.equalsIgnoreCase("PLACEMARK"))
			inPlacemark = false;

	}

	@Override
	public void characters(char[] ch, int start, int length) {

		// SAX may deliver one element's text in several chunks, so each chunk is appended rather
		// than replacing the buffer.
		NoGoZoneKmlFileReader.getTextBuffer(reader).append(ch, start, length);
		// The buffer is logged verbosely only while the reader's collecting flag is set.
		if (reader.collecting)
			Log.v("kmlNoGoZoneFileReader", "tempValue " + NoGoZoneKmlFileReader.getTextBuffer(reader));
	}

}
