/*
 * Removes the premium purchase area from the main screen and remembers that choice: it widens the
 * contents layout, hides the buy container and stores premium_visible as false.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

public class HidePremiumRunnable implements Runnable {

    final MainActivity activity;

    //constructor
    public HidePremiumRunnable(final MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        LinearLayout linearContents = (LinearLayout) activity.findViewById(R.id.LinearContents);
        LinearLayout.LayoutParams paramsTemp = (LinearLayout.LayoutParams) linearContents.getLayoutParams();
        // The weight is changed on the existing LayoutParams and reapplied with setLayoutParams so
        // the layout is requested again.
        paramsTemp.weight = 100;
        linearContents.setLayoutParams(paramsTemp);
        LinearLayout linearBuyContainer = (LinearLayout) activity.findViewById(R.id.LinearBuy_container);
        // GONE, unlike INVISIBLE, also frees the container's space for the contents.
        linearBuyContainer.setVisibility(View.GONE);
        MainActivity.getEditor(activity).putBoolean("premium_visible", false);
        MainActivity.getEditor(activity).commit();
    }
}
