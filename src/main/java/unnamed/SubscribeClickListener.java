/*
 * Sends a click on the bound view to the activity's subscribe-or-purchase premium offer, ignoring
 * which view was clicked.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.MainActivity;

public class SubscribeClickListener implements View.OnClickListener {

    final MainActivity activity;

    //constructor
    public SubscribeClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onClick (View view){
        activity.offerToSubscribeOrPurchasePremium();
    }

}
