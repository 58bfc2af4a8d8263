// Stand-in for the chart SDK's native library nmsdk (vendor service side), which cannot be had: takes the place
// of BrinotorMobileServicesNative when the library is absent. No vendor account can be reached, so nobody is
// logged in, a login or password reset is answered "Unregistered" on the main thread, no objects or products
// are found, initialisation and the area download report failure.
package com.brinotor.android.nms.core.ntv;

import android.graphics.Point;

import com.brinotor.android.nms.BrinotorMobileServices$OnAuthenticationListener;
import com.brinotor.android.nms.BrinotorMobileServices$OnObjectsAtPointListener;
import com.brinotor.android.nms.BrinotorMobileServices$OnRefreshProductsListListener;
import com.brinotor.android.nms.BrinotorMobileServices$OnSearchWithStatusListListener;
import com.brinotor.android.nms.NMSEnum$NMSSearchCategory;
import com.brinotor.android.nms.NMSSettings;
import com.brinotor.android.nms.core.NSError;
import com.brinotor.android.nms.core.listen.NMSLoginWatcher;
import com.brinotor.android.nms.core.listen.NMSProductWatcher;
import com.brinotor.android.nms.core.listen.NMSSearchWatcher;
import com.brinotor.android.nms.core.protocol.BrinotorMobileServicesInterface;
import com.brinotor.android.nms.model.CGRect;

public class NmsdkStandInServices implements BrinotorMobileServicesInterface {

    /** The status a login gets when the vendor service does not know the account. */
    public static final String STATUS_UNREGISTERED = "Unregistered";

    private BrinotorMobileServices$OnAuthenticationListener authListener;
    private BrinotorMobileServices$OnRefreshProductsListListener productListener;
    private BrinotorMobileServices$OnSearchWithStatusListListener searchListener;
    private BrinotorMobileServices$OnObjectsAtPointListener objectsAtPointListener;

    @Override
    public boolean initializeWithSettings(NMSSettings settings, NSError error) {
        if (error != null) {
            error.setCode(-1);
            error.setMessage("native library nmsdk not available");
        }
        return false;
    }

    @Override
    public boolean loginForgotPassword(String username) {
        NMSLoginWatcher.onStatusChanged(STATUS_UNREGISTERED);
        return true;
    }

    @Override
    public boolean loginWithUser(String username, String password) {
        NMSLoginWatcher.onStatusChanged(STATUS_UNREGISTERED);
        return true;
    }

    @Override
    public boolean disableGPSServices() {
        return false;
    }

    @Override
    public boolean enableGPSServices() {
        return false;
    }

    @Override
    public boolean disableDownloadAreaSelectorAndConfirm(boolean action, CGRect rect) {
        return false;
    }

    @Override
    public boolean enableDownloadAreaSelector() {
        return false;
    }

    @Override
    public boolean searchGeoObjectsByCategory(NMSEnum$NMSSearchCategory category) {
        return false;
    }

    @Override
    public boolean searchGeoObjectsByName(String searchTerm) {
        return false;
    }

    @Override
    public void shutDown() {
    }

    @Override
    public boolean geoObjectsAtPoint(Point loc) {
        return false;
    }

    @Override
    public boolean isBrinotorUserLoggedIn() {
        return false;
    }

    @Override
    public String getUserName() {
        return "";
    }

    @Override
    public synchronized void setOnAuthentication(BrinotorMobileServices$OnAuthenticationListener listener) {
        if (authListener != null) NMSLoginWatcher.removeListener(authListener);
        authListener = listener;
        if (authListener != null) NMSLoginWatcher.addListener(authListener);
    }

    @Override
    public synchronized void setOnRefreshProducts(BrinotorMobileServices$OnRefreshProductsListListener listener) {
        if (productListener != null) NMSProductWatcher.removeListener(productListener);
        productListener = listener;
        if (productListener != null) NMSProductWatcher.addListener(productListener);
    }

    @Override
    public synchronized void setOnSearchWithStatus(BrinotorMobileServices$OnSearchWithStatusListListener listener) {
        if (searchListener != null) NMSSearchWatcher.removeListener(searchListener);
        searchListener = listener;
        if (searchListener != null) NMSSearchWatcher.addListener(searchListener);
    }

    @Override
    public synchronized void setOnObjectsAtPoint(BrinotorMobileServices$OnObjectsAtPointListener listener) {
        if (objectsAtPointListener != null) NMSSearchWatcher.removeListener(objectsAtPointListener);
        objectsAtPointListener = listener;
        if (objectsAtPointListener != null) NMSSearchWatcher.addListener(objectsAtPointListener);
    }
}
