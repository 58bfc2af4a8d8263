package net.sf.marineapi.ais.util;


/**
 * Signed 24 and 25 bit reads of a six-bit payload, beside the 8/17/18/27/28 bit reads of
 * {@link Sixbit}.
 */
public class SixbitReads {

  private SixbitReads() {
  }

  /** Reads bits [from, to) as a 24-bit two's complement integer. */
  public static int getAs24BitInt(Sixbit bits, int from, int to) {
    return signed(bits.getInt(from, to), 24);
  }

  /** Reads bits [from, to) as a 25-bit two's complement integer. */
  public static int getAs25BitInt(Sixbit bits, int from, int to) {
    return signed(bits.getInt(from, to), 25);
  }

  private static int signed(int value, int width) {
    int shift = 32 - width;
    return (value << shift) >> shift;
  }
}
