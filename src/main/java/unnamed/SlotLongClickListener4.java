/*
 * Long-click handler for radio button slot 4. It calls MainActivity.handleRadioButtonLongClick
 * with index 4, logs verbosely, and returns true to consume the event.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.valtarel.paid.MainActivity;

public class SlotLongClickListener4 implements View.OnLongClickListener {
    final MainActivity activity;

    public SlotLongClickListener4(MainActivity activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View view) {
        MainActivity.handleRadioButtonLongClick(activity, 4);
        Log.v(MainActivity.getTag(), "rb4 got long clicked");
        return true;
    }
}
