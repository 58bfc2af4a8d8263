package net.sf.marineapi.ais.util;

/**
 * Longitude as sent in 25 bits (two's complement, 1/1000 minute), as in binary
 * messages of type 8. 181 degrees means "not available".
 */
public class Longitude25 {

  private Longitude25() {
  }

  /**
   * @param value signed 25-bit value in 1/1000 minutes
   * @return longitude in degrees
   */
  public static double toDegrees(int value) {
    return value / 60000.0;
  }
}
