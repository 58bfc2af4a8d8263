/*
 * Holds the routing points of one isochrone within one leg and answers queries over them. Points
 * computed for the step are appended to the calculated list through addRoutingPoint. The selected
 * and best-route lists are handed in whole through setters and stored as given, so callers and
 * this object share the same lists. Time queries read the first selected point, the distance
 * queries and getClosetPoint read the last best-route point, and the search methods scan the
 * calculated list from first to last.
 */
package com.valtarel.weather_routing;

import android.util.Log;

import com.valtarel.paid.GeoMath;

import java.util.ArrayList;

public class Isochrone {
    private static final String TAG = Isochrone.class.getSimpleName();
    private ArrayList<RoutingPoint> calculatedIsochronePoints; // All the points that were calculated at the full angle increment
    private ArrayList<RoutingPoint> selectedIsochronePoints;
    private ArrayList<RoutingPoint> bestRoutePoints;
    private ArrayList<WaypointRouting> bestRoutePointsWithTackGybe;
    private int isochroneId;
    private int legId;
    /**
     * Changed only through setCalculatedPointsCount; addRoutingPoint and
     * removeCalculatedIsochronePoint leave it alone, so it can differ from the calculated list's
     * size.
     */
    private int calculatedPointsCount = 0;
    private boolean vrShift;
    private double hourSinceShift;

    /**
     * Every list starts empty rather than null; only the setters can later store null, which
     * getSectorCount and the time queries guard against.
     */
    public Isochrone(int iso_id, int  leg_id) {
        this.isochroneId = iso_id;
        this.legId = leg_id;
        calculatedIsochronePoints = new ArrayList<>();
        selectedIsochronePoints = new ArrayList<>();
        bestRoutePoints = new ArrayList<>();
        bestRoutePointsWithTackGybe = new ArrayList<>();
        // VR fields
        vrShift = false;
        hourSinceShift = 0.;
    }

    public int getIsochrone_id() {
        return isochroneId;
    }

    public int getLeg_id() {
        return legId;
    }

    public ArrayList<RoutingPoint> getSelectedIsochronePoints() {
        return selectedIsochronePoints;
    }

    public ArrayList<RoutingPoint> getCalculatedIsochronePoints() {
        return calculatedIsochronePoints;
    }

    public ArrayList<RoutingPoint> getBestRoutePoints() {
        return bestRoutePoints;
    }

    public ArrayList<WaypointRouting> getBestRoutePointsWithTackGybe() {
        return bestRoutePointsWithTackGybe;
    }

    public int getCalculatedPointsCount() {
        return calculatedPointsCount;
    }

    public boolean isVrShift() {
        return vrShift;
    }

    public double getHourSinceShift() {
        return hourSinceShift;
    }

    public void setIsochrone_id(int iso_id) {
        this.isochroneId = iso_id;
    }

    public void setLeg_id(int leg_id) {
        this.legId = leg_id;
    }

    public void setSelectedIsochronePoints(ArrayList<RoutingPoint> points) {
        this.selectedIsochronePoints = points;
    }

    public void setCalculatedIsochronePoints(ArrayList<RoutingPoint> points) {
        this.calculatedIsochronePoints = points;
    }

    public void setBestRoutePoints( ArrayList<RoutingPoint> points) {
        this.bestRoutePoints = points;
    }

    public void setBestRoutePointsWithTackGybe( ArrayList<WaypointRouting> points) { this.bestRoutePointsWithTackGybe = points; }
    public void setCalculatedPointsCount(int count) { this.calculatedPointsCount = count;}

    public void setIsVrShift(boolean vrShift) {
        this.vrShift = vrShift;
    }

    public void setHourSinceShift(double hourSinceShift) {
        this.hourSinceShift = hourSinceShift;
    }

    public void addRoutingPoint(RoutingPoint point) {
        calculatedIsochronePoints.add(point);
    }

    public int getSectorCount(){

        if (selectedIsochronePoints == null)
            return 0;

        return selectedIsochronePoints.size();
    }

    /**
     * Returns the first calculated point whose path id matches. When none matches it returns a
     * fresh default RoutingPoint, never null, so a null check will not detect a miss.
     */
    public RoutingPoint getRoutingPoint(int path_id){
        RoutingPoint rp = new RoutingPoint();
        int pointNumber = calculatedIsochronePoints.size();

        for(int i=0; i<pointNumber; i++) {
            if (calculatedIsochronePoints.get(i).getPath_id() == path_id) {
                    rp = calculatedIsochronePoints.get(i);
                    break;
            }
        }

        return rp;
    }

    public long getStartTime() {

        if (selectedIsochronePoints == null)
            return 0;

        if (selectedIsochronePoints.size() == 0) {
            Log.w(TAG, "selectedIsochronePoints.size()==0");
            return 0;
        }

            // Only the first selected point is read; the other selected points are not compared
            // with it.
            return selectedIsochronePoints.get(0).getLoop_timenr();
    }

    public long getEndTime() {

        if (selectedIsochronePoints == null)
            return 0;

        if (selectedIsochronePoints.size() == 0) {
            Log.w(TAG, "selectedIsochronePoints.size()==0");
            return 0;
        }
            RoutingPoint rp = selectedIsochronePoints.get(0);
            // The increment is incr_time times 60 000, truncated to long; for example, a loop time
            // of 1 000 000 with incr_time 30 gives 1 000 000 + 1 800 000 = 2 800 000.
            long increment = (long) (60 * 1000 * rp.getIncr_time());
            return rp.getLoop_timenr() + increment;
    }

    public double getRemainingDistanceToEnd() {
        // There is no empty check here: at least one best-route point is needed, since get(-1) on
        // an empty list throws IndexOutOfBoundsException.
        return getBestRoutePoints().get(getBestRoutePoints().size() - 1).getRem_distance_to_route_end();
    }

    public double getDistanceToWaypoint() {

        if (getBestRoutePoints().size() == 0) {
            Log.w(TAG, "getBestRoutePoints().size()==0");
            return 0.;
        }
        return getBestRoutePoints().get(getBestRoutePoints().size() - 1).getDist_to_finish();
    }

    public double getDistanceFromStart() {
        // An empty list gives 0 with no log line, unlike getDistanceToWaypoint.
        if (getBestRoutePoints().size() == 0) {
            return 0.;
        }
        return getBestRoutePoints().get(getBestRoutePoints().size() - 1).getDist_from_start();
    }


    /**
     * Averages the n-1 gaps between consecutive selected points in list order, measured between
     * each point's lat2/lng2; three points with gaps 4 and 6 give (4 + 6) / 2 = 5.
     */
    public double getAverageDistanceBetweenSelectedIsochronePoints() {
        double dist = 0.;
        double avg_dist = 0.;
        // Fewer than two points have no gap to average, so 0 is returned.
        if (selectedIsochronePoints.size() == 0 || selectedIsochronePoints.size() == 1) {
            return 0.;
        }
        for (int i = 0; i < selectedIsochronePoints.size() - 1; i++) {
            dist += GeoMath.distance(selectedIsochronePoints.get(i).getLat2(), selectedIsochronePoints.get(i).getLng2(),
                                     selectedIsochronePoints.get(i + 1).getLat2(), selectedIsochronePoints.get(i + 1).getLng2());
        }
        avg_dist = dist / (selectedIsochronePoints.size() - 1);

        return avg_dist;
    }

    public RoutingPoint getClosetPoint() {
        // Returns the last best-route point and has the same non-empty precondition as
        // getRemainingDistanceToEnd.
        return getBestRoutePoints().get(getBestRoutePoints().size() - 1);
    }

    /**
     * Finds the path id of the point in bearing sector bs that lies farthest from start. The
     * strict comparison against a starting maximum of 0 skips points at distance 0 and keeps the
     * first of equal maxima.
     */
    public int getDistanceFromStartMaxPathId(int bs) {
        int path_id = -1;
        int pointNumber = calculatedIsochronePoints.size();
        double max_dist = 0;
        if (pointNumber == 0) {
            // An empty list yields 0, but a non-empty list with no point in the sector yields -1.
            return 0;
        } else {
            for (int i = 0; i < calculatedIsochronePoints.size(); i++) {
                if (calculatedIsochronePoints.get(i).getBearing_sector() == bs && calculatedIsochronePoints.get(i).getDist_from_start() > max_dist) {
                    max_dist = calculatedIsochronePoints.get(i).getDist_from_start();
                    path_id = calculatedIsochronePoints.get(i).getPath_id();
                }
            }
        }
        return path_id;
    }

    /**
     * Runs the same search as getDistanceFromStartMaxPathId but returns the list index. It returns
     * -1 both for an empty list and for no match.
     */
    public int getDistanceFromStartMaxIndex(int bs) {
        int index = -1;
        int pointNumber = calculatedIsochronePoints.size();
        double max_dist = 0;
        if (pointNumber == 0) {
            return -1;
        } else {
            for (int i = 0; i < calculatedIsochronePoints.size(); i++) {
                if (calculatedIsochronePoints.get(i).getBearing_sector() == bs && calculatedIsochronePoints.get(i).getDist_from_start() > max_dist) {
                    max_dist = calculatedIsochronePoints.get(i).getDist_from_start();
                    index = i;
                }
            }
        }
        return index;
    }

    public int getDistanceToEndMinIndex() {
        int index = -1;
        int pointNumber = calculatedIsochronePoints.size();
        // Points whose distance to finish is 1 000 000 or more are never picked; if every point is
        // that far, -1 is returned.
        double min_dist = 1000 * 1000;
        if (pointNumber == 0) {
            return -1;
        } else {
            for (int i = 0; i < calculatedIsochronePoints.size(); i++) {
                if (calculatedIsochronePoints.get(i).getDist_to_finish() < min_dist) {
                    min_dist = calculatedIsochronePoints.get(i).getDist_to_finish();
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Gives the minimum whose index getDistanceToEndMinIndex returns, or the starting value 1 000
     * 000 when the list is empty or no point lies below it.
     */
    public double getDistanceToEndMin() {
        int pointNumber = calculatedIsochronePoints.size();
        double min_dist = 1000 * 1000;
        if (pointNumber == 0) {
            return min_dist;
        } else {
            for (int i = 0; i < calculatedIsochronePoints.size(); i++) {
                if (calculatedIsochronePoints.get(i).getDist_to_finish() < min_dist) {
                    min_dist = calculatedIsochronePoints.get(i).getDist_to_finish();
                }
            }
        }
        return min_dist;
    }

    public void removeCalculatedIsochronePoint(int index) {
        int pointNumber;
        pointNumber = calculatedIsochronePoints.size();
        // An empty list and an index at or past the end are ignored, but a negative index still
        // reaches ArrayList.remove, which throws. Removal shifts later points down by one, so
        // indexes from earlier searches stop matching.
        if (pointNumber == 0) {
            return;
        } else if (index >= pointNumber) {
            return;
        } else {
            calculatedIsochronePoints.remove(index);
        }

    }
}
