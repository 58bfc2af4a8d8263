/*
 * Binds SkuRowData rows to RowViewHolder views and acts as each holder's click listener. A click
 * comes back as an adapter position; onButtonClicked checks it, looks up the row and asks the
 * BillingManager to start a purchase with that row's sku and type. The rows arrive through
 * setRows, which redraws the whole list.
 */
package com.valtarel.skulist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtarel.billing.BillingManager;
import com.valtarel.paid.R;
import com.valtarel.skulist.row.RowViewHolder;
import com.valtarel.skulist.row.SkuRowData;

import java.util.ArrayList;
import java.util.List;

/**
 * The product rows of the premium offer; a row's button starts the purchase of its product.
 */
public class SkusAdapter extends RecyclerView.Adapter<RowViewHolder> implements RowViewHolder.OnButtonClickListener {
    private final BillingManager billingManager;
    /**
     * Starts empty, so the list shows no rows until setRows is called.
     */
    private List<SkuRowData> rows = new ArrayList<>();

    public SkusAdapter(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    public void setRows(List<SkuRowData> rows) {
        // Keeps the caller's list itself rather than a copy; later changes to it appear only after
        // another notify call.
        this.rows = rows;
        notifyDataSetChanged();
    }

    public List<SkuRowData> getRows() {
        return rows;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.sku_details_row_sg, parent, false);
        // Every holder gets this adapter as its listener, which is how clicks reach
        // onButtonClicked.
        return new RowViewHolder(item, this);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        SkuRowData data = rows.get(position);
        holder.title.setText(data.getTitle());
        holder.price.setText(data.getPrice());
        holder.description.setText(data.getDescription());
    }

    @Override
    public int getItemCount() {
        // The null check means setRows(null) shows an empty list instead of failing.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public void onButtonClicked(int position) {
        // Ignores positions outside 0 to count-1 (for example -1) and any click when no
        // BillingManager was provided.
        if (position < 0 || position >= getItemCount() || billingManager == null) return;
        SkuRowData data = rows.get(position);
        billingManager.startPurchaseFlow(data.getSku(), data.getSkuType());
    }
}
