package com.valtarel.nmea.binary;

/**
 * Builds the six-bit ASCII armoured payload of an AIS sentence: values are appended as
 * fixed-width big-endian bit fields (negative values in two's complement), then the bit
 * string is padded with zeros to a multiple of six and each group of six bits is armoured
 * (0-39 to '0'-'W', 40-63 to '`'-'w').
 */
public class SixbitEncoder {

    private final StringBuilder bits = new StringBuilder();
    private int padBits = 0;

    public SixbitEncoder() {
    }

    /** Appends the lowest nbits bits of value, most significant first. */
    public void addVal(long value, int nbits) {
        for (int i = nbits - 1; i >= 0; i--) {
            bits.append(((value >> i) & 1L) == 1L ? '1' : '0');
        }
    }

    /** @return the armoured payload; getPadBits() then gives the fill bits used */
    public String encode() throws SixbitException {
        if (bits.length() == 0) {
            throw new SixbitException("No bits to encode");
        }
        padBits = (6 - bits.length() % 6) % 6;
        StringBuilder padded = new StringBuilder(bits);
        for (int i = 0; i < padBits; i++) {
            padded.append('0');
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < padded.length(); i += 6) {
            int v = Integer.parseInt(padded.substring(i, i + 6), 2);
            out.append((char) (v < 40 ? v + 48 : v + 56));
        }
        return out.toString();
    }

    /** @return number of fill bits added by the last encode() */
    public int getPadBits() {
        return padBits;
    }

    /** @return number of bits added so far */
    public int length() {
        return bits.length();
    }
}
