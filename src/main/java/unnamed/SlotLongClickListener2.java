/*
 * Long-click handler for radio button slot 2. It calls MainActivity.handleRadioButtonLongClick
 * with index 2, logs verbosely, and returns true to consume the event.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.valtarel.paid.MainActivity;

public class SlotLongClickListener2 implements View.OnLongClickListener {
    final MainActivity activity;

    public SlotLongClickListener2(MainActivity activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View view) {
        MainActivity.handleRadioButtonLongClick(activity, 2);
        Log.v(MainActivity.getTag(), "rb2 got long clicked");
        return true;
    }
}
