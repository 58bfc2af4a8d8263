package net.sf.marineapi.ais.parser;

import java.lang.reflect.Field;
import java.util.Map;

import net.sf.marineapi.ais.message.AISMessage08;
import net.sf.marineapi.ais.message.AISMessage14;
import net.sf.marineapi.ais.message.AISMessage;
import net.sf.marineapi.ais.util.Sixbit;

/**
 * Registers the parsers of AIS messages 8 and 14 with the marineapi message factory, which
 * knows types 1, 2, 3, 4, 5, 9, 18, 19, 21 and 24 only and keeps its table private, and puts
 * the header-reading parsers of AISHeaderFix in place of the library's for those types.
 */
public class AISParsers {

  private static boolean registered;

  private AISParsers() {
  }

  /** Adds types 8 and 14 to {@link AISMessageFactory#getInstance()} once. */
  @SuppressWarnings("unchecked")
  public static synchronized void register() {
    if (registered) {
      return;
    }
    try {
      Field f = AISMessageFactory.class.getDeclaredField("parsers");
      f.setAccessible(true);
      Map<Integer, Class<? extends AISMessage>> parsers =
          (Map<Integer, Class<? extends AISMessage>>) f.get(AISMessageFactory.getInstance());
      parsers.put(1, AISHeaderFix.Message01.class);
      parsers.put(2, AISHeaderFix.Message02.class);
      parsers.put(3, AISHeaderFix.Message03.class);
      parsers.put(4, AISHeaderFix.Message04.class);
      parsers.put(5, AISHeaderFix.Message05.class);
      parsers.put(9, AISHeaderFix.Message09.class);
      parsers.put(18, AISHeaderFix.Message18.class);
      parsers.put(19, AISHeaderFix.Message19.class);
      parsers.put(21, AISHeaderFix.Message21.class);
      parsers.put(24, AISHeaderFix.Message24.class);
      parsers.put(8, Message08.class);
      parsers.put(14, Message14.class);
      registered = true;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot register AIS parsers 8 and 14", e);
    }
  }

  /** Message 8 parser with the header read from the body. */
  public static class Message08 extends AISMessage08Parser implements AISMessage08 {
    public Message08(Sixbit bits) {
      super(bits);
    }

    @Override
    public int getMessageType() {
      return AISHeaderFix.messageType(getMessageBody());
    }

    @Override
    public int getRepeatIndicator() {
      return AISHeaderFix.repeatIndicator(getMessageBody());
    }

    @Override
    public int getMMSI() {
      return AISHeaderFix.mmsi(getMessageBody());
    }
  }

  /** Message 14 parser with the header read from the body. */
  public static class Message14 extends AISMessage14Parser implements AISMessage14 {
    public Message14(Sixbit bits) {
      super(bits);
    }

    @Override
    public int getMessageType() {
      return AISHeaderFix.messageType(getMessageBody());
    }

    @Override
    public int getRepeatIndicator() {
      return AISHeaderFix.repeatIndicator(getMessageBody());
    }

    @Override
    public int getMMSI() {
      return AISHeaderFix.mmsi(getMessageBody());
    }
  }
}
