package net.sf.marineapi.ais.message;


/**
 * AIS message type 8, binary broadcast carrying meteorological and hydrological data
 * (DAC 001, FID 11 or 31). Values are the raw field values; "not available" values are
 * 127 (speeds), 511 (directions, pressure), 255 (current speed), 2047 and 1023 (temperatures).
 */
public interface AISMessage08 extends AISUTCReport {

  /** @return true when the position is accurate (the parser reads no such bit) */
  boolean getPositionAccuracy();

  /** @return longitude in degrees, 181 when not available */
  double getLongitudeInDegrees();

  /** @return latitude in degrees, 91 when not available */
  double getLatitudeInDegrees();

  /** @return average wind speed in knots, 127 = not available */
  int getWindSpeed();

  /** @return wind gust speed in knots, 127 = not available */
  int getWindGustSpeed();

  /** @return wind direction in degrees, 511 = not available */
  int getWindDirection();

  /** @return wind gust direction in degrees, 511 = not available */
  int getWindGustDirection();

  /** @return raw air temperature (tenths of degree + 600), 2047 = not available */
  int getAirTemperature();

  /** @return raw air pressure (hPa - 800), 511 = not available */
  int getAirPressure();

  /** @return surface current speed, 255 = not available */
  int getSurfaceCurrentSpeed();

  /** @return surface current direction in degrees, 511 = not available */
  int getSurfaceCurrentDirection();

  /** @return raw water temperature (tenths of degree + 100), 1023 = not available */
  int getWaterTemperature();
}
