/*
 * Computes race standings for one tracked race and renders them as fixed-width text boards.
 * calcRanking first loads the course route and finds the ranking waypoint. It then gives every
 * boat an adjusted distance to finish and an estimated corrected sailing time, measured against
 * the newest position time stored for the race rather than the clock. From those values it builds
 * a gross board, a corrected board when any rating differs from 1.0, per-class gross and corrected
 * boards when there are several classes, and a comparison board against a reference boat, storing
 * ranks in the database as it goes. writeRankingFile, called last, reads the board fields, so it
 * depends on calcRanking having run with a loaded route; raceBoats is re-sorted in place several
 * times and later sections read ranks set by earlier ones.
 */
package com.valtarel.race_tracking;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;
import com.valtarel.paid.Route;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.Waypoint;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import wagu.Block;
import wagu.Board;
import wagu.Table;

public class Ranking {


    private static final String TAG = "Ranking";

    /**
     * Gross ranking of every boat; built by calcRanking and always the first board written to the
     * ranking file.
     */
    private Board rankingBoard;
    /**
     * Built only when hasHandicaps is true; writeRankingFile reads it under the same test.
     */
    private Board correctedBoard;
    /**
     * One board per entry of db.getDistinctBoatClasses, in that list's order, built only when
     * hasMultipleBoatClasses is true; writeRankingFile reads them back by the same index.
     */
    private ArrayList<Board> grossClassBoards;
    /**
     * One board per class like grossClassBoards, but built only when both hasMultipleBoatClasses
     * and hasHandicaps are true.
     */
    private ArrayList<Board> correctedClassBoards;
    /**
     * Created whenever the route is loaded; its table is appended only when the reference boat
     * reported within the last hour, otherwise it holds just the title block.
     */
    private Board comparisonBoard;
    /**
     * Reset on each calcRanking and set when any boat's rating is not exactly 1.0.
     */
    private boolean hasHandicaps;
    /**
     * True when the database lists more than one distinct boat class for the race.
     */
    private boolean hasMultipleBoatClasses;
    // the database with the races information
    private DB_race_tracking db = new DB_race_tracking();

    private Race2Track race = null;
    /**
     * Stays -1 until calcRanking loads the route; writeRankingFile queries the database with this
     * id.
     */
    private int raceId = -1;

    private Context context;

    /**
     * Gates the debug logging of single rows and comparison steps; board previews are logged
     * regardless.
     */
    private boolean verbose = false;

    /**
     * Loaded by loadRoute from the course file name; its total length feeds the average-speed
     * estimate for boats still racing.
     */
    private Route route;
    /**
     * Result of the last loadRoute attempt, also the value calcRanking returns.
     */
    private boolean routeLoaded;
    /**
     * Waypoint whose name matches the race's ranking point; live distances and comparison
     * distances are measured to it.
     */
    private Waypoint rankingPoint;
    /**
     * Route distance from the ranking point to the finish, added to each boat's direct distance to
     * the ranking point.
     */
    private double distanceToRankingPoint;
    private String rankingPointName;
    private String raceCourseFileName;

    /**
     * List obtained from the race; calcRanking sorts it in place by corrected time and by gross
     * rank, so its order after a call depends on the last sort that ran.
     */
    private ArrayList<RaceBoat> raceBoats;
    /**
     * Filled by loadRoute with one name per route waypoint, in route order.
     */
    private CharSequence[] waypointNames;


    /**
     * Used for board titles and arrival times; every use applies the UTC zone at print time.
     */
    private DateTimeFormatter fullDateFormatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss");
    /**
     * Builds the timestamp part of the ranking file name.
     */
    private DateTimeFormatter fileDateFormatter = DateTimeFormat.forPattern("yyyyMMdd_HHmmss");
    /**
     * Labels the comparison-board columns with the reference boat's report times.
     */
    private DateTimeFormatter shortDateFormatter = DateTimeFormat.forPattern("dd/MM HH:mm");

    /**
     * Static, so it is evaluated once when the class is initialised; ranking files are written
     * into this directory.
     */
    private static final String rankingDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/" + SailGribApp.getRacePath();


    /**
     * Only captures the race, its boats and its course file name; no ranking work happens until
     * calcRanking.
     */
    public Ranking(Race2Track race) {

        this.race = race;
        this.context = SailGribApp.getAppContext();

        this.raceBoats = race.getRaceBoats();
        this.raceCourseFileName = race.getRace_course_file_name();

    }

    /**
     * Returns false when there is no course file, the route base name is empty, or no waypoint
     * matches the ranking point; in those cases no board is built, no rank is stored and no file
     * is written.
     */
    public Boolean calcRanking(){
        if(raceCourseFileName != null) {
            this.routeLoaded = loadRoute();
        }
        else{
            this.routeLoaded = false;
        }


        if (this.routeLoaded) {

            // raceId is set here, so the database queries below and in writeRankingFile refer to
            // this race.
            this.raceId = race.getId();

            Log.d(TAG, "Positions for race (id: " + raceId + ") " + race.getName() + ": " + db.getPositionsCount(raceId));

            // The newest stored position time serves as the current time: staleness, dead
            // reckoning and elapsed race time are all measured against it.
            long now = db.getMostRecentPositionTimeMilli(raceId);
            String now_str = "";

            // When no position exists the value is 0 or less and the title time string stays
            // empty.
            if (now > 0) {
                DateTime dt = new DateTime(now).withZone(DateTimeZone.UTC);
                now_str = fullDateFormatter.withZone(DateTimeZone.UTC).print(dt.withZone(DateTimeZone.UTC))+" UTC";
                if(verbose) {
                    Log.d(TAG, "Most recent position file: " + now_str + " /" + now);
                }
            }

            // Both flags are recomputed on every call so a later call does not inherit them.
            hasHandicaps = false;
            hasMultipleBoatClasses = false;

            // The class list is fetched again later when the class boards are built.
            if(db.getDistinctBoatClasses(raceId).size() > 1){
                hasMultipleBoatClasses = true;
            }

            // compute the adjusted distance to finish and the estimated corrected sailing time of each boat
            for(RaceBoat raceBoat: raceBoats){
                // Any rating other than exactly 1.0 turns on the corrected boards.
                if(raceBoat.getRating() != 1.0){
                    hasHandicaps = true;
                }

                // Retired boats get values larger than any other sentinel, so both the distance
                // sort and the corrected-time sort put them last.
                if(raceBoat.isRetired()){
                    raceBoat.setDist_to_finish_adjusted(1000000);
                    raceBoat.setEstimated_corrected_sailing_time(1000000);
                }
                else if(raceBoat.isArrived()){
                    raceBoat.setDist_to_finish_adjusted(0.0);
                    // Elapsed hours from start to arrival times the rating. Example: 30 h
                    // with a rating of 1.2 gives 36 h.
                    raceBoat.setEstimated_corrected_sailing_time((raceBoat.getArrival_datetime()-race.getStart_time())/3600000.0*raceBoat.getRating());                }
                else{

                    // Remaining distance is the direct distance from the last reported position to
                    // the ranking point plus the route distance from that waypoint to the finish.
                    // Example: 12 nm to the ranking point with 40 nm of course beyond it gives 52
                    // nm.
                    double dist = GeoMath.distance(raceBoat.getCurrentLatitude(), raceBoat.getCurrentLongitude(),rankingPoint.getLatitude(), rankingPoint.getLongitude()) + distanceToRankingPoint;
                    // VMG toward the ranking point from the last reported speed and course; a NaN
                    // result is treated as 0, so no progress is projected for that boat.
                    double vmg  = rankingPoint.getVelocityMadeonCourse(raceBoat.getCurrentLatitude(), raceBoat.getCurrentLongitude(), raceBoat.getCurrentSOG(), raceBoat.getCurrentCOG());
                    if(Double.isNaN(vmg)){
                        vmg = 0;
                    }

                    // if the last position was reported an hour ago or more, the dist_to_finish is set to 10000nm and ETA to 100000h
                    // otherwise dist_to_finish is computed assuming that vmg has been constant since the last report
                    if((now-raceBoat.getCurrentPositionTimeMilli())>=1*60*60*1000){
                        raceBoat.setDist_to_finish_adjusted(10000);
                        raceBoat.setEstimated_corrected_sailing_time(100000);
                    }
                    else{
                        // Projects the boat forward from its last report at constant VMG. Example:
                        // 52 nm left, report 30 minutes before now, VMG 6 kn gives 52 - 0.5 * 6 =
                        // 49 nm.
                        dist = dist - (now - raceBoat.getCurrentPositionTimeMilli()) / 3600000.0 * vmg;
                        raceBoat.setDist_to_finish_adjusted(dist);
                        // Average speed along the course since the start: route length minus
                        // remaining distance, over elapsed hours. Example: 100 nm route, 49 nm
                        // left, 10 h elapsed gives 5.1 kn. It is computed before the elapsed-time
                        // test below and is only used when elapsed time is positive.
                        double avg_speed = (route.getLength() - dist) / ((now - race.getStart_time()) / 3600000.0);
                        if(now-race.getStart_time()>0) {
                            if (avg_speed > 0) {
                                // Elapsed hours plus the time to cover the remaining distance at
                                // the average speed, times the rating. Continuing the example with
                                // rating 1.1: (10 + 49 / 5.1) * 1.1 is about 21.57 h.
                                raceBoat.setEstimated_corrected_sailing_time(((now-race.getStart_time())/3600000.0+ dist/avg_speed)*raceBoat.getRating());
                            }
                            else {
                                // if avg_speed <= 0.0 a very high estimated_corrected_sailing_time is set for the has_not_started boats
                                raceBoat.setEstimated_corrected_sailing_time(100000.0);
                            }
                        }
                        else{
                            // race hasn't started yet
                            raceBoat.setEstimated_corrected_sailing_time(0.0);
                        }

                    }

                }

            }

            // One width per header column: nine for the gross and class gross boards, eight for
            // the corrected boards, nine for the comparison board.
            List<Integer> timestamp_column_width = Arrays.asList(new Integer[]{4, 5, 32, 12, 12, 5, 5, 8, 23});
            List<Integer> timestamp_column_width_corrected = Arrays.asList(new Integer[]{4, 5, 32, 6, 5, 5, 23, 23});
            List<Integer> timestamp_column_width_t5 = Arrays.asList(new Integer[]{4, 5, 29, 11, 12, 12, 12, 12, 12});

            // Header labels come from string resources, in the same order as the row arrays built
            // below.
            List<String> raceboard_headers = Arrays.asList(new String[]{context.getString(R.string.pos), context.getString(R.string.id), context.getString(R.string.name), context.getString(R.string.lat), context.getString(R.string.lon), context.getString(R.string.sog), context.getString(R.string.cog), context.getString(R.string.dtg), context.getString(R.string.to_leader)});

            List<String> raceboard_headers_corrected = Arrays.asList(new String[]{context.getString(R.string.pos), context.getString(R.string.id), context.getString(R.string.name), context.getString(R.string.rating), context.getString(R.string.sog), context.getString(R.string.cog), context.getString(R.string.corr_time), context.getString(R.string.status)});
            List<String> raceboard_headers_t5 = Arrays.asList(new String[]{context.getString(R.string.pos), context.getString(R.string.id), context.getString(R.string.name), context.getString(R.string.dtg), context.getString(R.string.to_leader), context.getString(R.string.time_offset_1), context.getString(R.string.time_offset_2), context.getString(R.string.time_offset_3), context.getString(R.string.time_offset_4)});


            // last_arrived ends up as the number of arrived boats and offsets every later gross
            // rank.
            int rank = 0;
            int last_arrived = 0;
            rankingBoard = new Board(120);
            // The title resource carries $1 and $2 placeholders, replaced by the upper-cased race
            // name and the UTC time string, which is empty when no position exists.
            String board_title = context.getString(R.string.ranking_board_title).replace("$1", race.getName().toUpperCase()).replace("$2", now_str);
            rankingBoard.setInitialBlock(new Block(rankingBoard,120,5,board_title).allowGrid(false).setBlockAlign(Block.BLOCK_CENTRE).setDataAlign(Block.DATA_CENTER));

            // Rows are appended in display order: arrived boats, boats still racing, then retired
            // boats.
            List<List<String>> values_table = new ArrayList<List<String>>();

            // boats that have finished
            ArrayList<RaceBoat> arrivedBoats = db.getArrivedBoats(raceId);
            // Arrived boats take ranks 1, 2, 3 and so on in the order the database returns them;
            // the inner loop copies each rank onto the raceBoats entry with the same
            // boat_id_in_race and stores it, because later boards read ranks from raceBoats.
            for(int boat_id = 0; boat_id < arrivedBoats.size(); boat_id++) {
                last_arrived = boat_id+1;
                arrivedBoats.get(boat_id).setRanking_gross(last_arrived);
                for (int i = 0; i < raceBoats.size(); i++) {
                    if (raceBoats.get(i).getBoat_id_in_race() == arrivedBoats.get(boat_id).getBoat_id_in_race()) {
                        raceBoats.get(i).setRanking_gross(last_arrived);
                        db.updateBoatRankingGross(raceId, raceBoats.get(i));
                        break;
                    }
                }
                DateTime arrival = new DateTime(arrivedBoats.get(boat_id).getArrival_datetime()).withZone(DateTimeZone.UTC);
                // Arrived rows leave SOG, COG and distance blank and put the UTC arrival time in
                // the last column; names are cut to 32 characters to match the name column width.
                values_table.add(Arrays.asList(new String[]{String.format("%02d", arrivedBoats.get(boat_id).getRanking_gross()), String.valueOf(arrivedBoats.get(boat_id).getBoat_id_in_race()),arrivedBoats.get(boat_id).getName().substring(0,Math.max(0,Math.min(arrivedBoats.get(boat_id).getName().length(),32))),GeoMath.convertLatitudeDectoDegMin(arrivedBoats.get(boat_id).getCurrentLatitude()),GeoMath.convertLongitudeDectoDegMin(arrivedBoats.get(boat_id).getCurrentLongitude())," "," "," ",fullDateFormatter.withZone(DateTimeZone.UTC).print(arrival.withZone(DateTimeZone.UTC))+" UTC"}));
                if(verbose){
                    Log.d(TAG,"Arrived: "+arrivedBoats.get(boat_id).getRanking_gross()+" - "+arrivedBoats.get(boat_id).getBoat_id_in_race()+" "+arrivedBoats.get(boat_id).getName()+" - "+fullDateFormatter.withZone(DateTimeZone.UTC).print(arrival.withZone(DateTimeZone.UTC))+" UTC");
                }
            }

            // Only boats still racing are ranked by distance; this list holds the same objects as
            // raceBoats, so rank changes made through it also show in raceBoats.
            List<RaceBoat> raceBoatsNotFinished = new ArrayList<RaceBoat>();
            for(int i=0; i< raceBoats.size(); i++){
                if(!raceBoats.get(i).isArrived() && !raceBoats.get(i).isRetired()){
                    raceBoatsNotFinished.add(raceBoats.get(i));
                }
            }

            // Used below to place retired boats after every boat still racing.
            int boat_count_not_finished = raceBoatsNotFinished.size();

            // Ascending adjusted distance, so stale boats at 10000 sink to the end of the racing
            // block.
            Collections.sort(raceBoatsNotFinished, new estimated_distance_to_finishComparator());

            double last_dist_to_finish = 0.;
            // The leader distance is only taken when nobody has finished; otherwise the to-leader
            // column stays blank.
            if(last_arrived==0 && raceBoatsNotFinished.size()>0){
                // distance to finish of the leader
                last_dist_to_finish = raceBoatsNotFinished.get(0).getDist_to_finish_adjusted();
            }

            // gross ranking shared by all the boats that have not started
            int first_not_started_rank = 0;
            for(int boat_id=0; boat_id<raceBoatsNotFinished.size(); boat_id++) {
                // Racing boats rank after all arrived boats. Example: with 3 arrived, the closest
                // racing boat gets rank 4.
                rank = last_arrived+boat_id+1;

                raceBoatsNotFinished.get(boat_id).setRanking_gross(rank);
                // writes gross ranking in raceBoats and in the database
                for(int i=0; i< raceBoats.size(); i++){
                    if(raceBoats.get(i).getBoat_id_in_race() == raceBoatsNotFinished.get(boat_id).getBoat_id_in_race()) {
                        raceBoats.get(i).setRanking_gross(rank);
                        db.updateBoatRankingGross(raceId, raceBoats.get(i));
                        break;
                    }
                }

                String dist_to_finish_str = String.format(Locale.US,"%.1f",raceBoatsNotFinished.get(boat_id).getDist_to_finish_adjusted());
                String dist_to_last_str = " ";
                // Gap to the leader. Example: leader at 49.0 nm and this boat at 55.5 nm shows
                // 6.5.
                double dist_to_last = raceBoatsNotFinished.get(boat_id).getDist_to_finish_adjusted()-last_dist_to_finish;
                if(last_arrived==0) {
                    dist_to_last_str = String.format(Locale.US, "%.1f", dist_to_last);
                }

                // A NaN speed or course prints as a blank cell rather than the text NaN.
                String sog_str = String.format(Locale.US,"%.1f",raceBoatsNotFinished.get(boat_id).getCurrentSOG());
                if(Double.isNaN(raceBoatsNotFinished.get(boat_id).getCurrentSOG())){
                    sog_str = " ";
                }
                String cog_str = String.format(Locale.US,"%.0f",raceBoatsNotFinished.get(boat_id).getCurrentCOG());
                if(Double.isNaN(raceBoatsNotFinished.get(boat_id).getCurrentCOG())){
                    cog_str = " ";
                }
                String lat_str = GeoMath.convertLatitudeDectoDegMin(raceBoatsNotFinished.get(boat_id).getCurrentLatitude());
                String lon_str = GeoMath.convertLongitudeDectoDegMin(raceBoatsNotFinished.get(boat_id).getCurrentLongitude());

                // The pair 10000 and 100000 is what the stale-report branch sets, and it marks the
                // boats shown as not started.
                if(raceBoatsNotFinished.get(boat_id).getDist_to_finish_adjusted()==10000. && raceBoatsNotFinished.get(boat_id).getEstimated_corrected_sailing_time()==100000.){
                    // has_not_started symbol
                    dist_to_last_str = context.getString(R.string.has_not_started);
                    dist_to_finish_str = " ";
                    cog_str = " ";
                    sog_str = " ";
                    lat_str = " ";
                    lon_str = " ";
                    // The first stale boat keeps its own rank and every later one shares it.
                    // Example: stale boats at ranks 6, 7 and 8 all show 6. first_not_started_rank
                    // is reused for the corrected board.
                    if(first_not_started_rank==0){
                        first_not_started_rank = raceBoatsNotFinished.get(boat_id).getRanking_gross();
                    }
                    else{
                        raceBoatsNotFinished.get(boat_id).setRanking_gross(first_not_started_rank);
                        db.updateBoatRankingGross(raceId, raceBoatsNotFinished.get(boat_id));
                        cog_str = " ";
                        sog_str = " ";
                    }
                }

                values_table.add(Arrays.asList(new String[]{String.format("%02d",raceBoatsNotFinished.get(boat_id).getRanking_gross()),String.valueOf(raceBoatsNotFinished.get(boat_id).getBoat_id_in_race()),raceBoatsNotFinished.get(boat_id).getName().substring(0,Math.max(0,Math.min(raceBoatsNotFinished.get(boat_id).getName().length(),32))),lat_str,lon_str,sog_str,cog_str,dist_to_finish_str,dist_to_last_str}));
                if(verbose) {
                    Log.d(TAG, "Sailing: " + raceBoatsNotFinished.get(boat_id).getRanking_gross() + " - " + raceBoatsNotFinished.get(boat_id).getBoat_id_in_race() + " " + raceBoatsNotFinished.get(boat_id).getName() + " - " + String.format("%.1f", raceBoatsNotFinished.get(boat_id).getDist_to_finish_adjusted()) + " - "+dist_to_last_str);
                }
            }

            // boats with retired flag
            int retired_rank = last_arrived + boat_count_not_finished + 1;
            // Retired boats are listed in the current raceBoats order, without sorting.
            for(int boat_id = 0; boat_id < raceBoats.size(); boat_id++) {
                if(raceBoats.get(boat_id).isRetired()){
                    raceBoats.get(boat_id).setRanking_gross(retired_rank);
                    db.updateBoatRankingGross(raceId, raceBoats.get(boat_id));
                    raceBoats.get(boat_id).setRanking_net(retired_rank);
                    db.updateBoatRankingNet(raceId, raceBoats.get(boat_id));
                    values_table.add(Arrays.asList(new String[]{String.format("%02d",raceBoats.get(boat_id).getRanking_gross()),String.valueOf(raceBoats.get(boat_id).getBoat_id_in_race()), raceBoats.get(boat_id).getName().substring(0,Math.max(0,Math.min(raceBoats.get(boat_id).getName().length(),32))), " ", " ", " ", " ", " ", context.getString(R.string.withdrawn)}));
                if(verbose) {
                    Log.d(TAG, "Retired: " + retired_rank + " - " + raceBoats.get(boat_id).getBoat_id_in_race() + " " + raceBoats.get(boat_id).getName());
                }
                }
            }

            // Each row built above has nine cells, matching the nine headers and nine widths.
            rankingBoard.appendTableTo(0,17,new Table(rankingBoard, 120, raceboard_headers, values_table, timestamp_column_width));
            Log.d(TAG,rankingBoard.invalidate().build().getPreview());

            if(hasHandicaps){
                correctedBoard = new Board(120);
                // Sorting in place orders every boat by estimated corrected time: boats before the
                // start (0) first, then live and arrived boats, stale boats at 100000, and retired
                // boats at 1000000 last.
                Collections.sort(raceBoats, new estimated_corrected_sailing_timeComparator());
                String board_title_corrected = context.getString(R.string.corrected_ranking_board_title).replace("$1", race.getName().toUpperCase()).replace("$2", now_str);
                correctedBoard.setInitialBlock(new Block(correctedBoard,120,5,board_title_corrected).allowGrid(false).setBlockAlign(Block.BLOCK_CENTRE).setDataAlign(Block.DATA_CENTER));
                List<List<String>> values_table_corrected = new ArrayList<List<String>>();
                for (int i = 0; i < raceBoats.size(); i++) {
                    // The net rank is the position in this order, except that retired and stale
                    // boats are given shared ranks from the gross section below.
                    rank = i + 1;
                    raceBoats.get(i).setRanking_net(rank);
                    // writes the net ranking in the database
                    db.updateBoatRankingNet(raceId, raceBoats.get(i));

                    // Hours to whole seconds, dropping the fraction. Example: 30.5 h is 109800 s,
                    // printed as 1d06h30m00s.
                    long corrected_sailing_time_sec = (long) (raceBoats.get(i).getEstimated_corrected_sailing_time() * 3600.0);
                    String corrected_sailing_time_str = String.format("%dd%02dh%02dm%02ds", corrected_sailing_time_sec / 86400, corrected_sailing_time_sec % 86400 / 3600, corrected_sailing_time_sec % 3600 / 60, corrected_sailing_time_sec % 60);
                    String sog_str = String.format(Locale.US, "%.1f", raceBoats.get(i).getCurrentSOG());
                    if (Double.isNaN(raceBoats.get(i).getCurrentSOG())) {
                        sog_str = " ";
                    }
                    String cog_str = String.format(Locale.US, "%.0f", raceBoats.get(i).getCurrentCOG());
                    if (Double.isNaN(raceBoats.get(i).getCurrentCOG())) {
                        cog_str = " ";
                    }
                    // Live boats keep a blank status.
                    String status = "  ";
                    if(raceBoats.get(i).isArrived()){
                        status = context.getString(R.string.arrived);
                        sog_str = " ";
                        cog_str = " ";
                    }
                    else if(raceBoats.get(i).isRetired()){
                        status = context.getString(R.string.withdrawn);
                        // Retired boats take the shared retired_rank from the gross board rather
                        // than their sorted position.
                        raceBoats.get(i).setRanking_net(retired_rank);
                        // writes the net ranking in the database
                        db.updateBoatRankingNet(raceId, raceBoats.get(i));
                        corrected_sailing_time_str = "  ";
                        sog_str = " ";
                        cog_str = " ";
                    }
                    else if(raceBoats.get(i).getDist_to_finish_adjusted()==10000. && raceBoats.get(i).getEstimated_corrected_sailing_time()==100000.){
                        // has_not_started symbol
                        status = context.getString(R.string.has_not_started);
                        // Stale boats take the first stale gross rank, so their gross and net
                        // ranks agree.
                        raceBoats.get(i).setRanking_net(first_not_started_rank);
                        // writes the net ranking in the database
                        db.updateBoatRankingNet(raceId, raceBoats.get(i));
                        corrected_sailing_time_str = "  ";
                        sog_str = " ";
                        cog_str = " ";
                    }

                    // Rating is printed with three decimals in the fourth column.
                    values_table_corrected.add(Arrays.asList(new String[]{String.format("%02d",raceBoats.get(i).getRanking_net()),String.valueOf(raceBoats.get(i).getBoat_id_in_race()),raceBoats.get(i).getName().substring(0,Math.max(0,Math.min(raceBoats.get(i).getName().length(),32))),String.format(Locale.US, "%.3f", raceBoats.get(i).getRating()),sog_str,cog_str,corrected_sailing_time_str,status}));
                }
                correctedBoard.appendTableTo(0,17,new Table(correctedBoard, 120, raceboard_headers_corrected, values_table_corrected, timestamp_column_width_corrected));
                Log.d(TAG,correctedBoard.invalidate().build().getPreview());
            }

            // Fetched again here; its order sets the index of each class board.
            ArrayList<String> distinctBoatClasses = db.getDistinctBoatClasses(raceId);

            // The class boards walk raceBoats in gross order, so class ranks follow the overall
            // gross standing.
            if(hasMultipleBoatClasses){
                // computes the ranking by class
                // re-sorts raceBoats by gross ranking by calling a comparator
                Collections.sort(raceBoats, new gross_rankingComparator());

                grossClassBoards = new ArrayList<Board>();

                for(int boat_class_id = 0; boat_class_id< distinctBoatClasses.size(); boat_class_id++) {

                    // Each class gets its own board with the gross headers and widths.
                    Board gross_board = new Board(120);
                    // $3 is replaced with the class name.
                    String gross_board_title = context.getString(R.string.ranking_by_class_board_title).replace("$1", race.getName().toUpperCase()).replace("$2", now_str).replace("$3", distinctBoatClasses.get(boat_class_id));
                    gross_board.setInitialBlock(new Block(gross_board,120,5,gross_board_title).allowGrid(false).setBlockAlign(Block.BLOCK_CENTRE).setDataAlign(Block.DATA_CENTER));

                    List<List<String>> values_table_gross = new ArrayList<List<String>>();

                    // Per-class counters restart for every class.
                    int last_arrived_class = 0;
                    int last_has_not_started_class = 0;
                    int last_retired_class = 0;
                    double last_dist_to_finish_class = 0.;

                    int nBoat_in_class = 0;
                    // Class names are compared ignoring case.
                    for (int boat_id = 0; boat_id < raceBoats.size(); boat_id++) {
                        if (raceBoats.get(boat_id).getBoat_class().equalsIgnoreCase(distinctBoatClasses.get(boat_class_id))) {
                            // Only non-retired boats advance the class count; a retired boat gets
                            // the count plus one. Retired boats carry the largest gross rank, so
                            // in gross order they follow the class's other boats and all share
                            // that value.
                            if (!raceBoats.get(boat_id).isRetired()) {
                                nBoat_in_class = nBoat_in_class + 1;
                                rank = nBoat_in_class;
                            }
                            else {
                                last_retired_class = nBoat_in_class + 1;
                            }

                            // Arrived boats in the class take the running count as their class
                            // rank.
                            if (raceBoats.get(boat_id).isArrived()) {
                                DateTime arrival = new DateTime(raceBoats.get(boat_id).getArrival_datetime()).withZone(DateTimeZone.UTC);

                                raceBoats.get(boat_id).setRanking_gross_class(nBoat_in_class);
                                // writes ranking in the database
                                db.updateBoatRankingGrossClass(raceId, raceBoats.get(boat_id));
                                values_table_gross.add(Arrays.asList(new String[]{String.format("%02d", nBoat_in_class), String.valueOf(raceBoats.get(boat_id).getBoat_id_in_race()), raceBoats.get(boat_id).getName().substring(0, Math.max(0, Math.min(raceBoats.get(boat_id).getName().length(), 32))), GeoMath.convertLatitudeDectoDegMin(raceBoats.get(boat_id).getCurrentLatitude()), GeoMath.convertLongitudeDectoDegMin(raceBoats.get(boat_id).getCurrentLongitude()), " ", " ", " ", fullDateFormatter.withZone(DateTimeZone.UTC).print(arrival.withZone(DateTimeZone.UTC)) + " UTC"}));
                                // Counts arrived boats in the class; once it is non-zero the
                                // to-leader column stays blank for the rest of this class.
                                last_arrived_class = last_arrived_class + 1;
                            }
                            // boats not finished
                            else if (!raceBoats.get(boat_id).isArrived() && !raceBoats.get(boat_id).isRetired()) {
                                // boats with started_status
                                if (last_arrived_class == 0 && last_dist_to_finish_class==0) {
                                    // The first racing boat in gross order sets the class leader
                                    // distance; the zero test keeps later boats from replacing it.
                                    last_dist_to_finish_class = raceBoats.get(boat_id).getDist_to_finish_adjusted();
                                }
                                String dist_to_finish_str = String.format(Locale.US, "%.1f", raceBoats.get(boat_id).getDist_to_finish_adjusted());
                                double dist_to_last = raceBoats.get(boat_id).getDist_to_finish_adjusted() - last_dist_to_finish_class;
                                String dist_to_last_str = " ";
                                if (last_arrived_class == 0) {
                                    dist_to_last_str = String.format(Locale.US, "%.1f", dist_to_last);
                                }
                                String lat_str = GeoMath.convertLatitudeDectoDegMin(raceBoats.get(boat_id).getCurrentLatitude());
                                String lon_str = GeoMath.convertLongitudeDectoDegMin(raceBoats.get(boat_id).getCurrentLongitude());

                                String sog_str = String.format(Locale.US, "%.1f", raceBoats.get(boat_id).getCurrentSOG());
                                if (Double.isNaN(raceBoats.get(boat_id).getCurrentSOG())) {
                                    sog_str = " ";
                                }
                                String cog_str = String.format(Locale.US, "%.0f", raceBoats.get(boat_id).getCurrentCOG());
                                if (Double.isNaN(raceBoats.get(boat_id).getCurrentCOG())) {
                                    cog_str = " ";
                                }

                                // Same stale-report test as on the main board.
                                if(raceBoats.get(boat_id).getDist_to_finish_adjusted()==10000. && raceBoats.get(boat_id).getEstimated_corrected_sailing_time()==100000.){

                                    // has_not_started symbol
                                    dist_to_last_str = context.getString(R.string.has_not_started);
                                    dist_to_finish_str = " ";
                                    cog_str = " ";
                                    sog_str = " ";
                                    lat_str = " ";
                                    lon_str = " ";

                                    // Example: if the class's fourth and fifth boats are stale,
                                    // both show class rank 4.
                                    if(last_has_not_started_class == 0){
                                        // is first has_not_started by class
                                        last_has_not_started_class = nBoat_in_class;
                                        rank = last_has_not_started_class;

                                        raceBoats.get(boat_id).setRanking_gross_class(rank);
                                        db.updateBoatRankingGrossClass(raceId, raceBoats.get(boat_id));
                                    }
                                    else{
                                        // is not first has_not_started by class --> same as previous rank
                                        rank = last_has_not_started_class;
                                        raceBoats.get(boat_id).setRanking_gross_class(rank);
                                        // writes ranking in the database
                                        db.updateBoatRankingGrossClass(raceId, raceBoats.get(boat_id));

                                        lat_str = " ";
                                        lon_str = " ";
                                        dist_to_finish_str = " ";
                                        sog_str = " ";
                                        cog_str = " ";
                                    }
                                }
                                else{
                                    // Live boats take the running count of non-retired class
                                    // boats.
                                    rank = nBoat_in_class;

                                    raceBoats.get(boat_id).setRanking_gross_class(rank);
                                    // writes ranking in the database
                                    db.updateBoatRankingGrossClass(raceId, raceBoats.get(boat_id));
                                    
                                }

                                values_table_gross.add(Arrays.asList(new String[]{String.format("%02d", rank), String.valueOf(raceBoats.get(boat_id).getBoat_id_in_race()), raceBoats.get(boat_id).getName().substring(0, Math.max(0, Math.min(raceBoats.get(boat_id).getName().length(), 32))), lat_str, lon_str, sog_str, cog_str, dist_to_finish_str, dist_to_last_str}));
                            }
                            else if (raceBoats.get(boat_id).isRetired()) {
                                // last_retired_class was set from the count in this same pass, so
                                // each retired boat of the class shows the count plus one.
                                rank = last_retired_class;
                                raceBoats.get(boat_id).setRanking_gross_class(rank);
                                db.updateBoatRankingGrossClass(raceId, raceBoats.get(boat_id));
                                values_table_gross.add(Arrays.asList(new String[]{String.format("%02d", rank), String.valueOf(raceBoats.get(boat_id).getBoat_id_in_race()), raceBoats.get(boat_id).getName().substring(0, Math.max(0, Math.min(raceBoats.get(boat_id).getName().length(), 32))), " ", " ", " ", " ", " ", context.getString(R.string.withdrawn)}));
                            }
                        }
                    }

                    gross_board.appendTableTo(0,17,new Table(gross_board, 120, raceboard_headers, values_table_gross, timestamp_column_width));
                    // Added in class-list order, matching the index writeRankingFile uses.
                    grossClassBoards.add(gross_board);
                    Log.d(TAG,gross_board.invalidate().build().getPreview());

                }

                if(hasHandicaps) {
                    // re-sorts raceBoats by corrected ranking
                    Collections.sort(raceBoats, new estimated_corrected_sailing_timeComparator());

                    correctedClassBoards = new ArrayList<Board>();
                    for(int boat_class_id = 0; boat_class_id< distinctBoatClasses.size(); boat_class_id++) {

                        Board corrected_board = new Board(120);
                        String corrected_board_title = context.getString(R.string.corr_ranking_by_class_board_title).replace("$1", race.getName().toUpperCase()).replace("$2", now_str).replace("$3", distinctBoatClasses.get(boat_class_id));
                        corrected_board.setInitialBlock(new Block(corrected_board,120,5,corrected_board_title).allowGrid(false).setBlockAlign(Block.BLOCK_CENTRE).setDataAlign(Block.DATA_CENTER));

                        List<List<String>> values_table_corrected = new ArrayList<List<String>>();
                        // Counters restart for every class.
                        int boat_count_class = 0;
                        int last_retired_class = 0;
                        int last_has_not_started_class = 0;
                        for (int i = 0; i < raceBoats.size(); i++) {
                            if (raceBoats.get(i).getBoat_class().equalsIgnoreCase(distinctBoatClasses.get(boat_class_id))) {
                                // Here every class boat, retired ones included, advances the
                                // count; the default rank is the boat's position in corrected
                                // order within the class.
                                boat_count_class = boat_count_class + 1;
                                int corrected_rank_class = boat_count_class;

                                long corrected_sailing_time_sec = (long) (raceBoats.get(i).getEstimated_corrected_sailing_time() * 3600.0);
                                String corrected_sailing_time_str = String.format("%dd%02dh%02dm%02ds", corrected_sailing_time_sec / 86400, corrected_sailing_time_sec % 86400 / 3600, corrected_sailing_time_sec % 3600 / 60, corrected_sailing_time_sec % 60);

                                String sog_str = String.format(Locale.US, "%.1f", raceBoats.get(i).getCurrentSOG());
                                if (Double.isNaN(raceBoats.get(i).getCurrentSOG())) {
                                    sog_str = " ";
                                }
                                String cog_str = String.format(Locale.US, "%.0f", raceBoats.get(i).getCurrentCOG());
                                if (Double.isNaN(raceBoats.get(i).getCurrentCOG())) {
                                    cog_str = " ";
                                }
                                String status = "  ";
                                if(raceBoats.get(i).isArrived()){
                                    status = context.getString(R.string.arrived);
                                    sog_str = " ";
                                    cog_str = " ";
                                }
                                else if(raceBoats.get(i).isRetired()){
                                    status = context.getString(R.string.withdrawn);
                                    corrected_sailing_time_str = "  ";
                                    sog_str = " ";
                                    cog_str = " ";
                                    // all the retired boats of the class share the rank of the first one
                                    if(last_retired_class==0){
                                        last_retired_class = boat_count_class;
                                    }
                                    corrected_rank_class = last_retired_class;
                                }
                                else if(raceBoats.get(i).getDist_to_finish_adjusted()==10000. && raceBoats.get(i).getEstimated_corrected_sailing_time()==100000.){
                                    // has_not_started symbol
                                    status = context.getString(R.string.has_not_started);
                                    corrected_sailing_time_str = "  ";
                                    sog_str = " ";
                                    cog_str = " ";
                                    if(last_has_not_started_class==0){
                                        // The first stale boat of the class fixes the shared rank,
                                        // as done for retired boats above.
                                        last_has_not_started_class = boat_count_class;
                                    }
                                    corrected_rank_class = last_has_not_started_class;
                                }

                                // Stored for every class boat, including the shared ranks.
                                raceBoats.get(i).setRanking_net_class(corrected_rank_class);
                                db.updateBoatRankingNetClass(raceId, raceBoats.get(i));


                                values_table_corrected.add(Arrays.asList(new String[]{String.format("%02d", corrected_rank_class), String.valueOf(raceBoats.get(i).getBoat_id_in_race()), raceBoats.get(i).getName().substring(0, Math.max(0, Math.min(raceBoats.get(i).getName().length(), 32))), String.format(Locale.US, "%.3f", raceBoats.get(i).getRating()), sog_str, cog_str, corrected_sailing_time_str, status}));
                            }
                        }
                        corrected_board.appendTableTo(0,17,new Table(corrected_board, 120, raceboard_headers_corrected, values_table_corrected, timestamp_column_width_corrected));
                        correctedClassBoards.add(corrected_board);
                        Log.d(TAG,corrected_board.invalidate().build().getPreview());
                    }
                }
            }


            // display comparison of last boats positions
            // get reference boat
            int ref_boat_id = db.getReferenceBoatIdInRace(raceId);
            RaceBoat raceBoat = db.getBoat(raceId, ref_boat_id);
            // The reference boat's name fills the second title line, or nothing when the name is
            // null.
            String board_title_t5 = context.getString(R.string.positions_compared_with_board_title).replace("$1", race.getName().toUpperCase()).replace("$2", now_str) + "\n"+context.getString(R.string.sorted_by_timestamp_compared_to).replace("$1", raceBoat.getName() == null ? "" : raceBoat.getName());
            comparisonBoard = new Board(120);
            comparisonBoard.setInitialBlock(new Block(comparisonBoard, 120, 5, board_title_t5).allowGrid(false).setBlockAlign(Block.BLOCK_CENTRE).setDataAlign(Block.DATA_CENTER));


            // The same hour is both the staleness limit for the reference boat and the window
            // passed to getIdPositionForTimeOffsetMilli for each boat.
            long interval_t5_milli = 60*60*1000; // one hour interval

            boolean ref_boat_has_data = true;
            if((now-raceBoat.getCurrentPositionTimeMilli())>=interval_t5_milli){
                // if ref boat's last report >=1 hour the position comparison is not calculated
                ref_boat_has_data = false;
            }

            // When the test fails, comparisonBoard keeps only its title block and is written that
            // way.
            if(ref_boat_has_data) {
                // Up to five reference reports: index 0 is the newest, and indexes 1 to 4 give the
                // four difference columns.
                int nPos = 5;

                ArrayList<Long> timesMilli_t5 = new ArrayList<>();
                // Labels for the five reference times; any beyond the available positions stay
                // blank.
                String[] positions_tStrings = {" "," "," "," "," "};
                ArrayList<Double> dist_to_point_ref = new ArrayList<>();

                // Reports are read backwards from the last stored position; with fewer than five,
                // timesMilli_t5 and dist_to_point_ref are shorter and the per-boat loop below runs
                // fewer times.
                int n_ref_positions = raceBoat.getBoatPositions().size();

                // find n last positions for ref boat
                for(int n=0; n<nPos; n++){
                    if(n_ref_positions-1-n>=0) {
                        long time_milli = raceBoat.getBoatPositions().get(n_ref_positions - 1 - n).getPosition_time();
                        timesMilli_t5.add(time_milli);
                        // distance to ranking point
                        double dist_ref = GeoMath.distance(raceBoat.getBoatPositions().get(n_ref_positions - 1 - n).getLatitude(), raceBoat.getBoatPositions().get(n_ref_positions - 1 - n).getLongitude(), rankingPoint.getLatitude(), rankingPoint.getLongitude());
                        // Direct distance to the ranking point, without the route remainder, since
                        // only differences between times are used.
                        dist_to_point_ref.add(dist_ref);

                        positions_tStrings[n] = shortDateFormatter.withZone(DateTimeZone.UTC).print(time_milli);

                        String latRefStr = GeoMath.convertLatitudeDectoDegMin(raceBoat.getBoatPositions().get(n_ref_positions - 1 - n).getLatitude());
                        String lonRefStr = GeoMath.convertLongitudeDectoDegMin(raceBoat.getBoatPositions().get(n_ref_positions - 1 - n).getLongitude());
                        if (verbose) {
                            Log.d(TAG, "Compare | " + n + " | " + time_milli + " | " + positions_tStrings[n] + " | " + String.format(Locale.US, "%.1f", dist_ref) + " | " + latRefStr + " | " + lonRefStr);
                        }
                    }
                }
                // headers for the comparison table
                List<String> raceboard_headers_t5s = Arrays.asList(new String[]{context.getString(R.string.pos),context.getString(R.string.id), context.getString(R.string.name), context.getString(R.string.dtg), context.getString(R.string.dist_to_ref), positions_tStrings[1], positions_tStrings[2], positions_tStrings[3], positions_tStrings[4]});

                List<List<String>> values_table_t5 = new ArrayList<List<String>>();

                int last_arrived_class = 0;
                // Arrived boats are re-ranked here from a fresh database list without storing the
                // rank; names are cut to 29 characters to fit this board's narrower name column.
                ArrayList<RaceBoat> arrivedBoats_t5 = db.getArrivedBoats(raceId);
                for(int boat_id = 0; boat_id < arrivedBoats_t5.size(); boat_id++) {
                    // Ranks 1, 2, 3 and so on follow the list order.
                    last_arrived_class = last_arrived_class+1;
                    rank = last_arrived_class;
                    arrivedBoats_t5.get(boat_id).setRanking_gross(rank);
                    DateTime arrival = new DateTime(arrivedBoats_t5.get(boat_id).getArrival_datetime()).withZone(DateTimeZone.UTC);
                    values_table_t5.add(Arrays.asList(new String[]{String.format("%02d",rank),String.valueOf(arrivedBoats_t5.get(boat_id).getBoat_id_in_race()), arrivedBoats_t5.get(boat_id).getName().substring(0,Math.max(0,Math.min(arrivedBoats_t5.get(boat_id).getName().length(),29))), " ", " ", " ", " ", " ", fullDateFormatter.withZone(DateTimeZone.UTC).print(arrival.withZone(DateTimeZone.UTC))+" UTC"}));
                }

                // Same not-finished selection as for the gross board.
                List<RaceBoat> raceBoatsNotFinished_t5 = new ArrayList<RaceBoat>();
                for(int i=0; i< raceBoats.size(); i++){
                    if(!raceBoats.get(i).isArrived() && !raceBoats.get(i).isRetired()){
                        raceBoatsNotFinished_t5.add(raceBoats.get(i));
                    }
                }

                int boat_count_not_finished_t5 = raceBoatsNotFinished_t5.size();

                // sorts by distance to finish
                Collections.sort(raceBoatsNotFinished_t5, new estimated_distance_to_finishComparator());

                // Stays 0 when a boat has arrived, and the to-leader column is then blank.
                double ref_leader_t5 = 0.0;
                if(last_arrived_class==0 && raceBoatsNotFinished_t5.size()>0){
                    // distance to finish of the leader
                    ref_leader_t5 = raceBoatsNotFinished_t5.get(0).getDist_to_finish_adjusted();
                }

                for(int boat_id=0; boat_id<raceBoatsNotFinished_t5.size(); boat_id++) {

                    String d_to_finish_t5 = String.format(Locale.US,"%.1f",raceBoatsNotFinished_t5.get(boat_id).getDist_to_finish_adjusted());
                    // if dist_to_finish==10000
                    if(raceBoatsNotFinished_t5.get(boat_id).getDist_to_finish_adjusted()==10000.){
                        // has not started symbol
                        d_to_finish_t5 = " / ";
                    }

                    double dist_to_ref_t5 = raceBoatsNotFinished_t5.get(boat_id).getDist_to_finish_adjusted()-ref_leader_t5;
                    String dist_to_leader_str_t5 = " ";
                    if(last_arrived_class==0) {
                        dist_to_leader_str_t5 = String.format(Locale.US, "%.1f", dist_to_ref_t5);
                    }

                    // if dist_to_finish==10000. and corrected_sailing_time()==100000.
                    if(raceBoatsNotFinished_t5.get(boat_id).getDist_to_finish_adjusted()==10000. && raceBoatsNotFinished_t5.get(boat_id).getEstimated_corrected_sailing_time()==100000.){
                        dist_to_leader_str_t5 = context.getString(R.string.not_started_short);
                    }


                    // Kept in step with timesMilli_t5: entry i holds this boat's position matched
                    // to reference time i, or 0 placeholders when none matched.
                    ArrayList<Long> tBoatLastMilli = new ArrayList<Long>();
                    ArrayList<Double> dist_to_point = new ArrayList<Double>();
                    // 5 values necessary for 4 differences 1st value=now, differences 2-5=4: -1,-2,-3,-4
                    String[] tBoatLast= {" "," "," "," "," "};

                    for(int i=0; i<timesMilli_t5.size(); i++){

                        // A negative result is treated as no matching position for that reference
                        // time.
                        int idPositionForTimeOffsetMilli = raceBoatsNotFinished_t5.get(boat_id).getIdPositionForTimeOffsetMilli(timesMilli_t5.get(i), interval_t5_milli);
                        if (idPositionForTimeOffsetMilli >= 0) {
                            long time_milli = raceBoatsNotFinished_t5.get(boat_id).getBoatPositions().get(idPositionForTimeOffsetMilli).getPosition_time();
                            tBoatLastMilli.add(time_milli);
                            double dist_boat = GeoMath.distance(raceBoatsNotFinished_t5.get(boat_id).getBoatPositions().get(idPositionForTimeOffsetMilli).getLatitude(), raceBoatsNotFinished_t5.get(boat_id).getBoatPositions().get(idPositionForTimeOffsetMilli).getLongitude(), rankingPoint.getLatitude(), rankingPoint.getLongitude());
                            dist_to_point.add(dist_boat);

                            String latBoatStr = GeoMath.convertLatitudeDectoDegMin(raceBoatsNotFinished_t5.get(boat_id).getBoatPositions().get(idPositionForTimeOffsetMilli).getLatitude());
                            String lonBoatStr = GeoMath.convertLongitudeDectoDegMin(raceBoatsNotFinished_t5.get(boat_id).getBoatPositions().get(idPositionForTimeOffsetMilli).getLongitude());
                            if (verbose) {
                                Log.d(TAG, raceBoatsNotFinished_t5.get(boat_id).getName() + " | " + i + " | " + time_milli + " | " + shortDateFormatter.withZone(DateTimeZone.UTC).print(time_milli) + " | " + String.format(Locale.US, "%.1f", dist_boat) + " | " + latBoatStr + " | " + lonBoatStr);
                            }

                            // Index 0 is only the anchor; difference columns start at 1.
                            if (i > 0) {
                                // ratio between the boat's time span and the reference boat's time span
                                double alpha = (double) (tBoatLastMilli.get(0) - tBoatLastMilli.get(i)) / (timesMilli_t5.get(0) - timesMilli_t5.get(i));
                                // Distance the reference boat closed on the ranking point between
                                // time i and time 0, minus the boat's closed distance scaled by
                                // alpha. Example: reference closed 20 nm, boat closed 18 nm, alpha
                                // 0.75 gives 20 - 13.5 = 6.5.
                                double dist_boat_finish = (dist_to_point_ref.get(i) - dist_to_point_ref.get(0)) - (dist_to_point.get(i) - dist_to_point.get(0))*alpha;

                                // NaN, infinite or very large results fail this test and leave the
                                // cell blank.
                                if(Math.abs(dist_boat_finish)<10000) {
                                    tBoatLast[i] = String.format(Locale.US, "%.1f", dist_boat_finish);
                                }
                                else{
                                    tBoatLast[i] = " ";
                                }

                                if (verbose) {
                                    Log.d(TAG, raceBoatsNotFinished_t5.get(boat_id).getName() + " | " + i + " | " + String.format(Locale.US, "%.12f", alpha) + " | " + String.format(Locale.US, "%.1f", dist_boat_finish));
                                }
                            }
                        } else {
                            // Placeholders keep both lists aligned with timesMilli_t5, so later
                            // indexes still refer to the same reference time.
                            tBoatLastMilli.add((long) 0.0);
                            dist_to_point.add(0.0);
                            // no position found for this time
                            tBoatLast[i] = " / ";
                        }

                    }

                    // The rank is the gross rank set earlier on the same objects; only difference
                    // columns 1 to 4 are shown, under the matching reference-time labels.
                    List<String> t5Row = Arrays.asList(new String[]{String.format("%02d",raceBoatsNotFinished_t5.get(boat_id).getRanking_gross()),String.valueOf(raceBoatsNotFinished_t5.get(boat_id).getBoat_id_in_race()),raceBoatsNotFinished_t5.get(boat_id).getName().substring(0,Math.max(0,Math.min(raceBoatsNotFinished_t5.get(boat_id).getName().length(),29))),d_to_finish_t5,dist_to_leader_str_t5,tBoatLast[1],tBoatLast[2],tBoatLast[3],tBoatLast[4]});
                    if(verbose) {
                        Log.d(TAG, "t5Row: " + t5Row.toString());
                    }
                    values_table_t5.add(t5Row);

                }
                // add rows for retired boats
                for(int boat_id=0; boat_id<raceBoats.size(); boat_id++) {
                    if(raceBoats.get(boat_id).isRetired()){
                        values_table_t5.add(Arrays.asList(new String[]{String.format("%02d",raceBoats.get(boat_id).getRanking_gross()),String.valueOf(raceBoats.get(boat_id).getBoat_id_in_race()),raceBoats.get(boat_id).getName().substring(0,Math.max(0,Math.min(raceBoats.get(boat_id).getName().length(),29))),context.getString(R.string.withdrawn)," "," "," "," "," "}));
                    }
                }

                // timestamp_column_width_t5 matches the 29-character name cut used in these rows.
                comparisonBoard.appendTableTo(0,17,new Table(comparisonBoard, 120, raceboard_headers_t5s, values_table_t5, timestamp_column_width_t5));
                Log.d(TAG,comparisonBoard.invalidate().build().getPreview());
            }

            // Writing happens only after every board for this call has been built.
            writeRankingFile();
        }

        // Tells the caller whether the ranking was computed at all.
        return this.routeLoaded;
    }

    /**
     * Raw Comparator used only on RaceBoat lists, casting each element; orders by ascending gross
     * rank.
     */
    class gross_rankingComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            // gross ranking
            return compareByGrossRanking((RaceBoat) o1, (RaceBoat) o2);
        }

        public int compareByGrossRanking(RaceBoat r1, RaceBoat r2) {
            return r1.getRanking_gross() < r2.getRanking_gross() ? -1 : r1.getRanking_gross() == r2.getRanking_gross() ? 0 : 1;
        }
    }

    /**
     * Ascending adjusted distance to finish; the 10000 given to stale boats sorts them after live
     * boats.
     */
    class estimated_distance_to_finishComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            // estimated_distance_to_finish
            return compareByDistanceToFinish((RaceBoat) o1, (RaceBoat) o2);
        }

        public int compareByDistanceToFinish(RaceBoat r1, RaceBoat r2) {
            return r1.getDist_to_finish_adjusted() < r2.getDist_to_finish_adjusted() ? -1 : r1.getDist_to_finish_adjusted() == r2.getDist_to_finish_adjusted() ? 0 : 1;
        }
    }

    /**
     * Ascending estimated corrected time; Collections.sort is stable, so boats with equal values
     * keep their previous relative order.
     */
    class estimated_corrected_sailing_timeComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            // estimated_corrected_sailing_time
            return compareByCorrectedTime((RaceBoat) o1, (RaceBoat) o2);
        }

        public int compareByCorrectedTime(RaceBoat r1, RaceBoat r2) {
            return r1.getEstimated_corrected_sailing_time() < r2.getEstimated_corrected_sailing_time() ? -1 : r1.getEstimated_corrected_sailing_time() == r2.getEstimated_corrected_sailing_time() ? 0 : 1;
        }
    }

    /**
     * Builds the route from the course file name and finds the ranking waypoint; returns false
     * when either step yields nothing.
     */
    private boolean loadRoute(){

        // Only the text before the first dot is the route name. Example: course.gpx gives course,
        // while a name starting with a dot gives an empty base and false.
        String[] routeFileSplit = raceCourseFileName.split("\\.");
        String routeFileBaseName = routeFileSplit[0];
        if (routeFileBaseName.length() > 0) {
            route = new Route(routeFileBaseName, true);
            route.getLength();

            waypointNames = new CharSequence[route.getWaypoints().size()];
            for(int i=0; i< route.getWaypoints().size(); i++){
                waypointNames[i] = route.getWaypoints().get(i).getName();
            }

            rankingPointName = race.getRanking_point();

            // The ranking point is matched by waypoint name, ignoring case. If no name matches,
            // false is returned: there is nothing to rank against.
            for(int i=0; i<route.getWaypoints().size(); i++){
                if (route.getWaypoints().get(i).getName().equalsIgnoreCase(rankingPointName)){
                    rankingPoint = route.getWaypoints().get(i);
                    // Route distance remaining after this waypoint, later added to each boat's
                    // direct distance to it.
                    distanceToRankingPoint = route.getDistanceToFinish(i);
                    break;
                }
            }
            return rankingPoint != null;

        } else {
            return false;
        }

    }


    /**
     * Writes every board built by the last calcRanking into one text file: rankingBoard and
     * comparisonBoard always, the corrected and class boards under the same flags that built them.
     */
    public void writeRankingFile(){

        long now = db.getMostRecentPositionTimeMilli(raceId);
        DateTime dt = new DateTime(now).withZone(DateTimeZone.UTC);
        // The file name is rank_, then the race name lower-cased with spaces turned into
        // underscores and cut to 15 characters, an underscore, and the newest position time in
        // UTC. Example: Spring Regatta Series gives rank_spring_regatta__ before the time stamp.
        String filename = "rank_"+this.race.getName().toLowerCase().replace(" ", "_").substring(0,Math.min(this.race.getName().length(),15))+"_"+fileDateFormatter.withZone(DateTimeZone.UTC).print(dt.withZone(DateTimeZone.UTC))+".txt";
        // Two calls with the same newest position time produce the same name, and FileWriter
        // replaces the earlier file.
        File f = new File(rankingDirectory+"/"+filename);

        // The class list is re-read and used to index the class board lists, so it has to match
        // the list used when they were built.
        ArrayList<String> distinctBoatClasses = db.getDistinctBoatClasses(raceId);
        try {
            FileWriter fw = new FileWriter(f);
            fw.write(rankingBoard.invalidate().build().getPreview());
            fw.write("\n");
            if(hasHandicaps) {
                fw.write(correctedBoard.invalidate().build().getPreview());
            }
            if(hasMultipleBoatClasses) {
                for (int i = 0; i < distinctBoatClasses.size(); i++) {
                    fw.write("\n");
                    fw.write(grossClassBoards.get(i).invalidate().build().getPreview());
                }
                if(hasHandicaps) {
                    for (int i = 0; i < distinctBoatClasses.size(); i++) {
                        fw.write("\n");
                        fw.write(correctedClassBoards.get(i).invalidate().build().getPreview());
                    }
                }
            }

            fw.write("\n");
            fw.write(comparisonBoard.invalidate().build().getPreview());

            fw.close();
        } catch (IOException e) {
            // Write failures are only printed; nothing reaches the caller.
            e.printStackTrace();
        }
    }

}
