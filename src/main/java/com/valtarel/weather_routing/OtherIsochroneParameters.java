/*
 * Bundles the inputs that one isochrone calculation step reads. These are the run, leg and route,
 * the iteration, time and increment, two sets of wind records bracketing the step in time,
 * bracketing ocean-current records, start and end positions with ortho and loxo bearings, the
 * bearing-sector layout, the boat and the arrival state. The class has no logic: the full
 * constructor and each setter store values as given and each getter returns them, so the array and
 * records are shared with the caller rather than copied. Fields never set keep Java defaults.
 */
package com.valtarel.weather_routing;

import com.valtarel.paid.Route;
import com.valtarel.polar.Boat;
import com.valtarel.weather_routing.util.RoutingGrib;

import net.sourceforge.jgrib.GribRecord;

public class OtherIsochroneParameters {

    private RoutingRun routingRun;
    private int pLeg;
    private Route route;
    private double remDistanceToRouteEnd;
    private int iteration;
    /**
     * Shared with whoever passed it in, so a change made through either reference is seen by both.
     */
    private int bearingSectors[];
    private long loopTimeMilli;
    private int incrTime;
    /**
     * Boxed so that it can be null, unlike loopTimeMilli.
     */
    private Long lastIncrTimeMilli;
    private RoutingGrib routingGrib;

    /**
     * Wind U and V component records (UGRD, VGRD) from before and after the step; the prev records
     * pair with prevGribTime and the next records with nextGribTime.
     */
    private long prevGribTime;
    private long nextGribTime;
    private GribRecord prevRecUGRD;
    private GribRecord prevRecVGRD;
    private GribRecord nextRecUGRD;
    private GribRecord nextRecVGRD;

    /**
     * A second bracketing set of wind records with its own times. The constructor takes these
     * times as nullable Long but stores them as primitives.
     */
    private long prevGribTime2;
    private long nextGribTime2;
    private GribRecord prevRecUGRD2;
    private GribRecord prevRecVGRD2;
    private GribRecord nextRecUGRD2;
    private GribRecord nextRecVGRD2;

    /**
     * Ocean-current U and V records (UOGRD, VOGRD) with their bracketing times; these times stay
     * boxed, so a null passed in is kept and later returned as null.
     */
    private Long prevCurrentGribTime;
    private Long nextCurrentGribTime;
    private GribRecord prevRecUOGRD, prevRecVOGRD, nextRecUOGRD, nextRecVOGRD;

    private double startLat;
    private double startLng;
    private double endLat;
    private double endLng;
    private double orthoBear;
    private double orthoDist;
    private double loxoBear;
    /**
     * Stored apart from bearingSectors; nothing here keeps these sector values consistent with
     * that array.
     */
    private int bearingSweepAngle;
    private int mSectorIncrement;
    private boolean bMixedBs;
    private boolean bOverHalf;
    private Boat boat;

    private int endAtSea;
    /**
     * Filled from the constructor's mCurrentTWD and mCurrentTWS arguments.
     */
    private double mTWD, mTWS;

    private boolean isArrived;
    /**
     * Held as a long, so the caller must drop any fraction before storing a distance.
     */
    private long mDist2End;
    private double mMinCTW0;
    private double mMaxCTW0;
    private int bsMultiplier;

    /**
     * Leaves every field at its default, with null references, 0 numbers and false flags, so
     * getters for primitive fields return 0 until setters run.
     */
    public OtherIsochroneParameters()
    {

    }


    /**
     * Many arguments share a type, so swapped positions still compile and silently end up in the
     * wrong fields; keep them in the declared order.
     */
    public OtherIsochroneParameters(RoutingRun routingRun, int pLeg, Route route, double remDistanceToRouteEnd, int iteration, int bearingSectors[], long loopTime, int incrTime, Long lastIncrTimeMilli,
                                    long prevGribTime, long nextGribTime, RoutingGrib routingGrib, GribRecord prevRecUGRD, GribRecord prevRecVGRD, GribRecord nextRecUGRD, GribRecord nextRecVGRD,
                                    Long prevGribTime_2, Long nextGribTime_2, GribRecord prevRecUGRD_2, GribRecord prevRecVGRD_2, GribRecord nextRecUGRD_2, GribRecord nextRecVGRD_2,
                                    Long prevCurrentGribTime, Long nextCurrentGribTime, GribRecord prevRecUOGRD, GribRecord prevRecVOGRD,GribRecord nextRecUOGRD, GribRecord nextRecVOGRD,
                                    double startLat, double startLng, double endLat, double endLng, double orthoBear, double orthoDist, double loxoBear, int bearingSweepAngle, int mSectorIncrement,
                                    boolean bMixedBs, boolean bOverHalf, Boat boat, int endAtSea, double mCurrentTWD, double mCurrentTWS, boolean isArrived,long mDist2End,double mMinCTW0,double mMaxCTW0,int bsMultiplier) {

        this.routingRun = routingRun;
        this.pLeg = pLeg;
        this.route = route;
        this.remDistanceToRouteEnd = remDistanceToRouteEnd;
        this.iteration = iteration;
        this.bearingSectors = bearingSectors;
        // The loopTime argument is stored unchanged in loopTimeMilli, with no unit conversion.
        this.loopTimeMilli = loopTime;
        this.incrTime = incrTime;
        this.lastIncrTimeMilli = lastIncrTimeMilli;
        this.routingGrib = routingGrib;

        this.prevGribTime = prevGribTime;
        this.nextGribTime = nextGribTime;
        this.prevRecUGRD = prevRecUGRD;
        this.prevRecVGRD = prevRecVGRD;
        this.nextRecUGRD = nextRecUGRD;
        this.nextRecVGRD = nextRecVGRD;

        // A null second-set time leaves the primitive at 0 instead of failing on unboxing, so the
        // matching getter then returns 0.
        if (prevGribTime_2 != null) this.prevGribTime2 = prevGribTime_2;
        if (nextGribTime_2 != null) this.nextGribTime2 = nextGribTime_2;
        this.prevRecUGRD2 = prevRecUGRD_2;
        this.prevRecVGRD2 = prevRecVGRD_2;
        this.nextRecUGRD2 = nextRecUGRD_2;
        this.nextRecVGRD2 = nextRecVGRD_2;

        // The current-data times are stored boxed and may remain null.
        this.prevCurrentGribTime = prevCurrentGribTime;
        this.nextCurrentGribTime = nextCurrentGribTime;
        this.prevRecUOGRD = prevRecUOGRD;
        this.prevRecVOGRD = prevRecVOGRD;
        this.nextRecUOGRD = nextRecUOGRD;
        this.nextRecVOGRD = nextRecVOGRD;

        this.startLat = startLat;
        this.startLng = startLng;
        this.endLat = endLat;
        this.endLng = endLng;
        this.orthoBear = orthoBear;
        this.orthoDist = orthoDist;
        this.loxoBear = loxoBear;
        this.bearingSweepAngle = bearingSweepAngle;
        this.mSectorIncrement = mSectorIncrement;
        this.bMixedBs = bMixedBs;
        this.bOverHalf = bOverHalf;
        this.boat = boat;

        this.endAtSea = endAtSea;
        this.mTWD = mCurrentTWD;
        this.mTWS = mCurrentTWS;

        this.isArrived = isArrived;
        this.mDist2End = mDist2End;
        this.mMinCTW0 = mMinCTW0;
        this.mMaxCTW0 = mMaxCTW0;
        this.bsMultiplier = bsMultiplier;
    }

    public RoutingRun getRoutingRun() { return this.routingRun; }

    public int getpLeg() { return this.pLeg; }

    public Route getRoute() {
        return this.route;
    }

    public double getRem_distance_to_route_end() { return this.remDistanceToRouteEnd; }

    public int getI() { return this.iteration; }

    /**
     * Returns the stored array itself, so a caller's edits change this object's sectors.
     */
    public int[] getBearingSectors() { return this.bearingSectors; }

    public long getLoopTimeMilli() { return this.loopTimeMilli; }

    public int getIncrTime() { return this.incrTime; }

    /**
     * May return null, so a caller that unboxes it needs a check first.
     */
    public Long getLastIncrTimeMilli() { return this.lastIncrTimeMilli; }

    public RoutingGrib getRoutingGrib() { return this.routingGrib; }

    //Wind data
    public long getPrevGribTime() { return this.prevGribTime; }

    public long getNextGribTime() { return this.nextGribTime; }

    public GribRecord getPrevRecUGRD() { return prevRecUGRD; }

    public GribRecord getPrevRecVGRD() { return prevRecVGRD; }

    public GribRecord getNextRecUGRD() { return nextRecUGRD; }

    public GribRecord getNextRecVGRD() { return nextRecVGRD; }

    /**
     * Returns 0 when no time was given for the second set, which cannot be told apart from a real
     * value of 0.
     */
    public long getPrevGribTime_2() { return prevGribTime2; }

    public long getNextGribTime_2() { return nextGribTime2; }

    public GribRecord getPrevRecUGRD_2() { return prevRecUGRD2; }

    public GribRecord getPrevRecVGRD_2() { return prevRecVGRD2; }

    public GribRecord getNextRecUGRD_2() { return nextRecUGRD2; }

    public GribRecord getNextRecVGRD_2() { return nextRecVGRD2; }

    //Current data
    public Long getPrevCurrentGribTime() { return prevCurrentGribTime; }

    /**
     * Returns a nullable Long, like the other current-data time.
     */
    public Long getNextCurrentGribTime() { return nextCurrentGribTime; }

    public GribRecord getPrevRecUOGRD() { return prevRecUOGRD; }

    public GribRecord getPrevRecVOGRD() { return prevRecVOGRD; }

    public GribRecord getNextRecUOGRD() { return nextRecUOGRD; }

    public GribRecord getNextRecVOGRD() { return nextRecVOGRD; }


    public double getStartLat() { return this.startLat; }

    public double getStartLng() { return this.startLng; }

    public double getEndLat() { return this.endLat; }

    public double getEndLng() { return this.endLng; }

    public double getOrtho_bear() { return this.orthoBear; }

    public double getOrtho_dist() { return this.orthoDist; }

    public double getLoxo_bear() { return this.loxoBear; }

    public int getBearingSweepAngle() { return this.bearingSweepAngle; }

    public int getmSectorIncrement() { return this.mSectorIncrement; }

    public boolean getbMixedBs() { return this.bMixedBs; }

    public boolean getbOverHalf() { return this.bOverHalf; }

    public Boat getBoat() {
        return this.boat;
    }

    public int getEndAtSea() { return this.endAtSea; }

    public double getmTWD() { return this.mTWD; }

    public double getmTWS() { return this.mTWS; }

    public boolean getisArrived() {return this.isArrived; }

    public long getmDist2End() {return this.mDist2End; }

    public double getmMinCTW0() {return this.mMinCTW0; }

    public double getmMaxCTW0() {return this.mMaxCTW0; }

    public int  getBs_multiplier() {return this.bsMultiplier; }



    public void setRoutingRun(RoutingRun rr) { this.routingRun = rr; }

    public void setpLeg(int iLeg) { this.pLeg = iLeg; }

    public void setRoute(Route route) {
        this.route = route;
    }

    public void setRem_distance_to_route_end(double dist_to_route_end) { this.remDistanceToRouteEnd = dist_to_route_end; }

    public void setI(int i_iso) { this.iteration = i_iso; }

    /**
     * Stores the caller's array without copying and accepts null.
     */
    public void setBearingSectors(int bearingSectors[]) { this.bearingSectors = bearingSectors; }

    public void setLoopTimeMilli(long loopTimeMilli) { this.loopTimeMilli = loopTimeMilli; }

    public void setIncrTime(int i_hours_since_start) { this.incrTime = i_hours_since_start; }

    /**
     * Accepts null, which getLastIncrTimeMilli then hands back.
     */
    public void setLastIncrTimeMilli(Long time) { this.lastIncrTimeMilli = time; }

    public void setRoutingGrib(RoutingGrib rg) { this.routingGrib = rg; }

    //Wind data
    public void setPrevGribTime(long prevGribTime) {this.prevGribTime = prevGribTime; }

    public void setNextGribTime(long nextGribTime) {this.nextGribTime = nextGribTime; }

    public void setPrevRecUGRD(GribRecord rec) { prevRecUGRD = rec; }

    public void setPrevRecVGRD(GribRecord rec) {prevRecVGRD = rec; }

    public void setNextRecUGRD(GribRecord rec) {nextRecUGRD = rec; }

    public void setNextRecVGRD(GribRecord rec) { nextRecVGRD = rec; }

    /**
     * Unlike the constructor, these setters take primitive long, so passing a null Long throws
     * NullPointerException on unboxing.
     */
    public void setPrevGribTime_2(long prevGribTime2) {this.prevGribTime2 = prevGribTime2; }

    public void setNextGribTime_2(long nextGribTime2) {this.nextGribTime2 = nextGribTime2; }

    public void setPrevRecUGRD_2(GribRecord rec) { prevRecUGRD2 = rec; }

    public void setPrevRecVGRD_2(GribRecord rec) {prevRecVGRD2 = rec; }

    public void setNextRecUGRD_2(GribRecord rec) {nextRecUGRD2 = rec; }

    public void setNextRecVGRD_2(GribRecord rec) { nextRecVGRD2 = rec; }

    //Current data
    public void setPrevCurrentGribTime(Long prevCurrentGribTime) {this.prevCurrentGribTime = prevCurrentGribTime; }

    /**
     * Accepts null, so the current-data times stay boxed here just as in the constructor.
     */
    public void setNextCurrentGribTime(Long nextCurrentGribTime) {this.nextCurrentGribTime = nextCurrentGribTime; }

    public void setPrevRecUOGRD(GribRecord rec) { prevRecUOGRD = rec; }

    public void setPrevRecVOGRD(GribRecord rec) {prevRecVOGRD = rec; }

    public void setNextRecUOGRD(GribRecord rec) {nextRecUOGRD = rec; }

    public void setNextRecVOGRD(GribRecord rec) { nextRecVOGRD = rec; }


    public void setStartLat(double startLat) { this.startLat = startLat; }

    public void setStartLng(double startLng) {  this.startLng = startLng; }

    public void setEndLat(double endLat) { this.endLat = endLat; }

    public void setEndLng(double endLng) { this.endLng = endLng; }

    public void setOrtho_bear(double d) { this.orthoBear = d; }

    public void setOrtho_dist(double d) { this.orthoDist = d; }

    public void setLoxo_bear(double loxo_bear) { this.loxoBear = loxo_bear; }

    public void setBearingSweepAngle(int d) { this.bearingSweepAngle = d; }

    public void setmSectorIncrement(int mSectorIncrement) { this.mSectorIncrement = mSectorIncrement; }

    public void setbMixedBs(boolean b) { this.bMixedBs = b; }

    public void setbOverHalf(boolean b) { this.bOverHalf = b; }

    public void setBoat(Boat boat) { this.boat = boat; }

    public void setEndAtSea(int endAtSea) {this.endAtSea = endAtSea; }

    /**
     * Writes the same field that the constructor fills from mCurrentTWD.
     */
    public void setmTWD(double mTWD) {this.mTWD = mTWD; }

    public void setmTWS(double mTWS) {this.mTWS = mTWS; }

    public void setIsArrived(boolean isArrived) {this.isArrived = isArrived; }

    public void setmDist2End(long d) {this.mDist2End = d; }

    public void setmMinCTW0(double minCTW0) {this.mMinCTW0 = minCTW0; }

    public void setmMaxCTW0(double maxCTW0) {this.mMaxCTW0 = maxCTW0; }

    /**
     * Stored as given; none of the setters checks range or sign, so keeping the sector fields
     * consistent is up to the caller.
     */
    public void setBs_multiplier(int bs_multiplier) {this.bsMultiplier = bs_multiplier; }
}
