/*
 * Turns billing callbacks into premium flags and an expiry time on the controller, saves them, and
 * notifies the activity. onPurchasesUpdated first resets every flag and sets the expiry to epoch
 * zero, so the result reflects only the purchases in the latest list. Each subscription's expiry
 * is stepped forward in whole periods from its purchase time until it lies in the future. When
 * several purchases are present, the latest expiry wins. Values are committed through the
 * controller's editor before onPremiumStatusUpdated runs, so the activity reads the fresh state.
 */
package unnamed;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.valtarel.billing.BillingManager$BillingUpdatesListener;
import com.valtarel.paid.MainViewController;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class BillingPurchaseListener implements BillingManager$BillingUpdatesListener {
    final MainViewController controller;

    private BillingPurchaseListener(MainViewController controller) {
        this.controller = controller;
    }

    /**
     * Only forwards to the private constructor; the second argument is not used.
     */
    public BillingPurchaseListener(MainViewController controller, BillingListenerAccess ignored) {
        this(controller);

    }

    @Override
    public void onBillingClientSetupFinished() {
        MainViewController.getActivity(controller).onBillingSetupFinished();
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        Log.d(MainViewController.getTag(), "Consumption finished. Purchase token: " + token + ", result: " + result);
        Log.d(MainViewController.getTag(), "End consumption flow.");
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // The reset comes first, so a subscription missing from this list ends up unsubscribed. An
        // empty list leaves all three flags false and the expiry at 0.
        MainViewController.setPremiumMonthlySubscribed(controller, false);
        MainViewController.setPremiumYearlySubscribed(controller, false);
        MainViewController.setPremiumPurchased(controller, false);
        MainViewController.setPremiumExpiryMillis(controller, new DateTime(0L).getMillis());

        for (Purchase purchase : purchases) {
            DateTime purchaseDate = new DateTime(purchase.getPurchaseTime(), DateTimeZone.UTC);
            switch (purchase.getSku()) {
                case "premium_1m_12.5":
                    MainViewController.setPremiumMonthlySubscribed(controller, true);

                    Log.d(MainViewController.getTag(), "premium_1m_12.5 subscribed on " + controller.dateFormatter.withLocale(Locale.US).withZone(DateTimeZone.UTC).print(purchaseDate));

                    // Starts one month after purchase and adds months until the date is past now.
                    // For example, a purchase on 10 Jan with now on 20 Mar steps to 10 Feb, then
                    // 10 Mar, then 10 Apr, which is kept. Joda clamps the day at month end, so a
                    // 31 Jan purchase goes to 28 Feb and stays on the 28th after that.
                    DateTime premiumDateTimeTemp1m = new DateTime(purchaseDate.plusMonths(1), DateTimeZone.UTC);
                    while (premiumDateTimeTemp1m.getMillis() <= System.currentTimeMillis()) {
                        premiumDateTimeTemp1m = new DateTime(premiumDateTimeTemp1m.plusMonths(1), DateTimeZone.UTC);
                    }

                    // Math.max keeps the later expiry when a monthly and a yearly purchase are
                    // both present.
                    MainViewController.setPremiumExpiryMillis(controller, Math.max(MainViewController.getPremiumExpiryMillis(controller), premiumDateTimeTemp1m.getMillis()));
                    Log.d(MainViewController.getTag(), "premium_1m_12.5 expires on " + controller.dateFormatter.withLocale(Locale.US).withZone(DateTimeZone.UTC).print(premiumDateTimeTemp1m));

                    break;
                case "premium_1y_25":
                    MainViewController.setPremiumYearlySubscribed(controller, true);

                    Log.d(MainViewController.getTag(), "premium_1y_25 subscribed on " + controller.dateFormatter.withLocale(Locale.US).withZone(DateTimeZone.UTC).print(purchaseDate));

                    // Steps in whole years the same way; a 29 Feb purchase becomes 28 Feb in a
                    // non-leap year.
                    DateTime premiumDateTimeTemp1y = new DateTime(purchaseDate.plusYears(1), DateTimeZone.UTC);
                    while (premiumDateTimeTemp1y.getMillis() <= System.currentTimeMillis()) {
                        premiumDateTimeTemp1y = new DateTime(premiumDateTimeTemp1y.plusYears(1), DateTimeZone.UTC);
                    }
                    MainViewController.setPremiumExpiryMillis(controller, Math.max(MainViewController.getPremiumExpiryMillis(controller), premiumDateTimeTemp1y.getMillis()));
                    Log.d(MainViewController.getTag(), "premium_1y_25 expires on " + controller.dateFormatter.withLocale(Locale.US).withZone(DateTimeZone.UTC).print(premiumDateTimeTemp1y));

                    break;
                // A lifetime purchase sets only the purchased flag and leaves the expiry
                // untouched.
                case "premium_lifetime":
                    MainViewController.setPremiumPurchased(controller, true);
                    Log.d(MainViewController.getTag(), "premium_lifetime purchased");
            }
        }

        MainViewController.setPurchaseUpdated(controller, true);

        // The booleans come from the controller's getters, so they reflect the flags set above.
        // commit writes synchronously, so the values are stored before the activity is told below.
        controller.editor.putBoolean("isPremiumPurchased", controller.isPremiumPurchased());
        controller.editor.putBoolean("isPremiumSubscribed", controller.isPremiumSubscribed());
        controller.editor.putBoolean("isPremium", controller.isPremium());
        controller.editor.putLong("mPremiumExpiryDateTimeMillis", MainViewController.getPremiumExpiryMillis(controller));
        controller.editor.commit();


        // emitted when a new set of purchases has been reported successfully
        Log.d(MainViewController.getTag(), "isPremiumForced: " + false);
        Log.d(MainViewController.getTag(), "isPremiumMonthlySubscribed: " + controller.isPremiumMonthlySubscribed());
        Log.d(MainViewController.getTag(), "isPremiumYearlySubscribed: " + controller.isPremiumYearlySubscribed());
        Log.d(MainViewController.getTag(), "isPremiumPurchased: " + controller.isPremiumPurchased());
        Log.d(MainViewController.getTag(), "isPremium: " + controller.isPremium());
        MainViewController.getActivity(controller).onPremiumStatusUpdated();
    }
}
