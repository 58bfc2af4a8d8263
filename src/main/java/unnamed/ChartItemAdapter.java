/*
 * Feeds a list of chart items to a list view, letting each item build or reuse its own row view
 * and report which of the row layouts it uses.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valtarel.graph.ChartItem;
import com.valtarel.graph.RealtimeMultiLineChartActivity;

import java.util.List;

/**
 * Adapter that lets each ChartItem build its own view.
 */
public class ChartItemAdapter extends ArrayAdapter<ChartItem> {
    final RealtimeMultiLineChartActivity activity;

    public ChartItemAdapter(RealtimeMultiLineChartActivity activity, Context context, List<ChartItem> objects) {
        // Resource id 0 is passed because no layout is inflated here; each item builds its own
        // view.
        super(context, 0, objects);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(position, convertView, getContext());
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
        // Each getItemType value must lie in 0 to 4 so that view recycling matches rows to
        // layouts.
        return 5; // we have 5 different types of Views
    }
}
