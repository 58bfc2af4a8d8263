/*
 * Contract for loggers that are fed Android Location fixes, one Write per fix.
 */
package com.valtarel.loggers;

import android.location.Location;

import java.io.IOException;

public interface IFileLogger {
    void Write(Location loc) throws IOException;
    void Annotate(String message, Location loc);
    String getName();
}
