/*
 * Logger contract for text lines with a priority, and annotations with a color.
 */
package com.valtarel.loggers;

import java.io.IOException;

public interface JFileLogger {
	void Write(String line, int priority) throws IOException;
	void Annotate(String message, String color);
	String getName();
}
