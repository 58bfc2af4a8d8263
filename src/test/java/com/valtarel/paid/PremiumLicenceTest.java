package com.valtarel.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.valtarel.skulist.AcquireFragment;
import com.valtarel.skulist.row.SkuRowData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.SkuDetailsCallback;

/**
 * Premium and licence: at start the licence check refuses (status -1 and its dialog) and the
 * billing answers unpaid, so a premium flag left from before is cleared; the premium offer opens
 * from the buy strip's button, lists the premium products by price, and buying one ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocationManagerTarget29.class, ShadowToastTarget29.class, com.valtarel.chart.ShadowZoomButtonsController.class})
public class PremiumLicenceTest {

    private MainActivity main;

    @Before
    public void setUp() {
        CoreTestSupport.grantPermissionsAndGoOffline();
        CoreTestSupport.markNotFirstRun();
        CoreTestSupport.prefs().edit().putBoolean("isPremium", true).putInt("license_status", 1).commit();
        main = CoreTestSupport.startMain().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void licenceRefusedAndBillingUnpaidAtStart() {
        assertEquals(-1, CoreTestSupport.prefs().getInt("license_status", 0));
        AlertDialog licenceDialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(d.getContext().getResources().getIdentifier("alertTitle", "id", "android"));
            if (title != null && main.getString(R.string.unlicensed_dialog_title).contentEquals(title.getText())) licenceDialog = (AlertDialog) d;
        }
        assertNotNull("licence dialog shown", licenceDialog);
        assertFalse(CoreTestSupport.prefs().getBoolean("isPremium", true));
        assertFalse(MainActivity.isPremium(main));
        // its button closes the map screen
        licenceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void premiumOfferListsProductsByPriceAndBuyingEndsUnpaid() {
        // unpaid: the map screen shows the buy strip, and its button opens the offer
        assertEquals(View.VISIBLE, main.findViewById(R.id.LinearBuy_container).getVisibility());
        assertTrue(CoreTestSupport.prefs().getBoolean("premium_visible", false));
        main.findViewById(R.id.button_get_premium).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AcquireFragment fragment = MainActivity.getAcquireFragment(main);
        assertNotNull(fragment);
        assertTrue(fragment.isAdded());
        assertTrue(main.isAcquireFragmentShown());

        // the store's listings: ours are kept (in-app ones too), sorted by price; others dropped
        List<SkuRowData> rows = new ArrayList<>();
        new SkuDetailsCallback(fragment, rows).onSkuDetailsResponse(BillingClient.BillingResponse.OK, Arrays.asList(
                new SkuDetails("premium_1y_25", BillingClient.SkuType.SUBS, "Year", "One year", "25,00 EUR", 25000000L),
                new SkuDetails("someone_else", BillingClient.SkuType.SUBS, "Other", "Not ours", "1,00 EUR", 1000000L),
                new SkuDetails("premium_lifetime", BillingClient.SkuType.INAPP, "Lifetime", "For ever", "60,00 EUR", 60000000L),
                new SkuDetails("premium_1m_12.5", BillingClient.SkuType.SUBS, "Month", "One month", "2,50 EUR", 2500000L)));
        shadowOf(Looper.getMainLooper()).idle();
        List<SkuRowData> shown = fragment.getSkusAdapter().getRows();
        assertEquals(3, shown.size());
        assertEquals("premium_1m_12.5", shown.get(0).getSku());
        assertEquals("premium_1y_25", shown.get(1).getSku());
        assertEquals("premium_lifetime", shown.get(2).getSku());

        // buying the month: the billing answers, nothing is bought
        fragment.getSkusAdapter().onButtonClicked(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CoreTestSupport.prefs().getBoolean("isPremium", true));
        assertFalse(MainActivity.isPremium(main));

        // the "not now" button closes the offer
        fragment.getView().findViewById(R.id.but_dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isAcquireFragmentShown());
    }
}
