/*
 * Describes one weather-chart image and places it on an osmdroid map. Callers fill the metadata
 * through setters and then call activate, which decodes the image file and derives a Mercator
 * pixel-to-coordinate mapping from the reference pixels and longitudes. activate then pushes the
 * image, centre, south-east corner, size and draw flag to the overlay. Meanwhile RemoveWhiteTask
 * makes pure white pixels transparent off the UI thread, then swaps the cleaned, rotated image
 * into the same overlay and raises a refresh preference. The reference fields must be set before
 * activate, because toGeoPoint reads the projection state that activate computes.
 */
package com.valtarel.weather_charts;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.SailGribApp;

import java.io.File;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;
import org.joda.time.DateTime;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class WeatherChart {

    final private static String TAG = WeatherChart.class.getSimpleName();
    final private static String weatherChartDir = Environment.
            getExternalStorageDirectory().getAbsolutePath() + "/"
            + SailGribApp.getWeatherChartPath();
    /**
     * Replaced by the overlay passed to activate; the constructor's own overlay only receives the
     * initial draw flag.
     */
    WeatherChartOverlay overlay;
    private BoundingBox boundingBox;
    private GeoPoint pCenter;
    Bitmap mBitmap; // bitmap to display
    /**
     * When true, RemoveWhiteTask logs how long the white-pixel pass took.
     */
    boolean verbose = true;
    private String source;
    private String zone;
    private String type;
    private String data;
    private String description;
    private String file_name;
    private String url;
    private int rank;
    private int mercator;
    private int map_width;
    private int map_height;
    private int west_ref_x;     //image pixel for west_ref_lon
    private int east_ref_x;     //image pixel for east_ref_lon
    private int south_ref_y;    //image pixel for south_ref_lat
    private int knownMapWidth;  // east_ref_x - west_ref_x
    private int transparency;
    private int reference_time;
    private int effective_time;
    /**
     * Angle handed to WeatherChartUtil.rotateBitmap; zero skips rotation both in activate and when
     * the background task finishes.
     */
    float rotate_clockwise;
    private double westlong;
    private double northlat;
    private double eastlong;
    private double southlat;
    private double east_ref_lon;
    private double west_ref_lon;
    private double south_ref_lat;
    private double knownMap_lon_delta;
    /**
     * Pixels per radian of longitude, derived in activate and used as the Mercator scale by
     * toGeoPoint.
     */
    private double worldMapRadius;
    /**
     * Image y coordinate, possibly outside the image, where latitude zero falls; derived in
     * activate.
     */
    private double equator_y;
    private double size;
    private long updated;
    /**
     * Becomes true only after a successful activate; kept in step with the overlay by setDoDraw
     * and activate.
     */
    private boolean doDraw = false;

    /**
     * Starts with its own overlay so that setDoDraw has a target, and pushes the false initial
     * flag to it.
     */
    public WeatherChart() {

        overlay = new WeatherChartOverlay();
        setDoDraw(doDraw);
    }

    public void activate(WeatherChartOverlay overlay, String file_name) {

        this.overlay = overlay;

            String extension = "";

            // Requiring i > 0 means a name that starts with its only dot yields no extension.
            // "chart.TIF" gives "TIF", which the case-insensitive test below accepts.
            int i = file_name.lastIndexOf('.');

            if (i > 0) {
                extension = file_name.substring(i+1);
            }

            if (extension.equalsIgnoreCase("tif")) {
                mBitmap = TiffBitmapFactory.decodeFile(new File(file_name));

            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // need a software bitmap to do analysis
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                mBitmap = BitmapFactory.decodeFile(file_name, options);
            }

        // A failed decode leaves the chart hidden and skips all projection and overlay setup, so
        // pCenter and boundingBox keep their earlier values.
        if (mBitmap == null) {
            doDraw = false;
            overlay.setDoDraw(doDraw);
        } else {
            // process the slow job of removing white pixels in background
            new RemoveWhiteTask(this).execute(new Bitmap[]{mBitmap, null, null});

            // rotate if needed
            if (rotate_clockwise != 0) {
                // The background task was given the unrotated bitmap and applies the rotation
                // itself when it finishes. Rotating here only affects the image shown until then.
                mBitmap = WeatherChartUtil.rotateBitmap(mBitmap, rotate_clockwise);
            }

            final BitmapDrawable bmd = new BitmapDrawable(SailGribApp.getAppContext().getResources(),
                    mBitmap);

            // calculate geographical projection
            double north_lat_radian = south_ref_lat * Math.PI / 180.0;
            // The reference pixels span the reference longitudes: 1000 px over 100 degrees is 10
            // px per degree. worldMapRadius then becomes 10*360/(2π) ≈ 572.96 px per radian. The
            // reference pixels and longitudes must differ, or the scale divides by zero.
            knownMapWidth =east_ref_x - west_ref_x;
            knownMap_lon_delta = east_ref_lon - west_ref_lon;
            worldMapRadius = knownMapWidth/knownMap_lon_delta*360.0/(2.0*Math.PI);
            // Mercator y of the reference latitude held in north_lat_radian, 0.5*R*ln((1+sin
            // φ)/(1−sin φ)). It is 0 at 0 degrees; at 30 degrees with R ≈ 572.96 it is about 314.7
            // px.
            double ymin = 0.5*worldMapRadius*Math.log((1.0 + Math.sin(north_lat_radian))/(1.0 - Math.sin(north_lat_radian)));
            // Image y grows downward while Mercator y grows north, so the equator lies ymin pixels
            // below south_ref_y. With south_ref_y 800 and ymin 314.7, equator_y is 1114.7.
            equator_y = south_ref_y + ymin;


            // define SouthEast position of the overlay
            GeoPoint pSouthEast = toGeoPoint(map_width - 1, map_height - 1);
            // The overlay is placed from the projected bottom-right pixel and the image centre,
            // not from the configured corner coordinates.
            pCenter = toGeoPoint(map_width/2.0,  map_height/2.0);

            overlay.setImage(bmd);
            overlay.setCenterPosition(pCenter);
            overlay.setSouthEastPosition(pSouthEast);
            overlay.setBearing(0);
            overlay.setTransparency(transparency);
            overlay.setDimensions(map_width, map_height);

            doDraw = true; // only then weather_chart can be displayed
            overlay.setDoDraw(doDraw);
            // The bounding box comes from the configured corner coordinates, not from the
            // projected pixels.
            boundingBox = computeBoundingBox();
        }
    }

    public String getSource() {
        return source;
    }

    public String getZone() {
        return zone;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getUrl() {
        return url;
    }

    public int getRank() {
        return rank;
    }

    public int getMercator() {
        return mercator;
    }

    public int getMap_width() {
        return map_width;
    }

    public int getMap_height() {
        return map_height;
    }

    public int getWest_ref_x() {
        return west_ref_x;
    }

    public int getEast_ref_x() {
        return east_ref_x;
    }

    public int getSouth_ref_y() {
        return south_ref_y;
    }

    public int getReference_time() {
        return reference_time;
    }

    public int getEffective_time() {
        return effective_time;
    }

    public float getRotate_clockwise() {
        return rotate_clockwise;
    }

    public double getWestlong() {
        return westlong;
    }

    public double getNorthlat() {
        return northlat;
    }

    public double getEastlong() {
        return eastlong;
    }

    public double getSouthlat() {
        return southlat;
    }

    public double getEast_ref_lon() {
        return east_ref_lon;
    }

    public double getWest_ref_lon() {
        return west_ref_lon;
    }

    public double getSouth_ref_lat() {
        return south_ref_lat;
    }


    public double getSize() {
        return this.size;
    }

    public long getUpdated() {
        return this.updated;
    }


    public WeatherChartOverlay getWeatherChartOverlay() {
        return overlay;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public boolean getDoDraw() {
        return doDraw;
    }

    public GeoPoint getpCenter() {
        return pCenter;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setMercator(int mercator) {
        this.mercator = mercator;
    }

    public void setMap_width(int map_width) {
        this.map_width = map_width;
    }

    public void setMap_height(int map_height) {
        this.map_height = map_height;
    }

    public void setWest_ref_x(int west_ref_x) {
        this.west_ref_x = west_ref_x;
    }

    public void setEast_ref_x(int east_ref_x) {
        this.east_ref_x = east_ref_x;
    }

    public void setSouth_ref_y(int south_ref_y) {
        this.south_ref_y = south_ref_y;
    }

    public void setReference_time(int reference_time) {
        this.reference_time = reference_time;
    }

    public void setEffective_time(int effective_time) {
        this.effective_time = effective_time;
    }

    public void setRotate_clockwise(float rotate_clockwise) {
        this.rotate_clockwise = rotate_clockwise;
    }

    public void setWestlong(double westlong) {
        this.westlong = westlong;
    }

    public void setNorthlat(double northlat) {
        this.northlat = northlat;
    }

    public void setEastlong(double eastlong) {
        this.eastlong = eastlong;
    }

    public void setSouthlat(double southlat) {
        this.southlat = southlat;
    }

    public void setEast_ref_lon(double east_ref_lon) {
        this.east_ref_lon = east_ref_lon;
    }

    public void setWest_ref_lon(double west_ref_lon) {
        this.west_ref_lon = west_ref_lon;
    }

    public void setSouth_ref_lat(double south_ref_lat) {
        this.south_ref_lat = south_ref_lat;
    }

    public void setSize(double size) {
        this.size = size;
    }

    /**
     * Keeps the chart flag and the overlay flag in step; the null check lets the call go through
     * when no overlay is set.
     */
    public void setDoDraw(boolean doDraw) {
        this.doDraw = doDraw;
        if (overlay != null) {
            overlay.setDoDraw(doDraw);
        }
    }

    public void setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    /**
     * Also stores the box in the field; osmdroid's BoundingBox takes north, east, south, west in
     * that order.
     */
    private BoundingBox computeBoundingBox() {
        boundingBox = new BoundingBox(northlat, eastlong, southlat, westlong);
        return boundingBox;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    @Override
    public String toString() {
        return "WeatherChart{" +
                "weatherChartOverlay=" + overlay +
                ", boundingBox=" + boundingBox +
                ", pCenter=" + pCenter +
                ", mBitmap=" + mBitmap +
                ", source='" + source + '\'' +
                ", zone='" + zone + '\'' +
                ", type='" + type + '\'' +
                ", data='" + data + '\'' +
                ", description='" + description + '\'' +
                ", file_name='" + file_name + '\'' +
                ", url='" + url + '\'' +
                ", rank=" + rank +
                ", mercator=" + mercator +
                ", map_width=" + map_width +
                ", map_height=" + map_height +
                ", west_ref_x=" + west_ref_x +
                ", east_ref_x=" + east_ref_x +
                ", south_ref_y=" + south_ref_y +
                ", knownMapWidth=" + knownMapWidth +
                ", transparency=" + transparency +
                ", reference_time=" + reference_time +
                ", effective_time=" + effective_time +
                ", rotate_clockwise=" + rotate_clockwise +
                ", westlong=" + westlong +
                ", northlat=" + northlat +
                ", eastlong=" + eastlong +
                ", southlat=" + southlat +
                ", east_ref_lon=" + east_ref_lon +
                ", west_ref_lon=" + west_ref_lon +
                ", south_ref_lat=" + south_ref_lat +
                ", knownMap_lon_delta=" + knownMap_lon_delta +
                ", worldMapRadius=" + worldMapRadius +
                ", equator_y=" + equator_y +
                ", size=" + size +
                ", updated=" + updated +
                '}';
    }

// convert image pixel into a geographic location

    private GeoPoint toGeoPoint(double ix, double iy)
    {
        // Inverse Mercator in radians: 2·atan(e^((equator_y − iy)/R)) − π/2. A pixel on equator_y
        // gives 2·atan(1) − π/2 = 0, and smaller iy values give northern latitudes.
        iy = 2.0*Math.atan(Math.exp((equator_y - iy)/worldMapRadius)) - 0.5*Math.PI;

        // Longitude is linear in x: ix = west_ref_x gives west_ref_lon and ix = east_ref_x gives
        // east_ref_lon. For example, 500 px past the west reference at 10 px per degree adds 50
        // degrees.
        double ilong = west_ref_lon + knownMap_lon_delta*(ix - west_ref_x)/knownMapWidth;

        return new GeoPoint(180.0/Math.PI*iy,ilong);
    }

    /**
     * Raw AsyncTask. The white-to-transparent pass runs in the background, and applyResult then
     * runs on the UI thread, writing into the chart that created the task.
     */
    class RemoveWhiteTask extends AsyncTask {

        final WeatherChart chart;

        RemoveWhiteTask(WeatherChart chart) {
            this.chart = chart;
        }

        @Override
        protected Object doInBackground(Object[] bitmaps) {
            // The cast works because activate passes a Bitmap[] to execute, and that array becomes
            // the params array itself.
            return removeWhitePixels((Bitmap[]) bitmaps);
        }

        @Override
        protected void onPostExecute (Object result) {
            applyResult((Bitmap) result);
        }

        protected Bitmap removeWhitePixels(Bitmap... bitmaps) {

            long t0 = new DateTime().getMillis();

            // replace white pixels by transparent ones

            // make the image mutable (required to replace initial colors by transparency)
            Bitmap mutableBitmap = Bitmap.createBitmap(bitmaps[0].getWidth(), bitmaps[0].getHeight(),
                    Bitmap.Config.ARGB_8888);
            // Decoded bitmaps may be immutable, so the source is drawn onto a new ARGB_8888 bitmap
            // and the copy replaces slot 0; drawing only reads the source.
            Canvas canvas = new Canvas(mutableBitmap);
            canvas.drawBitmap(bitmaps[0], 0, 0, new Paint());
            bitmaps[0] = mutableBitmap;

            // One int per pixel, row-major with a stride equal to the width, so the array length
            // is width*height.
            int[] allpixels = new int[bitmaps[0].getHeight() * bitmaps[0].getWidth()];
            bitmaps[0].getPixels(allpixels, 0, bitmaps[0].getWidth(), 0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight());

            for (int i = 0; i < allpixels.length; i++) {
                // Only fully opaque pure white matches; near-white or semi-transparent pixels stay
                // as they are.
                if (allpixels[i] == 0xffffffff) {
                    allpixels[i] = Color.TRANSPARENT;
                }
            }

            bitmaps[0].setPixels(allpixels, 0, bitmaps[0].getWidth(), 0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight());

            long dt = new DateTime().getMillis() - t0;
            if (chart.verbose) {
                Log.d(TAG, "Milliseconds to replace white pixels by transparent ones: " + dt);
            }
            return bitmaps[0];
        }

        protected void applyResult(Bitmap bitmaps) {

            // Replaces whatever activate displayed, so the overlay ends up showing the cleaned
            // image, rotated by the same angle as in activate.
            chart.mBitmap = bitmaps;
            if (chart.rotate_clockwise != 0) {
                chart.mBitmap = WeatherChartUtil.rotateBitmap(chart.mBitmap, chart.rotate_clockwise);
            }
            BitmapDrawable bmd = new BitmapDrawable(SailGribApp.getAppContext().getResources(),
                    chart.mBitmap);
            chart.overlay.setImage(bmd);
            // Transparency 0 here overrides the value activate passed to the overlay.
            chart.overlay.setTransparency(0);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
            SharedPreferences.Editor editor = prefs.edit();
            // Raises the refresh_mapview preference flag; commit writes it synchronously before
            // returning.
            editor.putBoolean("refresh_mapview", true);
            editor.commit();

        }
    }
}
