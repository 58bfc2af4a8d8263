package net.sf.marineapi.ais.util;

/**
 * Latitude as sent in 24 bits (two's complement, 1/1000 minute), as in binary
 * messages of type 8. 91 degrees means "not available".
 */
public class Latitude24 {

  private Latitude24() {
  }

  /**
   * @param value signed 24-bit value in 1/1000 minutes
   * @return latitude in degrees
   */
  public static double toDegrees(int value) {
    return value / 60000.0;
  }
}
