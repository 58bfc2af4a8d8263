/*
 * Defines the service operations the Java API calls on its native delegate: initialization, login,
 * GPS toggling, download area selection, geo object search and hit testing, and listener
 * registration.
 */
package com.brinotor.android.nms.core.protocol;

import android.graphics.Point;

import com.brinotor.android.nms.NMSEnum$NMSSearchCategory;
import com.brinotor.android.nms.NMSSettings;
import com.brinotor.android.nms.BrinotorMobileServices$OnAuthenticationListener;
import com.brinotor.android.nms.BrinotorMobileServices$OnObjectsAtPointListener;
import com.brinotor.android.nms.BrinotorMobileServices$OnRefreshProductsListListener;
import com.brinotor.android.nms.BrinotorMobileServices$OnSearchWithStatusListListener;
import com.brinotor.android.nms.core.NSError;
import com.brinotor.android.nms.model.CGRect;

/**
 * Implemented by BrinotorMobileServicesNative, which forwards each call to native code.
 */
public interface BrinotorMobileServicesInterface extends DelegateInterface {

	/**
	 * In the native implementation, after one successful call, later calls return true without
	 * using settings or error.
	 */
	boolean initializeWithSettings(NMSSettings settings, NSError error);

	boolean loginForgotPassword(String username);

	boolean loginWithUser(String username, String password);

	boolean disableGPSServices();

	boolean enableGPSServices();

	boolean disableDownloadAreaSelectorAndConfirm(boolean action, CGRect rect);

	boolean enableDownloadAreaSelector();

	/**
	 * The implementation sends the category's ordinal to native code.
	 */
	boolean searchGeoObjectsByCategory(NMSEnum$NMSSearchCategory category);

	boolean searchGeoObjectsByName(String searchTerm);

	void shutDown();

	/**
	 * The implementation adds the current view's scroll offset to loc before forwarding it.
	 */
	boolean geoObjectsAtPoint(Point loc);

	boolean isBrinotorUserLoggedIn();

	String getUserName();

    /**
     * In BrinotorMobileServicesNative, each setter replaces the previous listener, and null
     * clears it.
     */
    void setOnAuthentication(BrinotorMobileServices$OnAuthenticationListener listener);

    void setOnRefreshProducts(BrinotorMobileServices$OnRefreshProductsListListener listener);

    void setOnSearchWithStatus(BrinotorMobileServices$OnSearchWithStatusListListener listener);

    void setOnObjectsAtPoint(BrinotorMobileServices$OnObjectsAtPointListener listener);
}
