/*
 * One button switches the routing screen between an editable text field and a list, flipping the
 * activity's shared ready flag on every click.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valtarel.paid.R;
import com.valtarel.paid.ShowRoutingActivity;

public class RoutingToggleListener implements View.OnClickListener {

    final ShowRoutingActivity activity;
    final Button button;
    final EditText text;
    final ListView list;

    public RoutingToggleListener(ShowRoutingActivity activity, Button button, EditText text, ListView list) {
        super();
        this.activity = activity;
        this.button = button;
        this.text = text;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        // If ready is true, the button takes routing_show_ok, the text hides, the list shows and
        // ready becomes false; the else branch does the reverse.
        if (activity.ready) {
            button.setText(activity.getString(R.string.routing_show_ok));
            activity.ready = !activity.ready;
            // Exactly one of the two views is visible after each click, and the next click takes
            // the other branch.
            text.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        } else {
            button.setText(activity.getString(R.string.routing_show_edit));
            activity.ready = !activity.ready;
            text.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
    }
}
