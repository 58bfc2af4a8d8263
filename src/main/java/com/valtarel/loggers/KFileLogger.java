/*
 * Logger contract for CSVLogRecord rows; AnemomindCSVFileLogger implements it, writing one CSV
 * line per Write.
 */
package com.valtarel.loggers;

import com.valtarel.anemomind.CSVLogRecord;

import java.io.IOException;

public interface KFileLogger {
        void Write(CSVLogRecord calculatedPosition) throws IOException;
        void Annotate(String label, CSVLogRecord loc);
        String getName();
}
