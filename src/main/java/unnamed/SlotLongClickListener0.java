/*
 * Long-click handler for radio button slot 0. It calls MainActivity.handleRadioButtonLongClick
 * with index 0, logs verbosely, and returns true to consume the event.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.valtarel.paid.MainActivity;

public class SlotLongClickListener0 implements View.OnLongClickListener {
    final MainActivity activity;

    public SlotLongClickListener0(MainActivity activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View view) {
        MainActivity.handleRadioButtonLongClick(activity, 0);
        Log.v(MainActivity.getTag(), "rb0 got long clicked");
        return true;
    }
}
