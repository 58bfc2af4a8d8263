/*
 * Long-click handler for radio button slot 1. It calls MainActivity.handleRadioButtonLongClick
 * with index 1, logs verbosely, and returns true to consume the event.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.valtarel.paid.MainActivity;

public class SlotLongClickListener1 implements View.OnLongClickListener {
    final MainActivity activity;

    public SlotLongClickListener1(MainActivity activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View view) {
        MainActivity.handleRadioButtonLongClick(activity, 1);
        Log.v(MainActivity.getTag(), "rb1 got long clicked");
        return true;
    }
}
