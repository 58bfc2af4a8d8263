/*
 * Accepts file names ending exactly in ".TIF" or ".png"; the test is case-sensitive, so ".tif" or
 * ".PNG" is rejected.
 */
package com.valtarel.weather_charts;

import java.io.File;
import java.io.FilenameFilter;

class WeatherChartFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return ((name.endsWith(".TIF") || (name.endsWith(".png"))));
    }
}
