/*
 * Dialog button handler that sets RESULT_CANCELED with an empty Intent as the activity's result
 * and then finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.valtarel.beacon.SaveBeaconsCSVActivity;

public class SaveBeaconsCancelListener implements  android.content.DialogInterface.OnClickListener {
    private final SaveBeaconsCSVActivity activity;

    public SaveBeaconsCancelListener(SaveBeaconsCSVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //set cancel result
        Intent resultIntentCancel = new Intent();
        // setResult must run before finish(), because the result is handed back when the activity
        // finishes.
        activity.setResult(Activity.RESULT_CANCELED, resultIntentCancel);
        activity.finish();
    }
}
