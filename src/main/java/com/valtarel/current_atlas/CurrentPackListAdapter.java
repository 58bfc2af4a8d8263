/*
 * Builds one list row per current pack, showing its name, source, description and price, with the
 * row background and the price text chosen by whether the pack is owned.
 */
package com.valtarel.current_atlas;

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

public class CurrentPackListAdapter extends ArrayAdapter<CurrentPack> {

    public CurrentPackListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public CurrentPackListAdapter(Context context, int resource, ArrayList<CurrentPack> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused, and only a fresh one is inflated, without a parent.
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.currentpack_list_item, null);
        }

        Context context = SailGribApp.getAppContext();
        Resources res = SailGribApp.getAppContext().getResources();

        CurrentPack i = getItem(position);
        // For a null item the view is returned unchanged, so a recycled row keeps its previous
        // content.
        if (i != null) {

            RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.currentPackInformation);
            TextView tt = (TextView) v.findViewById(R.id.pairName);
            TextView source = (TextView) v.findViewById(R.id.pairSource);
            TextView b = (TextView) v.findViewById(R.id.amount);
            TextView price = (TextView) v.findViewById(R.id.packPrice);


            // Grey marks packs that are not owned, and green marks owned ones.
            if(!i.isOwned()){
                rl.setBackgroundColor(res.getColor(R.color.grey));
            }else{
                rl.setBackgroundColor(res.getColor(R.color.green));
            }



            // The text views are null-checked, so a layout lacking any of them still fills the
            // rest.
            if (tt != null) {
                tt.setText(i.getName());
                tt.setTextColor(Color.BLACK);
            }
            if (source != null) {
                // The "$1" placeholder in the source-label resource is replaced with the pack's
                // source.
                source.setText(context.getString(R.string.chart_source).replace("$1",""+i.getSource()));
                source.setTextColor(Color.BLACK);
            }
            if (b != null) {
                b.setText(i.getDescription());
                b.setTextColor(Color.BLACK);
            }
            if(price != null){
                // Owned packs show a fixed owned label in dark grey; other packs show the price in
                // red, or a download prompt when the price string is empty.
                if(i.isOwned()){
                    price.setText(R.string.pack_owned);
                    price.setTextColor(Color.DKGRAY);
                }else{
                    if(i.getPrice().length()>0){
                        // Uses the same "$1" substitution as the source label, this time with the
                        // price string.
                        price.setText(context.getString(R.string.price_shown).replace("$1",""+i.getPrice()));
                    }else{
                        price.setText(context.getString(R.string.dowload_now));
                    }
                    price.setTextColor(Color.RED);
                }

            }
        }

        return v;

    }
}
