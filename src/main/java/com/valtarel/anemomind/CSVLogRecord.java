/*
 * A mutable record for one logged sample: a millisecond timestamp plus seventeen double values
 * covering position, the readings named by the getters and their target and efficiency figures.
 * The constructor sets every field in parameter order, the getters and setters read and replace
 * single fields with no checks, and toString prints them all under upper-case labels. Values such
 * as NaN or negative numbers are stored exactly as given.
 */
package com.valtarel.anemomind;

/**
 *
 * A CSVLogRecord entry for an Anemomind log file
 *
 */

public class CSVLogRecord {
    /**
     * Fields are package-private, so classes in this package may read or write them directly
     * without the accessors.
     */
    long timeMilli;
    double lat;
    double lon;
    double cog;
    double sog;
    double hdg;
    double stw;
    double aws;
    double awa;
    double tws;
    double twa;
    double twd;
    double stwTarget;
    double stwEfficiency;
    double vmg;
    double vmgTarget;
    double VMG_target_angle;
    double vmgTargetEfficiency;

    /**
     * Parameters map one-to-one onto the fields in declaration order, so swapping two arguments of
     * the same type compiles silently and stores values in the wrong fields.
     */
    public CSVLogRecord(long timeMilli, double LAT, double LON, double cog, double sog,double HDG, double stw, double aws, double awa,
                        double tws, double twa, double twd, double STW_Target, double STW_Efficiency, double vmg, double VMG_Target,
                        double VMG_target_Angle, double VMG_Target_Efficiency )
    {
        this.timeMilli = timeMilli;
        this.lat = LAT;
        this.lon = LON;
        this.cog = cog;
        this.sog = sog;
        this.hdg = HDG;
        this.stw = stw;
        this.aws = aws;
        this.awa = awa;
        this.tws = tws;
        this.twa = twa;
        this.twd = twd;
        this.stwTarget = STW_Target;
        this.stwEfficiency = STW_Efficiency;
        this.vmg = vmg;
        this.vmgTarget = VMG_Target;
        this.VMG_target_angle = VMG_target_Angle;
        this.vmgTargetEfficiency = VMG_Target_Efficiency;
    }


    public long getTimeMilli() {
        return this.timeMilli;
    }

    /**
     * These getters box the primitive into a Double; the later target and efficiency getters
     * return a primitive double instead.
     */
    public Double getLAT() {
        return this.lat;
    }

    public Double getLON() {
        return this.lon;
    }


    public Double getCOG(){  return this.cog;  }

    public Double getSOG() { return this.sog; }

    public Double getHDG(){  return this.hdg;  }

    public Double getSTW(){  return this.stw;  }

    public Double getAWS(){  return this.aws;  }

    public Double getAWA(){  return this.awa;  }

    public Double getTWS(){  return this.tws;  }

    public Double getTWA(){  return this.twa;  }

    public Double getTWD(){  return this.twd;  }

    /**
     * From here on the getters return primitive double, so callers need no unboxing.
     */
    public  double getSTW_Target(){  return this.stwTarget;  }

    public double getSTW_Efficiency(){  return this.stwEfficiency;  }

    public  double getVMG(){   return this.vmg; }

    public  double getVMG_Target(){   return this.vmgTarget; }

    public  double getVMG_target_Angle(){   return this.VMG_target_angle; }

    public  double getVMG_Target_Efficiency(){   return this.vmgTargetEfficiency; }

    //Setters

    public void setTimeMilli(long timeMilli) {
        // Each setter replaces one field with no validation and leaves the others unchanged.
        this.timeMilli = timeMilli;
    }

    public void setLAT(double LAT) {
        this.lat = LAT;
    }

    public void setLON(double LON) {
        this.lon = LON;
    }

    public void setCOG(double cog){  this.cog = cog;  }

    public void setSOG(double sog){  this.sog = sog;  }

    public void setHDG(double hdg){  this.hdg = hdg;  }

    public void setSTW(double stw){  this.stw = stw;  }

    public void setAWS(double aws){  this.aws = aws;  }

    public void setAWA(double awa){  this.awa = awa;  }

    public void setTWS(double tws){  this.tws = tws;  }

    public void setTWA(double twa){  this.twa = twa;  }

    public void setTWD(double twd){  this.twd = twd;  }

    public void setSTW_Target(double STW_Target){  this.stwTarget = STW_Target;  }

    public void setSTW_Efficiency(double STW_Efficiency){  this.stwEfficiency = STW_Efficiency;  }

    public void setVMG(double vmg){   this.vmg = vmg; }

    public void setVMG_Target(double VMG_Target){   this.vmgTarget = VMG_Target; }

    public void setVMG_target_Angle(double VMG_target_Angle){   this.VMG_target_angle = VMG_target_Angle; }

    public void setVMG_Target_Efficiency(double VMG_Target_Efficiency){   this.vmgTargetEfficiency = VMG_Target_Efficiency; }

    @Override
    public String toString() {
        // The labels follow the getter names rather than the field names, for example LAT for lat,
        // and appear in the same order as the constructor parameters.
        return "CSVLogRecord{" +
                "timeMilli=" + timeMilli +
                ", LAT=" + lat +
                ", LON=" + lon +
                ", COG=" + cog +
                ", SOG=" + sog +
                ", HDG=" + hdg +
                ", STW=" + stw +
                ", AWS=" + aws +
                ", AWA=" + awa +
                ", TWS=" + tws +
                ", TWA=" + twa +
                ", TWD=" + twd +
                ", STW_Target=" + stwTarget +
                ", STW_Efficiency=" + stwEfficiency +
                ", VMG=" + vmg +
                ", VMG_Target=" + vmgTarget +
                ", VMG_target_Angle=" + VMG_target_angle +
                ", VMG_Target_Efficiency=" + vmgTargetEfficiency +
                '}';
    }

}
