/*
 * Fills each list row with one chart's zone and source, its description, and its file name with
 * size. The row background is coloured by the chart's projection flag, and all text is black.
 */
package com.valtarel.weather_charts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;

public class WeatherChartListAdapter extends ArrayAdapter<WeatherChart> {

    public WeatherChartListAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
    }

    public WeatherChartListAdapter(Context context, int resId,
                                   ArrayList<WeatherChart> items)
    {
        super(context, resId, items);
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // Reuses the recycled row when one is given; otherwise it inflates a new one without
        // attaching it to a parent.
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.weather_chart_list_row, null);

        }

        Resources r = SailGribApp.getAppContext().getResources();

        WeatherChart c = getItem(position);

        if (c != null)
        {
            RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.intlayout);
            TextView t1 = (TextView) v.findViewById(R.id.zone);
			TextView t2 = (TextView) v.findViewById(R.id.description);
			TextView t3 = (TextView) v.findViewById(R.id.filename);

            // Only a mercator value of 1 gets the grib_file_on colour; any other value gets
            // grib_file_off.
            if (c.getMercator() == 1) { // mercator projection
                layout.setBackgroundColor(r.getColor(R.color.grib_file_on));
            } else {
                layout.setBackgroundColor(r.getColor(R.color.grib_file_off));
            }
            // Each text view is filled only if the row layout contains it.
            if (t1 != null) {

             t1.setText(c.getZone() + " - " + c.getSource());
             t1.setTextColor(Color.BLACK);

            }
            if (t2 != null) {
                t2.setText(c.getDescription());
                t2.setTextColor(Color.BLACK);
            }
            if (t3 != null) {
                // The size is rounded to a whole number with grouping separators, so 1234.6 shows
                // as "1,235kb" in an English locale.
                t3.setText(c.getFile_name() + " - "
                        + String.format("%1$,.0f", c.getSize()) + "kb");
                t3.setTextColor(Color.BLACK);
            }

        }
        return v;
    }
}
