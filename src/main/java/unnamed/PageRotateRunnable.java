/*
 * Advances the acquire fragment's pager with animation, first wrapping the shared current page
 * back to 0 once it reaches the page count.
 */
package unnamed;

import android.util.Log;

import com.valtarel.skulist.AcquireFragment;

public class PageRotateRunnable implements Runnable {

    final AcquireFragment fragment;

    public PageRotateRunnable(final AcquireFragment fragment) {
        super();

        this.fragment = fragment;
    }

    public void run() {
        // A page equal to the array length is past the last index: with 3 pages, page 3 resets to
        // 0.
        if (AcquireFragment.getCurrentPage() == AcquireFragment.getPages().length) {
            AcquireFragment.setCurrentPage(0);
        }
        AcquireFragment.getPager().setCurrentItem(AcquireFragment.getPagerItem(), true);
        Log.d("AcquireFragment", "currentPage: " + AcquireFragment.getCurrentPage());
    }
}
