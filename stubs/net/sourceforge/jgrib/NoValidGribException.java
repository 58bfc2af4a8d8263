// Stand-in for JGrib (net.sourceforge.jgrib), not served by any registry: thrown when a GRIB message is unusable.
package net.sourceforge.jgrib;

public class NoValidGribException extends Exception {
    public NoValidGribException(String message) {
        super(message);
    }
}
