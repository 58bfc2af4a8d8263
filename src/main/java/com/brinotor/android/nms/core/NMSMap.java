/*
 * Starts the core once and hands out the implementation objects behind the public API types. The
 * map view and services get native-backed classes when the nmsdk library loaded, and the
 * NmsdkStandIn classes otherwise. All other supported types always get their native class. The
 * class also shows the login or subscriptions dialog on the current foreground activity.
 */
package com.brinotor.android.nms.core;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import com.brinotor.android.nms.NMSCircle;
import com.brinotor.android.nms.NMSGroundOverlay;
import com.brinotor.android.nms.NMSMapView;
import com.brinotor.android.nms.NMSMarker;
import com.brinotor.android.nms.NMSPolygon;
import com.brinotor.android.nms.NMSPolyline;
import com.brinotor.android.nms.NMSProjection;
import com.brinotor.android.nms.BrinotorMobileServices;
import com.brinotor.android.nms.R;
import com.brinotor.android.nms.core.ntv.NMSCircleNative;
import com.brinotor.android.nms.core.ntv.NMSGroundOverlayNative;
import com.brinotor.android.nms.core.ntv.NMSMapViewNative;
import com.brinotor.android.nms.core.ntv.NMSMarkerNative;
import com.brinotor.android.nms.core.ntv.NmsdkStandInMapView;
import com.brinotor.android.nms.core.ntv.NmsdkStandInServices;
import com.brinotor.android.nms.core.ntv.NMSPolygonNative;
import com.brinotor.android.nms.core.ntv.NMSPolylineNative;
import com.brinotor.android.nms.core.ntv.NMSProjectionNative;
import com.brinotor.android.nms.core.ntv.BrinotorMobileServicesNative;
import com.brinotor.android.nms.core.protocol.NMSMapViewInterface;
import com.brinotor.android.nms.ui.Dialog.LoginDialogFragment;
import com.brinotor.android.nms.ui.Dialog.SubscriptionsDialogFragment;

/**
 * Class used to retrieve core native implementation
 */
public class NMSMap {

    /**
     * Set only after init returns; JNIHelper.init catches its own exceptions, so a startup that
     * failed partway still counts as started.
     */
    private static boolean mStarted;

    /**
     * synchronized so two concurrent callers cannot both see mStarted false and run init twice.
     */
    public static synchronized void start(Context applicationContext) {

        if(!mStarted) {
            init();
            mStarted = true;
        }
    }

    private static void init() {
        JNIHelper.init();
    }


    /**
     * Shows the subscriptions dialog to a logged-in user and the login dialog otherwise, both with
     * DialogFragmentTheme. A reflection failure, or a null activity leading to a
     * NullPointerException, is printed and swallowed.
     */
    public static void showLogin() {
        try {
            final Activity activity = JNIHelper.getActivity();

            FragmentManager fragmentManager = activity.getFragmentManager();

            if (BrinotorMobileServices.isBrinotorUserLoggedIn()) {
                SubscriptionsDialogFragment sdf = new SubscriptionsDialogFragment();
                sdf.setStyle(android.app.DialogFragment.STYLE_NORMAL, R.style.DialogFragmentTheme);
                sdf.show(fragmentManager, "");
            } else {
                LoginDialogFragment ldf = new LoginDialogFragment();
                ldf.setStyle(android.app.DialogFragment.STYLE_NORMAL, R.style.DialogFragmentTheme);
                ldf.show(fragmentManager, "");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses the map view implementation from whether the native library loaded.
     */
    public static NMSMapViewInterface getImplementor(NMSMapView apiInstance) {
        if (!JNIHelper.isNativeLoaded()) return new NmsdkStandInMapView(apiInstance);
        return new NMSMapViewNative(apiInstance);
    }


    public static <I, E> I impl(E origin) {

        // Only this type depends on the native library; the other types below always get their
        // native class.
        if (origin instanceof BrinotorMobileServices) {
            if (!JNIHelper.isNativeLoaded()) return (I) new NmsdkStandInServices();
            return (I) new BrinotorMobileServicesNative((BrinotorMobileServices) origin);

        }

        if (origin instanceof NMSCircle) {
            return (I) new NMSCircleNative((NMSCircle) origin);
        }

        if (origin instanceof NMSCircle) {
            return (I) new NMSCircleNative((NMSCircle) origin);
        }

        if (origin instanceof NMSPolygon) {
            return (I) new NMSPolygonNative((NMSPolygon) origin);
        }

        if (origin instanceof NMSPolyline) {
            return (I) new NMSPolylineNative((NMSPolyline) origin);
        }

        if (origin instanceof NMSMarker) {
            return (I) new NMSMarkerNative((NMSMarker) origin);
        }


        if (origin instanceof NMSGroundOverlay) {
            return (I) new NMSGroundOverlayNative((NMSGroundOverlay) origin);
        }

        if (origin instanceof NMSProjection) {
            return (I) new NMSProjectionNative((NMSProjection) origin);
        }

        // Reached for unsupported types and for a null origin, because instanceof is false for
        // null.
        return null;

    }
}
