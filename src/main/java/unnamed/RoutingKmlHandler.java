/*
 * Parses a routing KML with SAX into the RoutingKmlFileReader passed in. The text of each element
 * collects in the reader's shared buffer, and each end tag turns it into one of four things: the
 * document name, the current folder name, a routing parameter, or a field of the current
 * placemark's waypoint. The sg:type element of a folder sets reader.inRoute, and that flag decides
 * whether later parameters and placemarks are taken. Parameters go straight into reader.routing
 * and waypoints into reader.waypointsRouting, so the reader must have both ready before parsing
 * starts.
 */
package unnamed;

import com.valtarel.paid.RoutingKmlFileReader;
import com.valtarel.weather_routing.WaypointRouting;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the routing KML that RoutingKmlFileWriter writes: the Document name, a route
 * Folder (sg:type route) whose placemarks are skipped, and a routing Folder (sg:type routing) with
 * the routing parameters and one Point placemark per routing step. The LineString placemark of
 * the routing folder is skipped.
 */
public class RoutingKmlHandler extends DefaultHandler {

	final RoutingKmlFileReader reader;

	/**
	 * Parser state for the element being read. The placemark fields are reset at each placemark
	 * start, so values never carry over from an earlier placemark.
	 */
	private boolean inFolder = false;
	private boolean inPlacemark = false;
	private boolean inPoint = false;
	private String folderName = null;
	/**
	 * Holds the name attribute of the last variable start tag, which is used when the matching end
	 * tag brings the value text.
	 */
	private String variableName = null;
	private WaypointRouting waypoint = null;
	private String placemarkName = null;
	private String coordinates = null;
	private String timestamp = null;

	public RoutingKmlHandler(RoutingKmlFileReader reader) {
		this.reader = reader;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		// Clearing the buffer at every start tag means each end tag sees only the text read since
		// the latest start tag.
		RoutingKmlFileReader.getTextBuffer(reader).setLength(0);
		// Tags are matched on the lower-cased qualified name, so Placemark and placemark are
		// treated alike and namespaced tags keep their sg: prefix.
		String tag = qName.toLowerCase();
		if (tag.equals("folder")) {
			inFolder = true;
			folderName = null;
		} else if (tag.equals("placemark")) {
			inPlacemark = true;
			inPoint = false;
			placemarkName = null;
			coordinates = null;
			timestamp = null;
			// Each placemark gets a fresh waypoint, which its variable end tags fill and which is
			// kept only if the placemark closes with a Point.
			waypoint = new WaypointRouting();
		} else if (tag.equals("point")) {
			inPoint = true;
		} else if (tag.equals("sg:weathervariable") || tag.equals("sg:boatvariable")) {
			variableName = atts.getValue("name");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		RoutingKmlFileReader.getTextBuffer(reader).append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String text = RoutingKmlFileReader.setText(reader, RoutingKmlFileReader.getTextBuffer(reader).toString().trim());
		String tag = qName.toLowerCase();

		// Inside a placemark every end tag is routed here, so a placemark's name never overwrites
		// the folder name or the document name.
		if (inPlacemark) {
			endPlacemarkElement(tag, text);
			return;
		}
		if (tag.equals("name")) {
			// Outside any folder, name is the document name; inside a folder it is the folder
			// name, which sg:type then copies. The name element must therefore come before
			// sg:type, or the copy is null.
			if (!inFolder) {
				reader.name = text;
			} else {
				folderName = text;
			}
		} else if (tag.equals("sg:type")) {
			if (text.equals("route")) {
				reader.inRoute = true;
				reader.routeName = folderName;
			} else if (text.equals("routing")) {
				reader.inRoute = false;
				reader.routingName = folderName;
			}
		} else if (tag.equals("folder")) {
			// Leaving a folder does not reset reader.inRoute; the next folder's sg:type sets it
			// again.
			inFolder = false;
		} else if (inFolder && !reader.inRoute && tag.startsWith("sg:")) {
			setRoutingParameter(tag.substring(3), text);
		}
	}

	private void endPlacemarkElement(String tag, String text) {
		if (tag.equals("name")) {
			placemarkName = text;
		} else if (tag.equals("coordinates")) {
			coordinates = text;
		} else if (tag.equals("when")) {
			timestamp = text;
		} else if (tag.equals("sg:weathervariable") || tag.equals("sg:boatvariable")) {
			setVariable(variableName, text);
		} else if (tag.equals("placemark")) {
			inPlacemark = false;
			// A waypoint is kept only outside a route folder, after a Point and its coordinates
			// have been seen. A LineString placemark has no Point and is dropped. Coordinates are
			// lon,lat, so "3.5,43.2" gives longitude 3.5 and latitude 43.2.
			if (!reader.inRoute && inPoint && coordinates != null) {
				String[] lonLat = coordinates.split(",");
				waypoint.setName(placemarkName);
				waypoint.setLongitude(Double.parseDouble(lonLat[0].trim()));
				waypoint.setLatitude(Double.parseDouble(lonLat[1].trim()));
				// The same when text sets both the timestamp and timenr.
				if (timestamp != null) {
					waypoint.setTimestamp(timestamp);
					waypoint.setTimenr(timestamp);
				}
				reader.currentWaypoint = waypoint;
				reader.waypointsRouting.add(waypoint);
			}
			// Cleared so that variable values arriving outside a placemark find no waypoint and
			// are ignored.
			waypoint = null;
		}
	}

	/**
	 * sail is kept as text. Every other name needs a number; text that fails to parse leaves that
	 * field unset, and unknown names are ignored. tack is truncated, so 1.0 gives 1.
	 */
	private void setVariable(String name, String text) {
		if (name == null || waypoint == null) {
			return;
		}
		if (name.equals("sail")) {
			waypoint.setSail_name(text);
			return;
		}
		double value;
		try {
			value = Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return;
		}
		if (name.equals("cs")) waypoint.setCurrentSpeed(value);
		else if (name.equals("cd")) waypoint.setCurrentDirection(value);
		else if (name.equals("tws")) waypoint.setTrueWindSpeed(value);
		else if (name.equals("twd")) waypoint.setTrueWindDirection(value);
		else if (name.equals("cog")) waypoint.setCourseOverGround(value);
		else if (name.equals("sog")) waypoint.setSpeedOverGround(value);
		else if (name.equals("dog")) waypoint.setDistanceOverGround(value);
		else if (name.equals("ctw")) waypoint.setCourseThroughWater(value);
		else if (name.equals("stw")) waypoint.setSpeedThroughWater(value);
		else if (name.equals("swa")) waypoint.setSurfaceWindAngle(value);
		else if (name.equals("ismotoring")) waypoint.setIsMotoring(value);
		else if (name.equals("dtw")) waypoint.setDistToWaypoint(value);
		else if (name.equals("dfwtf")) waypoint.setRemDistToRouteEnd(value);
		else if (name.equals("tack")) waypoint.setTack((int) value);
	}

	/**
	 * Integer parameters are parsed as a double and then cast, so "10.0" gives 10 and "7.9" gives
	 * 7. A failed parse skips only this parameter, because each end tag calls this method
	 * separately. Boolean.parseBoolean never throws; any text other than "true" in any case gives
	 * false. Unknown names are ignored.
	 */
	private void setRoutingParameter(String name, String text) {
		try {
			if (name.equals("polar")) reader.routing.setPolar(text);
			else if (name.equals("gribfile")) reader.routing.setGribFile(text);
			else if (name.equals("gribfile_speed_multiplier")) reader.routing.setGribFileSpeedMultiplier((int) Double.parseDouble(text));
			else if (name.equals("low_wind_efficiency")) reader.routing.setLowWindEfficiency(Double.parseDouble(text));
			else if (name.equals("high_wind_efficiency")) reader.routing.setHighWindEfficiency(Double.parseDouble(text));
			else if (name.equals("night_efficiency_loss")) reader.routing.setNightEfficiencyLoss(Double.parseDouble(text));
			else if (name.equals("auto_parameters")) reader.routing.setAutoParameters(Boolean.parseBoolean(text));
			else if (name.equals("isochrone_time_step")) reader.routing.setIsochroneTimeStep((int) Double.parseDouble(text));
			else if (name.equals("overall_sweep_angle")) reader.routing.setOverallSweepAngle((int) Double.parseDouble(text));
			else if (name.equals("bearing_sector_angle")) reader.routing.setBearingSectorAngle((int) Double.parseDouble(text));
			else if (name.equals("mixed_routing")) reader.routing.setMixedRouting(Boolean.parseBoolean(text));
			else if (name.equals("mixed_routing_speed_limit")) reader.routing.setMixedRoutingSpeedLimit(Double.parseDouble(text));
			else if (name.equals("mixed_routing_motoring_speed")) reader.routing.setMixedRoutingMotoringSpeed(Double.parseDouble(text));
			else if (name.equals("tot_dog_motoring")) reader.routing.setTotDogMotoring(Double.parseDouble(text));
			else if (name.equals("wind_limits")) reader.routing.setWindLimits(Boolean.parseBoolean(text));
			else if (name.equals("min_wind_limit_up")) reader.routing.setMinWindLimitUp((int) Double.parseDouble(text));
			else if (name.equals("min_wind_limit_down")) reader.routing.setMinWindLimitDown((int) Double.parseDouble(text));
			else if (name.equals("max_wind_limit_up")) reader.routing.setMaxWindLimitUp((int) Double.parseDouble(text));
			else if (name.equals("max_wind_limit_down")) reader.routing.setMaxWindLimitDown((int) Double.parseDouble(text));
			else if (name.equals("min_wind_angle_limit_up")) reader.routing.setMinWindAngleLimitUp((int) Double.parseDouble(text));
			else if (name.equals("max_wind_angle_limit_down")) reader.routing.setMaxWindAngleLimitDown((int) Double.parseDouble(text));
			else if (name.equals("land_avoidance")) reader.routing.setLandAvoidance(Boolean.parseBoolean(text));
			else if (name.equals("shoreline_shapefile_desc")) reader.routing.setShorelineShapefileDesc(text);
			else if (name.equals("grib_current")) reader.routing.setGribCurrent(Boolean.parseBoolean(text));
			else if (name.equals("grib_current_file")) reader.routing.setGribCurrentFile(text);
		} catch (NumberFormatException e) {
			// A parameter that is not a number keeps the routing's default.
		}
	}
}
