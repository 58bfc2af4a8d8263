package net.sf.marineapi.ais.parser;

import net.sf.marineapi.ais.message.AISMessage14;
import net.sf.marineapi.ais.util.Sixbit;

/**
 * Parser implementation for AISMessage14.
 *
 */
public class AISMessage14Parser extends AISMessageParser implements AISMessage14 {

  /** Start bits of field values in binary message. */
  private final static int[] startBits = new int[]{
    40, // Text
  };

  /** End bits of field values in binary message. */
  private final static int[] endBits = new int[]{
    1008, // End of text
  };

  private String safetyMessage;

  /**
   * Constructor.
   *
   * @param bits AIS message bits
   */
  public AISMessage14Parser(Sixbit bits) {
    super(bits);
    // A message of more than 1008 bits is rejected before any text is read.
    if (bits.length() > endBits[0]) {
      throw new IllegalArgumentException("Wrong message length");
    }
    // The text is taken from bit 40 up to bits.length(), which is at most the end bit 1008.
    safetyMessage = bits.getString(startBits[0], bits.length());
  }

  /*
   * (non-Javadoc)
   * 
   * @see net.sf.marineapi.ais.message.AISMessage14#getSafetyRelatedMessage()
   */
  @Override
  public String getSafetyRelatedMessage() {
    return safetyMessage;
  }

  @Override
  public String toString() {
    // The leading tab and padded label align this line with other multi-line message dumps.
    return "\tSafety Related Message:       " + safetyMessage;
  }

}
