/*
 * Long-click handler for radio button slot 3. It calls MainActivity.handleRadioButtonLongClick
 * with index 3, logs verbosely, and returns true to consume the event.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.valtarel.paid.MainActivity;

public class SlotLongClickListener3 implements View.OnLongClickListener {
    final MainActivity activity;

    public SlotLongClickListener3(MainActivity activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View view) {
        MainActivity.handleRadioButtonLongClick(activity, 3);
        Log.v(MainActivity.getTag(), "rb3 got long clicked");
        return true;
    }
}
