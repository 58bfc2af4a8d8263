/*
 * Bridges the service API to native code: each public method forwards the owning
 * BrinotorMobileServices in ref, plus its arguments, to a matching native method, turning Java
 * types into primitives or model objects first. initializeWithSettings sends device and display
 * details to native code before the native init call. A static flag shared by every instance skips
 * that setup once it has succeeded. The listener setters keep one registered listener per kind in
 * the watcher classes and swap them under the instance lock.
 */
package com.brinotor.android.nms.core.ntv;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brinotor.android.nms.NMSEnum$NMSSearchCategory;
import com.brinotor.android.nms.NMSSettings;
import com.brinotor.android.nms.BrinotorMobileServices;
import com.brinotor.android.nms.BrinotorMobileServices$OnAuthenticationListener;
import com.brinotor.android.nms.BrinotorMobileServices$OnObjectsAtPointListener;
import com.brinotor.android.nms.BrinotorMobileServices$OnRefreshProductsListListener;
import com.brinotor.android.nms.BrinotorMobileServices$OnSearchWithStatusListListener;
import com.brinotor.android.nms.R;
import com.brinotor.android.nms.core.JNIHelper;
import com.brinotor.android.nms.core.NSError;
import com.brinotor.android.nms.core.listen.NMSLoginWatcher;
import com.brinotor.android.nms.core.listen.NMSProductWatcher;
import com.brinotor.android.nms.core.listen.NMSSearchWatcher;
import com.brinotor.android.nms.core.protocol.BrinotorMobileServicesInterface;
import com.brinotor.android.nms.model.CGPoint;
import com.brinotor.android.nms.model.CGRect;

import java.util.UUID;

/**
 * Java side of the service bridge: every call forwards `ref`, the owning BrinotorMobileServices,
 * to a native method.
 */
public class BrinotorMobileServicesNative extends NMSDelegateObject<BrinotorMobileServices> implements BrinotorMobileServicesInterface {
	/**
	 * Log tag for the four info lines written during initialization.
	 */
	private static final String TAG = "BrinotorMobileServicesNative";
	/**
	 * Static, so shared by all instances: once one instance initializes successfully,
	 * initializeWithSettings on any instance returns true at once.
	 */
	private static boolean mInitialized = false;
	
	@Override
	public boolean initializeWithSettings(final NMSSettings settings, NSError error) {
		// On this early return no native code runs, and settings and error are left untouched.
		if (mInitialized)
			return true;
		
		final Context context = JNIHelper.getContext();
		// A new random UUID is made on every call that gets past the guard; nothing here stores
		// it, so each process start sends a different device id.
		final String deviceId = UUID.randomUUID().toString();
		final String systemVersion = android.os.Build.VERSION.RELEASE;
		final String deviceModel = android.os.Build.MODEL;
		// isTablet is read from a boolean resource, so its value follows the resource qualifiers
		// matched for the current device configuration.
		final boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
		// Device and display info go to native code before the native initializeWithSettings call
		// below, so they are already set when it runs.
		setDeviceInfo(deviceId, systemVersion, deviceModel, isTablet);
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// density is the scale factor, for example 2.0 on a 320 dpi screen, and it lands in the
		// native parameter named dpi.
		setDisplayInfo(displayMetrics.density, displayMetrics.widthPixels, displayMetrics.heightPixels);
		
		// The package name is the app name passed to native init.
		final String appName = context.getPackageName();
		Log.i(TAG, "systemVersion:" + systemVersion);
		Log.i(TAG, "deviceModel:" + deviceModel);
		Log.i(TAG, "isTablet:" + (isTablet ? "true" : "false"));
		Log.i(TAG, "appName:" + appName);
		
		// Calls the static native overload; error is passed on unchanged.
		final boolean result = initializeWithSettings(ref, settings, error, appName);
		// The flag is set only when the native call succeeds, so a failed call can be repeated.
		mInitialized = result;
		return result;
	}

	/**
	 * Instance helper that adds ref so the static native method receives the owning object;
	 * setDisplayInfo below follows the same pattern.
	 */
	private void setDeviceInfo(String deviceId, String systemVersion, String deviceModel, boolean isTablet) {
		setDeviceInfo(ref, deviceId, systemVersion, deviceModel, isTablet);
	}

	private void setDisplayInfo(float density, int widthPixels, int heightPixels) {
		setDisplayInfo(ref, density, widthPixels, heightPixels);
	}

	/**
	 * Hands ref to NMSDelegateObject; the ref field used throughout this class is inherited from
	 * there.
	 */
	public BrinotorMobileServicesNative(BrinotorMobileServices ref) {
		super(ref);
	}
	
	@Override
	public boolean isBrinotorUserLoggedIn() {
		return isBrinotorUserLoggedIn(ref);
	}
	
	@Override
	public boolean geoObjectsAtPoint(final Point loc) {
		// shift the screen point by the current view's scroll offset
		final CGPoint point = CGPoint.CGPointMake(BrinotorMobileServices.getCurrentView().getScrollX() + loc.x,
				BrinotorMobileServices.getCurrentView().getScrollY() + loc.y);
		// For loc (100, 200) with the current view scrolled to (0, 50), the point sent is (100,
		// 250); the same shifted point goes to both native parameters, loc and screenLoc.
		return geoObjectsAtPoint(ref, point, point);
	}

	@Override
	public void shutDown() {
		shutDown(ref);
	}

	@Override
	public boolean searchGeoObjectsByName(String searchTerm) {
		return searchGeoObjectsByName(ref, searchTerm);
	}

	@Override
	public boolean searchGeoObjectsByCategory(NMSEnum$NMSSearchCategory category) {
		// The category travels as its ordinal, so reordering the enum constants changes the
		// integer native code receives; a null category throws NullPointerException here.
		return searchGeoObjectsByCategory(ref, category.ordinal());
	}

	@Override
	public boolean enableDownloadAreaSelector() {
		return enableDownloadAreaSelector(ref);
	}

	@Override
	public boolean disableDownloadAreaSelectorAndConfirm(boolean action, CGRect rect) {
		// The rect is unpacked into four ints in the order llx, lly, urx, ury; a null rect throws
		// before any native call.
		return disableDownloadAreaSelectorAndConfirm(ref, action, rect.getLlx(), rect.getLly(), rect.getUrx(), rect.getUry());
	}

	@Override
	public boolean enableGPSServices() {
		return enableGPSServices(ref);
	}

	@Override
	public boolean disableGPSServices() {
		return disableGPSServices(ref);
	}

	@Override
	public boolean loginWithUser(String username, String password) {
		return loginWithUser(ref, username, password);
	}

	@Override
	public boolean loginForgotPassword(String username) {
		return loginForgotPassword(ref, username);
	}


	@Override
	public String getUserName() {
		return getUserName(ref);
	}
	
	/**
	 * Each field holds the listener currently registered for one callback kind, so the matching
	 * setter can unregister it before storing a new one.
	 */
	private BrinotorMobileServices$OnAuthenticationListener authListener;
	private BrinotorMobileServices$OnRefreshProductsListListener productListener;
	private BrinotorMobileServices$OnSearchWithStatusListListener searchListener;
	private BrinotorMobileServices$OnObjectsAtPointListener objectsAtPointListener;
	
	/**
	 * synchronized keeps the remove, store and add steps of one setter from interleaving with
	 * another setter on this instance. Passing the same listener again removes and re-adds it;
	 * passing null only removes the old one.
	 */
	@Override
	public synchronized void setOnAuthentication(BrinotorMobileServices$OnAuthenticationListener listener) {
		if (authListener != null) {
	        NMSLoginWatcher.removeListener(authListener);
		}
		this.authListener = listener;
		if (authListener != null) {
	        NMSLoginWatcher.addListener(authListener);
		}
	}

	@Override
	public synchronized void setOnRefreshProducts(BrinotorMobileServices$OnRefreshProductsListListener listener) {
		if (productListener != null) {
			NMSProductWatcher.removeListener(productListener);
		}
		this.productListener = listener;
		if (productListener != null) {
			NMSProductWatcher.addListener(listener);
		}
	}

	@Override
	public synchronized void setOnSearchWithStatus(BrinotorMobileServices$OnSearchWithStatusListListener listener) {
		if (searchListener != null) {
			NMSSearchWatcher.removeListener(searchListener);
		}
		this.searchListener = listener;
		if (searchListener != null) {
			NMSSearchWatcher.addListener(listener);
		}
	}
	
	@Override
	public synchronized void setOnObjectsAtPoint(BrinotorMobileServices$OnObjectsAtPointListener listener) {
		if (objectsAtPointListener != null) {
			// Registered with NMSSearchWatcher, the same watcher as the search listener, but
			// through its own field, so replacing one does not unregister the other.
			NMSSearchWatcher.removeListener(objectsAtPointListener);
		}
		this.objectsAtPointListener = listener;
		if (objectsAtPointListener != null) {
			NMSSearchWatcher.addListener(listener);
		}
	}
	
    /**
     * These NMSDelegateObject overrides ignore their object argument and pass ref to the instance
     * native methods.
     */
    @Override
    <T> long create(T object) {
        return create(ref);
    }

    @Override
    <T> void destroy(T object) {
        destroy(ref);
    }

	/**
	 * Only create and destroy are instance natives; all other natives are static and get the
	 * owning object solely through ref.
	 */
	private native long create(BrinotorMobileServices ref);

	private native void destroy(BrinotorMobileServices ref);

	/**
	 * The parameter named dpi receives DisplayMetrics.density from setDisplayInfo.
	 */
	private static native void setDisplayInfo(BrinotorMobileServices ref, float dpi, int widthPixels, int heightPixels);
	
	private static native void setDeviceInfo(BrinotorMobileServices ref, String deviceId, String systemVersion, String deviceModel, boolean isTablet);

	private static native boolean initializeWithSettings(BrinotorMobileServices ref,NMSSettings settings, NSError error, String appName);

	private static native boolean loginForgotPassword(BrinotorMobileServices ref, String username);

	private static native boolean loginWithUser(BrinotorMobileServices ref, String username, String password);

	private static native boolean disableGPSServices(BrinotorMobileServices ref);

	private static native boolean enableGPSServices(BrinotorMobileServices ref);

	private static native boolean disableDownloadAreaSelectorAndConfirm(BrinotorMobileServices ref, boolean action, int llx, int lly, int urx, int ury);

	private static native boolean enableDownloadAreaSelector(BrinotorMobileServices ref);

	private static native boolean searchGeoObjectsByCategory(BrinotorMobileServices ref, int category);

	private static native boolean searchGeoObjectsByName(BrinotorMobileServices ref, String searchTerm);

	private static native void shutDown(BrinotorMobileServices ref);

	private static native boolean geoObjectsAtPoint(BrinotorMobileServices ref, CGPoint loc, CGPoint screenLoc);

	private static native boolean isBrinotorUserLoggedIn(BrinotorMobileServices ref);

	private static native String getUserName(BrinotorMobileServices ref);

}
