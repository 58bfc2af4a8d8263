/*
 * Holds the main activity's premium purchase and subscription state in memory, together with the
 * default shared preferences and an editor opened on them. The state fields start as false or zero
 * and are written only through the static setters, each of which takes the controller and returns
 * the value it just stored. isPremium combines the monthly, yearly and one-off purchase flags,
 * while isPremiumSubscribed leaves out the purchase.
 */
package com.valtarel.paid;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.BillingPurchaseListener;

public class MainViewController {
	private static final String TAG = MainViewController.class.getSimpleName();
	private MainActivity activity;

	private boolean premiumMonthlySubscribed;
	private boolean premiumPurchased;
	private boolean premiumYearlySubscribed;
	private long premiumExpiryMillis;
	private boolean purchaseUpdated;

	SharedPreferences preferences;
	public SharedPreferences.Editor editor;

	/**
	 * The pattern gives day, month and four-digit year, followed by 24-hour time to the second.
	 */
	public DateTimeFormatter dateFormatter = DateTimeFormat
			.forPattern("dd-MM-yyyy HH:mm:ss");

	/**
	 * This field initializer runs before the constructor body, so activity is still null at this
	 * point; the listener receives the controller, through which getActivity can reach the
	 * activity later.
	 */
	private final BillingPurchaseListener updateListener = new BillingPurchaseListener(
			this, null);

	public MainViewController(final MainActivity activity) {
		this.activity = activity;
		this.purchaseUpdated = false;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		editor = preferences.edit();
	}

	public BillingPurchaseListener getUpdateListener() {
		return updateListener;
	}

	public boolean isPremium() {
		return isPremiumMonthlySubscribed() || isPremiumYearlySubscribed()
				|| isPremiumPurchased();
	}

	public boolean isPremiumMonthlySubscribed() {
		return this.premiumMonthlySubscribed;
	}

	public boolean isPremiumPurchased() {
		return this.premiumPurchased;
	}

	public boolean isPremiumSubscribed() {
		return isPremiumMonthlySubscribed() || isPremiumYearlySubscribed();
	}

	public boolean isPremiumYearlySubscribed() {
		return this.premiumYearlySubscribed;
	}

	public long getPremiumExpiryDateTimeMillis() {
		return this.premiumExpiryMillis;
	}

	public boolean isPurchaseUpdated() {
		return purchaseUpdated;
	}

	public static MainActivity getActivity(MainViewController instance) {
		return instance.activity;
	}

	public static boolean setPremiumMonthlySubscribed(
			MainViewController instance, boolean boolGetter) {
		return (instance.premiumMonthlySubscribed = boolGetter);
	}

	public static boolean setPremiumPurchased(MainViewController instance,
			boolean boolGetter) {
		return (instance.premiumPurchased = boolGetter);
	}

	public static boolean setPremiumYearlySubscribed(MainViewController instance,
			boolean boolGetter) {
		return (instance.premiumYearlySubscribed = boolGetter);
	}

	public static long setPremiumExpiryMillis(MainViewController instance,
			long expiryGetter) {
		return (instance.premiumExpiryMillis = expiryGetter);
	}

	public static boolean setPurchaseUpdated(MainViewController instance,
			boolean updateGetter) {
		return (instance.purchaseUpdated = updateGetter);
	}

	public static long getPremiumExpiryMillis(MainViewController instance) {
		return instance.premiumExpiryMillis;
	}

	public static String getTag() {
		return TAG;
	}
}
