/*
 * View click handler with an empty onClick, so clicks on the view it is attached to run no code.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.MainActivity;

public class NoOpViewClickListener implements View.OnClickListener {
    final MainActivity activity;

    public NoOpViewClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
    }
}
