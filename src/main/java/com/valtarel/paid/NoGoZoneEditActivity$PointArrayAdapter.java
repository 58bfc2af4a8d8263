/*
 * Builds one list row per zone point for the edit screen's point list, showing a numbered label
 * and the point's latitude and longitude. The text format follows the owning activity's
 * coordinateUnit, which is read on every getView call, so rows rendered after that field changes
 * use the new format.
 */
package com.valtarel.paid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import unnamed.ZonePoint;

public class NoGoZoneEditActivity$PointArrayAdapter extends ArrayAdapter<ZonePoint> {
	private final Context context;
	private final List<ZonePoint> points;
	final NoGoZoneEditActivity activity;


	public NoGoZoneEditActivity$PointArrayAdapter(NoGoZoneEditActivity activity, Context context, int layout, List<ZonePoint> points) {
		super(context, R.layout.point_row, points);
		this.activity = activity;
		this.context = context;
		this.points = points;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.point_row, parent, false);
		TextView pointText = (TextView) rowView.findViewById(R.id.point_row_name);
		TextView latText = (TextView) rowView.findViewById(R.id.point_row_lat);
		TextView lonText = (TextView) rowView.findViewById(R.id.point_row_lon);

		// Labels are one-based: position 0 shows the point string followed by "_1".
		pointText.setText(activity.getString(R.string.point)+"_"+Integer.toString(position+1));
		// test if we want DD or DDMM
		String lat = GeoMath.convertLatitudeDectoDegMin((points.get(position).getLatitude())) ;
		if (activity.coordinateUnit.equals("dd"))
			lat = GeoMath.convertLatitudeDectoDec((points.get(position).getLatitude())) ;
		else if (activity.coordinateUnit.equals("dms"))
			lat = GeoMath.convertLatitudeDectoDegMinSec((points.get(position).getLatitude())) ;
		latText.setText(lat);

		// Longitude follows the same three-way choice as latitude, so both columns always use the
		// same format.
		String lon = GeoMath.convertLongitudeDectoDegMin(points.get(position).getLongitude()) ;
		if (activity.coordinateUnit.equals("dd"))
			lon = GeoMath.convertLongitudeDectoDec((points.get(position).getLongitude())) ;
		else if (activity.coordinateUnit.equals("dms"))
			lon = GeoMath.convertLongitudeDectoDegMinSec((points.get(position).getLongitude())) ;
		lonText.setText(lon);

		return rowView;
	}
}
