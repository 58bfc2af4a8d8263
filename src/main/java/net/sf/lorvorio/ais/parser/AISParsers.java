package net.sf.lorvorio.ais.parser;

import java.lang.reflect.Field;
import java.util.Map;

import net.sf.marineapi.ais.message.AISMessage;
import net.sf.marineapi.ais.parser.AISMessageFactory;

/**
 * Registers the parsers of AIS messages 8 and 14 with the marineapi message factory, which
 * knows types 1, 2, 3, 4, 5, 9, 18, 19, 21 and 24 only and keeps its table private.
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
      parsers.put(8, AISMessage08Parser.class);
      parsers.put(14, AISMessage14Parser.class);
      registered = true;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot register AIS parsers 8 and 14", e);
    }
  }
}
