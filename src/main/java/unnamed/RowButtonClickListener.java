/*
 * Turns a click on a row's button into a call to the given listener, passing the row's current
 * adapter position.
 */
package unnamed;

import android.view.View;

import com.valtarel.skulist.row.RowViewHolder;

public class RowButtonClickListener implements View.OnClickListener {

    final RowViewHolder holder;
    final RowViewHolder.OnButtonClickListener listener;

    public RowButtonClickListener(RowViewHolder holder, final RowViewHolder.OnButtonClickListener listener) {
        super();
        this.holder = holder;
        this.listener = listener;
    }

    public void onClick(View v) {
        // The position is read at click time, so it reflects any moves since the row was bound.
        listener.onButtonClicked(holder.getAdapterPosition());
    }
}
