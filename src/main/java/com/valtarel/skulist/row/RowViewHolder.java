/*
 * Looks up the four views of one product row once, so the adapter can set their text on each bind.
 * The button's clicks go through a RowButtonClickListener, which receives this holder and the
 * adapter-side OnButtonClickListener.
 */
package com.valtarel.skulist.row;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtarel.paid.R;

import unnamed.RowButtonClickListener;

/**
 * The views of one product row (layout sku_details_row_sg); its button reports the row's position.
 */
public class RowViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView price;
    public final TextView description;
    public final Button button;

    /**
     * Told which row's button was clicked.
     */
    public interface OnButtonClickListener {
        void onButtonClicked(int position);
    }

    public RowViewHolder(final View itemView, final OnButtonClickListener clickListener) {
        super(itemView);
        title = itemView.findViewById(R.id.sku_title);
        price = itemView.findViewById(R.id.sku_price);
        description = itemView.findViewById(R.id.sku_description);
        button = itemView.findViewById(R.id.sku_button);
        // If the layout has no sku_button view, the row is created without any click handling.
        if (button != null) {
            button.setOnClickListener(new RowButtonClickListener(this, clickListener));
        }
    }
}
