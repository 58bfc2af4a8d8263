/*
 * Decides whether the app was freshly installed rather than updated by comparing two times for its
 * own package. One is the first-install time, read from PackageInfo by reflection; the other is
 * the last-modified time of the installed APK file. Both lookups return null on the failures they
 * catch, and isNewInstall treats any failure as not new.
 */
package com.valtarel.paid;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

import org.apache.log4j.Logger;

public class InstalledDate {
	private static final String TAG = InstalledDate.class.getSimpleName();
	/**
	 * Errors are reported twice, to logcat under TAG and to this log4j logger.
	 */
	private static Logger logger = Logger.getLogger(InstalledDate.class);

	/**
	 * APKのインストール日時を取得する。
	 */
	public static Date getInstallTime(PackageManager pm,String packageName) {
		Date installTime = null;

		// パッケージマネージャより取得する。
		installTime = InstalledDate.getInstallTimeFromPackageManager(pm,packageName);

		return installTime;
	}

	/**
	 * APKの更新日時を取得する。
	 */
	public static Date getUpdateTime(PackageManager pm, String yourPackageName) {

		return getApkUpdateTime(pm, yourPackageName);
	}

	private static Date getApkUpdateTime(PackageManager pm, String yourPackageName) {
		Date apkUpdateTime;

		try {

			// sourceDir is the path of the installed APK; the file's modification time serves as
			// the update time.
			ApplicationInfo ai = pm.getApplicationInfo(yourPackageName, 0);
			File appFile = new File(ai.sourceDir);
		
			// A missing file yields null rather than the zero that File.lastModified reports for
			// it.
			if (appFile.exists() == true) {	
				long modify = appFile.lastModified();
				apkUpdateTime = new Date(modify);		
			}
			else {
				apkUpdateTime = null;
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException: " + e.getMessage(), e);
			logger.error("InstalledDate apkUpdateTime NameNotFoundException: "+e.getMessage());
			apkUpdateTime = null;
		}

		return apkUpdateTime;
	}

	/**
	 * パッケージマネージャからAPKのインストール日時を取得する。
	 */
	private static Date getInstallTimeFromPackageManager(PackageManager pm, String packageName) {
		Date installTime;

		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);		
			Class<?> c = PackageInfo.class;
			Field field;
			Long valObj;

			// firstInstallTime is read as a public field by reflection, so a platform lacking it
			// raises NoSuchFieldException and the result is null.
			field = c.getField("firstInstallTime");
			valObj = (Long) field.getLong(packageInfo);
			installTime = new Date(valObj);		
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException: " + e.getMessage(), e);
			logger.error("InstalledDate installTimeFromPackageManager NameNotFoundException: "+e.getMessage());
			return null;
		} catch (IllegalAccessException e) {
			Log.e(TAG, "NameNotFoundException: " + e.getMessage(), e);
			logger.error("InstalledDate installTimeFromPackageManager NameNotFoundException: "+e.getMessage());
			installTime = null;
		} catch (NoSuchFieldException e) {
			Log.e(TAG, "NoSuchFieldException: " + e.getMessage(), e);
			logger.error("InstalledDate installTimeFromPackageManager NoSuchFieldException: "+e.getMessage());
			installTime = null;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException: " + e.getMessage(), e);
			logger.error("InstalledDate installTimeFromPackageManager IllegalArgumentException: "+e.getMessage());
			installTime = null;
		} catch (SecurityException e) {
			Log.e(TAG, "SecurityException: " + e.getMessage(), e);
			logger.error("InstalledDate installTimeFromPackageManager SecurityException: "+e.getMessage());
			installTime = null;
		}

		return installTime;
	}

	/**
	 * The install counts as new when the two times are under 60 seconds apart in either direction.
	 * Install at t and APK modified at t+45,000 ms gives 45 s, so true; 90,000 ms apart means an
	 * update. A null from either lookup throws at getTime and, like any exception here, yields
	 * false.
	 */
	public static boolean isNewInstall() {
		try {
		PackageManager pm = SailGribApp.getAppContext().getPackageManager();
		String packageName = SailGribApp.getAppContext().getPackageName();
		Date installDate = getInstallTime(pm,packageName);
		Date updateDate = getUpdateTime(pm,packageName);
		long diff = Math.abs(installDate.getTime() - updateDate.getTime());
		double diffSeconds = diff / 1000.0;
		if (diffSeconds < 60) {
			return true;
		} else {
			return false; // this is just an update
		}
		} catch (Exception e) {
			Log.e(TAG, ""+e.getMessage());
			return false;
		}
	}

}
