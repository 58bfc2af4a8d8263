/*
 * Draws an isochrone's best route on an osmdroid map. Each routing point becomes a straight
 * segment, or a two-leg polyline when its third coordinate is non-zero; the line is colored by
 * sail when enabled and dashed while motoring. A speed-colored wind barb, an optional current
 * arrow and optional course-over-ground labels are added at or along each segment. Display options
 * are read once from the default shared preferences in the constructor. draw() stores the map
 * projection in a field before calling drawWindBarb and drawCurrentArrow, which read it, so those
 * helpers depend on draw() having set it first. Paints, paths and GeoPoints are created once and
 * reused for every point and frame.
 */
package com.valtarel.weather_routing.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.GeoMath;
import com.valtarel.weather_routing.Isochrone;
import com.valtarel.weather_routing.RoutingPoint;

import java.util.IllegalFormatConversionException;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class BestRouteOverlay extends Overlay
{
    private static final String TAG = BestRouteOverlay.class.getSimpleName();
    /**
     * When true, draw() logs the isochrone id and the route point count; it starts false and
     * nothing here changes it.
     */
    private boolean debug = false;

    private Context context;
    private Isochrone isochrone;
    private RoutingPoint routingPoint;
    private SharedPreferences preferences;

    /**
     * Display options copied from preferences only in the constructor, so a changed setting takes
     * effect only for a newly constructed overlay.
     */
    private boolean satelliteView;
    private boolean drawCurrents;
    private boolean monochrome;
    private boolean drawCogs;
    private boolean sailColor;
    private boolean isVr;

    /**
     * linePaint is shared by wind barbs, pennants, dots and current arrows, and each of them
     * changes its color or style in turn.
     */
    private Paint linePaint;
    private Paint routePaint;
    private Paint textPaint;
    /**
     * Reusable paths, rewound before each use so no Path is allocated per point or per frame.
     */
    private Path routePath;
    private Path textPath;
    private GeoPoint startPoint, endPoint;
    private GeoPoint thirdPoint;
    private Point startPixel, endPixel;
    private Point thirdPixel;
    private Path currentPath;
    private GeoPoint currentPoint;
    /**
     * Refreshed at the start of each draw pass that has route points, and read by the drawing
     * helpers to turn GeoPoints into screen pixels.
     */
    private Projection projection;
    private Point centerPixel;
    private Path arrowPath;

    private RectF ovalRect;
    /**
     * Base size in pixels for all symbols: the barb staff is scale*0.8/2 = 40 px, the calm dot
     * radius is 8 px, and the current arrow is at most scale/2 = 50 px long and scale/10 = 10 px
     * wide.
     */
    private double scale = 100;
    private double currentSpeed;
    private double currentDirection;

    public BestRouteOverlay(Context ctx, Isochrone iso)
    {
        super(ctx);
        context = ctx;
        isochrone = iso;

        // preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        satelliteView = preferences.getBoolean("satellite_view", false);
        drawCurrents = preferences.getBoolean("draw_best_route_current_arrows", true);
        monochrome = preferences.getBoolean("monochrome_windbarbs", false);
        drawCogs = preferences.getBoolean("draw_best_route_cogs", false);
        sailColor = preferences.getBoolean("best_route_sail_color", true);
        isVr = preferences.getBoolean("is_vr", false);

        // init paint & others
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
        // In color mode linePaint gets no color here, because drawWindBarb and setSpeedColor set
        // one before each use; monochrome uses white over satellite imagery and black otherwise.
        if (monochrome == true)
        {
            if (satelliteView == true)
                linePaint.setColor(Color.rgb(255, 255, 255));
            else
                linePaint.setColor(Color.rgb(0, 0, 0));
        }


        routePaint = new Paint();
        routePaint.setStrokeWidth(5f);
        routePaint.setStyle(Paint.Style.STROKE);
        // Initial route color; a sail color set in draw() stays in this paint until another sail
        // name matches.
        routePaint.setColor(Color.rgb(0, 0, 205));
        routePaint.setAntiAlias(true);       

        textPaint = new Paint();
        textPaint.setStrokeWidth(1f);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.rgb(0, 0, 205));
        textPaint.setAntiAlias(true);
        // Label size scales with screen density, e.g. 15.5 * 2.0 = 31 px on a density-2 screen.
        textPaint.setTextSize(15.5f * context.getResources().getDisplayMetrics().density);

        routePath = new Path();
        startPoint = new GeoPoint(0, 0);
        endPoint = new GeoPoint(0, 0);
        thirdPoint = new GeoPoint(0, 0);
        // windPoint is declared after draw() but is created here, since draw() calls setCoords on
        // it without a null check.
        windPoint = new GeoPoint(0, 0);
        currentPath = new Path();
        currentPath.setFillType(Path.FillType.EVEN_ODD);
        currentPoint = new GeoPoint(0, 0);
        textPath = new Path();
        textPath.setFillType(Path.FillType.EVEN_ODD);

        centerPixel = new Point();
        arrowPath = new Path();
        arrowPath.setFillType(Path.FillType.EVEN_ODD);
        // Overrides the STROKE style set above. drawPennant and drawCurrentArrow later switch the
        // style of this shared paint, so at any moment its style depends on what was drawn last.
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        ovalRect = new RectF();
    }
    
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        // Everything is painted only on the non-shadow call, so the route is not drawn twice.
        if (shadow) return;

        if (isochrone == null)
        {
            return;
        }
        if (isochrone.getBestRoutePoints() == null)
        {
            if(debug) Log.v(TAG,"isochrone: "+isochrone.getIsochrone_id()+" / isochrone.getBestRoutePoints()==null ");
            return;
        }
        // Taken on every pass because the projection changes as the map pans and zooms.
        projection = mapView.getProjection();

        if(debug) Log.v(TAG,"isochrone: "+isochrone.getIsochrone_id()+" / iisochrone.getBestRoutePoints().size() = "+isochrone.getBestRoutePoints().size()  );
        // The route list is fetched from the isochrone again on each iteration.
        for (int i = 0; i < isochrone.getBestRoutePoints().size(); i++)
        {

            routingPoint = isochrone.getBestRoutePoints().get(i);

            // Sail names are matched ignoring case; a name that matches none of the seven keeps
            // the color of the previous point, or the initial blue.
            if(sailColor && isVr)
            {
                if (routingPoint.getSail_name().equalsIgnoreCase("jib")) routePaint.setColor(Color.rgb(251, 240, 0));
                else if (routingPoint.getSail_name().equalsIgnoreCase("spinnaker")) routePaint.setColor(Color.rgb(0, 234, 152));
                else if (routingPoint.getSail_name().equalsIgnoreCase("genoa")) routePaint.setColor(Color.rgb(199, 153, 247));
                else if (routingPoint.getSail_name().equalsIgnoreCase("solent")) routePaint.setColor(Color.rgb(247, 81, 78));
                else if (routingPoint.getSail_name().equalsIgnoreCase("code_0")) routePaint.setColor(Color.rgb(251, 166, 0));
                else if (routingPoint.getSail_name().equalsIgnoreCase("heavy_gennaker")) routePaint.setColor(Color.rgb(248, 144, 233));
                else if (routingPoint.getSail_name().equalsIgnoreCase("light_gennaker")) routePaint.setColor(Color.rgb(89, 177, 214));
            }




            // A third coordinate of exactly 0,0 marks a plain segment from point 1 to point 2; any
            // other value is a middle vertex handled in the else branch.
            if (routingPoint.getLat3() == 0 && routingPoint.getLng3() == 0)
            {

                // Coordinates are truncated toward zero to whole micro-degrees, e.g. 12.3456789
                // becomes 12345678 and then 12.345678 after dividing back.
                int lat1 = (int)(routingPoint.getLat1() * 1E6);
                int lng1 = (int)(routingPoint.getLng1() * 1E6);
                int lat2 = (int)(routingPoint.getLat2() * 1E6);
                int lng2 = (int)(routingPoint.getLng2() * 1E6);

                // wrap longitudes below -180 degrees
                if (lng1 < -180000000) lng1 += 360000000;
                // For example -190.5 is -190500000, and adding 360000000 gives 169500000, i.e.
                // 169.5; values above 180 are left as they are.
                if (lng2 < -180000000) lng2 += 360000000;

                startPoint.setLatitude(lat1 / 1E6);
                startPoint.setLongitude(lng1 / 1E6);
                endPoint.setLatitude(lat2 / 1E6);
                endPoint.setLongitude(lng2 / 1E6);
                // toPixels with a null reuse argument returns a new Point, so the pixel fields are
                // replaced on each call.
                startPixel = projection.toPixels(startPoint, null);
                endPixel = projection.toPixels(endPoint, null);

                if (routingPoint.getIs_motoring() == 1)
                {
                    // Motoring legs use a dash pattern of 10 px on, 5 off, 5 on, 5 off, starting 3
                    // px into the pattern. Sailing legs clear the effect so a dash never carries
                    // over from the previous point.
                    float[] f = {10, 5, 5, 5};
                    routePaint.setPathEffect(new DashPathEffect(f, 3));
                } 
                else
                {
                    routePaint.setPathEffect(null);
                }

                // rewind empties the path but keeps its storage for reuse.
                routePath.rewind();
                routePath.moveTo(startPixel.x, startPixel.y);
                routePath.lineTo(endPixel.x, endPixel.y);

                // draw overlay
                canvas.drawPath(routePath, routePaint);
                
                
                // Wind barb
                windPoint.setCoords(lat1 / 1E6, lng1 / 1E6);
      
                // True wind speed is in knots; times 1852/3600 gives m/s (10 kt is about 5.14
                // m/s), and drawWindBarb converts it back. The barb sits at the segment start, and
                // calm points get no symbol at all.
                if (routingPoint.getTrue_wind_speed() > 0)
                {
                    drawWindBarb(windPoint, GeoMath.toRadians(routingPoint.getTrue_wind_direction()), routingPoint.getTrue_wind_speed() * 1852 / 3600, canvas, linePaint, mapView, shadow, context);
                }
                
                // Current
                if (drawCurrents)
                {
                    currentPoint.setCoords(lat1 / 1E6, lng1 / 1E6);
                    // Current speed is converted from knots to m/s like the wind, and zero or
                    // negative speeds draw no arrow. The direction stays in degrees, while wind
                    // directions are converted by GeoMath.toRadians.
                    currentSpeed = routingPoint.getCurrent_speed() * 1852 / 3600;
                    currentDirection = routingPoint.getCurrent_direction();
                    if (currentSpeed > 0)
                    {
                        drawCurrentArrow(currentPoint, currentSpeed, currentDirection, canvas, linePaint, currentPath, mapView, shadow, context);
                    }
                }

                // COG
                if (drawCogs)
                {
                    startPoint.setCoords(lat1 / 1E6, lng1 / 1E6);
                    endPoint.setCoords(lat2 / 1E6, lng2 / 1E6);

                    // The format gives no decimals and the default locale's grouping separator,
                    // e.g. 245.6 becomes "246°". A conversion failure is logged and leaves the
                    // label empty.
                    String course = "";
                    try
                    {
                        course = String.format("%1$,.0f", routingPoint.getCourse_over_ground()) + "°";
                    } 
                    catch (IllegalFormatConversionException e)
                    {
                        Log.e(TAG,e+" "+Double.toString(routingPoint.getCourse_over_ground()));
                        course = "";
                    }

                    // The label path runs from the western to the eastern vertex by longitude so
                    // the text is not drawn upside down. When the start lies further east, the
                    // path is reversed and slightly different offsets are used.
                    if (lng1 <= lng2)
                    {
                        textPath.rewind();
                        startPixel = projection.toPixels(startPoint, null);
                        endPixel = projection.toPixels(endPoint, null);
                        // Pixel length of the leg; legs of 50 px or less get no label, so short
                        // segments stay uncluttered.
                        double textPathLength = Math.sqrt(((endPixel.y-startPixel.y)*(endPixel.y-startPixel.y))+((endPixel.x-startPixel.x)*(endPixel.x-startPixel.x)));
                        if (textPathLength > 50)
                        {
                            textPath.moveTo(startPixel.x, startPixel.y);
                            textPath.lineTo(endPixel.x, endPixel.y);
                            // Text is centered along the path by textPaint's alignment, and the
                            // negative vertical offset lifts it just above the line.
                            canvas.drawTextOnPath(course, textPath, -2, -2, textPaint);
                        }
                    } 
                    else
                    {
                        textPath.rewind();
                        startPixel = projection.toPixels(startPoint, null);
                        endPixel = projection.toPixels(endPoint, null);
                        double textPathLength = Math.sqrt(((startPixel.y-endPixel.y)*(startPixel.y-endPixel.y))+((startPixel.x-endPixel.x)*(startPixel.x-endPixel.x)));
                        if (textPathLength > 50)
                        {
                            textPath.moveTo(endPixel.x, endPixel.y);
                            textPath.lineTo(startPixel.x, startPixel.y);
                            canvas.drawTextOnPath(course, textPath, 0.1f, 0.1f, textPaint);
                        }
                    }
                }
            } 
            else
            {
            
                // Same micro-degree truncation and longitude wrapping as the plain segment,
                // applied to all three vertices.
                int lat1 = (int)(routingPoint.getLat1() * 1E6);
                int lng1 = (int)(routingPoint.getLng1() * 1E6);
                int lat2 = (int)(routingPoint.getLat2() * 1E6);
                int lng2 = (int)(routingPoint.getLng2() * 1E6);
                int lat3 = (int)(routingPoint.getLat3() * 1E6);
                int lng3 = (int)(routingPoint.getLng3() * 1E6);

                // wrap longitudes below -180 degrees
                if (lng1 < -180000000) lng1 += 360000000;
                if (lng2 < -180000000) lng2 += 360000000;
                if (lng3 < -180000000) lng3 += 360000000;

                startPoint.setLatitude(lat1 / 1E6);
                startPoint.setLongitude(lng1 / 1E6);
                endPoint.setLatitude(lat2 / 1E6);
                endPoint.setLongitude(lng2 / 1E6);

                thirdPoint.setLatitude(lat3 / 1E6);
                thirdPoint.setLongitude(lng3 / 1E6);

                startPixel = projection.toPixels(startPoint, null);
                endPixel = projection.toPixels(endPoint, null);
                thirdPixel = projection.toPixels(thirdPoint, null);

                if (routingPoint.getIs_motoring() == 1)
                {
                    float[] f = {10, 5, 5, 5};
                    routePaint.setPathEffect(new DashPathEffect(f, 3));
                } 
                else
                {
                    routePaint.setPathEffect(null);
                }

                // The polyline goes start, then third, then end, so the third point is the middle
                // vertex of the drawn route.
                routePath.rewind();
                routePath.moveTo(startPixel.x, startPixel.y);
                routePath.lineTo(thirdPixel.x, thirdPixel.y);
                routePath.lineTo(endPixel.x, endPixel.y);

                canvas.drawPath(routePath, routePaint);
                // Wind barb
                windPoint.setCoords(lat1 / 1E6, lng1 / 1E6);

                // Wind barb and current arrow are placed only at the first vertex, not at the
                // middle one.
                if (routingPoint.getTrue_wind_speed() > 0)
                {
                    drawWindBarb(windPoint, GeoMath.toRadians(routingPoint.getTrue_wind_direction()), routingPoint.getTrue_wind_speed() * 1852 / 3600, canvas, linePaint, mapView, shadow, context);
                }
                
                // Current
                if (drawCurrents)
                {
                    currentPoint.setCoords(lat1 / 1E6, lng1 / 1E6);
                    currentSpeed = routingPoint.getCurrent_speed() * 1852 / 3600;
                    currentDirection = routingPoint.getCurrent_direction();
                    if (currentSpeed > 0)
                    {
                        drawCurrentArrow(currentPoint, currentSpeed, currentDirection, canvas, linePaint, currentPath, mapView, shadow, context);
                    }
                }

                // COG
                if (drawCogs)
                {
                    startPoint.setCoords(lat1 / 1E6, lng1 / 1E6);
                    endPoint.setCoords(lat2 / 1E6, lng2 / 1E6);
                    thirdPoint.setCoords(lat3 / 1E6, lng3 / 1E6);

                    // The first leg (start to third) is labelled with getCourse_over_ground3 and
                    // the second leg (third to end) with getCourse_over_ground, each with the same
                    // west-to-east ordering rule.
                    String course1 = String.format("%1$,.0f", routingPoint.getCourse_over_ground3()) + "°";
                    if (lng1 <= lng3)
                    {
                        textPath.rewind();
                        startPixel = projection.toPixels(startPoint, null);
                        endPixel = projection.toPixels(thirdPoint, null);
                        double textPathLength = Math.sqrt(((endPixel.y-startPixel.y)*(endPixel.y-startPixel.y))+((endPixel.x-startPixel.x)*(endPixel.x-startPixel.x)));
                        if (textPathLength > 50)
                        {
                            textPath.moveTo(startPixel.x, startPixel.y);
                            textPath.lineTo(endPixel.x, endPixel.y);
                            canvas.drawTextOnPath(course1, textPath, -2, -2, textPaint);
                        }
                    } 
                    else
                    {
                        textPath.rewind();
                        startPixel = projection.toPixels(startPoint, null);
                        endPixel = projection.toPixels(thirdPoint, null);
                        double textPathLength = Math.sqrt(((startPixel.y-endPixel.y)*(startPixel.y-endPixel.y))+((startPixel.x-endPixel.x)*(startPixel.x-endPixel.x)));
                        if (textPathLength > 50)
                        {
                            textPath.moveTo(endPixel.x, endPixel.y);
                            textPath.lineTo(startPixel.x, startPixel.y);
                            canvas.drawTextOnPath(course1, textPath, 0.1f, 0.1f, textPaint);
                        }
                    }

                    String course2 = String.format("%1$,.0f", routingPoint.getCourse_over_ground()) + "°";
                    if (lng3 <= lng2)
                    {
                        textPath.rewind();
                        startPixel = projection.toPixels(thirdPoint, null);
                        endPixel = projection.toPixels(endPoint, null);
                        double textPathLength = Math.sqrt(((endPixel.y-startPixel.y)*(endPixel.y-startPixel.y))+((endPixel.x-startPixel.x)*(endPixel.x-startPixel.x)));
                        if (textPathLength > 50)
                        {
                            textPath.moveTo(startPixel.x, startPixel.y);
                            textPath.lineTo(endPixel.x, endPixel.y);
                            canvas.drawTextOnPath(course2, textPath, -2, -2, textPaint);
                        }
                    } 
                    else
                    {
                        textPath.rewind();
                        startPixel = projection.toPixels(thirdPoint, null);
                        endPixel = projection.toPixels(endPoint, null);
                        double textPathLength = Math.sqrt(((startPixel.y-endPixel.y)*(startPixel.y-endPixel.y))+((startPixel.x-endPixel.x)*(startPixel.x-endPixel.x)));
                        if (textPathLength > 50)
                        {
                            textPath.moveTo(endPixel.x, endPixel.y);
                            textPath.lineTo(startPixel.x, startPixel.y);
                            canvas.drawTextOnPath(course2, textPath, 0.1f, 0.1f, textPaint);
                        }
                    }
                }
            }
        }
    }
    /**
     * Reused position of the wind barb, moved to each segment's start before drawWindBarb is
     * called.
     */
    private GeoPoint windPoint;

    /**
     * Projects gp with the projection field and colors linePaint by speed unless monochrome. It
     * then draws a staff with pennants, full barbs and a half barb, or a dot when the wind is at
     * most 1 kt. wind_direction is in radians.
     */
    private void drawWindBarb(GeoPoint gp, double wind_direction, double wind_speed_ms, Canvas canvas, Paint linePaint, MapView mapView, boolean shadow, Context context)
    {
        centerPixel = projection.toPixels(gp, null);

        if (monochrome == false)
        {
            int color = 0;
            int red = 0;
            int green = 0;
            int blue = 0;

            // Maps 0 to 35 kt onto 0..1020 and caps anything faster. The four 255-wide bands blend
            // blue, cyan, green, yellow and red; e.g. 10 kt gives floor(291.4) = 291, in the
            // second band, so red 0, green 255, blue 219.
            color = (int) Math.min(1020, Math.floor((wind_speed_ms * 1 * 3600 / 1852) * 1020.0 / 35.0));

            if (color >= 0 && color < 255)
            {
                green = color;
                blue = 255;
            }
            if (color >= 255 && color < 510)
            {
                green = 255;
                blue = 510 - color;
                red = 0;
            }
            if (color >= 510 && color < 765)
            {
                green = 255;
                blue = 0;
                red = (color - 510);
            }
            if (color >= 765 && color <= 1020)
            {
                green = (1020 - color);
                blue = 0;
                red = 255;
            }

            linePaint.setColor(Color.rgb(red, green, blue));
        } 
        else
        {
            if (satelliteView == true)
                linePaint.setColor(Color.rgb(255, 255, 255));
            else
                linePaint.setColor(Color.rgb(0, 0, 0));
        }

        // With scale 100 the staff is 40 px, and barb slots are spaced length/5 = 8 px inward from
        // its outer end.
        double length = scale * 0.8 / 2;

        // Winds of 1 kt or less get a dot instead of a staff.
        if (((3600 * wind_speed_ms) / 1852) > 1)
        {
            // Angle 0 points straight up and larger angles turn clockwise, because screen y grows
            // downward and y0 is subtracted.
            double x0 = Math.sin(wind_direction) * length;
            double y0 = Math.cos(wind_direction) * length;
            canvas.drawLine(centerPixel.x, centerPixel.y, (float) (centerPixel.x + x0), (float) (centerPixel.y - y0), linePaint);

            int v = 0;
            // Nautical unit
            double windSpeedKnots = wind_speed_ms * 1.94384449;
            // Adding 2.5 rounds to the nearest 5 kt. For example, 63 kt gives ws = floor(65.5/50)
            // = 1 pennant and w1 = floor(6.55) - 5 = 1 full barb; 63 % 10 = 3 lies between 2.5 and
            // 7.5, so a half barb is added, 65 kt in all.
            int ws = (int) Math.floor(Math.max(0, (windSpeedKnots + 2.5) / 50));       // pennants (50 kt)
            int w1 = (int) Math.floor((windSpeedKnots + 2.5) / 10) - (5 * ws);        // full barbs (10 kt)
            double wr = (windSpeedKnots % 10);
            boolean halfBarb = false;
            if (wr > 2.5 && wr < 7.5) halfBarb = true;

            // Each pennant uses two barb slots: i steps by 2, and the triangle's base spans
            // length/2.5, which is two steps of length/5.
            for (int i = 0; i < 2 * ws; i = i + 2)
            {
                drawPennant(centerPixel.x, centerPixel.y, length - (length * i / 5), 0.5 * length, wind_direction, canvas, linePaint);
            }
            // Full barbs continue from the first slot after the pennants, each half the staff
            // length long.
            for (v = 2 * ws; v < 2 * ws + w1; v = v + 1)
            {
                drawBarb(centerPixel.x, centerPixel.y, length - (length * v / 5), 0.5 * length, wind_direction, canvas, linePaint);
            }
            // The half barb is half as long as a full barb and goes in the next free slot. When
            // there are no pennants or full barbs, it moves to slot 1 so it does not sit at the
            // outer end.
            if (halfBarb == true && ((3600 * wind_speed_ms) / 1852) > 2.5)
            {
                if (v == 0) v = 1;
                drawBarb(centerPixel.x, centerPixel.y, length - (length * v / 5), 0.25 * length, wind_direction, canvas, linePaint);
            }
        } 
        else
        {
            drawDot(centerPixel.x, centerPixel.y, length, 1.0 * length, wind_direction, canvas, linePaint);
        }
    }

    

    /**
     * Draws one barb: from the staff point at distance length along angle, a line of moveDown
     * pixels turned 1.2566370614359172 rad (72°) clockwise from the staff direction.
     */
    private void drawBarb(int x, int y, double length, double moveDown, double angle, Canvas canvas, Paint paint)
    {
        double x0 = Math.sin(angle) * length;
        double y0 = Math.cos(angle) * length;
        double fX0 = (float) (x + x0);
        double fY0 = (float) (y - y0);
        double fX0b = Math.sin(angle + 1.2566370614359172) * moveDown;
        double fY0b = Math.cos(angle + 1.2566370614359172) * moveDown;
        canvas.drawLine((float) (fX0), (float) (fY0), (float) (fX0 + fX0b), (float) (fY0 - fY0b), paint);
    }


    /**
     * Fills a triangle from the staff point at length, out moveDown pixels at the barb angle, and
     * back to the staff point at 0.6*length (40 and 24 px for the outermost pennant). The style is
     * left at STROKE afterwards, and later users of the shared paint inherit it.
     */
    private void drawPennant(int x, int y, double length, double moveDown, double angle, Canvas canvas, Paint paint)
    {
        double x0 = Math.sin(angle) * length;
        double y0 = Math.cos(angle) * length;
        double x0b = Math.sin(angle) * (length - (length / 2.5));
        double y0b = Math.cos(angle) * (length - (length / 2.5));
        double fX0 = (float) (x + x0);
        double fY0 = (float) (y - y0);
        double fX1 = Math.sin(angle + 1.2566370614359172) * moveDown;
        double fY1 = Math.cos(angle + 1.2566370614359172) * moveDown;
        float[] f = new float[6];
        f[0] = (float) (fX0);
        f[1] = (float) (fY0);
        f[2] = (float) (fX0 + fX1);
        f[3] = (float) (fY0 - fY1);
        f[4] = (float) (x + x0b);
        f[5] = (float) (y - y0b);

        arrowPath.rewind();
        arrowPath.moveTo(f[0], f[1]);
        arrowPath.lineTo(f[2], f[3]);
        arrowPath.lineTo(f[4], f[5]);
        arrowPath.lineTo(f[0], f[1]);
        arrowPath.close();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(arrowPath, paint);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Draws a circle of radius scale*0.8/10 = 8 px around (x, y); whether it is filled depends on
     * the style linePaint was last left in.
     */
    private void drawDot(int x, int y, double length, double moveDown, double angle, Canvas canvas, Paint paint)
    {
        float rr;
        float fX0b;
        float fY0b;
        float fX1b;
        float fY1b;
        rr = (float) (scale * 0.8 / 10);
        fX0b = x + rr;
        fY0b = y + rr;
        fX1b = x - rr;
        fY1b = y - rr;
        ovalRect.set(fX0b, fY0b, fX1b, fY1b);
        canvas.drawOval(ovalRect, paint);
    }

    /**
     * Draws a filled arrow along current_direction, given in degrees. It has a 10 px wide body
     * from the center out to a speed-dependent length, then a triangular head. The currentPath
     * parameter is the same reused Path that draw() passes in.
     */
    private void drawCurrentArrow(GeoPoint gp, double current_ms, double current_direction, Canvas canvas, Paint linePaint, Path currentPath, MapView mapView, boolean shadow, Context context)
    {
        centerPixel = projection.toPixels(gp, null);

        setSpeedColor(current_ms, linePaint);

        // Speed in m/s is capped at 1, so the body is at most 50 px; e.g. 0.4 m/s gives 20 px.
        double length = Math.min(current_ms, 1) * scale / 2;

        float x0 = (float) (length * Math.sin(Math.toRadians(current_direction)));
        float y0 = (float) (length * Math.cos(Math.toRadians(current_direction)));
        double arrowWidth = scale / 10 / 2;

        // Body corners lie arrowWidth = 5 px to either side of the center, perpendicular to the
        // direction of flow.
        double x1 = Math.sin(Math.toRadians(current_direction + 90)) * arrowWidth;
        double y1 = Math.cos(Math.toRadians(current_direction + 90)) * arrowWidth;
        float bodyX1 = (float) (centerPixel.x + x1);
        float bodyY1 = (float) (centerPixel.y - y1);
        double x2 = Math.sin(Math.toRadians(current_direction - 90)) * arrowWidth;
        double y2 = Math.cos(Math.toRadians(current_direction - 90)) * arrowWidth;
        float bodyX2 = (float) (centerPixel.x + x2);
        float bodyY2 = (float) (centerPixel.y - y2);

        currentPath.rewind();
        currentPath.moveTo(bodyX1, bodyY1);
        currentPath.lineTo(bodyX2, bodyY2);
        currentPath.lineTo(bodyX2 + x0, bodyY2 - y0);
        currentPath.lineTo(bodyX1 + x0, bodyY1 - y0);
        currentPath.close();
        // FILL is set on the shared paint and left in place, so both the body and the head are
        // filled.
        linePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(currentPath, linePaint);



        // Head base corners sit 10 px to either side of the body end, and the tip lies 10 px
        // beyond it, so the head is twice as wide as the body.
        x1 = (arrowWidth * 2) * Math.sin(Math.toRadians(current_direction + 90));
        y1 = (arrowWidth * 2) * Math.cos(Math.toRadians(current_direction + 90));
        double x1b = (centerPixel.x + x1);
        double y1b =  (centerPixel.y - y1);
        
        x1 = 2*Math.sin(Math.toRadians(current_direction - 90)) * arrowWidth;
        y1 = 2*Math.cos(Math.toRadians(current_direction - 90)) * arrowWidth;

        double x1c = (centerPixel.x + x1 + x0);
        double y1c =  (centerPixel.y - y1 - y0);

        // tip
        x2 = 2*Math.sin(Math.toRadians(current_direction)) * arrowWidth;
        y2 = 2*Math.cos(Math.toRadians(current_direction)) * arrowWidth;

        double x1d = (centerPixel.x + x2 + x0);
        double y1d =  (centerPixel.y - y2 - y0);
        currentPath.rewind();
        currentPath.moveTo((float) (x1b + x0), (float) (y1b - y0));
        currentPath.lineTo((float) (x1c), (float) (y1c));
        currentPath.lineTo((float) (x1d), (float) (y1d));
        currentPath.close();
        canvas.drawPath(currentPath, linePaint);
    }


    /**
     * Uses the same blue-to-red ramp as the wind barb, but at full scale at 5 kt instead of 35.
     */
    private void setSpeedColor(double current_ms, Paint linePaint)
    {
        int color = 0;
        int red = 0;
        int green = 0;
        int blue = 0;

        // For example, 1 m/s is about 1.94 kt, giving floor(396.6) = 396 in the second band: red
        // 0, green 255, blue 510 - 396 = 114.
        color = (int) Math.min(1020, Math.floor((current_ms * 3600 / 1852) * 1020.0 / 5.0));

        if (color >= 0 && color < 255)
        {
            green = color;
            blue = 255;
        }
        if (color >= 255 && color < 510)
        {
            green = 255;
            blue = 510 - color;
            red = 0;
        }
        if (color >= 510 && color < 765)
        {
            green = 255;
            blue = 0;
            red = (color - 510);
        }
        if (color >= 765 && color <= 1020)
        {
            green = (1020 - color);
            blue = 0;
            red = 255;
        }
        linePaint.setColor(Color.rgb(red, green, blue));
    }
}
