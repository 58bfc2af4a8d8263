/*
 * Reads the common AIS header (message type, repeat indicator and MMSI) straight from a message's
 * six-bit body with three static helpers. Each nested class extends the package's parser for one
 * message type (1, 2, 3, 4, 5, 9, 18, 19, 21 or 24) and passes the bits to it unchanged. It
 * overrides only the three header getters, which call those helpers on getMessageBody(), and
 * leaves every other field to the parser it extends. Each class also declares the matching
 * AISMessageNN interface itself.
 */
package net.sf.marineapi.ais.parser;

import net.sf.marineapi.ais.util.Sixbit;

/**
 * The app's header fix for marineapi 0.10.0 (net.sf.marineapi:marineapi:0.10.0): a parser that
 * AISMessageFactory builds from the message body never parses the common header, so
 * getMessageType(), getRepeatIndicator() and getMMSI() answer 0 for every message. These
 * subclasses of the library's (package-private) parsers read the header from the body; the app
 * registers them with the factory (net.sf.marineapi.ais.parser.AISParsers). Each one names its
 * message interface itself, because AbstractAISMessageListener matches the message type against
 * the interfaces the message's own class declares.
 */
public final class AISHeaderFix {

    /**
     * Private, so this holder of helpers and nested classes is never instantiated.
     */
    private AISHeaderFix() {
    }

    public static int messageType(Sixbit bits) {
        // Bits 0 to 5 (six bits, values 0 to 63) hold the message type, the first field of every
        // AIS message.
        return bits.getInt(0, 6);
    }

    public static int repeatIndicator(Sixbit bits) {
        // Bits 6 and 7 form the two-bit repeat indicator, 0 to 3.
        return bits.getInt(6, 8);
    }

    public static int mmsi(Sixbit bits) {
        // Bits 8 to 37 form the 30-bit MMSI; 30 bits reach 1073741823, enough for a nine-digit
        // identity.
        return bits.getInt(8, 38);
    }

    /**
     * Type 1, position report class A; the three overrides below are repeated unchanged in every
     * other nested class.
     */
    public static class Message01 extends AISMessage01Parser implements net.sf.marineapi.ais.message.AISMessage01 {
        public Message01(Sixbit bits) {
            super(bits);
        }

        @Override
        public int getMessageType() {
            // Read from the body on each call instead of stored, so it follows the bits the parser
            // holds.
            return messageType(getMessageBody());
        }

        @Override
        public int getRepeatIndicator() {
            return repeatIndicator(getMessageBody());
        }

        @Override
        public int getMMSI() {
            return mmsi(getMessageBody());
        }
    }

    /**
     * Type 2, position report class A.
     */
    public static class Message02 extends AISMessage02Parser implements net.sf.marineapi.ais.message.AISMessage02 {
        public Message02(Sixbit bits) {
            super(bits);
        }

        @Override
        public int getMessageType() {
            return messageType(getMessageBody());
        }

        @Override
        public int getRepeatIndicator() {
            return repeatIndicator(getMessageBody());
        }

        @Override
        public int getMMSI() {
            return mmsi(getMessageBody());
        }
    }

    /**
     * Type 3, position report class A.
     */
    public static class Message03 extends AISMessage03Parser implements net.sf.marineapi.ais.message.AISMessage03 {
        public Message03(Sixbit bits) {
            super(bits);
        }

        @Override
        public int getMessageType() {
            return messageType(getMessageBody());
        }

        @Override
        public int getRepeatIndicator() {
            return repeatIndicator(getMessageBody());
        }

        @Override
        public int getMMSI() {
            return mmsi(getMessageBody());
        }
    }

    /**
     * Type 4, base station report.
     */
    public static class Message04 extends AISMessage04Parser implements net.sf.marineapi.ais.message.AISMessage04 {
        public Message04(Sixbit bits) {
            super(bits);
        }

        @Override
        public int getMessageType() {
            return messageType(getMessageBody());
        }

        @Override
        public int getRepeatIndicator() {
            return repeatIndicator(getMessageBody());
        }

        @Override
        public int getMMSI() {
            return mmsi(getMessageBody());
        }
    }

    /**
     * Type 5, static and voyage related data.
     */
    public static class Message05 extends AISMessage05Parser implements net.sf.marineapi.ais.message.AISMessage05 {
        public Message05(Sixbit bits) {
            super(bits);
        }

        @Override
        public int getMessageType() {
            return messageType(getMessageBody());
        }

        @Override
        public int getRepeatIndicator() {
            return repeatIndicator(getMessageBody());
        }

        @Override
        public int getMMSI() {
            return mmsi(getMessageBody());
        }
    }

    /**
     * Type 9, SAR aircraft position report.
     */
    public static class Message09 extends AISMessage09Parser implements net.sf.marineapi.ais.message.AISMessage09 {
        public Message09(Sixbit bits) {
            super(bits);
        }

        @Override
        public int getMessageType() {
            return messageType(getMessageBody());
        }

        @Override
        public int getRepeatIndicator() {
            return repeatIndicator(getMessageBody());
        }

        @Override
        public int getMMSI() {
            return mmsi(getMessageBody());
        }
    }

    /**
     * Type 18, standard class B position report.
     */
    public static class Message18 extends AISMessage18Parser implements net.sf.marineapi.ais.message.AISMessage18 {
        public Message18(Sixbit bits) {
            super(bits);
        }

        @Override
        public int getMessageType() {
            return messageType(getMessageBody());
        }

        @Override
        public int getRepeatIndicator() {
            return repeatIndicator(getMessageBody());
        }

        @Override
        public int getMMSI() {
            return mmsi(getMessageBody());
        }
    }

    /**
     * Type 19, extended class B position report.
     */
    public static class Message19 extends AISMessage19Parser implements net.sf.marineapi.ais.message.AISMessage19 {
        public Message19(Sixbit bits) {
            super(bits);
        }

        @Override
        public int getMessageType() {
            return messageType(getMessageBody());
        }

        @Override
        public int getRepeatIndicator() {
            return repeatIndicator(getMessageBody());
        }

        @Override
        public int getMMSI() {
            return mmsi(getMessageBody());
        }
    }

    /**
     * Type 21, aid-to-navigation report.
     */
    public static class Message21 extends AISMessage21Parser implements net.sf.marineapi.ais.message.AISMessage21 {
        public Message21(Sixbit bits) {
            super(bits);
        }

        @Override
        public int getMessageType() {
            return messageType(getMessageBody());
        }

        @Override
        public int getRepeatIndicator() {
            return repeatIndicator(getMessageBody());
        }

        @Override
        public int getMMSI() {
            return mmsi(getMessageBody());
        }
    }

    /**
     * Type 24, static data report.
     */
    public static class Message24 extends AISMessage24Parser implements net.sf.marineapi.ais.message.AISMessage24 {
        public Message24(Sixbit bits) {
            super(bits);
        }

        @Override
        public int getMessageType() {
            return messageType(getMessageBody());
        }

        @Override
        public int getRepeatIndicator() {
            return repeatIndicator(getMessageBody());
        }

        @Override
        public int getMMSI() {
            return mmsi(getMessageBody());
        }
    }
}
