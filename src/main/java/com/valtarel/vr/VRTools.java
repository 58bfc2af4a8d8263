/*
 * Writes the route of a routing run as a tab-separated text file under sailgrib/vrtools on
 * external storage. The first line is a track name, the second names the columns, and each later
 * line is a point from the last isochrone's route, including tack and gybe points. The position
 * file is optional and only changes the track name.
 */
package com.valtarel.vr;

import android.os.Environment;

import com.valtarel.weather_routing.Isochrone;
import com.valtarel.weather_routing.RoutingRun;
import com.valtarel.weather_routing.WaypointRouting;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class VRTools {

    private PositionFile positionFile;
    private RoutingRun routingRun;

    /**
     * positionFile may be null, but routingRun is dereferenced when writing, so it must not be.
     */
    public VRTools(RoutingRun routingRun, PositionFile positionFile) {
        this.routingRun = routingRun;
        this.positionFile = positionFile;
    }

    public void writeVRToolsFile(final String fileName) throws IOException
    {
        // FileWriter opens without append mode, so an existing file with this name is overwritten.
        File file = new File(Environment.getExternalStorageDirectory()+ "/sailgrib/vrtools/" + fileName);

        File directory = new File(Environment.getExternalStorageDirectory()+"/sailgrib/vrtools/");
        // The result of mkdirs is ignored. If the folder cannot be created, the FileWriter
        // constructor throws an IOException.
        if(!directory.exists()){
            // Creates the folder along with any missing parent folders.
            directory.mkdirs();
        }


        FileWriter out = new FileWriter(file);
        // The finally block closes the writer even when a write throws.
        try {

        // first line : name of route (= boat name for VRTools)
        // without a position file the name is "SailGrib"
        String header_line;
        if(positionFile != null) {
            // A pseudo of "Skipper" gives the header "Track\tSailGrib_Skipper".
            header_line = "Track\tSailGrib_"+positionFile.getPseudo();
        } else {
            header_line = "Track\tSailGrib";
        }

        out.write(header_line + "\n");
        //second line : names of columns (separated by \t)
        out.write("Lat\tLon\tText"+"\n");

        // route line
        List<Isochrone> isochroneList = routingRun.getIsochrones();
        // Uses the last isochrone in the list. An empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        Isochrone bestIsochrone = isochroneList.get(isochroneList.size()-1);
        List<WaypointRouting> bestRoutePoints = bestIsochrone.getBestRoutePointsWithTackGybe();
        for (WaypointRouting point : bestRoutePoints) {
            String line;
            // The DateTime(long) constructor treats getTimenr as milliseconds since the epoch.
            final DateTime dt_utc = new DateTime(point.getTimenr()).withZone(DateTimeZone.UTC);
            DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yy HH:mm:ss");
            // Coordinates are written with ten decimals, and wind and speed values with two.
            // String.format uses the default locale, so the decimal separator follows the device.
            // The Text column and the time= field both show the same instant in the device's
            // default zone.
            line = String.format("%.10f",point.getLatitude()) + "\t" + String.format("%.10f",point.getLongitude())
                    + "\t" + fmt.print(dt_utc.withZone(DateTimeZone.getDefault())) + "\tbs=" + String.format("%.2f", point.getSpeedOverGround())
                    + " cog=" + String.format("%.2f", point.getCourseOverGround())
                    + " tws="+String.format("%.2f", point.getTrueWindSpeed())
                    + " twd="+String.format("%.2f", point.getTrueWindDirection())
                    + " twa="+String.format("%.2f", point.getSurfaceWindAngle())
                    + " sail="+point.getSail_name()

                    + " time="+ fmt.print(new DateTime(point.getTimenr())
                    .withZone(DateTimeZone.getDefault()));
            out.write(line +"\n");
        }
        } finally {
            out.close();
        }
    }
}
