/*
 * Holds one routing point as a flat, mutable record: identifiers, position pairs, wind, current,
 * course and speed values, integer flags, sail and tack data, and a time increment. Values go in
 * all at once through the full constructor or setAll, or one at a time through the setters. They
 * come out through the matching getters and toString. The class computes only one value itself,
 * the creation or overwrite time in timestamp. No setter checks its input, so units and ranges are
 * whatever the caller stores.
 */
package com.valtarel.weather_routing;

/**
 * Every field is private and has a public getter and setter of the same type. There is no equals
 * or hashCode override, so two instances holding identical values still count as distinct keys in
 * a HashMap or HashSet.
 */
public class RoutingPoint {
    /**
     * Identifier and counter fields default to 0 when not given. path_id is the only field that a
     * constructor other than the full one sets.
     */
    private int path_id;
    private int loop_id;
    private long loop_timenr;
    private int sector_id;
    private int bearing_sector;
    /**
     * Both path strings default to null under the short constructors. toString wraps them in
     * single quotes, so a null shows as 'null' with the quotes.
     */
    private String path_id_path;
    private String bearing_path;
    /**
     * The double fields from here on carry no unit or range checks. Negative, NaN or infinite
     * values are stored and returned unchanged.
     */
    private double dist_from_start;
    private double bear_from_start;
    private double dist_to_finish;
    private double bear_to_finish;
    /**
     * Each latitude is stored apart from its longitude, so a caller using setters must set both
     * halves of a pair to keep them consistent. Nothing here ties one pair to another.
     */
    private double lat1;
    private double lng1;
    private double lat2;
    private double lng2;
    private double true_wind_speed;
    private double true_wind_direction;
    private double surface_wind_speed;
    private double surface_wind_direction;
    private double surface_wind_angle;
    private double apparent_wind_speed;
    private double apparent_wind_direction;
    private double apparent_wind_angle;
    private double current_speed;
    private double current_direction;
    private double course_over_ground;
    private double speed_over_ground;
    private double distance_over_ground;
    private double course_through_water;
    private double speed_through_water;
    private double distance_through_water;
    /**
     * Flags are stored as int, not boolean, so nothing limits them to 0 or 1. Any int a caller
     * passes, such as 2 or -1, is kept and printed as is.
     */
    private int is_dist_from_start_max;
    private int is_dist_to_finish_min;
    private int is_best_path_for_sector;
    private int is_at_sea;
    private int is_xing;
    /**
     * The fields ending in 3 are stored independently of their unsuffixed counterparts. Within
     * this class, neither group is computed from the other.
     */
    private double lat3;
    private double lng3;
    private double speed_over_ground3;
    private double course_over_ground3;
    private double distance_over_ground3;
    private double course_through_water3;
    private int is_motoring;
    private int leg_id;
    private double init_dist_to_finish;
    private double rem_distance_to_route_end;
    private double init_dist_to_finish3;
    private int bearing_sector_to_finish;
    /**
     * This is the only String that toString prints without quotes, so a null here reads
     * sail_name=null rather than 'null'.
     */
    private String sail_name;
    private int tack;
    private int is_tack_penalty;
    private int is_tack_inside_penalty;
    private int is_sail_change_penalty;
    private double incr_time;
    /**
     * timestamp is not a parameter of the full constructor or setAll; they fill it from
     * System.currentTimeMillis(). It is otherwise only changed by setTimestamp and stays 0 after
     * the two short constructors. It is separate from loop_timenr, which always comes from the
     * caller.
     */
    private long timestamp;

    /**
     * Leaves every numeric field at 0 and every String at null, timestamp included. A point built
     * here and then filled through setters still reports timestamp 0 unless setTimestamp is also
     * called.
     */
    public RoutingPoint(){

    }

    /**
     * Example: new RoutingPoint(7) gives getPath_id() 7 and 0 from every other numeric getter.
     * Both path strings and sail_name are null, and toString ends in timestamp=0}.
     */
    public RoutingPoint(int path_id) {
        this.path_id = path_id;
    }

    /**
     * The arguments are positional, and many neighbours share the type double. Two swapped values,
     * such as dist_to_finish and bear_to_finish, therefore compile and are stored without any
     * error. The parameter order must stay identical to setAll's, since callers may use either
     * with the same argument list.
     */
    public RoutingPoint(int path_id, int loop_id, long loop_timenr, int sector_id, int bearing_sector, String path_id_path, String bearing_path, double dist_from_start, double bear_from_start, double dist_to_finish, double bear_to_finish,
                        double lat1, double lng1, double lat2, double lng2, double true_wind_speed, double true_wind_direction, double surface_wind_speed, double surface_wind_direction, double surface_wind_angle,
				        double apparent_wind_speed, double apparent_wind_direction, double apparent_wind_angle, double current_speed, double current_direction, double course_over_ground, double speed_over_ground, double distance_over_ground,
				        double course_through_water, double speed_through_water, double distance_through_water, int is_dist_from_start_max, int is_dist_to_finish_min, int is_best_path_for_sector, int is_at_sea, int is_xing,
                        double lat3, double lng3, double speed_over_ground3, double course_over_ground3, double distance_over_ground3, double course_through_water3, int is_motoring, int leg_id, double init_dist_to_finish,
                        double rem_distance_to_route_end, double init_dist_to_finish3, int bearing_sector_to_finish, String sail_name, int tack, int is_tack_penalty, int is_tack_inside_penalty, int is_sail_change_penalty, double incr_time
                        ) {
        // Each field is copied one-to-one from the parameter of the same name. No value is
        // derived, scaled or normalized, and String arguments are stored by reference, null
        // included.
        this.path_id = path_id;
        this.loop_id = loop_id;
        this.loop_timenr = loop_timenr;
        this.sector_id = sector_id;
        this.bearing_sector = bearing_sector;
        this.path_id_path = path_id_path;
        this.bearing_path = bearing_path;
        this.dist_from_start = dist_from_start;
        this.bear_from_start = bear_from_start;
        this.dist_to_finish = dist_to_finish;
        this.bear_to_finish = bear_to_finish;
        this.lat1 = lat1;
        this.lng1 = lng1;
        this.lat2 = lat2;
        this.lng2 = lng2;
        this.true_wind_speed = true_wind_speed;
        this.true_wind_direction = true_wind_direction;
        this.surface_wind_speed = surface_wind_speed;
        this.surface_wind_direction = surface_wind_direction;
        this.surface_wind_angle = surface_wind_angle;
        this.apparent_wind_speed = apparent_wind_speed;
        this.apparent_wind_direction = apparent_wind_direction;
        this.apparent_wind_angle = apparent_wind_angle;
        this.current_speed = current_speed;
        this.current_direction = current_direction;
        this.course_over_ground = course_over_ground;
        this.speed_over_ground = speed_over_ground;
        this.distance_over_ground = distance_over_ground;
        this.course_through_water = course_through_water;
        this.speed_through_water = speed_through_water;
        this.distance_through_water = distance_through_water;
        this.is_dist_from_start_max = is_dist_from_start_max;
        this.is_dist_to_finish_min = is_dist_to_finish_min;
        this.is_best_path_for_sector = is_best_path_for_sector;
        this.is_at_sea = is_at_sea;
        this.is_xing = is_xing;
        this.lat3 = lat3;
        this.lng3 = lng3;
        this.speed_over_ground3 = speed_over_ground3;
        this.course_over_ground3 = course_over_ground3;
        this.distance_over_ground3 = distance_over_ground3;
        this.course_through_water3 = course_through_water3;
        this.is_motoring = is_motoring;
        this.leg_id = leg_id;
        this.init_dist_to_finish = init_dist_to_finish;
        this.rem_distance_to_route_end = rem_distance_to_route_end;
        this.init_dist_to_finish3 = init_dist_to_finish3;
        this.bearing_sector_to_finish = bearing_sector_to_finish;
        this.sail_name = sail_name;
        this.tack = tack;
        this.is_tack_penalty = is_tack_penalty;
        this.is_tack_inside_penalty = is_tack_inside_penalty;
        this.is_sail_change_penalty = is_sail_change_penalty;
        this.incr_time = incr_time;

        // The stamp is taken after all fields are assigned, so it reflects the moment the point
        // was fully populated. Two points built within the same millisecond can carry equal
        // timestamps, so it is not a unique key.
        timestamp = System.currentTimeMillis();
    }

    // Getters

    public int getPath_id() {
        // Getters return the stored value unchanged and compute or convert nothing. The String
        // getters hand back the reference that was stored, which may be null.
        return path_id;
    }

    public int getLoop_id() {
        return loop_id;
    }

    public long getLoop_timenr() {
        return loop_timenr;
    }

    public int getSector_id() {
        return sector_id;
    }

    public int getBearing_sector() {
        return bearing_sector;
    }

    public String getPath_id_path() {
        return path_id_path;
    }

    public String getBearing_path() {
        return bearing_path;
    }

    public double getDist_from_start() {
        return dist_from_start;
    }

    public double getBear_from_start() {
        return bear_from_start;
    }

    public double getDist_to_finish() {
        return dist_to_finish;
    }

    public double getBear_to_finish() {
        return bear_to_finish;
    }

    public double getLat1() {
        return lat1;
    }

    public double getLng1() {
        return lng1;
    }

    public double getLat2() {
        return lat2;
    }

    public double getLng2() {
        return lng2;
    }

    public double getTrue_wind_speed() {
        return true_wind_speed;
    }

    public double getTrue_wind_direction() {
        return true_wind_direction;
    }

    public double getSurface_wind_speed() {
        return surface_wind_speed;
    }

    public double getSurface_wind_direction() {
        return surface_wind_direction;
    }

    public double getSurface_wind_angle() {
        return surface_wind_angle;
    }

    public double getApparent_wind_speed() {
        return apparent_wind_speed;
    }

    public double getApparent_wind_direction() {
        return apparent_wind_direction;
    }

    public double getApparent_wind_angle() {
        return apparent_wind_angle;
    }

    public double getCurrent_speed() {
        return current_speed;
    }

    public double getCurrent_direction() {
        return current_direction;
    }

    public double getCourse_over_ground() {
        return course_over_ground;
    }

    public double getSpeed_over_ground() {
        return speed_over_ground;
    }

    public double getDistance_over_ground() {
        return distance_over_ground;
    }

    public double getCourse_through_water() {
        return course_through_water;
    }

    public double getSpeed_through_water() {
        return speed_through_water;
    }

    public double getDistance_through_water() {
        return distance_through_water;
    }

    /**
     * Flag getters return the raw int. Code that tests == 1 treats a stored 2 as false, while code
     * that tests != 0 treats it as true; the two conventions agree only for 0 and 1.
     */
    public int getIs_dist_from_start_max() {
        return is_dist_from_start_max;
    }

    public int getIs_dist_to_finish_min() {
        return is_dist_to_finish_min;
    }

    public int getIs_best_path_for_sector() {
        return is_best_path_for_sector;
    }

    public int getIs_at_sea() {
        return is_at_sea;
    }

    public int getIs_xing() {
        return is_xing;
    }

    public double getLat3() {
        return lat3;
    }

    public double getLng3() {
        return lng3;
    }

    public double getSpeed_over_ground3() {
        return speed_over_ground3;
    }

    public double getCourse_over_ground3() {
        return course_over_ground3;
    }

    public double getDistance_over_ground3() {
        return distance_over_ground3;
    }

    public double getCourse_through_water3() {
        return course_through_water3;
    }

    public int getIs_motoring() {
        return is_motoring;
    }

    public int getLeg_id() {
        return leg_id;
    }

    public double getInit_dist_to_finish() {
        return init_dist_to_finish;
    }

    public double getRem_distance_to_route_end() {
        return rem_distance_to_route_end;
    }

    public double getInit_dist_to_finish3() {
        return init_dist_to_finish3;
    }

    public int getBearing_sector_to_finish() {
        return bearing_sector_to_finish;
    }

    public String getSail_name() {
        return sail_name;
    }

    public int getTack() {
        return tack;
    }

    public int getIs_tack_penalty() {
        return is_tack_penalty;
    }

    public int getIs_tack_inside_penalty() {
        return is_tack_inside_penalty;
    }

    public int getIs_sail_change_penalty() {
        return is_sail_change_penalty;
    }

    public double getIncr_time() {
        return incr_time;
    }

    public long getTimestamp() {
        // Returns 0 for points from the no-argument or path_id constructor unless setTimestamp or
        // setAll has run since. Otherwise it returns milliseconds since the epoch, either from
        // System.currentTimeMillis() or as passed to setTimestamp.
        return timestamp;
    }

    // Setters

    public void setPath_id(int path_id) {
        // Each setter overwrites its own field and nothing else. None of them refreshes timestamp,
        // so after setter calls the stamp still records when the full constructor or setAll last
        // ran, or 0.
        this.path_id = path_id;
    }

    public void setLoop_id(int loop_id) {
        this.loop_id = loop_id;
    }

    public void setLoop_timenr(long loop_timenr) {
        this.loop_timenr = loop_timenr;
    }

    public void setSector_id(int sector_id) {
        this.sector_id = sector_id;
    }

    public void setBearing_sector(int bearing_sector) {
        this.bearing_sector = bearing_sector;
    }

    public void setPath_id_path(String path_id_path) {
        this.path_id_path = path_id_path;
    }

    public void setBearing_path(String bearing_path) {
        this.bearing_path = bearing_path;
    }

    public void setDist_from_start(double dist_from_start) {
        this.dist_from_start = dist_from_start;
    }

    public void setBear_from_start(double bear_from_start) {
        this.bear_from_start = bear_from_start;
    }

    public void setDist_to_finish(double dist_to_finish) {
        this.dist_to_finish = dist_to_finish;
    }

    public void setBear_to_finish(double bear_to_finish) {
        this.bear_to_finish = bear_to_finish;
    }

    public void setLat1(double lat1) {
        this.lat1 = lat1;
    }

    public void setLng1(double lng1) {
        this.lng1 = lng1;
    }

    public void setLat2(double lat2) {
        this.lat2 = lat2;
    }

    public void setLng2(double lng2) {
        this.lng2 = lng2;
    }

    public void setTrue_wind_speed(double true_wind_speed) {
        this.true_wind_speed = true_wind_speed;
    }

    public void setTrue_wind_direction(double true_wind_direction) {
        this.true_wind_direction = true_wind_direction;
    }

    public void setSurface_wind_speed(double surface_wind_speed) {
        this.surface_wind_speed = surface_wind_speed;
    }

    public void setSurface_wind_direction(double surface_wind_direction) {
        this.surface_wind_direction = surface_wind_direction;
    }

    public void setSurface_wind_angle(double surface_wind_angle) {
        this.surface_wind_angle = surface_wind_angle;
    }

    public void setApparent_wind_speed(double apparent_wind_speed) {
        this.apparent_wind_speed = apparent_wind_speed;
    }

    public void setApparent_wind_direction(double apparent_wind_direction) {
        this.apparent_wind_direction = apparent_wind_direction;
    }

    public void setApparent_wind_angle(double apparent_wind_angle) {
        this.apparent_wind_angle = apparent_wind_angle;
    }

    public void setCurrent_speed(double current_speed) {
        this.current_speed = current_speed;
    }

    public void setCurrent_direction(double current_direction) {
        this.current_direction = current_direction;
    }

    public void setCourse_over_ground(double course_over_ground) {
        this.course_over_ground = course_over_ground;
    }

    public void setSpeed_over_ground(double speed_over_ground) {
        this.speed_over_ground = speed_over_ground;
    }

    public void setDistance_over_ground(double distance_over_ground) {
        this.distance_over_ground = distance_over_ground;
    }

    public void setCourse_through_water(double course_through_water) {
        this.course_through_water = course_through_water;
    }

    public void setSpeed_through_water(double speed_through_water) {
        this.speed_through_water = speed_through_water;
    }

    public void setDistance_through_water(double distance_through_water) {
        this.distance_through_water = distance_through_water;
    }

    public void setIs_dist_from_start_max(int is_dist_from_start_max) {
        this.is_dist_from_start_max = is_dist_from_start_max;
    }

    public void setIs_dist_to_finish_min(int is_dist_to_finish_min) {
        this.is_dist_to_finish_min = is_dist_to_finish_min;
    }

    public void setIs_best_path_for_sector(int is_best_path_for_sector) {
        this.is_best_path_for_sector = is_best_path_for_sector;
    }

    public void setIs_at_sea(int is_at_sea) {
        this.is_at_sea = is_at_sea;
    }

    public void setIs_xing(int is_xing) {
        this.is_xing = is_xing;
    }

    public void setLat3(double lat3) {
        this.lat3 = lat3;
    }

    public void setLng3(double lng3) {
        this.lng3 = lng3;
    }

    public void setSpeed_over_ground3(double speed_over_ground3) {
        this.speed_over_ground3 = speed_over_ground3;
    }

    public void setCourse_over_ground3(double course_over_ground3) {
        this.course_over_ground3 = course_over_ground3;
    }

    public void setDistance_over_ground3(double distance_over_ground3) {
        this.distance_over_ground3 = distance_over_ground3;
    }

    public void setCourse_through_water3(double course_through_water3) {
        this.course_through_water3 = course_through_water3;
    }

    public void setIs_motoring(int is_motoring) {
        this.is_motoring = is_motoring;
    }

    public void setLeg_id(int leg_id) {
        this.leg_id = leg_id;
    }

    public void setInit_dist_to_finish(double init_dist_to_finish) {
        this.init_dist_to_finish = init_dist_to_finish;
    }

    public void setRem_distance_to_route_end(double rem_distance_to_route_end) {
        this.rem_distance_to_route_end = rem_distance_to_route_end;
    }

    public void setInit_dist_to_finish3(double init_dist_to_finish3) {
        this.init_dist_to_finish3 = init_dist_to_finish3;
    }

    public void setBearing_sector_to_finish(int bearing_sector_to_finish) {
        this.bearing_sector_to_finish = bearing_sector_to_finish;
    }

    public void setSail_name(String sail_name) {
        this.sail_name = sail_name;
    }

    public void setTack(int tack) {
        this.tack = tack;
    }

    public void setIs_tack_penalty(int is_tack_penalty) {
        this.is_tack_penalty = is_tack_penalty;
    }

    public void setIs_tack_inside_penalty(int is_tack_inside_penalty) {
        this.is_tack_inside_penalty = is_tack_inside_penalty;
    }

    public void setIs_sail_change_penalty(int is_sail_change_penalty) {
        this.is_sail_change_penalty = is_sail_change_penalty;
    }

    public void setIncr_time(double incr_time) {
        this.incr_time = incr_time;
    }

    public void setTimestamp(long timestamp) {
        // Accepts any long, including values not taken from the clock. The next setAll call
        // replaces it with the current time again.
        this.timestamp = timestamp;
    }



    /**
     * Overwrites every field of an existing instance in place, in the same parameter order as the
     * full constructor, so one object can be reused for a new point. Each field, timestamp
     * included, is reassigned, so nothing from the previous contents survives.
     */
    public void setAll(int path_id, int loop_id, long loop_timenr, int sector_id, int bearing_sector, String path_id_path, String bearing_path, double dist_from_start, double bear_from_start, double dist_to_finish, double bear_to_finish,
                       double lat1, double lng1, double lat2, double lng2, double true_wind_speed, double true_wind_direction, double surface_wind_speed, double surface_wind_direction, double surface_wind_angle,
                       double apparent_wind_speed, double apparent_wind_direction, double apparent_wind_angle, double current_speed, double current_direction, double course_over_ground, double speed_over_ground, double distance_over_ground,
                       double course_through_water, double speed_through_water, double distance_through_water, int is_dist_from_start_max, int is_dist_to_finish_min, int is_best_path_for_sector, int is_at_sea, int is_xing,
                       double lat3, double lng3, double speed_over_ground3, double course_over_ground3, double distance_over_ground3, double course_through_water3, int is_motoring, int leg_id, double init_dist_to_finish,
                       double rem_distance_to_route_end, double init_dist_to_finish3, int bearing_sector_to_finish, String sail_name, int tack, int is_tack_penalty, int is_tack_inside_penalty, int is_sail_change_penalty, double incr_time
    ) {
        this.path_id = path_id;
        this.loop_id = loop_id;
        this.loop_timenr = loop_timenr;
        this.sector_id = sector_id;
        this.bearing_sector = bearing_sector;
        this.path_id_path = path_id_path;
        this.bearing_path = bearing_path;
        this.dist_from_start = dist_from_start;
        this.bear_from_start = bear_from_start;
        this.dist_to_finish = dist_to_finish;
        this.bear_to_finish = bear_to_finish;
        this.lat1 = lat1;
        this.lng1 = lng1;
        this.lat2 = lat2;
        this.lng2 = lng2;
        this.true_wind_speed = true_wind_speed;
        this.true_wind_direction = true_wind_direction;
        this.surface_wind_speed = surface_wind_speed;
        this.surface_wind_direction = surface_wind_direction;
        this.surface_wind_angle = surface_wind_angle;
        this.apparent_wind_speed = apparent_wind_speed;
        this.apparent_wind_direction = apparent_wind_direction;
        this.apparent_wind_angle = apparent_wind_angle;
        this.current_speed = current_speed;
        this.current_direction = current_direction;
        this.course_over_ground = course_over_ground;
        this.speed_over_ground = speed_over_ground;
        this.distance_over_ground = distance_over_ground;
        this.course_through_water = course_through_water;
        this.speed_through_water = speed_through_water;
        this.distance_through_water = distance_through_water;
        this.is_dist_from_start_max = is_dist_from_start_max;
        this.is_dist_to_finish_min = is_dist_to_finish_min;
        this.is_best_path_for_sector = is_best_path_for_sector;
        this.is_at_sea = is_at_sea;
        this.is_xing = is_xing;
        this.lat3 = lat3;
        this.lng3 = lng3;
        this.speed_over_ground3 = speed_over_ground3;
        this.course_over_ground3 = course_over_ground3;
        this.distance_over_ground3 = distance_over_ground3;
        this.course_through_water3 = course_through_water3;
        this.is_motoring = is_motoring;
        this.leg_id = leg_id;
        this.init_dist_to_finish = init_dist_to_finish;
        this.rem_distance_to_route_end = rem_distance_to_route_end;
        this.init_dist_to_finish3 = init_dist_to_finish3;
        this.bearing_sector_to_finish = bearing_sector_to_finish;
        this.sail_name = sail_name;
        this.tack = tack;
        this.is_tack_penalty = is_tack_penalty;
        this.is_tack_inside_penalty = is_tack_inside_penalty;
        this.is_sail_change_penalty = is_sail_change_penalty;
        this.incr_time = incr_time;

        // The stamp is renewed on every call, so it tracks the last full overwrite rather than the
        // object's creation. Example: a point built when the clock reads 1000 and passed through
        // setAll at 5000 reports 5000.
        timestamp = System.currentTimeMillis();
    }

    /**
     * Builds a single-line dump of every field in declaration order, ending with timestamp.
     * Doubles use Java's default conversion, so a stored 0.1 + 0.2 appears as 0.30000000000000004
     * and NaN as NaN. The int flags print as plain numbers.
     */
    @Override
    public String toString() {
        return "RoutingPoint{" +
                "path_id=" + path_id +
                ", loop_id=" + loop_id +
                ", loop_timenr=" + loop_timenr +
                ", sector_id=" + sector_id +
                ", bearing_sector=" + bearing_sector +
                ", path_id_path='" + path_id_path + '\'' +
                ", bearing_path='" + bearing_path + '\'' +
                ", dist_from_start=" + dist_from_start +
                ", bear_from_start=" + bear_from_start +
                ", dist_to_finish=" + dist_to_finish +
                ", bear_to_finish=" + bear_to_finish +
                ", lat1=" + lat1 +
                ", lng1=" + lng1 +
                ", lat2=" + lat2 +
                ", lng2=" + lng2 +
                ", true_wind_speed=" + true_wind_speed +
                ", true_wind_direction=" + true_wind_direction +
                ", surface_wind_speed=" + surface_wind_speed +
                ", surface_wind_direction=" + surface_wind_direction +
                ", surface_wind_angle=" + surface_wind_angle +
                ", apparent_wind_speed=" + apparent_wind_speed +
                ", apparent_wind_direction=" + apparent_wind_direction +
                ", apparent_wind_angle=" + apparent_wind_angle +
                ", current_speed=" + current_speed +
                ", current_direction=" + current_direction +
                ", course_over_ground=" + course_over_ground +
                ", speed_over_ground=" + speed_over_ground +
                ", distance_over_ground=" + distance_over_ground +
                ", course_through_water=" + course_through_water +
                ", speed_through_water=" + speed_through_water +
                ", distance_through_water=" + distance_through_water +
                ", is_dist_from_start_max=" + is_dist_from_start_max +
                ", is_dist_to_finish_min=" + is_dist_to_finish_min +
                ", is_best_path_for_sector=" + is_best_path_for_sector +
                ", is_at_sea=" + is_at_sea +
                ", is_xing=" + is_xing +
                ", lat3=" + lat3 +
                ", lng3=" + lng3 +
                ", speed_over_ground3=" + speed_over_ground3 +
                ", course_over_ground3=" + course_over_ground3 +
                ", distance_over_ground3=" + distance_over_ground3 +
                ", course_through_water3=" + course_through_water3 +
                ", is_motoring=" + is_motoring +
                ", leg_id=" + leg_id +
                ", init_dist_to_finish=" + init_dist_to_finish +
                ", rem_distance_to_route_end=" + rem_distance_to_route_end +
                ", init_dist_to_finish3=" + init_dist_to_finish3 +
                ", bearing_sector_to_finish=" + bearing_sector_to_finish +
                ", sail_name=" + sail_name +
                ", tack=" + tack +
                ", is_tack_penalty=" + is_tack_penalty +
                ", is_tack_inside_penalty=" + is_tack_inside_penalty +
                ", is_sail_change_penalty=" + is_sail_change_penalty +
                ", incr_time=" + incr_time +
                ", timestamp=" + timestamp +
                '}';
    }

}
