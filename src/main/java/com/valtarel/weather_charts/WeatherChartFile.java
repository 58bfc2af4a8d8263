/*
 * Holds one stored chart-file record: a row id, the file name, an effective time and an update
 * time. Each is set and read through plain accessors that apply no checks, units or defaults
 * beyond Java's zero and null.
 */
package com.valtarel.weather_charts;

public class WeatherChartFile {

    final private static String TAG = WeatherChartFile.class.getSimpleName();

    private int rowId;
    private String fileName;
    private long effectiveTime;
    private long updatedTime;

    public int getId() {
        return rowId;
    }

    public String getFile_name() {
        return fileName;
    }

    public long getEffective_time() {
        return effectiveTime;
    }

    public long getUpdated() {
        return updatedTime;
    }


    public void setId(int rowId) {this.rowId = rowId;}

    public void setFile_name(String fileName) {
        this.fileName = fileName;
    }

    public void setEffective_time(long effectiveTime) {this.effectiveTime = effectiveTime;}

    public void setUpdated(long updatedTime) {
        this.updatedTime = updatedTime;
    }

}
