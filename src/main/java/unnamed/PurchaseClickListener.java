/*
 * Clicking the bound view opens the activity's subscribe-or-purchase premium offer; the clicked
 * view itself is not used.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.MainActivity;

public class PurchaseClickListener implements View.OnClickListener {

    final MainActivity activity;

    //constructor
    public PurchaseClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onClick (View view){
        activity.offerToSubscribeOrPurchasePremium();
    }

}
