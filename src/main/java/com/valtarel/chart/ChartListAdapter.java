/*
 * Fills each row of a list of OfflineChart items from the row layout given to the constructor:
 * name, source, description, size in MB, a row colour and a status line. The status text and
 * colour come first from the chart's download status, then from ownership, sku and price.
 */
package com.valtarel.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One row per offline chart of the chart shop: name, source, description, size and its state
 * (price or free download, downloading, on the device). Rows of charts on the device are green,
 * the others grey.
 */
public class ChartListAdapter extends ArrayAdapter<OfflineChart> {

    private final int resource;

    public ChartListAdapter(Context context, int resource, ArrayList<OfflineChart> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            // A row the list offers for reuse is refilled; otherwise the constructor's layout is
            // inflated.
            v = LayoutInflater.from(getContext()).inflate(resource, null);
        }

        // Strings and colours are read through the application context, not the adapter's own
        // context.
        Context context = SailGribApp.getAppContext();
        Resources res = context.getResources();

        OfflineChart chart = getItem(position);
        // A null item leaves a reused row with its previous contents.
        if (chart != null) {
            LinearLayout row = (LinearLayout) v.findViewById(R.id.chartRowLayout);
            TextView name = (TextView) v.findViewById(R.id.chartName);
            TextView source = (TextView) v.findViewById(R.id.chartSource);
            TextView description = (TextView) v.findViewById(R.id.chartDescription);
            TextView size = (TextView) v.findViewById(R.id.chartSize);
            TextView status = (TextView) v.findViewById(R.id.chartStatus);

            // download status: -2/-1 not on the device, 0 downloading, 1 MBTiles on the device,
            // 2 SGTiles on the device and owned, 3 SGTiles owned but not downloaded
            int downloadStatus = chart.getDownload_status();
            // Status 1 or 2 counts as on the device and gives a green row. Every other value gives
            // a grey row.
            boolean onDevice = downloadStatus == 1 || downloadStatus == 2;
            row.setBackgroundColor(res.getColor(onDevice ? R.color.green : R.color.grey));

            name.setText(chart.getName());
            name.setTextColor(Color.BLACK);
            // The source string holds the placeholder $1, which is replaced by the chart's source.
            source.setText(context.getString(R.string.chart_source).replace("$1", "" + chart.getSource()));
            source.setTextColor(Color.BLACK);
            description.setText(chart.getDescription());
            description.setTextColor(Color.BLACK);
            // One decimal with a dot, so 12.345 shows as 12.3 MB.
            size.setText(String.format(Locale.US, "%.1f MB", chart.getSize()));
            size.setTextColor(Color.DKGRAY);

            // Branch order decides the text. Downloading comes first, then on the device, then
            // owned or empty sku, then a non-empty price, else the paid text. For example, status
            // 3 and owned gives the red download-now text. Status -1, a sku, not owned and price
            // 4.99 gives the price text with $1 replaced by 4.99.
            if (downloadStatus == 0) {
                status.setText(context.getString(R.string.STATUS_RUNNING));
                status.setTextColor(Color.BLUE);
            } else if (onDevice) {
                status.setText(context.getString(R.string.STATUS_SUCCESSFUL));
                status.setTextColor(Color.DKGRAY);
            } else if (chart.isOwned() || chart.getSku().length() == 0) {
                status.setText(context.getString(R.string.dowload_now));
                status.setTextColor(Color.RED);
            } else if (chart.getPrice() != null && chart.getPrice().length() > 0) {
                status.setText(context.getString(R.string.price_shown).replace("$1", "" + chart.getPrice()));
                status.setTextColor(Color.RED);
            } else {
                status.setText(context.getString(R.string.downloadchart_paid));
                status.setTextColor(Color.RED);
            }
        }
        return v;
    }
}
