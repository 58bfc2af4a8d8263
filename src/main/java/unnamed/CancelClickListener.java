/*
 * Cancel button for the beacon export screen: it ends the activity with a canceled result and
 * writes no files.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valtarel.beacon.SaveBeaconsCSVActivity;

public class CancelClickListener implements View.OnClickListener {
    final SaveBeaconsCSVActivity activity;

    public CancelClickListener(SaveBeaconsCSVActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent returnIntent = new Intent();
        // The result intent carries no extras.
        this.activity.setResult(Activity.RESULT_CANCELED, returnIntent);
        // setResult is called before finish so the caller receives the result.
        this.activity.finish();
    }
}
