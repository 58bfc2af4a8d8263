// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// the dialog of the signed-in user's chart subscriptions: the user name and the vendor's products, which
// come from the vendor service (none without it).
package com.brinotor.android.nms.ui.Dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotor.android.nms.BrinotorMobileServices;
import com.brinotor.android.nms.BrinotorMobileServices$OnRefreshProductsListListener;
import com.brinotor.android.nms.NMSBrinotorProduct;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsDialogFragment extends DialogFragment {

    private ArrayAdapter<NMSBrinotorProduct> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        TextView user = new TextView(inflater.getContext());
        String name = BrinotorMobileServices.getUserName();
        user.setText(name == null ? "" : name);
        page.addView(user);
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<NMSBrinotorProduct>(inflater.getContext(), android.R.layout.simple_list_item_1,
                new ArrayList<NMSBrinotorProduct>());
        list.setAdapter(adapter);
        page.addView(list);
        BrinotorMobileServices.setOnRefreshProducts(new BrinotorMobileServices$OnRefreshProductsListListener() {
            @Override
            public void onRefresh(List<NMSBrinotorProduct> products) {
                adapter.clear();
                if (products != null) adapter.addAll(products);
            }
        });
        return page;
    }

    @Override
    public void onDestroyView() {
        BrinotorMobileServices.setOnRefreshProducts(null);
        super.onDestroyView();
    }
}
