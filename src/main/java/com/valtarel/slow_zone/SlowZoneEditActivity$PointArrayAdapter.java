/*
 * Renders each point of a slow-zone polygon as a row with a numbered name, a latitude and a
 * longitude, formatted according to the owning SlowZoneEditActivity's coordFormat. The adapter
 * keeps the same list it hands to ArrayAdapter, and getView reads points from it by position.
 */
package com.valtarel.slow_zone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;

import java.util.List;

import unnamed.SlowZonePoint;

public class SlowZoneEditActivity$PointArrayAdapter extends ArrayAdapter<SlowZonePoint> {
    final SlowZoneEditActivity activity;
    private final Context context;
    private final List<SlowZonePoint> points;

    /**
     * The resource argument is not used; rows always use slowzone_list_point.
     */
    public SlowZoneEditActivity$PointArrayAdapter(SlowZoneEditActivity activity, Context context, int resource, List<SlowZonePoint> points) {
        super(context, R.layout.slowzone_list_point, points);
        this.activity = activity;
        this.context = context;
        this.points = points;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.slowzone_list_point, parent, false);
        TextView nameView = (TextView) rowView.findViewById(R.id.slowzone_point_name);
        TextView latitudeView = (TextView) rowView.findViewById(R.id.slowzone_point_lat);
        TextView longitudeView = (TextView) rowView.findViewById(R.id.slowzone_point_lon);

        // Rows are numbered from 1, so position 0 shows the edit_slowzone_point text followed by
        // _1.
        nameView.setText(activity.getString(R.string.edit_slowzone_point) + "_" + Integer.toString(position + 1));
        // Degree-minute text is the default. "dd" switches to decimal and "dms" to
        // degree-minute-second, and any other value keeps degree-minute.
        String latText = GeoMath.convertLatitudeDectoDegMin(points.get(position).getLat());
        if (activity.coordFormat.equals("dd")) {
            latText = GeoMath.convertLatitudeDectoDec(points.get(position).getLat());
        } else if (activity.coordFormat.equals("dms")) {
            latText = GeoMath.convertLatitudeDectoDegMinSec(points.get(position).getLat());
        }
        latitudeView.setText(latText);

        String lonText = GeoMath.convertLongitudeDectoDegMin(points.get(position).getLon());
        if (activity.coordFormat.equals("dd")) {
            lonText = GeoMath.convertLongitudeDectoDec(points.get(position).getLon());
        } else if (activity.coordFormat.equals("dms")) {
            lonText = GeoMath.convertLongitudeDectoDegMinSec(points.get(position).getLon());
        }
        longitudeView.setText(lonText);

        return rowView;
    }
}
