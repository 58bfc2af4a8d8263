package unnamed;

/**
 * One vertex of a no-go zone polygon, in decimal degrees.
 */
public class ZonePoint {
	private double latitude;
	private double longitude;

	public ZonePoint() {
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
