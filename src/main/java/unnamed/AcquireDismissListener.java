/*
 * Click handler that closes the acquire fragment it was built with by calling its dismiss method
 * when the bound view is tapped.
 */
package unnamed;

import android.view.View;

import com.valtarel.skulist.AcquireFragment;

/**
 * Dismisses the fragment
 */
public class AcquireDismissListener implements View.OnClickListener {

    final AcquireFragment fragment;

    public AcquireDismissListener(AcquireFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public void onClick(View view) {
        fragment.dismiss();
    }
}
