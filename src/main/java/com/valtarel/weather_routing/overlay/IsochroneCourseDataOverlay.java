/*
 * Draws a translucent text box in the top-left corner of the map showing routing times and
 * remaining distances for one selected isochrone. The constructor does the work that does not
 * depend on the view: it picks text size and colours from preferences, builds the date formatter,
 * finds the next go-through waypoint and sums the distances to the finish. Each draw call rebuilds
 * the lines of text, sizes a box around them, then paints the box and the text. formatDuration
 * turns the route's total time into day, hour and minute words for the finished-route case.
 */
package com.valtarel.weather_routing.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.R;
import com.valtarel.paid.Route;
import com.valtarel.paid.Waypoint;
import com.valtarel.weather_routing.RoutingRun;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class IsochroneCourseDataOverlay extends Overlay{

    private Projection projection;
    private final Context context;
    private final int isochroneIndex;
    private final int startWaypointIndex;
    private final Route route;
    private final SharedPreferences prefs;
    private final boolean satellite_view;
    private final boolean useGmt;
    private final float density;
    private int text_size;
    private final Paint textPaint;
    private final Paint boxFillPaint;
    private final Paint boxStrokePaint;
    private String text_block;
    private String line_text;
    /**
     * Only ever grows: draw takes the max with each new line and never resets it, so the box keeps
     * the width of the widest line from any earlier draw.
     */
    private float max_text_width = 0f;
    /**
     * Reset to zero at the start of each draw and counted up once per line; it sets the box
     * height.
     */
    private int line_count = 0;
    /**
     * Extra pixels per line used only for the box height; the text advances by text_size + 2, so
     * each line adds one pixel of slack at the bottom of the box.
     */
    private int text_v_spacing = 3;

    private int boxLeft = 0;
    private int boxTop = 0;
    private final Path boxPath;

    private DateTimeFormatter dateFormatter;
    private final String language;
    private final List<String> localized_languages;
    private final int fontSizeSetting;
    private final boolean debugLog = false;
    private GeoPoint mapCenter;
    private Point mapCenterPixel;
    private int mapCenterX;
    private int mapCenterY;
    private final long isochroneTime;
    private int destWaypointId;
    private double distToEnd;
    private double distToFinish;
    private final long startTimeMilli;
    private final long endTimeMilli;
    /**
     * Pixels from the left edge of the map view to the left side of the box.
     */
    private final int boxOffsetX = 10;
    private final int boxPadding = 72;
    /**
     * Distance in pixels from the top of the map view to the baseline of the first line of text;
     * it is not changed anywhere in this class.
     */
    private int lineHeight = boxPadding;

    /**
     * this overlay will draw information on screen:
     * date and time for the isochrone on boat position and destination
     * distance to end (sum of all legs distance + end leg distance)
     */
    public IsochroneCourseDataOverlay(Context context, RoutingRun routingRun, Integer isochroneIndex, long isochroneTime, Integer startWaypointIndex, Route route) {

        super(context);
        this.context= context;
        this.isochroneIndex = isochroneIndex;
        this.isochroneTime = isochroneTime;
        this.startWaypointIndex = startWaypointIndex;
        this.route = route;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        satellite_view = prefs.getBoolean("satellite_view", false);
        useGmt =  prefs.getBoolean("use_gmt", false);

        float myDensity = context.getResources().getDisplayMetrics().density;
        density = myDensity;

        // The preference is stored as a string, and a non-integer value makes parseInt throw.
        // Setting 0 gives 12, setting 2 gives 21 and any other value 17 density-independent
        // pixels, so setting 1 on a density-2.0 screen gives 34 px.
        int font_size_setting = Integer.parseInt(prefs.getString("font_size_int", "1"));
        fontSizeSetting = font_size_setting;

        text_size = (int) (17 * myDensity);
        if (font_size_setting == 0)
        {
            text_size = (int) (12 * myDensity);
        }
        else if (font_size_setting == 2)
        {
            text_size = (int) (21 * myDensity);
        }

        textPaint = new Paint();
        textPaint.getStyle();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(2);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(text_size);

        // change text color if satellite view
        if (satellite_view) {
            textPaint.setColor(Color.rgb(255,255,255));
        }
        else {
            textPaint.setColor(Color.rgb(26,26,26));
        }


        // The fill colour is always the opposite of the text colour, and alpha 200 of 255 lets the
        // map show faintly through the box.
        boxFillPaint = new Paint();
        boxFillPaint.getStyle();
        boxFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        boxFillPaint.setStrokeWidth(2);
        boxFillPaint.setAntiAlias(true);
        boxFillPaint.setStrokeJoin(Paint.Join.ROUND);
        boxFillPaint.setStrokeCap(Paint.Cap.ROUND);
        boxFillPaint.setPathEffect(new CornerPathEffect(8));

        // for white box, change to white directly
        if (!satellite_view) {
            boxFillPaint.setColor(Color.rgb(255, 255, 255));
        }
        // for dark box, change to dark/black directly
        else
        {
            boxFillPaint.setColor(Color.rgb(0, 0, 0));
        }
        boxFillPaint.setAlpha(200);



        boxStrokePaint = new Paint();
        boxStrokePaint.getStyle();
        boxStrokePaint.setStyle(Paint.Style.STROKE);
        boxStrokePaint.setStrokeWidth(1);
        boxStrokePaint.setAntiAlias(true);
        boxStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        boxStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        boxStrokePaint.setPathEffect(new CornerPathEffect(8));

        if (satellite_view) {
            boxStrokePaint.setColor(Color.rgb(255, 255, 255));
        }
        else
        {
            boxStrokePaint.setColor(Color.rgb(0, 0, 0));
        }

        language = Locale.getDefault().getISO3Language();

        localized_languages = Arrays.asList("fre", "fra", "eng", "spa", "ger", "deu");//french, english, spanish, german
        // Day and month names use the US locale unless the device language is one of the listed
        // three-letter codes, in which case the device locale is used; the Z field prints the
        // offset of the zone chosen below.
        dateFormatter = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm Z").withLocale(Locale.US);
        if (localized_languages.contains(language))
        {
            dateFormatter = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm Z").withLocale(Locale.getDefault());
        }
        // The zone is applied after the locale is chosen: UTC when use_gmt is set, otherwise the
        // device zone read once here, so a later change of device zone is not seen by this
        // overlay.
        DateTimeZone dtZone = DateTimeZone.getDefault();
        if (useGmt)
        {
            dateFormatter = dateFormatter.withZoneUTC();
        }
        else
        {
            dateFormatter = dateFormatter.withZone(dtZone);
        }

        boxPath = new Path();

        // Get destination id from current start wp by parsing route go through wp, skipping waypoints whose altitude is above 1
        destWaypointId = 0;
        // The search starts just after the current start waypoint and stops at the first one whose
        // absolute altitude is at most 1; if none qualifies, destWaypointId stays 0 and that id is
        // passed to getDistanceToFinish.
        List<Waypoint> gtwpArray = route.getGoThroughWaypoints();
        for (int i = startWaypointIndex + 1; i < gtwpArray.size(); i++) {
            if (Math.abs(gtwpArray.get(i).getAltitude()) <= 1.) {
                destWaypointId = gtwpArray.get(i).getId();
                break;
            }
        }


        // compute distance to end for boat from selected isochrone = min distance to end from all isochrone points
        distToEnd = routingRun.getMinDistToEnd(isochroneIndex);
        // compute overall distance to end:
        distToFinish = distToEnd + route.getDistanceToFinish(destWaypointId);

        startTimeMilli = routingRun.getStartTimeMilli();
        endTimeMilli = routingRun.getEndTimeMilli();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {

        // Only the non-shadow pass draws, so the box is painted on just one of the two passes.
        if (shadow) {

            return;
        }
        projection = mapView.getProjection();
        // reset line count
        line_count = 0;
        // determine location on screen on which drawing will happen
        // use map center to determine
        mapCenter = (GeoPoint) mapView.getMapCenter();
        // The map centre's pixel minus half the view size gives the pixel of the view's top-left
        // corner, so the box stays in that corner while the map is panned.
        mapCenterPixel = projection.toPixels(mapCenter, null);
        mapCenterX = mapCenterPixel.x;
        mapCenterY = mapCenterPixel.y;

        boxLeft = mapCenterX - mapView.getWidth()/2 + boxOffsetX;
        boxTop = mapCenterY - mapView.getHeight()/2 + lineHeight;

        text_block = "";


        // prepare line and write date/time at start waypoint
        line_text = context.getString(R.string.date_start_route)
                        + dateFormatter.print(startTimeMilli);
        max_text_width = Math.max(textPaint.measureText(line_text), max_text_width);
        text_block += line_text + '\n';
        line_count++;

        // Under 0.01 the route counts as finished, and the box shows start, end and total duration
        // (three lines). Otherwise it shows start, the boat's time and up to two distance lines. A
        // value of exactly 0.01 takes the else branch but fails both later distance tests.
        if (distToFinish < 0.01) {
            // prepare line and write date/time at end waypoint
            line_text = context.getString(R.string.date_end_route)
                    + dateFormatter.print(endTimeMilli);
            max_text_width = Math.max(textPaint.measureText(line_text), max_text_width);
            text_block += line_text + '\n';
            line_count++;

            line_text =  context.getString(R.string.route_duration_)
                    + formatDuration(endTimeMilli - startTimeMilli);
            max_text_width = Math.max(textPaint.measureText(line_text), max_text_width);
            text_block += line_text + '\n';
            line_count++;
        } else {
            // prepare line and write date/time for selected isochrone/boat
            // adjust box top coord to offset date time at start wp
            boxTop += text_size +2;

            line_text =  context.getString(R.string.date_boat)
                       + dateFormatter.print(isochroneTime);
            max_text_width = Math.max(textPaint.measureText(line_text), max_text_width);
            text_block += line_text + '\n';
            line_count++;

            if (debugLog) {Log.v("WRouting", "Current boat isochrone and time : " + (isochroneIndex) + " / " + dateFormatter.withZone(DateTimeZone.UTC).withLocale(Locale.getDefault()).print(isochroneTime));}
        }
        // prep and write distance to end for selected isochrone/boat
        if (distToFinish > 0.01 && route.getWaypointsCount() > 2) {
            line_text =  context.getString(R.string.distance_to_waypoint_)
                    + String.format("%.0f", distToEnd)
                    + context.getString(R.string.distance_to_finish_unit);
            max_text_width = Math.max(textPaint.measureText(line_text), max_text_width);
            text_block += line_text + '\n';
            line_count++;

            if (debugLog) { Log.v("WRouting", "Current boat dist to waypoint : " + (distToEnd));}
        }
        // prep and write distance to finish for selected isochrone/boat
        if (distToFinish > 0.01) {
            line_text =  context.getString(R.string.distance_to_finish_)
                    + String.format("%.0f", distToFinish)
                    + context.getString(R.string.distance_to_finish_unit);
            max_text_width = Math.max(textPaint.measureText(line_text), max_text_width);
            text_block += line_text + '\n';
            line_count++;

            if (debugLog) {Log.v("WRouting", "Current boat dist to finish : " + (distToFinish));}
        }
        // draw shape for text in box
        boxPath.rewind();
        boxPath.setFillType(Path.FillType.EVEN_ODD);
        // The top edge sits text_size + 2 above the first baseline to clear the glyphs. The bottom
        // is one pitch of text_size + 3 per line below that, so text_size 34 with 3 lines puts it
        // 77 px below the first baseline; both sides are pushed 1 px outward.
        boxPath.moveTo(boxLeft - 1, boxTop - text_size - 2);
        boxPath.lineTo(boxLeft + max_text_width + 1, boxTop - text_size - 2);
        boxPath.lineTo(boxLeft + max_text_width + 1, boxTop - text_size + line_count*(text_size+text_v_spacing));
        boxPath.lineTo(boxLeft -1, boxTop - text_size + line_count*(text_size+text_v_spacing));
        boxPath.close();
        canvas.drawPath(boxPath, boxFillPaint);
        canvas.drawPath(boxPath, boxStrokePaint);

        // draw lines of text in box
        String[] f_block = text_block.split("\n");
        for (String f_line : f_block) {
            canvas.drawText(f_line, boxLeft, boxTop, textPaint);
            boxTop += text_size + 2;
        }
    }


    /**
     * Converts a span in milliseconds to words for days, hours and minutes, rounding to the
     * nearest minute and leaving out zero parts; a span under 30 seconds gives an empty string.
     */
    private String formatDuration(long duration)
    {
        //retrieve days, hours and minutes
        long rt_s = duration;


        // compute full days
        long s_in_d = 24* 3600 * 1000L;
        long days = rt_s / s_in_d;

        // compute full hours
        long s_in_h = 3600 * 1000L;
        long hours = rt_s / s_in_h - (days * 24L);

        // compute full mn
        long h_in_s = days * 24L + hours;
        long s_in_m = 60 * 1000L;
        // Adding 29999 ms rounds the minutes to the nearest value instead of down, which can
        // produce 60; that is carried upward below.
        long min = (rt_s + 29999) / s_in_m - (h_in_s * 60L);

        // The carries ripple up: 1 d 23 h 59 min 45 s is 172,785,000 ms, giving days 1, hours 23
        // and rounded min 60, which becomes hours 24, min 0 and then days 2, hours 0.
        if (min == 60) {hours += 1; min = 0;}
        if (hours == 24) {days += 1;hours = 0;}

        String route_duration = "";

        //determine singular/plural for days
        if (days > 0 && days < 2){route_duration = route_duration + days + context.getString(R.string.day);}
        else if (days > 0  && days > 1){route_duration = route_duration + days + context.getString(R.string.days);}

        //determine singular/plural for hours
        if (hours > 0 && hours < 2){route_duration = route_duration + hours + context.getString(R.string.hour);}
        else if (hours > 0  && hours > 1){route_duration = route_duration + hours + context.getString(R.string.hours);}

        //determine singular/plural for min
        if (min > 0 && min < 2){route_duration = route_duration + min + context.getString(R.string.min);}
        else if (min > 0  && min > 1){route_duration = route_duration + min + context.getString(R.string.mins);}

        return route_duration;
    }
}
