package net.sf.marineapi.ais.message;


/**
 * AIS message type 14, safety related broadcast message (free text).
 */
public interface AISMessage14 extends AISMessage {

  /** @return the text of the message */
  String getSafetyRelatedMessage();
}
