package unnamed;

/**
 * One vertex of a slow zone polygon. Both accessor pairs (lat/lon and latitude/longitude) read and
 * write the same two fields.
 */
public class SlowZonePoint {
	private double lat;
	private double lon;

	public SlowZonePoint() {
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLatitude() {
		return lat;
	}

	public void setLatitude(double latitude) {
		this.lat = latitude;
	}

	public double getLongitude() {
		return lon;
	}

	public void setLongitude(double longitude) {
		this.lon = longitude;
	}
}
