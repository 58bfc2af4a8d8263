package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.MainActivity;

/**
 * User cancelled a new zone: long presses go back to the plain map menu.
 */
public class ZoneCancelClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    public ZoneCancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        activity.mapMode = 0;
    }
}
