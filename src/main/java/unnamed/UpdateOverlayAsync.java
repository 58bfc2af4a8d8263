/*
 * Fills a CurrentsOverlay with current points for every checked atlas at one requested instant,
 * then lets it draw and invalidates the map. All state lives on the overlay and is reached through
 * static CurrentsOverlay accessors. onPreExecute resets it on the UI thread, doInBackground
 * queries each atlas and appends its points, and finishUpdate keeps or discards the result. A
 * request goes stale once the preference currentsOverlayUpdateDateTimeMilli no longer equals its
 * instant; stale or failed loads are cleared and drawing stays off.
 */
package unnamed;

import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.current_atlas.CurrentsOverlay;
import com.valtarel.current_atlas.Tide;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class UpdateOverlayAsync extends AsyncTask<Void, String, Long> {
    final CurrentsOverlay overlay;
    /**
     * The instant this task draws for; compared with the stored preference to detect that a newer
     * request has replaced it.
     */
    DateTime dateTime;
    /**
     * Set when any atlas query throws; finishUpdate then discards everything loaded.
     */
    private boolean loadFailed;

    public UpdateOverlayAsync(final CurrentsOverlay overlay,
                              final DateTime dateTime) {
        super();
        this.overlay = overlay;
        // The overlay's last timestamp is set as soon as the task is built, before execute is
        // called.
        CurrentsOverlay.setLastTimestamp(overlay, dateTime.getMillis());
        this.dateTime = dateTime;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CurrentsOverlay.setPrefs(overlay, PreferenceManager.getDefaultSharedPreferences(CurrentsOverlay.getContext(overlay)));
        // Drawing is switched off so the overlay is not drawn from the point list while it is
        // being cleared and refilled.
        CurrentsOverlay.setDoDraw(overlay, false);
        if (CurrentsOverlay.isDebug(overlay)) {
            Log.v("CurrentsOverlay", "--------------------------------");
            Log.d("CurrentsOverlay","onPreExecute - doDraw set to :" + CurrentsOverlay.isDoDraw(overlay));
            Log.v("CurrentsOverlay", "onPreExecute for " + dateTime.getMillis());
            Log.v("CurrentsOverlay", "onPreExecute for " + dateTime.toString());
            Log.v("CurrentsOverlay", "onPreExecute currentPoints cleared");
        }
        // These 10.0 values are starting ceilings: doInBackground lowers baseSpeed to the smallest
        // latitude step and scaleFactor to the smallest longitude step among the atlases.
        CurrentsOverlay.setBaseSpeed(overlay, 10.0);
        CurrentsOverlay.setScaleFactor(overlay, 10.0);
        CurrentsOverlay.setLastSpeed(overlay, CurrentsOverlay.getBaseSpeed(overlay));
        CurrentsOverlay.setLastAngle(overlay, CurrentsOverlay.getScaleFactor(overlay));
        CurrentsOverlay.getCurrentPoints(overlay).clear();
        CurrentsOverlay.setPointCount(overlay, 0);
        CurrentsOverlay.setHarborIds(overlay, new ArrayList());
        // The checked atlas ids read here on the UI thread are the ones doInBackground walks.
        CurrentsOverlay.setHarborIds(overlay, CurrentsOverlay.getCurrentAtlasDb(overlay).getCheckedAtlasIds());
        // Start time for the query duration logged in finishUpdate.
        CurrentsOverlay.setCachedTime(overlay, new DateTime().getMillis());
    }


    @Override
    protected Long doInBackground(Void... arg0) {
        int harborRef;
        long closest;
        for (final Integer id : CurrentsOverlay.getHarborIds(overlay)) {
            harborRef = id;
            // The preference is re-read for every atlas, so a newer request saved while this loop
            // runs is noticed before the next query.
            CurrentsOverlay.setLastDrawTime(overlay, CurrentsOverlay.getPrefs(overlay).getLong
                (
                    "currentsOverlayUpdateDateTimeMilli",
                    0L
                ));
            if (CurrentsOverlay.isDebug(overlay)) {
                Log.v("CurrentsOverlay", 
                    "doInBackground for atlas " +
                        harborRef +
                        " at time " +
                        CurrentsOverlay.getLastDrawTime(overlay));
            }
            if (dateTime.getMillis() != CurrentsOverlay.getLastDrawTime(overlay)) {
                // Once cancelled, every later pass takes the else branch and clears currentPoints,
                // and AsyncTask calls onCancelled rather than onPostExecute, so finishUpdate does
                // not run.
                this.cancel(true);
                if (CurrentsOverlay.isDebug(overlay)) {
                    Log.v("CurrentsOverlay", "UpdateOverlayAsync canceled for " + dateTime.getMillis());
                }
            }
            if (!isCancelled()) {
                CurrentsOverlay.setHarborRef(overlay, harborRef);
                CurrentsOverlay.setTideRef(overlay, CurrentsOverlay.getCurrentAtlasDb(overlay).getAtlasTideRef(
                    CurrentsOverlay.getHarborRef(overlay))
                );
                CurrentsOverlay.setCoefficientIndex(overlay, CurrentsOverlay.getCurrentAtlasDb(overlay).getAtlasRefHarborId(
                    CurrentsOverlay.getHarborRef(overlay))
                );
                // The tide calculator is set up with the id from getAtlasRefHarborId before the
                // tide search for this atlas.
                Tide.init_calHeight(CurrentsOverlay.getTidesDb(overlay),
                    CurrentsOverlay.getCoefficientIndex(overlay));
                CurrentsOverlay.setTideTime(overlay, 0L);
                if (CurrentsOverlay.getTideRef(overlay).equalsIgnoreCase("high_tide")) {
                    // The search starts 12 hours (43,200,000 ms) before the requested instant;
                    // only a tide ref of "high_tide", in any case, searches high tides, and any
                    // other value searches low tides.
                    closest = (long)Tide.calClosestHighTide(
                            dateTime.getMillis() -
                            (12 * 60 * 60 *
                            1000L),
                            true);
                    CurrentsOverlay.setTideTime(overlay, closest);
                } else { // assuming all others are in relation to low tide
                    closest = (long)Tide.calClosestLowTide(
                            dateTime.getMillis() -
                            (12 * 60 * 60 * 1000L),
                            true);
                    CurrentsOverlay.setTideTime(overlay, closest);
                }
                // After re-initialising with 0, the coefficient is taken at the requested instant
                // itself, not 12 hours before.
                Tide.init_calHeight(CurrentsOverlay.getTidesDb(overlay), 0);
                CurrentsOverlay.setTideCoeff(overlay,
                    Tide.calClosestHighTideCoeff(dateTime.getMillis()));
                if (CurrentsOverlay.isDebug(overlay)) {
                    // Published only in debug, and logged only when verbose is also on.
                    publishProgress("0",
                                    Integer.toString(CurrentsOverlay.getHarborRef(overlay)),
                                    Long.toString(CurrentsOverlay.getTideTime(overlay)),
                                    Integer.toString(CurrentsOverlay.getMarkerSize(overlay)));
                }
                try {
                    // visiblePoints holds only this atlas's batch for its tide time and marker
                    // size; pointCount accumulates the batch sizes across atlases.
                    CurrentsOverlay.setVisiblePoints(overlay, CurrentsOverlay.getCurrentAtlasDb(overlay).getAllCurrentPoints(
                        CurrentsOverlay.getHarborRef(overlay),
                        CurrentsOverlay.getTideTime(overlay),
                        CurrentsOverlay.getMarkerSize(overlay)));
                    CurrentsOverlay.setPointCount(overlay, CurrentsOverlay.getPointCount(overlay) + CurrentsOverlay.getVisiblePoints(overlay).size());
                    CurrentsOverlay.setLastSpeed(overlay,
                            CurrentsOverlay.getCurrentAtlasDb(overlay).getAtlasLatitudeStep(
                                CurrentsOverlay.getHarborRef(overlay))
                    );
                    // Running minimum: starting from 10.0, steps of 0.5 and then 0.25 leave 0.5
                    // and then 0.25.
                    CurrentsOverlay.setBaseSpeed(overlay, Math.min(CurrentsOverlay.getLastSpeed(overlay),
                            CurrentsOverlay.getBaseSpeed(overlay)));
                    CurrentsOverlay.setLastAngle(overlay,
                            CurrentsOverlay.getCurrentAtlasDb(overlay).getAtlasLongitudeStep(
                                    CurrentsOverlay.getHarborRef(overlay))
                    );
                    CurrentsOverlay.setScaleFactor(overlay, Math.min(CurrentsOverlay.getLastAngle(overlay),
                            CurrentsOverlay.getScaleFactor(overlay)));
                    if (CurrentsOverlay.isDebug(overlay)) {
                        Log.v("CurrentsOverlay",
                        "doInBackground adding " +
                            CurrentsOverlay.getVisiblePoints(overlay).size() +
                            " points for atlas " +
                            harborRef);
                    }
                    CurrentsOverlay.getCurrentPoints(overlay).addAll(CurrentsOverlay.getVisiblePoints(overlay));
                } catch (final Exception e) {
                    // Any exception empties currentPoints, dropping earlier atlases' points too,
                    // and the loop goes on; later atlases may add points again, but loadFailed
                    // makes finishUpdate discard them.
                    Log.e(CurrentsOverlay.getTag(),"Exception: " + e.getMessage(), e);
                    CurrentsOverlay.getCurrentPoints(overlay).clear();
                    loadFailed = true;
                }
            } else {
                CurrentsOverlay.getCurrentPoints(overlay).clear();
                if (CurrentsOverlay.isDebug(overlay)) {
                    Log.v("CurrentsOverlay", "doInBackground currentPoints cleared on cancel");
                }
            }
        }
        // The size after the loop; after a failure it counts only points from atlases queried
        // after it.
        return (long) CurrentsOverlay.getCurrentPoints(overlay).size();
    } // doInBackground

    @Override
    protected void onProgressUpdate(String... values) {
        logProgress(values);
    }

    protected void logProgress(String... values) {
        // Only code "0" is published by this task.
        if (values[0].equalsIgnoreCase("0")) {
            if (CurrentsOverlay.isVerbose(overlay)) {
                Log.v("CurrentsOverlay", "Loading AtlasId =  " + values[1]);
                Log.v("CurrentsOverlay", "minutesToHighLowTide =  " + values[2]);
                Log.v("CurrentsOverlay", "tideCoeff =  " + values[3]);
            }
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        finishUpdate(result);
    }

    protected void finishUpdate(Long result) {
         // Compares with the preference value last read in doInBackground rather than reading it
         // again; with no checked atlases that value is whatever an earlier task left.
         if (loadFailed || dateTime.getMillis() !=
             CurrentsOverlay.getLastDrawTime(overlay))  {
             CurrentsOverlay.getCurrentPoints(overlay).clear();
             CurrentsOverlay.setPointCount(overlay, 0);
            CurrentsOverlay.setDoDraw(overlay, false);
             if (CurrentsOverlay.isDebug(overlay)) {
                 Log.d("CurrentsOverlay", "onPostExecute - currentPoints cleared");
                 Log.d("CurrentsOverlay", "currentsOverlayUpdateDateTimeMilli: " +
                         CurrentsOverlay.getLastDrawTime(overlay));
                 Log.d("CurrentsOverlay", "mDateTime.getMillis() : " +
                         dateTime.getMillis());
                 Log.d("CurrentsOverlay", "onPreExecute - doDraw set to :" + CurrentsOverlay.isDoDraw(overlay));
             }
        } else {
         // Points are kept and drawing enabled only when no query failed and the instant still
         // matched.
         CurrentsOverlay.setDoDraw(overlay, true);
            DateTime doneTime = new DateTime();
            Long queryTime = doneTime.getMillis();
            if (CurrentsOverlay.isDebug(overlay)) {
                Log.d("CurrentsOverlay", "onPostExecute - doDraw set to " +
                    CurrentsOverlay.isDoDraw(overlay));
                Log.v("CurrentsOverlay", "onPostExecute for " + dateTime.getMillis());
                String dateTimeString = dateTime.toString();
                Log.v("CurrentsOverlay", "onPostExecute for " + dateTimeString);
                Log.v("CurrentsOverlay",
                    "Current points queryTime " + (queryTime - CurrentsOverlay.getCachedTime(overlay)) + " ms");
                Log.v("CurrentsOverlay",
                    "Current points  in db " + CurrentsOverlay.getCurrentAtlasDb(overlay).getCurrentCount());
                Log.v("CurrentsOverlay", "Current points selected " +
                    result);
                Log.v("CurrentsOverlay", "Current points size: " +
                    CurrentsOverlay.getCurrentPoints(overlay).size());
            }
        }
        // Invalidated in both branches, so a cleared overlay is redrawn empty just as a filled one
        // is drawn.
        CurrentsOverlay.getMapView().invalidate();
    }
}
