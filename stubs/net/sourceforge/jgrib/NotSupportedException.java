// Stand-in for JGrib (net.sourceforge.jgrib), not served by any registry: thrown for GRIB features this reader lacks.
package net.sourceforge.jgrib;

public class NotSupportedException extends Exception {
    public NotSupportedException(String message) {
        super(message);
    }
}
