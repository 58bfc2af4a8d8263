package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.MainActivity;

/**
 * User cancelled a new zone (Cancel or Back on its name dialog): long presses go back to the plain map menu.
 */
public class ZoneCancelClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    final MainActivity activity;

    public ZoneCancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        onCancel(dialog);
    }

    @Override public void onCancel(DialogInterface dialog) {
        activity.mapMode = 0;
    }
}
