/*
 * Holds the parsed contents of one VR position file as plain mutable objects: the player's own
 * details, one Position object and two lists that a reader fills in place through the setters and
 * the returned lists. Position, PathPoint and Ami are inner, non-static classes, so creating one
 * needs an existing PositionFile, as in file.new PathPoint(lat, lon). The sail code stored in a
 * Position is turned into a polar_vr sail name by sailNameOf.
 */
package com.valtarel.vr;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * A VR boat position file (read by PositionFileReader and unnamed.PositionXmlHandler): the boat's
 * pseudo, its current position, its track (path points) and its friends (amis) with theirs.
 */
public class PositionFile {
	/**
	 * Starts as an empty string, not null, so a file without a pseudo still gives a usable name.
	 */
	private String pseudo = "";
	private String id_user = "";
	/**
	 * 0 until a rank is set.
	 */
	private int classement;
	/**
	 * Created with the file and final; callers fill it through its setters rather than replacing
	 * it.
	 */
	private final Position position = new Position();
	/**
	 * Final list handed out as is by its getter, so points are added straight into it.
	 */
	private final List<PathPoint> pathPoints = new ArrayList<PathPoint>();
	/**
	 * Same for friends: getAmis returns this list itself.
	 */
	private final List<Ami> amis = new ArrayList<Ami>();

	public String getPseudo() {
		return pseudo;
	}

	public void setPseudo(String pseudo) {
		this.pseudo = pseudo;
	}

	public void setId_user(String id_user) {
		this.id_user = id_user;
	}

	public int getClassement() {
		return classement;
	}

	public void setClassement(int classement) {
		this.classement = classement;
	}

	public Position getPosition() {
		return position;
	}

	public List<PathPoint> getPathPoints() {
		return pathPoints;
	}

	public List<Ami> getAmis() {
		return amis;
	}

	/**
	 * The VR sail code (voile) as the sail name of the polar_vr files: 1 jib, 2 spinnaker,
	 * 4 genoa, 8 solent, 16 code_0, 32 heavy_gennaker, 64 light_gennaker (cf. unnamed.PolarList).
	 */
	static String sailNameOf(String voile) {
		// Null gives an empty name.
		if (voile == null) {
			return "";
		}
		int code;
		try {
			// Surrounding spaces are ignored, so " 4 " is read as 4 and becomes "genoa".
			code = Integer.parseInt(voile.trim());
		} catch (NumberFormatException e) {
			// Text that is not a number is taken as a sail name already and returned trimmed.
			return voile.trim();
		}
		switch (code) {
			case 1: return "jib";
			case 2: return "spinnaker";
			case 4: return "genoa";
			case 8: return "solent";
			case 16: return "code_0";
			case 32: return "heavy_gennaker";
			case 64: return "light_gennaker";
			// Codes outside the list, such as 3, come back as their digits, "3".
			default: return voile.trim();
		}
	}

	/** Boat state at the time of the file. */
	public class Position {
		private String dateGMT;
		/**
		 * Kept apart from dateGMT; nothing here derives one from the other, so a reader must set
		 * both.
		 */
		private DateTime dateTimeGMT;
		private double latitude;
		private double longitude;
		/**
		 * The raw sail code as read, mapped on demand by getSailName.
		 */
		private String voile;
		private double vitesse;
		private double wind_speed;
		private double wind_angle;
		private double cap;
		private double distancerestante;
		private double distanceparcourue;

		public String getDateGMT() { return dateGMT; }
		public void setDateGMT(String dateGMT) { this.dateGMT = dateGMT; }
		public DateTime getDateTimeGMT() { return dateTimeGMT; }
		public void setDateTimeGMT(DateTime dateTimeGMT) { this.dateTimeGMT = dateTimeGMT; }
		public double getLatitude() { return latitude; }
		public void setLatitude(double latitude) { this.latitude = latitude; }
		public double getLongitude() { return longitude; }
		public void setLongitude(double longitude) { this.longitude = longitude; }
		public String getVoile() { return voile; }
		public void setVoile(String voile) { this.voile = voile; }
		/**
		 * Computed on each call; with no sail set it returns an empty string.
		 */
		public String getSailName() { return sailNameOf(voile); }
		public double getVitesse() { return vitesse; }
		public void setVitesse(double vitesse) { this.vitesse = vitesse; }
		public double getWind_speed() { return wind_speed; }
		public void setWind_speed(double wind_speed) { this.wind_speed = wind_speed; }
		public double getWind_angle() { return wind_angle; }
		public void setWind_angle(double wind_angle) { this.wind_angle = wind_angle; }
		public double getCap() { return cap; }
		public void setCap(double cap) { this.cap = cap; }
		public double getDistancerestante() { return distancerestante; }
		public void setDistancerestante(double distancerestante) { this.distancerestante = distancerestante; }
		public double getDistanceparcourue() { return distanceparcourue; }
		public void setDistanceparcourue(double distanceparcourue) { this.distanceparcourue = distanceparcourue; }
	}

	/** One point of a track. */
	public class PathPoint {
		/**
		 * Fixed once built; a changed point needs a new PathPoint.
		 */
		private final double lat;
		private final double lon;

		public PathPoint(double lat, double lon) {
			this.lat = lat;
			this.lon = lon;
		}

		public double getLat() { return lat; }
		public double getLon() { return lon; }
	}

	/** A friend's boat with its own position and track. */
	public class Ami {
		/**
		 * Fixed at construction; until the setters run, every other field is 0 or null.
		 */
		private final String pseudo;
		private double latitude;
		private double longitude;
		private String voile;
		private double vitesse;
		private double wind_speed;
		private double wind_angle;
		private double cap;
		private double distancerestante;
		private double distanceparcourue;
		private int classement;
		/**
		 * The friend's own track, separate from the file's pathPoints.
		 */
		private final List<PathPoint> pathPoints = new ArrayList<PathPoint>();

		public Ami(String pseudo) {
			this.pseudo = pseudo;
		}

		public String getPseudo() { return pseudo; }
		public double getLatitude() { return latitude; }
		public void setLatitude(double latitude) { this.latitude = latitude; }
		public double getLongitude() { return longitude; }
		public void setLongitude(double longitude) { this.longitude = longitude; }
		/**
		 * Raw sail code; unlike Position there is no sail-name getter here, so callers in this
		 * package map it with sailNameOf.
		 */
		public String getVoile() { return voile; }
		public void setVoile(String voile) { this.voile = voile; }
		public double getVitesse() { return vitesse; }
		public void setVitesse(double vitesse) { this.vitesse = vitesse; }
		public double getWind_speed() { return wind_speed; }
		public void setWind_speed(double wind_speed) { this.wind_speed = wind_speed; }
		public double getWind_angle() { return wind_angle; }
		public void setWind_angle(double wind_angle) { this.wind_angle = wind_angle; }
		public double getCap() { return cap; }
		public void setCap(double cap) { this.cap = cap; }
		public double getDistancerestante() { return distancerestante; }
		public void setDistancerestante(double distancerestante) { this.distancerestante = distancerestante; }
		public double getDistanceparcourue() { return distanceparcourue; }
		public void setDistanceparcourue(double distanceparcourue) { this.distanceparcourue = distanceparcourue; }
		public int getClassement() { return classement; }
		public void setClassement(int classement) { this.classement = classement; }
		public List<PathPoint> getPathPoints() { return pathPoints; }
	}
}
