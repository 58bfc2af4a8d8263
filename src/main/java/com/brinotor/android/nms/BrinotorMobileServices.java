/*
 * Static entry point of the services API: a static initializer builds one hidden instance and asks
 * NMSMap.impl for its BrinotorMobileServicesInterface, and most public methods just forward to
 * that implementor. It also remembers the last NMSMapView constructed, which NMSMapView registers
 * through setCurrentView, so calls that need a map view can reach it without the caller passing
 * one. brinotorUser goes straight to NMSMap.showLogin, and version returns a constant, so neither
 * touches the implementor.
 */
package com.brinotor.android.nms;

import android.graphics.Point;

import com.brinotor.android.nms.core.NMSMap;
import com.brinotor.android.nms.core.NSError;
import com.brinotor.android.nms.core.protocol.BrinotorMobileServicesInterface;

public final class BrinotorMobileServices
{

    public static boolean initializeWithSettings(NMSSettings settings, NSError error)
    {
        return instance.implementor.initializeWithSettings(settings, error);
    }

    public static void shutDown()
    {
        instance.implementor.shutDown();
    }

    public static boolean geoObjectsAtPoint(Point pt)
    {
        return instance.implementor.geoObjectsAtPoint(pt);
    }

    public static boolean searchGeoObjectsByName(String name)
    {
        return instance.implementor.searchGeoObjectsByName(name);
    }

    public static boolean searchGeoObjectsByCategory(NMSEnum$NMSSearchCategory category)
    {
        return instance.implementor.searchGeoObjectsByCategory(category);
    }

    public static void brinotorUser()
    {
        NMSMap.showLogin();
    }

    public static boolean isBrinotorUserLoggedIn()
    {
        return instance.implementor.isBrinotorUserLoggedIn();
    }

    public static boolean enableDownloadAreaSelector()
    {
        return instance.implementor.enableDownloadAreaSelector();
    }

    public static boolean disableDownloadAreaSelectorAndConfirm(boolean confirm)
    {
        // Requires a current map view: mCurrentMapView stays null until an NMSMapView has been
        // constructed, and the selected rectangle is read from it at call time and passed along
        // with the flag.
        return instance.implementor.disableDownloadAreaSelectorAndConfirm(confirm, mCurrentMapView.getSelectedRect());
    }

    public static boolean enableGPSServices()
    {
        return instance.implementor.enableGPSServices();
    }

    public static boolean disableGPSServices()
    {
        return instance.implementor.disableGPSServices();
    }

    public static boolean loginWithUser(String name, String password)
    {
        return instance.implementor.loginWithUser(name, password);
    }

    public static boolean loginForgotPassword(String name)
    {
        return instance.implementor.loginForgotPassword(name);
    }

    public static String getUserName()
    {
        return instance.implementor.getUserName();
    }

    public static NMSMapView getCurrentView()
    {
        return mCurrentMapView;
    }

    /**
     * Package-private and called from the NMSMapView constructor, so each newly built view
     * replaces the previous one as current.
     */
    static void setCurrentView(NMSMapView view)
    {
        mCurrentMapView = view;
    }

    public static String version()
    {
        return VERSION;
    }

    public static void setOnAuthentication(BrinotorMobileServices$OnAuthenticationListener listener)
    {
        instance.implementor.setOnAuthentication(listener);
    }

    public static void setOnRefreshProducts(BrinotorMobileServices$OnRefreshProductsListListener listener)
    {
        instance.implementor.setOnRefreshProducts(listener);
    }

    public static void setOnObjectsAtPoint(BrinotorMobileServices$OnObjectsAtPointListener listener)
    {
        instance.implementor.setOnObjectsAtPoint(listener);
    }

    public static void setOnSearchWithStatus(BrinotorMobileServices$OnSearchWithStatusListListener listener)
    {
        instance.implementor.setOnSearchWithStatus(listener);
    }

    private static final String VERSION = "1.0";

    private static BrinotorMobileServices instance;

    /**
     * Runs once when the class is first used; NMSMap.impl receives the new object before its
     * implementor field is assigned, and the cast throws ClassCastException if the returned object
     * does not implement the interface.
     */
    static
    {
        BrinotorMobileServices implementor = new BrinotorMobileServices();
        implementor.implementor = (BrinotorMobileServicesInterface) NMSMap.impl(implementor);
        instance = implementor;
    }

    private  BrinotorMobileServicesInterface implementor;

    private static NMSMapView mCurrentMapView;

}
