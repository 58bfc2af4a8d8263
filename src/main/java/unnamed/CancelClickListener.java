package unnamed;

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
        // 0 is Activity.RESULT_CANCELED; nothing is written.
        this.activity.setResult(0, returnIntent);
        this.activity.finish();
    }
}
