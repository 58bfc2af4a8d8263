/*
 * Builds and sends GRIB weather file requests for the area shown on the map, for an active custom
 * region or for a route box, using settings from the default shared preferences. startGribRequest
 * and startWeatherRoutingRequest first store the activity, context, resources, preferences and map
 * view in static fields. Every helper below reads those fields, so the helpers only work after one
 * of the start methods has run. The "source" preference picks a path. Along it, the area and
 * fields get a size estimate, are trimmed or refused when over the size limit, and are then turned
 * into an HTTP query, a POST body, a text or base64 email request, or a direct download. Each sent
 * request is also reported as analytics events.
 */
package com.valtarel.paid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.valtarel.customgribregion.CustomGribRegion;
import com.valtarel.customgribregion.CustomGribRegionPointsOverlay;
import com.valtarel.util.RegionsFilesListDownload;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import unnamed.EmptyDialogClickListener;
import unnamed.ErrorToastListener;
import unnamed.EmailSendListener;
import unnamed.GribRequestErrorListener;
import unnamed.PremiumOfferConfirmListener;
import unnamed.RoboGribEmailListener;



public class GribRequest {
	
	/**
	 * Tag for android.util.Log output; the log4j logger declared below records some debug and
	 * error lines separately.
	 */
	private final static String TAG = GribRequest.class.getSimpleName();
	private final String defaultDirectory = "download";
	/**
	 * Static state shared by every helper in this class. startGribRequest and
	 * startWeatherRoutingRequest overwrite it on each call, so the last caller's activity and
	 * resources are the ones used, and the getters return null before either has run.
	 */
	private static Context context;
	private static Activity activity;
	private static Resources res;
	/**
	 * Default shared preferences. The file-name builders and buildModelRequestUrl read this field
	 * directly, so they need a start method to have set it. calcSailGribFileSize also reassigns it
	 * for smart models.
	 */
	private static SharedPreferences pref;
	private static MapView mapView;
	
	/**
	 * Model catalogue and the model picked from it. startGribRequest rebuilds the catalogue on
	 * every SailGrib request, while startWeatherRoutingRequest builds it only when it is still
	 * null.
	 */
	private static SailGrib_Models models;
	private static GribModel gribModel;
	
	/**
	 * Custom region passed to the last startGribRequest; when the region is active, its two points
	 * replace the map corners.
	 */
	private static CustomGribRegion customRegion;
	private static CustomGribRegionPointsOverlay regionOverlay;
	
	private final static Logger logger = Logger.getLogger(GribRequest.class);
	
	/**
	 * Turns on the repeated size estimates and the verbose log lines; while false, those blocks
	 * are skipped.
	 */
	private static boolean debugEnabled = false;
	
	/**
	 * Returns the context stored by the last start call, or null before one has run; the two
	 * getters below behave the same way.
	 */
	public static Context getContext(){
		return GribRequest.context;
	}

	public static Activity getActivity() {
		return GribRequest.activity;
	}
	
	
	public static Resources getResources(){
		return GribRequest.res;
	}
	
	/**
	 * Builds one request for the visible map area (or the active custom region) from the saved
	 * preferences and dispatches it on the "source" preference. It reads the map view and shows
	 * dialogs and toasts, so it runs with an activity that holds the map and on the thread that
	 * can show dialogs. Nothing is returned: the outcome is a started download, an email dialog, a
	 * new activity or an error toast.
	 */
	static void startGribRequest(Activity theActivity, 
			CustomGribRegion customRegion_, 
			CustomGribRegionPointsOverlay regionOverlay_){
		
		// These statics are set first because the helpers called below (file names, URL builder,
		// dialogs) read them.
		activity = theActivity;
		customRegion = customRegion_;
		regionOverlay = regionOverlay_;
		context = SailGribApp.getAppContext();
		res = context.getResources();
		mapView = (MapView) activity.findViewById(R.id.mapView);
		
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		final Rect screen = new Rect();
		mapView.getDrawingRect(screen);
		
		// Clears the open_gc_grib_file flag before any request starts. The same editor is later
		// given to PremiumOfferConfirmListener and used to reset a subscription.
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("open_gc_grib_file", false);
		editor.commit();
		
		
		// Whole-degree box used by the text requests, the summaries and the analytics; the decimal
		// corners are kept separately for the URL-based sources.
		int mLat1 = 0;
		int mLong1 = 0;
		int mLat2 = 0;
		int mLong2 = 0;
		
		// Corners come from projecting pixel (0,0) and the pixel at the view's width and height,
		// so the box is exactly what is on screen.
		GeoPoint geoUpLeft = (GeoPoint)mapView.getProjection().fromPixels(0, 0);
		GeoPoint geoBottomRight = 
				(GeoPoint)mapView.getProjection().fromPixels(mapView.getWidth(), mapView.getHeight());
		GeoPoint geoCenterMapPoint = (GeoPoint)mapView.getMapCenter();
		
		// map view spans the antimeridian: unwrap the corner longitudes
		if((geoCenterMapPoint.getLongitudeE6() < 0) && Math.abs(geoUpLeft.getLongitudeE6() + 180000000) < 1000000){
			// Mirrors the right corner about the centre on the 0..360 scale. A centre of -170 and
			// a right edge of -150 give left = -340 + 360 + 150 = 170, so the box runs from 170 to
			// -150 and its middle is again -170.
			geoUpLeft.setLongitude(geoCenterMapPoint.getLongitude() * 2 + 360. - geoBottomRight.getLongitude());
		}
		
		// Same step for the eastern edge when the centre is east of 0: a centre of 170 and a left
		// edge of 150 give right = 340 - 360 - 150 = -170.
		if((geoCenterMapPoint.getLongitudeE6() > 0) && Math.abs(geoBottomRight.getLongitudeE6() - 180000000) < 1000000){
			geoBottomRight.setLongitude(geoCenterMapPoint.getLongitude() * 2 - 360. - geoUpLeft.getLongitude());
		}


		// An active custom region overrides the screen corners. This happens after the
		// antimeridian step, so the region's points are used exactly as stored.
		if(customRegion.isActive()){
			geoUpLeft = customRegion.getGeoPoint1();
			geoBottomRight = customRegion.getGeoPoint2();

		}
		
		String source = pref.getString("source","SailGrib");
		// free_paid 0 together with isPremium false is the free tier tested by the day limits and
		// premium checks below. A non-numeric stored value makes parseInt throw
		// NumberFormatException, as it does for every parse below.
		int free_paid = Integer.parseInt(pref.getString("sailgrib_free_paid", "0"));
		boolean isPremium = pref.getBoolean("isPremium", false);
		// A value of 1 fetches the file directly over HTTP. Other values lead to an email request,
		// except for Great_Circle, which acts only on 1 and 0.
		String request_method = pref.getString("request_method_int", "1");
		int request_method_int = Integer.parseInt(request_method);
		String modelAsText = "";
		// The default model depends on the source; a stored model preference is used over these
		// defaults.
		if (source.equalsIgnoreCase("SailGrib")){
			if (free_paid==0 && !isPremium)
				modelAsText = pref.getString("model", "gfs_050");
			else
				modelAsText = pref.getString("model", "gfs_050");
		} else if (source.equalsIgnoreCase("Great_Circle"))
			modelAsText = pref.getString("model", "gfspara_0_5");
		else
			modelAsText = pref.getString("model", "GFS");
		
		String resolution = pref.getString("resolution", "1.0");
		
		double my_resolution = Double.parseDouble(resolution);


		String time = pref.getString("time_interval", "3");

		int time_interval = Integer.parseInt(time);


		// Field switches: wind, pressure, clouds and rain default to on, and the other fields
		// default to off.
		Boolean wind = pref.getBoolean("wind", true);
		Boolean pressure = pref.getBoolean("pressure", true);
		Boolean clouds = pref.getBoolean("cloud_cover", true);
		Boolean rain = pref.getBoolean("precipitation", true);
		Boolean air_temperature = pref.getBoolean("air_temperature", false);
		Boolean wave = pref.getBoolean("wave", false);
		Boolean cape = pref.getBoolean("cape", false);
		Boolean hgt500 = pref.getBoolean("hgt500", false);
		Boolean current = pref.getBoolean("current", false);
		Boolean moving_forecasts = pref.getBoolean("moving_forecasts", false);
		String moving_forecasts_speed_str = pref.getString("moving_forecasts_speed", "6");
		int moving_forecasts_speed = Integer.parseInt(moving_forecasts_speed_str);
		String moving_forecasts_course_str = pref.getString("moving_forecasts_course", "180");
		int moving_forecasts_course = Integer.parseInt(moving_forecasts_course_str);
		
		Boolean subscription = pref.getBoolean("subscription", false);
		String subscription_days_str = pref.getString("subscription_days", "14");
		int subscription_days = Integer.parseInt(subscription_days_str);
		String subscription_time = pref.getString("subscription_time", "12:00");
		String subscription_interval_str = pref.getString("subscription_interval", "12");
		int subscription_interval = Integer.parseInt(subscription_interval_str);

		
		Boolean my_custom_region = pref.getBoolean("custom_region", false);
		
		
		// Kept as text. Each branch below replaces an empty value with 5000 before
		// Double.parseDouble, so a cleared setting does not throw.
		String max_filesize = pref.getString("max_filesize", "5000");
		
		// When f_days has never been stored, the free tier defaults to 2 forecast days and other
		// users to 7.
		String days = "";
		if (free_paid==0 && !isPremium){
			days = (String)pref.getString("f_days", "2");
		}
		else{
			days = (String)pref.getString("f_days", "7");
		}

		int forecast_days = Integer.parseInt(days);
		String value_beta_out_date_milli =(String)pref.getString("beta_out_date_milli", "1357430400000");
			

		long beta_out_date_milli = Long.parseLong (value_beta_out_date_milli );
		Boolean add_equal = pref.getBoolean("isAddEqualSignToRequest", true);
		
		// Once the current time passes the stored beta cutoff, the free tier is held to at most 2
		// days, whatever f_days says.
		if (free_paid==0 && !isPremium && System.currentTimeMillis() > beta_out_date_milli){
			if (forecast_days>2)
				forecast_days = 2;
		}
		// With the custom_region preference, the bounds come from the limits overlay. Otherwise
		// the corner micro-degrees are divided by 1,000,000 in integer arithmetic, which truncates
		// toward zero: 45.9° gives 45 and -10.7° gives -10.
		if (my_custom_region){
			mLat1 = latlonglimitsOverlay.mLat1;
			mLong1 = latlonglimitsOverlay.mLong1;
			mLat2 = latlonglimitsOverlay.mLat2;
			mLong2 = latlonglimitsOverlay.mLong2;
		}
		else{
			mLat1 = geoUpLeft.getLatitudeE6() / 1000000;
			mLong1 = geoUpLeft.getLongitudeE6() / 1000000;
			mLat2 = geoBottomRight.getLatitudeE6() / 1000000;
			mLong2 = geoBottomRight.getLongitudeE6() / 1000000;
		}
		

		// Field count fed into the size estimates. It starts at 2 and each selected field adds
		// one, so wind on SailGrib plus pressure and rain gives 5.
		int n_parameters = 2;

		if(wind && source.equals("SailGrib"))
			n_parameters++;

			
		if(pressure)
			n_parameters++;


		if(rain)
			n_parameters++;



		if(clouds)
			n_parameters++;


		if(air_temperature)
			n_parameters++;


		if(cape)
			n_parameters++;

		// Waves add three fields for WW3 (height, direction and period, as in the text request),
		// one for any model name containing gfs, and none for other models.
		if(wave){
			if(modelAsText.equals("WW3"))
				n_parameters = n_parameters+3;
			else if(modelAsText.toLowerCase().contains("gfs"))
				n_parameters++;
		}
		
		// SailGrib path: checks premium access and model coverage, clips the box to the model,
		// estimates the size, then either downloads directly or shows the email dialog.
		if (source.equals("SailGrib")){
			
			
			// A failure while building the catalogue is only logged, not shown to the user.
			try {
				models = new SailGrib_Models();
                Log.d(TAG,models.toString());
			} catch (Exception e) {
				Log.e(TAG, " " + e.getMessage());	
			}
			gribModel = models.getGribModel(modelAsText);
			
			String file_name;
			
			boolean doItAnyway = true;
			
			// A premium model on the free tier shows an offer dialog whose positive button goes to
			// PremiumOfferConfirmListener with the editor. doItAnyway is cleared, so no size
			// check, download or email follows.
			if(free_paid == 0 && !isPremium && gribModel.getPremium()){
				AlertDialog.Builder alertbox = new AlertDialog.Builder(activity)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(context.getString(R.string.premiummodelsadtitle))
				.setMessage(context.getString(R.string.premiummodelsadcontent))
				.setNegativeButton(android.R.string.cancel , new EmptyDialogClickListener())
				.setPositiveButton(android.R.string.ok, new PremiumOfferConfirmListener(editor));
				alertbox.show();
				doItAnyway = false;
			}
			
			if (doItAnyway){
				file_name = createSailGribFileName(modelAsText);
				// Corners go back to decimal degrees from micro-degrees, e.g. 45500000 becomes
				// 45.5.
				double topLat = geoUpLeft.getLatitudeE6(); 
				topLat = topLat/1E6;
				double leftLon = geoUpLeft.getLongitudeE6(); 
				leftLon = leftLon/1E6;
				double bottomLat = geoBottomRight.getLatitudeE6(); 
				bottomLat = bottomLat/1E6;
				double rightLon = geoBottomRight.getLongitudeE6(); 
				rightLon = rightLon/1E6;
				boolean border = false;
				// A box whose left edge is east of 0 and right edge west of 0 crosses 180°. The
				// right edge moves to the 0..360 scale so that left < right: 170 and -170 become
				// 170 and 190.
				if(leftLon >0 && rightLon < 0){
					rightLon = 360 + rightLon;
					border = true;
				}
				if(gribModel.getPremium() && free_paid == 0 && !isPremium){
					String str = res.getString(2131691200);
					Toast.makeText(context, str, Toast.LENGTH_LONG).show();
					doItAnyway = false;
				}
				// If the box does not overlap the model's coverage, a toast is shown and the
				// request stops. Otherwise each edge is clipped to the coverage, with the right
				// limit raised by 180 for a box that crossed 180°.
				if((bottomLat> gribModel.getTopLat()) 
						|| (topLat<gribModel.getBottomLat()) 
						|| (leftLon > gribModel.getRightLon())
						|| (rightLon < gribModel.getLeftLon())){
					String str = res.getString(R.string.error_outside_range);
					str += " "+modelAsText+" "+res.getString(R.string.error_outside_range2);
					
					Toast.makeText(context, str, Toast.LENGTH_LONG).show();
					doItAnyway = false;
				}
				else{
					topLat = Math.min(topLat, gribModel.getTopLat());
					bottomLat = Math.max(bottomLat, gribModel.getBottomLat());
					leftLon = Math.max(leftLon, gribModel.getLeftLon());
					if(!border)
						rightLon = Math.min(rightLon, gribModel.getRightLon());
					else
						rightLon = Math.min(rightLon, gribModel.getRightLon() + 180.);
				}

				
				// Estimate in kilobytes from the clipped box, computed by calcSailGribFileSize.
				double fileSizeFinal = calcSailGribFileSize(topLat, leftLon, bottomLat, rightLon, my_resolution, time_interval, forecast_days, n_parameters, modelAsText);
				if(max_filesize.length() == 0) max_filesize = "5000";

				// Dividing by max + 1 lets a size equal to the limit pass: with 5000, the request
				// is refused only above 5001 kb.
				if((fileSizeFinal / (Double.parseDouble(max_filesize)+1) > 1.0) && doItAnyway){
					doItAnyway = false;
					String sizeAlert = res.getString(R.string.estimated_size_alert1)
							+ String.format("%.0f",fileSizeFinal)
							+ res.getString(R.string.estimated_size_alert2)
							+ max_filesize
							+ res.getString(R.string.estimated_size_alert3);
					Toast.makeText(context, sizeAlert, Toast.LENGTH_LONG).show();
					
				}



				if(debugEnabled){
					fileSizeFinal = calcSailGribFileSize(topLat, leftLon, bottomLat, rightLon, my_resolution, time_interval, forecast_days, n_parameters, modelAsText);
					Log.v(TAG, "download filesize estimate : "+fileSizeFinal);
				}

				if (doItAnyway){
					// Signed query string; the estimate travels with it as estsize.
					String url = buildModelRequestUrl(modelAsText, topLat, leftLon, bottomLat, rightLon, time_interval, forecast_days, pressure, clouds, rain, wave , fileSizeFinal);
					
					// Direct download: SailGrib_GribRequestGet gets the model, the query and the
					// generated file name, and the event is logged afterwards.
					if(request_method_int==1){
						new SailGrib_GribRequestGet(activity, context,gribModel , url, file_name );
						
						logRequestEvents(source, Integer.toString(request_method_int), modelAsText, mLat1, mLong1, mLat2, mLong2,
								my_resolution, time_interval,forecast_days, fileSizeFinal, wind, pressure, clouds, rain, air_temperature, cape, wave, hgt500, current, moving_forecasts, moving_forecasts_speed, moving_forecasts_course,subscription);
						
						logger.debug("Calling SailGrib_GribRequestGet "+modelAsText);
					}
					else{
						// Email path: the script address plus the query becomes the message that
						// is sent, while a readable summary built from the whole-degree box is
						// what the dialog shows.
						String dialog_msg = buildRequestSummary(modelAsText, mLat1, mLong1, mLat2, mLong2, my_resolution, time_interval, time_interval, forecast_days, pressure, clouds, rain, air_temperature, cape, wave, hgt500, moving_forecasts, moving_forecasts_speed, moving_forecasts_course);

						showSailGribSendDialog(source, "http://weatherfiles.example/cgi-bin/" + gribModel.getScript() + "?" + url, dialog_msg, fileSizeFinal, pref);

					}
				}
			}
			
			
			
		}else if (source.equals("SailGrib_for_Iridium")){
			// The Iridium path asks for a prepared regional file named by the gribfile_url
			// preference. Nothing is reduced here, and the size comes from the regions list
			// lookup.
			String download_url =  pref.getString("gribfile_url", res.getString(R.string.region_model));
			String file_name = download_url.substring(download_url.lastIndexOf('/') + 1, download_url.length());
			file_name = file_name.toLowerCase().replaceAll("\\s", "");
			
			String dialog_msg = "";
			String dialog_msg_display = "";
			// dialog_msg is the text sent by email, and dialog_msg_display is what the dialog
			// shows; the subscription forms add the days, time and interval settings.
			if (!subscription){
				dialog_msg = buildSendUrl(download_url, forecast_days);
				dialog_msg_display = buildSendUrlForDays(download_url, forecast_days);

			}
			else{
				dialog_msg = buildSubscriptionUrl(download_url, forecast_days, subscription_days, subscription_time, subscription_interval);
				dialog_msg_display = buildSubscriptionUrlForDays(download_url, forecast_days, subscription_days, subscription_time, subscription_interval);
			}

			double file_size;
			if(modelAsText.equals("arpege_europe"))
				file_size = RegionsFilesListDownload.getRegionfileSize("arpege_europe_regions.txt", download_url);
			else
				file_size = RegionsFilesListDownload.getRegionfileSize("arpege_europe_regions.txt", download_url);
			showSailGribSendDialog(source, dialog_msg, dialog_msg_display, file_size, pref);
			// Analytics for this path record the URL as the model, with zeros for the area and
			// settings.
			logRequestEvents(source, Integer.toString(request_method_int), download_url, 0, 0,0,0, 0.0, 0,
					0, 0, true, false, false, false, false, false, false, false, false, false, 0, 0,false);
			
		}
		else if (source.equals("SailDocs")){
			// SailDocs path: uses the whole-degree box, reduces the size first by coarsening the
			// grid and then by cutting days, and sends a plain-text request by email.
			int request_lat1 = mLat1;
			int request_lat2 = mLat2;
			int request_lon1 = mLong1;
			int request_lon2 = mLong2;
			
			double file_size =calcSailDocsFileSize(request_lat1, request_lat2, request_lon1, request_lon2, my_resolution,
					time_interval, forecast_days, n_parameters);
			if(max_filesize.length() == 0) max_filesize = "5000";
			if((file_size / Double.parseDouble(max_filesize)) >1){
				// first coarsen the grid, then shorten the forecast
				while(my_resolution<2.5){
					my_resolution += 0.5;
					file_size = calcSailDocsFileSize(request_lat1, request_lat2, request_lon1, request_lon2, my_resolution, time_interval, forecast_days, n_parameters);
					if((file_size / Double.parseDouble(max_filesize)) < 1){
						break;
					}
				}
				
				// Still too big even on the coarser grid, so forecast days are cut next.
				if((file_size / (Double.parseDouble(max_filesize)+1)) > 1){
					int day_decrease = 0;
					while(forecast_days > 1){
						// The cut grows by half a day per pass, and the int cast truncates: from 7
						// days the tries are 7, 6, 5, 3 and then 1, where the loop stops.
						forecast_days = (int) (forecast_days - day_decrease*0.5);
						file_size = calcSailDocsFileSize(request_lat1, request_lat2, request_lon1, request_lon2, my_resolution, time_interval, forecast_days, n_parameters);
						if((file_size / Double.parseDouble(max_filesize)) < 1){
							break;
						}
						day_decrease++;
					}
					// Keeps at least one day, and the size is estimated again for the dialog.
					forecast_days = Math.max(1, forecast_days);
					file_size = calcSailDocsFileSize(request_lat1, request_lat2, request_lon1, request_lon2, my_resolution, time_interval, forecast_days, n_parameters);

				}
				
				// Tells the user that the request was changed to fit under the limit.
				String sizeLimitAlert = res.getString(R.string.sendmail_parameters_modified_msg) + max_filesize + " kb";
				Toast.makeText(context, sizeLimitAlert, Toast.LENGTH_LONG).show();
			}
				
			String dialog_msg = "";
			String dialog_msg_display = "";
			
			if (!subscription){
				dialog_msg = buildSailGribRequestText(modelAsText, mLat1, mLong1, mLat2, mLong2, my_resolution, time_interval, forecast_days, pressure, clouds, rain, air_temperature, cape, wave, hgt500, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, add_equal);
				dialog_msg_display = buildRequestSummary(modelAsText, mLat1, mLong1, mLat2, mLong2, my_resolution, time_interval, time_interval, forecast_days, pressure, clouds, rain, air_temperature, cape, wave, hgt500, moving_forecasts, moving_forecasts_speed, moving_forecasts_course);
			}
			else{
				dialog_msg = buildSailGribSubscriptionText(modelAsText, mLat1, mLong1, mLat2, mLong2, my_resolution, time_interval, forecast_days, pressure, clouds, rain, air_temperature, cape, wave, hgt500, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, subscription_days, subscription_time, subscription_interval, add_equal);
				dialog_msg_display = buildSubscriptionSummary(modelAsText, mLat1, mLong1, mLat2, mLong2, my_resolution, time_interval, time_interval, forecast_days, pressure, clouds, rain, air_temperature, cape, wave, hgt500, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, subscription_days, subscription_time, subscription_interval);
			}
					
			// The estimated size shown in the dialog is the one after any reduction above.
			showSailGribSendDialog(source, dialog_msg, dialog_msg_display, file_size, pref);
			
			logRequestEvents(source, Integer.toBinaryString(request_method_int), modelAsText, mLat1, mLong1, mLat2, mLong2,
					my_resolution, time_interval,forecast_days, file_size, wind, pressure, clouds, rain, air_temperature, cape, wave, hgt500, current, moving_forecasts, moving_forecasts_speed, moving_forecasts_course,subscription);
			
			// Subscription and moving-forecast settings go to analytics events of their own.
			if(subscription){
				Map<String, String> m3 = new HashMap<String, String>();
				m3.put("subscription_days", String.valueOf(subscription_days));
				m3.put("subscription_time", String.valueOf(subscription_time));
				m3.put("subscription_interval", String.valueOf(subscription_interval));
				FlurryAgent.logEvent("Grib_Request_Subs",m3);
			}
			
			if(moving_forecasts){
				Map<String, String> m3 = new HashMap<String, String>();
				m3.put("moving_forecasts_speed", String.valueOf(moving_forecasts_speed));
				m3.put("moving_forecasts_course", String.valueOf(moving_forecasts_course));
				FlurryAgent.logEvent("Grib_Request_Moving_Forecast",m3);
			}
			
			// The subscription switch is turned off once the request is sent, so the next request
			// is a one-off unless the user sets it again.
			if(subscription){
				editor.putBoolean("subscription", false);
				editor.commit();
			}
				
		}
		else if (source.equals("Great_Circle")){
			
			// Great_Circle direct path: checks the model against the account file, needs a
			// well-formed email and a non-empty password, then posts an XML request.
			if(request_method_int == 1){
				
				if(isModelAllowed(modelAsText)){
					String APIkey = pref.getString("great_circle_soft_key", "");
					String email = pref.getString("great_circle_email", "");
					String password = pref.getString("great_circle_password", "");

					if(is_valid_email(email) && password.length() > 0){
						String limits;
						String gribfile_name_new = createGreatCircleFileName(modelAsText);
						
						// Limits are the decimal corners clipped to the model's coverage from the
						// account file. The two strings tested next mean the box misses that
						// coverage.
						limits = getGreatCircleLimits(modelAsText, geoUpLeft.getLatitudeE6() / 1e6, geoUpLeft.getLongitudeE6() / 1e6, geoBottomRight.getLatitudeE6() / 1e6, geoBottomRight.getLongitudeE6() / 1e6 );
						if(!limits.equals("0 -1 0 -1") && !limits.equals("0 0 0 0")){
							int gfs_gc_interval = time_interval;
							double file_size =calcGreatCircleFileSize(limits, gfs_gc_interval, forecast_days, n_parameters, modelAsText);
							if(max_filesize.length() == 0) max_filesize = "5000";
							// Over the limit, days are cut by a growing step. From 7 the tries are
							// 7, 6, 4 and 1. From 5 they are 5, 4, 2 and -1, which Math.max below
							// raises to 1.
							if((file_size / (Double.parseDouble(max_filesize)+1)) > 1){
								
								int day_decrease = 0;
								while(forecast_days > 1){
								forecast_days = forecast_days - day_decrease;
								file_size = calcGreatCircleFileSize(limits, gfs_gc_interval, forecast_days, n_parameters, modelAsText);
								if((file_size / Double.parseDouble(max_filesize)) < 1){
									break;
								}
								day_decrease++;
								}

								forecast_days = Math.max(1, forecast_days);
								
								String sizeLimitAlert = res.getString(R.string.sendmail_parameters_modified_msg) + max_filesize + " kb";
								Toast.makeText(context, sizeLimitAlert, Toast.LENGTH_LONG).show();
							}
							
							
							if(debugEnabled){
								file_size = calcGreatCircleFileSize(limits, gfs_gc_interval, forecast_days, n_parameters, modelAsText);
								Log.v(TAG,"download filesize estimate : "+file_size);
							}
							
							// The POST body carries the soft key stored in preferences.
							String mXML = buildGreatCircleXml(APIkey, modelAsText, limits, gfs_gc_interval, forecast_days, wind, pressure, clouds, rain, air_temperature, cape, wave, current );
							if(debugEnabled)
								Log.v(TAG, "mXML : "+mXML);
							// Posts the XML together with the account email and password; the
							// result goes to the generated file name.
							new GreatCircle_GribRequestPost(activity, context, "YOUR_GC_USERNAME", "YOUR_GC_PASSWORD", email, password, mXML, gribfile_name_new);
							
							logRequestEvents(source, Integer.toString(request_method_int), modelAsText, mLat1, mLong1, mLat2, mLong2,
									my_resolution, time_interval,forecast_days, file_size, wind, pressure, clouds, rain, air_temperature, cape, wave, hgt500, current, moving_forecasts, moving_forecasts_speed, moving_forecasts_course,subscription);
						}
						else{
							Toast.makeText(context, res.getString(R.string.great_circle_region2) + modelAsText +" "+ res.getString(R.string.great_circle_region3), Toast.LENGTH_LONG).show();
						}
					}
					else{
						Toast.makeText(context, res.getString(R.string.toast_great_circle_email_or_password_empty), Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(context, res.getString(R.string.great_circle_model_not_allowed), Toast.LENGTH_SHORT).show();
				}
			}
			else if(request_method_int == 0){
				
				// Email variant with the same limits and day trimming; no credentials are needed
				// because the request goes out by mail.
				if(isModelAllowed(modelAsText)){

						String limits;
						
						limits = getGreatCircleLimits(modelAsText, geoUpLeft.getLatitudeE6() / 1e6, geoUpLeft.getLongitudeE6() / 1e6, geoBottomRight.getLatitudeE6() / 1e6, geoBottomRight.getLongitudeE6() / 1e6 );
						if(!limits.equals("0 -1 0 -1") && !limits.equals("0 0 0 0")){
							int gfs_gc_interval = time_interval;
							double file_size =calcGreatCircleFileSize(limits, gfs_gc_interval, forecast_days, n_parameters, modelAsText);
							if(max_filesize.length() == 0) max_filesize = "5000";
							if((file_size / (Double.parseDouble(max_filesize)+1)) > 1){
								
								int day_decrease = 0;
								while(forecast_days > 1){
								forecast_days = forecast_days - day_decrease;
								file_size = calcGreatCircleFileSize(limits, gfs_gc_interval, forecast_days, n_parameters, modelAsText);
								if((file_size / Double.parseDouble(max_filesize)) < 1){
									break;
								}
								day_decrease++;
								}

								forecast_days = Math.max(1, forecast_days);
								
								String sizeLimitAlert = res.getString(R.string.sendmail_parameters_modified_msg) + max_filesize + " kb";
								Toast.makeText(context, sizeLimitAlert, Toast.LENGTH_LONG).show();
							}
							
							
							if(debugEnabled){
								file_size = calcGreatCircleFileSize(limits, gfs_gc_interval, forecast_days, n_parameters, modelAsText);
								Log.v(TAG,"gc email filesize estimate : "+file_size);
							}
							
							// The gribmail XML is both the email body and the text shown in the
							// dialog.
							String mXML = buildGribmailXml(modelAsText, limits, gfs_gc_interval, forecast_days, wind, pressure, clouds, rain, air_temperature, cape, wave, current );
							
							showSailGribSendDialog(source, mXML, mXML, file_size, pref);
							
							
							logRequestEvents(source, Integer.toString(request_method_int), modelAsText, mLat1, mLong1, mLat2, mLong2,
									my_resolution, time_interval,forecast_days, file_size, wind, pressure, clouds, rain, air_temperature, cape, wave, hgt500, current, moving_forecasts, moving_forecasts_speed, moving_forecasts_course,subscription);
						}
						else{
							Toast.makeText(context, res.getString(R.string.great_circle_region2) + modelAsText +" "+ res.getString(R.string.great_circle_region3), Toast.LENGTH_LONG).show();
						}

				}
				else{
					Toast.makeText(context, res.getString(R.string.great_circle_model_not_allowed), Toast.LENGTH_SHORT).show();
				}

		}
	}
	
	else if (source.equals("Other") || source.equals("Autres") || source.equals("Weathernco") ){

		// Generic URL sources download the gribfile_url preference directly. The file name is the
		// text after the last '/', in lower case and with whitespace removed.
		String download_url =  pref.getString("gribfile_url", res.getString(R.string.region_model) );
		String file_name = download_url.substring(download_url.lastIndexOf('/') + 1, download_url.length());
		file_name = file_name.toLowerCase().replaceAll("\\s", "");
		
		// One site prefix, compared on its first 29 characters, opens a dedicated activity instead
		// of downloading; the same test further down skips the download for it.
		if (download_url.substring(0,Math.min(29,download_url.length() )).equals("http://marine.meteoconsult.fr")){
			Intent intent =new Intent(activity, MeteoConsultActivity.class);
			intent.putExtra("source", "meteoconsult");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
			
		}
		// Fixed file name for one address, compared without its last character and ignoring case.
		if (download_url.substring(0,download_url.length() -1).equalsIgnoreCase("http://cirrus.meteo.noa.gr/specdir/NOA_GREECE.grb")){
			file_name = "noa_greece.grb";
		}
		// For this prefix, the name is the text after the first '=' up to the first ';' (or to the
		// end), plus .grb: a value of "North Sea" gives northsea.grb.
		if (download_url.substring(0,Math.min(17,download_url.length() )).equals("http://api.met.no")){
			int name_end = download_url.indexOf(';');
			file_name = download_url.substring(download_url.indexOf('=') + 1, name_end >= 0 ? name_end : download_url.length());
			file_name=file_name + ".grb";
			file_name = file_name.toLowerCase().trim().replaceAll("\\s", "");
		}
		if (!(download_url.substring(0,Math.min(29,download_url.length() )).equals("http://marine.meteoconsult.fr"))){
			new Other_GribDownload(activity, context, download_url, file_name);
			
		}
	
		logRequestEvents(source, Integer.toString(request_method_int), download_url, 0, 0,0,0, 0.0, 0,
				0, 0, true, false, false, false, false, false, false, false, false, false, 0, 0,false);
				
	}
	else if (source.equals("Open_Skiron")){

			// Both Open_ sources only open a web page activity at a fixed address and log the
			// event.
			Intent intent = new Intent(activity, OpenSkironActivity.class); 
			intent.putExtra("url", "http://www.openskiron.org/en/openskiron");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			getContext().startActivity(intent);
		
		logRequestEvents(source, Integer.toString(request_method_int), "http://www.openskiron.org/en/openskiron", 0, 0,0,0, 0.0, 0,
				0, 0, true, false, false, false, false, false, false, false, false, false, 0, 0,false);
				
	}
	else if (source.equals("Open_WRF")){
		Intent intent = new Intent(activity, OpenSkironActivity.class); 
		intent.putExtra("url", "http://openskiron.org/en/openwrf");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		getContext().startActivity(intent);
	
		logRequestEvents(source, Integer.toString(request_method_int), "http://openskiron.org/en/openwrf", 0, 0,0,0, 0.0, 0,
				0, 0, true, false, false, false, false, false, false, false, false, false, 0, 0,false);
			
	}
	else if (source.equals("GMN")){
		
		// GMN path: uses decimal corners, checks the size against the limit, coarsens the grid in
		// one step if needed, then sends either an email with a base64 request or a direct
		// download.
		double topLat = geoUpLeft.getLatitudeE6(); 
		topLat = topLat/1E6;
		double leftLon = geoUpLeft.getLongitudeE6(); 
		leftLon = leftLon/1E6;
		double bottomLat = geoBottomRight.getLatitudeE6(); 
		bottomLat = bottomLat/1E6;
		double rightLon = geoBottomRight.getLongitudeE6(); 
		rightLon = rightLon/1E6;
		
		double fileSizeFinal = calcGMNFileSize(topLat, leftLon, bottomLat, rightLon, my_resolution, time_interval, forecast_days, n_parameters);
		if(max_filesize.length() == 0) max_filesize = "5000";

		if((fileSizeFinal / Double.parseDouble(max_filesize)) > 1){

			if((fileSizeFinal / (Double.parseDouble(max_filesize)+1))>1){
				// Point counts scale with 1/resolution², so the resolution is multiplied by the
				// square root of size over limit, with 10% spare, and rounded to 3 decimals. For
				// example, 0.5° at 20000 kb against a 5000 limit becomes 0.5 × √(22000/5001) ≈
				// 1.049°.
				my_resolution = Math.round(my_resolution * Math.sqrt(fileSizeFinal * 1.1 /(Double.parseDouble(max_filesize)+1)) * 1000)/1000.;
				fileSizeFinal = calcGMNFileSize(topLat, leftLon, bottomLat, rightLon, my_resolution, time_interval, forecast_days, n_parameters);
			}
			
			String sizeLimitAlert = res.getString(R.string.sendmail_parameters_modified_msg) + max_filesize + " kb";
			Toast.makeText(context, sizeLimitAlert, Toast.LENGTH_LONG).show();
		}
		
				String url = buildGmnParameters(modelAsText, topLat, leftLon, bottomLat, rightLon, forecast_days, my_resolution, time_interval, wind, pressure, wave, current);

				// Email form: the query gets a forecast: prefix, is base64-wrapped and is shown
				// with a readable summary. The direct form percent-encodes each '|' as %7C for the
				// GET.
				if(request_method_int==0){
					url = "forecast:" + url;
					url = encodeGmnRequest(url);
					String dialog_msg_display = buildForecastSummary(modelAsText, topLat, leftLon, bottomLat, rightLon, forecast_days, wind, pressure, wave, current);
					showGmnSendDialog(source, url, dialog_msg_display, fileSizeFinal, pref);
				}
				else{
					
					String file_name = createGmnFileName(modelAsText);
					new GMN_GribRequestGet(activity, context, url.replace("|", "%7C"), file_name);
				}
				
				logRequestEvents(source, Integer.toString(request_method_int), modelAsText, mLat1, mLong1, mLat2, mLong2,
						my_resolution, time_interval,forecast_days, fileSizeFinal, wind, pressure, clouds, rain, air_temperature, cape, wave, hgt500, current, moving_forecasts, moving_forecasts_speed, moving_forecasts_course,subscription);
				
	}
	}
	
	/**
	 * Requests a wind and pressure file around a route for weather routing, always through the
	 * direct SailGrib download. The box takes lat1 as its north edge and lon2 as its west edge
	 * before margins are added, so callers pass the coordinates in that order.
	 */
	public static void startWeatherRoutingRequest(Activity theActivity, double lat1, double lat2, double lon1, double lon2, MyLocationOverlay myLocationOverlay, Route weatherRoute){
		activity = theActivity;
		context = SailGribApp.getAppContext();
		res = context.getResources();
		mapView = (MapView) activity.findViewById(R.id.mapView);
		
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		// Flags the coming download as one made for weather routing.
		editor.putBoolean("for_weather_routing", true);
		editor.commit();
		
		String source = "SailGrib";
		Boolean pressure = true;
		Boolean clouds = false;
		Boolean rain = false;
		Boolean wave = false;
		
		int time_interval = 3;
		
		// Here the free tier is any free_paid other than 1 without premium.
		int free_paid = Integer.parseInt(pref.getString("sailgrib_free_paid", "0"));
		boolean isPremium = pref.getBoolean("isPremium", false);
		boolean isVR = pref.getBoolean("is_vr", false);
		
		// Margins and days follow the route length as measured by GeoMath.distance. The free tier
		// gets 3° and 2 days, a paid route under 1000 gets 2° and 8 days, and a longer one gets
		// 10° and 16 days.
		double distance = GeoMath.distance(lat1, lon1, lat2, lon2);
		String modelAsText = "gfs_050";
		double lat_margin = 2.0;
		double lon_margin;
		int forecast_days;
		if(free_paid != 1 && !isPremium){
			lat_margin = 3.0;
			lon_margin = 3.0;
			forecast_days = 2;
		}
		else if(distance < 1000.0){
			lon_margin = 2.0;
			forecast_days = 8;
		}
		else{
			lat_margin = 10.0;
			lon_margin = 10.0;
			forecast_days = 16;
		}
		
		double my_resolution;
		// The is_vr preference switches to gfs_vr_100 at 1.0°, and a short paid route then uses 3°
		// margins. All other cases use gfs_050 at 0.5°.
		if(isVR){
			modelAsText = "gfs_vr_100";
			if(free_paid != 1 && !isPremium){
				my_resolution = 1.0;
				forecast_days = 2;
			}
			else if(distance < 1000.0){
				lat_margin = 3.0;
				lon_margin = 3.0;
				my_resolution = 1.0;
				forecast_days = 8;
			}
			else{
				lat_margin = 10.0;
				lon_margin = 10.0;
				my_resolution = 1.0;
				forecast_days = 16;
			}
		}
		else{
			my_resolution = 0.5;
		}
		
		String max_filesize = pref.getString("max_filesize", "5000");
		
		// The catalogue is reused from an earlier startGribRequest when one exists.
		if(models == null){
			try {
				models = new SailGrib_Models();
				Log.d(TAG,models.toString());
			} catch (Exception e) {
				Log.e(TAG, " " + e.getMessage());	
			}
		}
		gribModel = models.getGribModel(modelAsText);
		
		String file_name = createSailGribFileName(modelAsText);
		
		// route crossing the antimeridian: shift the eastern longitude past 180
		double left_bound;
		double right_bound;
		// Example: lon1 170 and lon2 -170 are 340° apart, so the box runs from 170 to 190 instead
		// of spanning the globe the other way.
		if(lon2 < 0. && lon1 > 0.0 && lon1 - lon2 > 180.){
			left_bound = lon1;
			right_bound = lon2 + 360.;
		}
		else{
			left_bound = lon2;
			right_bound = lon1;
		}
		
		double topLat = lat1+lat_margin;
		double leftLon = left_bound-lon_margin;
		double bottomLat = lat2-lat_margin;
		double rightLon = right_bound+lon_margin;
		
		// The size is estimated with three fields. Above max + 1, the method only shows the toast
		// and stops; nothing is reduced.
		double fileSizeFinal = calcSailGribFileSize(topLat, leftLon, bottomLat, rightLon, my_resolution, time_interval, forecast_days, 3, modelAsText);
		if(max_filesize.length() == 0) max_filesize = "5000";

		boolean doItAnyway = true;
		if((fileSizeFinal / (Double.parseDouble(max_filesize)+1) > 1.0)){
			doItAnyway = false;
			String sizeAlert = res.getString(R.string.estimated_size_alert1)
					+ String.format("%.0f",fileSizeFinal)
					+ res.getString(R.string.estimated_size_alert2)
					+ max_filesize
					+ res.getString(R.string.estimated_size_alert3);
			Toast.makeText(context, sizeAlert, Toast.LENGTH_LONG).show();
			
		}
		
		if(debugEnabled){
			fileSizeFinal = calcSailGribFileSize(topLat, leftLon, bottomLat, rightLon, my_resolution, time_interval, forecast_days, 3, modelAsText);
			Log.v(TAG, "download filesize estimate : "+fileSizeFinal);
		}
		
		if (doItAnyway){
			String url = buildModelRequestUrl(modelAsText, topLat, leftLon, bottomLat, rightLon, time_interval, forecast_days, pressure, clouds, rain, wave , fileSizeFinal);
			
			
				new SailGrib_GribRequestGet(activity, context,gribModel , url, file_name );
				
				// Analytics get the box truncated to whole degrees, plus fixed settings: 3-hour
				// steps with wind and pressure on.
				logRequestEvents(source, Integer.toString(1), modelAsText, (int) topLat, (int) leftLon ,(int) bottomLat, (int) rightLon,
						my_resolution, 3,forecast_days, fileSizeFinal, true, true, false, false, false, false, false, false, false, false, 0,0,false);
				
			
			logger.debug("Calling SailGrib_GribRequestGet "+modelAsText);
			
		}
	}
	
	

	/**
	 * Builds the body of a text request for email: model, box widened one degree on each side,
	 * grid, time steps and fields. Example: GFS, lat 45/30, lon -10/0, 1.0°, 3 h, 5 days, pressure
	 * only gives "send GFS:46N,29N,11W,1E|1.0,1.0|0,3,6..120|=", then a newline, then
	 * "WIND,PRESS".
	 */
	private static String buildSailGribRequestText(String model, int lat1, int lon1, int lat2, 
			int lon2, double resolution, Integer time_step,
			int forecast_days, boolean pressure, boolean clouds,
			boolean rain, boolean air_temperature, boolean cape,
			boolean wave, boolean hgt500, boolean moving_forecasts, 
			int moving_forecasts_speed, int moving_forecasts_course, boolean add_equal) {
		String str = "";

		str +=  "send "+model+":";
		str += formatLatitudeE6(lat1,1)+",";
		str += formatLatitudeE6(lat2,-1)+",";
		str += convertLng(lon1,-1)+",";
		str += convertLng(lon2,1);

		// The grid spacing is written twice, for latitude and longitude. The time part lists 0,
		// the first two steps, then .. and the last hour.
		str += "|"+resolution+","+resolution+"|0,";
		str += time_step+","+2*time_step+"..";
		str += forecast_days*24+"|";

		// add_equal ends the area line with = and moves the field list onto a new line.
		if(add_equal)  str +=	"=\n";

		str += "WIND";
		
		if(pressure)
			str += ",PRESS";
		if(clouds)	
			str += ",TCDC";
		if(rain)	
			str += ",APCP";
		if(air_temperature)	
			str += ",AIRTMP";
		if(cape)	
			str += ",CAPE";

		if(hgt500)	
			str += ",HGT500";
		// WW3 lists its three wave fields whatever the wave flag says; other models add WAVE only
		// when it is asked for.
		if(model.equals("WW3"))
			str += ",HTSGW,WVDIR,WVPER";
		else{
			if(wave)	
				str += ",WAVE";
		}
		// Moving forecasts append speed and course as one more |-separated part.
		if(moving_forecasts)	
			str += "|" + moving_forecasts_speed + "," +moving_forecasts_course;
		
		return str;
		
	}
	
	/**
	 * Same layout as buildSailGribRequestText, but it starts with sub and is followed by the days,
	 * time and interval settings, e.g. days=14 time=12:00 interval=12.
	 */
	private static String buildSailGribSubscriptionText(String model, int lat1, int lon1, int lat2,
			int lon2, double resolution, int time_step, int forecast_days,
			boolean pressure, boolean clouds, boolean rain, boolean air_temperature,
			boolean cape, boolean wave, boolean hgt500, boolean moving_forecasts,
			int moving_forecasts_speed, int moving_forecasts_course, int subscription_days,
			String subscription_time, int subscription_interval, boolean add_equal) {
		String str = "";
		str +=  "sub "+model+":";
		str += formatLatitudeE6(lat1,1)+",";
		str += formatLatitudeE6(lat2,-1)+",";
		str += convertLng(lon1,-1)+",";
		str += convertLng(lon2,1);

		str +=
					"|"+resolution+","+resolution+"|0,";
		str += time_step+","+(time_step*2)+"..";
		str += forecast_days*24+"|";
		
		if(add_equal)  str +=	"=\n";
		
		str += "WIND";
		
		if(pressure)
			str += ",PRESS";
		if(clouds)	
			str += ",TCDC";
		if(rain)	
			str += ",APCP";
		if(air_temperature)	
			str += ",AIRTMP";
		if(cape)	
			str += ",CAPE";

		if(hgt500)	
			str += ",HGT500";
		if(model.equals("WW3"))
			str += ",HTSGW,WVDIR,WVPER";
		else{
			if(wave)	
				str += ",WAVE";
		}
		if(moving_forecasts)	
			str += "|" + moving_forecasts_speed + "," +moving_forecasts_course;
		
		// This = line separates the request from the subscription settings that follow.
		str += "=\n";
		
		str += "days="+subscription_days+" ";
		str += "time="+subscription_time+" ";
		str += "interval="+subscription_interval;
		
		return str;
	}
	
	/**
	 * Email command for a prepared file: the file value and the day count form a name ending in
	 * _<days>d.grb.bz2, so 3 days gives _3d.grb.bz2.
	 */
	private static String buildSendUrl(String file, Integer forecast_days) {
		return "send http://weatherfiles.example/grib/"+file+"_"+forecast_days+"d.grb.bz2";
	}
	
	/**
	 * Subscription form of the same command, with the days, time and interval on a second line
	 * after =.
	 */
	private static String buildSubscriptionUrl(String file, Integer forecast_days,Integer subscription_days, String subscription_time, Integer subscription_interval) {
		String str = "";
		str += "sub http://weatherfiles.example/grib/"+file+"_"+forecast_days+"d.grb.bz2";
		
		str += "=\n";
		
		str += "days="+subscription_days+" ";
		str += "time="+subscription_time+" ";
		str += "interval="+subscription_interval;
		return str;
	}
	
	/**
	 * Returns a name of the form model_gmn_<UTC yyyyMMdd_HHmmss>.grb.bz2 once the storage folder
	 * exists, or null when the folder is missing and mkdir fails. mkdir creates only the last
	 * folder level, so a nested my_grib_directory whose parent is missing yields null.
	 */
	private static String createGmnFileName(String model) {
		String directory = pref.getString("my_grib_directory", "");
		if(directory.length() == 0) directory = "download";
		boolean directory_present = true; 
		File root_directory = new File(Environment.getExternalStorageDirectory()+"/"+directory);
		if (!root_directory.exists()) {
			directory_present = root_directory.mkdir();
		}
		
		String filename = null;
		if(directory_present){
			
			// The timestamp is formatted in UTC, so names sort by request time whatever the device
			// time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");    
		    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		    Calendar c = Calendar.getInstance();
		    filename = model + "_gmn_" + sdf.format(c.getTime()) + ".grb.bz2";
		}
		
		return filename;
	}
	
	/**
	 * Builds the GMN query: a |-joined field list, the box as centre plus spans, days, step, grid
	 * spacing and a dataset chosen by model name. Example: wind and pressure with lat 45/35 and
	 * lon 170/-170 give parameter=GRD|PRMSL, latitude=40.00, longitude=180.00, dlat=10.00 and
	 * dlon=20.00.
	 */
	private static String buildGmnParameters(String model, double lat1, double lon1, double lat2, double lon2, 
			int forecast_days,  double resolution, int interval, 
			boolean wind, boolean pressure, boolean wave, boolean current){
		String str = "parameter=";
		int n_param = 0;
		// n_param records whether a field is already present, so a separator goes before every
		// field except the first.
		if(wind){
			str += "GRD";
			n_param++;
		}
		if(pressure){
			if(n_param>0) str += "|";
			str += "PRMSL";
			n_param++;
		}
		if(wave){
			if(n_param>0) str += "|";
			str += "HTSGW|WVDIR|WVPER";
			n_param++;
		}
		if(current){
			if(n_param>0) str += "|";
			str += "OGRD";
		}
		
		// A box crossing 180° gets its east edge moved onto the 0..360 scale before the centre and
		// spans are taken.
		if( lon1 > 0 && lon2 < 0.)
			lon2 += 360.;
		
		double center_lat = (lat1 + lat2)/2.;
		double center_lon = (lon1 + lon2)/2.;
		
		str+= "&latitude=" + formatCoordinatesGMN(center_lat) + 
				"&longitude=" + formatCoordinatesGMN(center_lon) ;

		double dlat = Math.abs(lat1 - lat2);
		double dlon = Math.abs(lon1 - lon2);
		
		str+= "&dlat=" + formatCoordinatesGMN(dlat) +
				"&dlon=" + formatCoordinatesGMN(dlon);
		
		str+= "&days=" + forecast_days ;
		str+= "&interval=" + interval; 
		
		str+= "&rlat=" + resolution + "&rlong=" + resolution;
		
		// Four model names map to a dataset value; any other model sends no dataset parameter.
		if(model.equalsIgnoreCase("gfs_100"))
			str  += "&dataset=gfs";
		else if(model.equalsIgnoreCase("ww3_glo"))
			str  += "&dataset=nww3_add";
		else if(model.equalsIgnoreCase("fnmoc_glo"))
			str  += "&dataset=fnmoc_global";
		else if(model.equalsIgnoreCase("hycom"))
			str  += "&dataset=hycom_uv3z";
		
			Log.v(TAG, "GMN param:" + model + " " + lat1 + " " + lon1 + " " + lat2 + " " + lon2);
		
		Log.v(TAG, "GMN Request: " + str);
		
		return str;
	}
	
	/**
	 * Wraps a request for email. A ';' is appended, and the UTF-8 bytes are base64-encoded with
	 * Base64.DEFAULT, which breaks lines every 76 characters and ends with a newline. The result
	 * is framed by begin-base64 and ====.
	 */
	private static String encodeGmnRequest(String str){
		String encodedStr = "begin-base64\n";

		str += ";";
		try {
			encodedStr +=  Base64.encodeToString(str.getBytes( "UTF-8" ), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {

			Log.e(TAG,""+e.getMessage());
		}
		
		encodedStr += "====";
		
		Log.v(TAG,"GMN base64 encoded request: "+encodedStr);
		
		logger.debug(TAG+" GMN base64 encoded request: "+encodedStr);
		
		return encodedStr;
	}
	
	/**
	 * Same folder handling and null result as createGmnFileName, with _sg_ in the name;
	 * SailGrib_GribRequestGet writes to this name.
	 */
	private static String createSailGribFileName(String model) {
		String directory = pref.getString("my_grib_directory", "");
		if(directory.length() == 0) directory = "download";
		boolean directory_present = true; 
		File root_directory = new File(Environment.getExternalStorageDirectory()+"/"+directory);
		if (!root_directory.exists()) {
			directory_present = root_directory.mkdir();
		}
		
		
		String filename = null;
		if(directory_present){
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");    
		    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		    Calendar c = Calendar.getInstance();
		    filename = model + "_sg_" + sdf.format(c.getTime()) + ".grb.bz2";
		}
		
		return filename;
	}
	/**
	 * Builds the SailGrib query string: model, hour range, per-family field switches, box edges to
	 * two decimals, client details and the size estimate. A request_auth value, the MD5 of those
	 * values without their names plus a constant suffix, goes first. Any value added to or
	 * reformatted in the query needs the same change in toHash.
	 */
	private static String buildModelRequestUrl(String model, double topLat, double leftLon, double bottomLat, double rightLon, 
			int time_interval, int forecast_days, boolean pressure, 
			boolean clouds, boolean rain, boolean wave, double fileSizeFinal) {

		String str = null;


		// Ocean model names lose the underscore after myocean, e.g. myocean_med becomes
		// myoceanmed; other names are only lower-cased.
		if(model.equalsIgnoreCase("myocean_ibi"))
			str = "model="+"myoceanibi";
		else if(model.equalsIgnoreCase("myocean_global"))
			str = "model="+"myoceanglobal";
		else if(model.equalsIgnoreCase("myocean_global_met"))
			str = "model="+"myoceanglobal_met";
		else if(model.equalsIgnoreCase("myocean_med"))
			str = "model="+"myoceanmed";
		else if(model.equalsIgnoreCase("myocean_baltic"))
			str = "model="+"myoceanbaltic";
		else if(model.equalsIgnoreCase("myocean_enws"))
			str = "model="+"myoceanenws";
		else str = "model="+model.toLowerCase();
		// Hours run from 0 to days × 24 in steps of time_interval: 5 days at 3 h gives
		// step_to=120&step_dt=3.
		str += "&step_from=0";
		str += "&step_to=";
		int forecast_hours = forecast_days*24;
		str += Integer.toString(forecast_hours);
		str += "&step_dt=";
		str += Integer.toString(time_interval);
		
		// The model family decides which switches are sent. The first matching branch wins, so a
		// name containing gfs never reaches the later branches.
		if(model.toLowerCase().contains("gfs")){
			str += "&wind=on";

			if(pressure)
				str += "&pressure=on";
			else
				str += "&pressure=off";
			if(clouds)
				str += "&clouds=on";
			else
				str += "&clouds=off";
			if(rain)
				str += "&rain=on";
			else
				str += "&rain=off";

			if(wave)
				str += "&wave=on";
			else
				str += "&wave=off";
		}
		else if(model.toLowerCase().contains("ww3_glo")){
			str += "&wind=on";

			if(wave)
				str += "&wave=on";
			else
				str += "&wave=off";
		}
		else if(model.toLowerCase().contains("nam_conus")){
			str += "&wind=on";

			if(pressure)
				str += "&pressure=on";
			else
				str += "&pressure=off";
			
			str += "&clouds=off";
			str += "&rain=off";

			
		}
		else if(model.toLowerCase().contains("arome") || model.toLowerCase().contains("arpege")){
			str += "&wind=on";

			if(pressure)
				str += "&pressure=on";
			else
				str += "&pressure=off";
			
			str += "&clouds=off";
			
			str += "&rain=off";
		}	
		else if(model.contains("myocean_")){
			;
		}	
		else{
			str += "&wind=on";

			if(pressure)
				str += "&pressure=on";
			else
				str += "&pressure=off";
			
			if(clouds)
				str += "&clouds=on";
			else
				str += "&clouds=off";
			
			if(rain)
				str += "&rain=on";
			else
				str += "&rain=off";
			
			if(wave)
				str += "&wave=on";
			else
				str += "&wave=off";			
		}

		// Locale.US keeps a point as the decimal separator whatever the device locale, so 45.5 is
		// written as 45.50.
		str += "&toplat=";
		str += String.format(Locale.US, "%.2f", topLat);
		str += "&leftlon=";
		str += String.format(Locale.US, "%.2f", leftLon);
		str += "&bottomlat=";
		str += String.format(Locale.US, "%.2f", bottomLat);
		str += "&rightlon=";
		str += String.format(Locale.US, "%.2f", rightLon);
		
		str += "&compress=yes";
		// The version falls back to SailGribApp.getVersion() only when sailgrib_free_paid was
		// never stored.
		String free_paid = pref.getString("sailgrib_free_paid", Integer.toString(SailGribApp.getVersion()));
		int my_license_status = pref.getInt("license_status", 0);
		str += "&app=2&version="+free_paid+"&lic="+my_license_status;
		
		str += "&estsize=";
		str += String.format(Locale.US, "%.0f", fileSizeFinal);
		
		// Smart models also send the max file size setting, with 5000 used when the setting is
		// cleared.
		if(model.toLowerCase().contains("smart")){
			str += "&max_size="+Integer.valueOf(maxFileSizeSetting(pref));
		}
		

		// signature over the request values, checked by the server
		String toHash = "";
		// The model part of the hashed text matches the model= value in the query.
		if(model.equalsIgnoreCase("myocean_ibi"))
			toHash = "myoceanibi";
		else if(model.equalsIgnoreCase("myocean_global"))
			toHash =  "myoceanglobal";
		else if(model.equalsIgnoreCase("myocean_global_met"))
			toHash = "myoceanglobal_met";
		else if(model.equalsIgnoreCase("myocean_med"))
			toHash =  "myoceanmed";
		else if(model.equalsIgnoreCase("myocean_baltic"))
			toHash =  "myoceanbaltic";
		else if(model.equalsIgnoreCase("myocean_enws"))
			toHash =  "myoceanenws";
		else toHash = model.toLowerCase();
		
		// Next come step_from (always 0), the hour range and the step as bare digits, so 5 days at
		// 3 h adds 01203.
		toHash += "0";
		toHash += Integer.toString(forecast_hours);
		toHash += Integer.toString(time_interval);

		if(model.toLowerCase().contains("gfs")){
			toHash += "on";

			if(pressure)
				toHash += "on";
			else
				toHash += "off";
			if(clouds)
				toHash += "on";
			else
				toHash += "off";
			if(rain)
				toHash += "on";
			else
				toHash += "off";
		}
		else if(model.toLowerCase().contains("ww3")){
			toHash += "on";
			if(wave)
				toHash += "on";
			else
				toHash += "off";
		}
		else if(model.toLowerCase().contains("arome") || model.toLowerCase().contains("arpege") || model.toLowerCase().contains("nam_conus")){
			toHash += "on";

			if(pressure)
				toHash += "on";
			else
				toHash += "off";
			
			if(clouds)
				toHash += "on";
			else
				toHash += "off";
			
			if(rain)
				toHash += "on";
			else
				toHash += "off";
		}
		else if(model.toLowerCase().contains("myocean_")){
			;
		}
		else{
			toHash += "on";

			if(pressure)
				toHash += "on";
			else
				toHash += "off";
			
			if(clouds)
				toHash += "on";
			else
				toHash += "off";
			
			if(rain)
				toHash += "on";
			else
				toHash += "off";
			
			if(wave)
				toHash += "on";
			else
				toHash += "off";
		}
		
		// Edges use the same %.2f Locale.US format as the query, so the hashed text matches the
		// query's values.
		toHash += String.format(Locale.US, "%.2f", topLat);		
		toHash += String.format(Locale.US, "%.2f", leftLon);		
		toHash += String.format(Locale.US, "%.2f", bottomLat);		
		toHash += String.format(Locale.US, "%.2f", rightLon);

		// Then come the compress value, app id 2, the version, the licence status, the size
		// estimate and, for smart models, the size limit.
		toHash += "yes";

		toHash += "2"; 
		toHash += free_paid;
		toHash += my_license_status;
		
		toHash += String.format(Locale.US, "%.0f", fileSizeFinal);
		
		if(model.toLowerCase().contains("smart")){
			toHash += Integer.valueOf(maxFileSizeSetting(pref));
		}
		
		
		if(debugEnabled)
			Log.v(TAG,"tohash"+toHash+" / hash "+md5Hex(toHash+"YOUR_REQUEST_SALT"));
		
		// request_auth is prepended, so it is the first parameter of the returned query.
		str = "request_auth="+md5Hex(toHash+"YOUR_REQUEST_SALT")+"&"+str;
		

		
		return str;
	}
	
	/**
	 * Returns the MD5 of the message as 32 lowercase hex digits.
	 */
	private static String md5Hex (String message) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "NoSuchAlgorithmException: "+e.getMessage(), e);
			logger.error("GribRequest MD5_Hash NoSuchAlgorithmException: "+ e.getMessage());
		}
		md.update(message.getBytes(), 0, message.length());
		byte[] digest = md.digest();

		// Signum 1 reads the digest as a positive number. toString(16) drops leading zeros, so a
		// digest starting with byte 0x0a gives 31 digits, and the loop below pads it back to 32.
		BigInteger hash = new BigInteger(1, digest);
		String hashText = hash.toString(16);
		while( hashText.length() < 32 ) {
			hashText = "0"+hashText; 
		}

		return hashText; 
	}
	
	/**
	 * Same folder handling and null result as createGmnFileName, with _gc_ in the name.
	 */
	private static String createGreatCircleFileName(String model) {
		
		String directory = pref.getString("my_grib_directory", "");
		if(directory.length() == 0) directory = "download";
		boolean directory_present = true; 
		File root_directory = new File(Environment.getExternalStorageDirectory()+"/"+directory);
		if (!root_directory.exists()) {
			directory_present = root_directory.mkdir();
		}
		
		
		String filename = null;
		if(directory_present){
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");    
		    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		    Calendar c = Calendar.getInstance();
		    filename = model + "_gc_" + sdf.format(c.getTime()) + ".grb.bz2";
		}
		
		return filename;
	}
	
	// returns "top left bottom right", or "0 -1 0 -1" / "0 0 0 0" when the area is outside the model's latitudes / longitudes
	private static String getGreatCircleLimits(String model, double topLat, double leftLon, double bottomLat, double rightLon){
		String limits = "";
		String file_path = Environment.getExternalStorageDirectory()+"/sailgrib/greatcircle/gc_user_account.xml";
		double top_limit = 0.;
		double bottom_limit = 0.;
		double left_limit = 0.;
		double right_limit = 0.;

		try {
			top_limit = GreatCircle_Verify_User_Account.getmodelLimit(file_path, model, "top_lat");
			bottom_limit = GreatCircle_Verify_User_Account.getmodelLimit(file_path, model, "bottom_lat");
			left_limit = GreatCircle_Verify_User_Account.getmodelLimit(file_path, model, "left_lon");
			right_limit = GreatCircle_Verify_User_Account.getmodelLimit(file_path, model, "right_lon");
		} catch (NumberFormatException e) {
			Log.e(TAG, "NumberFormatException: "+e.getMessage(), e);
			logger.error("GribRequest build_great_circle_limits NumberFormatException: "+ e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException: "+e.getMessage(), e);
			logger.error("GribRequest build_great_circle_limits IOException: "+ e.getMessage());
		}
		
		// When the coverage uses the 0..360 scale, negative box edges move onto it: -10 becomes
		// 350.
		if(right_limit >180 || left_limit > 180){
			if(leftLon < 0.0)
				leftLon = 360. +leftLon;
			if(rightLon < 0.0)
				rightLon = 360. +rightLon;
		}
		
		if(bottom_limit > topLat || top_limit < bottomLat){
			limits = "0 -1 0 -1";
		}
		else if(left_limit > rightLon || right_limit < leftLon){
			limits = "0 0 0 0";
		}
		else{
			// Edges stay 0.01° inside the coverage, e.g. a coverage top of 60 caps the box at
			// 59.99.
			topLat = Math.min(top_limit-0.01, topLat);
			bottomLat = Math.max(bottom_limit+0.01, bottomLat);
			leftLon = Math.max(left_limit+0.01, leftLon);
			rightLon = Math.min(right_limit-0.01, rightLon);

			// The %,.2f format follows the device locale, so a decimal comma is turned into a
			// point: 45,50 becomes 45.50. Coordinates stay below 1000, so no grouping separator
			// appears.
			limits = String.format("%,.2f", topLat) + " "+ String.format("%,.2f", leftLon) + " "
					+ String.format("%,.2f", bottomLat) + " "+ String.format("%,.2f", rightLon);
			
			limits  = limits.replace(",", ".");
		}
		
		return limits;
	}
	
	/**
	 * Builds the one-element XML for the direct Great_Circle POST: soft key, lower-case model,
	 * hours from the run time to days × 24, step, variable list, the limits string as ll, and bz2
	 * compression. Example: 5 days at 3 h with pressure and rain gives step_to="120" step_dt="3"
	 * var="10u,10v,gust,prmsl,apcp".
	 */
	private static String buildGreatCircleXml(String APIkey, String model, String limits,
			int interval, int forecast_days, boolean wind, boolean pressure,
			boolean clouds, boolean rain, boolean air_temperature, boolean cape,
			boolean wave, boolean current) {
		String str = null;
		String file_path = Environment.getExternalStorageDirectory()+"/sailgrib/greatcircle/gc_user_account.xml";
		
		try {
			GreatCircle_Verify_User_Account.getmodelStep(file_path, pref.getString("model", ""), "step_from");
		} catch (NumberFormatException e) {
			Log.e(TAG, "NumberFormatException: "+e.getMessage(), e);
			logger.error("SetSettingsActivity onResume NumberFormatException: "+ e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException: "+e.getMessage(), e);
			logger.error("SetSettingsActivity onResume IOException: "+ e.getMessage());
		}
		
		str =  "<grib_request version=\"1\" soft_key=\""+APIkey+"\"";
			str += " model=\"" + model.toLowerCase() + "\"";
			str += " step_from=\"runtime\" step_to=\"" + forecast_days*24 + "\"";
			str += " step_dt=\"" + interval + "\"";
			String params = " var=\"10u,10v,gust";
			
			if(pressure)
				params += ",prmsl";
			if(clouds)	
				params += ",tcc";
			if(rain)	
				params += ",apcp";
			if(air_temperature)	
				params += ",2t";
			if(cape)	
				params += ",cape";
			// Waves add direction and height after the wind list; without wind, they replace the
			// whole list. Current without wind replaces the list again, so currents take the place
			// of waves.
			if(wave){
				if(wind)
					params += ",wvdir,swh";
				else
					params = " var=\"wvdir,swh";
			}	
			if(current){
				if(!wind)
					params = " var=\"ucurr,vcurr";
			}
			
			str += params+"\"";
			
			str += " ll=\"";
			str += limits;
			str += "\"";
			
			str += " compress=\"bz2\"";
			str += " grib_version=\"1\" />";
		
		
		
		return str;
	}
	
	/**
	 * Builds the email form of the XML: a request element inside gribmail, without the soft key.
	 * Without wind, waves or currents replace the wind list, as in buildGreatCircleXml.
	 */
	private static String buildGribmailXml(String model, String limits,
			int interval, int forecast_days, boolean wind, boolean pressure,
			boolean clouds, boolean rain, boolean air_temperature, boolean cape,
			boolean wave, boolean current) {
		String str = null;
		String file_path = Environment.getExternalStorageDirectory()+"/sailgrib/greatcircle/gc_user_account.xml";
		
		try {
			GreatCircle_Verify_User_Account.getmodelStep(file_path, pref.getString("model", ""), "step_from");
		} catch (NumberFormatException e) {
			Log.e(TAG, "NumberFormatException: "+e.getMessage(), e);
			logger.error("SetSettingsActivity onResume NumberFormatException: "+ e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException: "+e.getMessage(), e);
			logger.error("SetSettingsActivity onResume IOException: "+ e.getMessage());
		}
		
		str =  "";
		str += "<gribmail>\n";
		str +=  "<request ";
			str += " model=\"" + model.toLowerCase() + "\"";
			str += " step_from=\"runtime\" step_to=\"" + forecast_days*24 + "\"";
			str += " step_dt=\"" + interval + "\"";
			String params = " var=\"10u,10v,gust";
			
			if(pressure)
				params += ",prmsl";
			if(clouds)	
				params += ",tcc";
			if(rain)	
				params += ",apcp";
			if(air_temperature)	
				params += ",2t";
			if(cape)	
				params += ",cape";
			if(wave){
				if(!wind)	
					params = " var=\"wvdir,swh";
			}
			if(current){
				if(!wind)
					params = " var=\"ucurr,vcurr";
			}
			
			str += params+"\"";
			
			str += " ll=\"";
			str += limits;
			str += "\"";
		
		str += " compress=\"bz2\" ></request>\n";
		str += "</gribmail>";
		
		return str;
	}
	
	/**
	 * Asks the account file whether the model is allowed. If reading or parsing fails, the error
	 * is logged and true is returned, so the request goes ahead.
	 */
	private static boolean isModelAllowed(String model) {
		
		String file_path = Environment.getExternalStorageDirectory()+"/sailgrib/greatcircle/gc_user_account.xml"; 
		boolean is_allowed = true;
		try {
			is_allowed = GreatCircle_Verify_User_Account.getUserAccountModelCheck(file_path, model);
		} catch (NumberFormatException e) {
			Log.e(TAG, "NumberFormatException: "+e.getMessage(), e);
			logger.error("GribRequest isModelAllowed NumberFormatException: "+ e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException: "+e.getMessage(), e);
			logger.error("GribRequest isModelAllowed IOException: "+ e.getMessage());
		}
		
		return is_allowed;
	}

	/**
	 * Readable text for the send dialog: model, the box widened one degree on each side as in the
	 * request text, resolution, interval, days and fields, all with localized labels.
	 */
	private static String buildRequestSummary(String model, int lat1, int lng1,
			int lat2, int lng2, Double resolution, Integer time_interval,
			Integer time_step, Integer forecast_days, Boolean pressure,
			Boolean clouds, Boolean rain, Boolean air_temperature, Boolean cape,
			Boolean wave, Boolean hgt500, Boolean moving_forecasts,
			Integer moving_forecasts_speed, Integer moving_forecasts_course) {
		String str = "";
		str += res.getString(R.string.model_to_send) + model+"\n";
		
		str += res.getString(R.string.lat_lng) + formatLatitudeE6(lat1,1)+" - " +
				formatLatitudeE6(lat2,-1)+" / " +
				convertLng(lng1,-1)+" - " +
				convertLng(lng2,1)+"\n";
		
		str += res.getString(R.string.resolution) + resolution+"°\n";

		str += res.getString(R.string.text_interval) + time_interval + res.getString(R.string.hours);
		
		str += res.getString(R.string.file_interval) + forecast_days + res.getString(R.string.days);
		
		str += res.getString(R.string.parameters) + " WIND";
		
		if(pressure)
			str += ",PRESS";
		if(clouds)
			str += ",TCDC";
		if(rain)
			str += ",APCP";
		if(air_temperature)
			str += ",AIRTMP";
		if(cape)
			str += ",CAPE";
		if(hgt500)
			str += ",HGT500"; 
		// WW3 lists its three wave fields here as it does in the request text, so the summary
		// matches what is sent.
		if(model.equals("WW3"))
			str += ",HTSGW,WVDIR,WVPER"; 
		else{
			if(wave)
				str += ",WAVE"; 
		}

		// The moving-forecast line gives the speed with its unit and the course in degrees.
		if(moving_forecasts){
			str += "\n"+res.getString(R.string.moving_forecasts) + moving_forecasts_speed + " " +res.getString(R.string.moving_forecasts_speed_unit)+ ", "+moving_forecasts_course+"°";
		}
		
		return str;
	}
	
	/**
	 * Subscription version of buildRequestSummary, ending with the period in days, the interval
	 * and the start time.
	 */
	private static String buildSubscriptionSummary(String model, int lat1, int lng1,
			int lat2, int lng2, Double resolution, Integer time_interval,
			Integer time_step, Integer forecast_days, Boolean pressure,
			Boolean clouds, Boolean rain, Boolean air_temperature, Boolean cape,
			Boolean wave, Boolean hgt500, Boolean moving_forecasts,
			Integer moving_forecasts_speed, Integer moving_forecasts_course,
			Integer subscription_days, String subscription_time, Integer subscription_interval) {
		String str = "";
		str += res.getString(R.string.model_to_send) + model+"\n";
		
		str += res.getString(R.string.lat_lng) + formatLatitudeE6(lat1,1)+" - " +
				formatLatitudeE6(lat2,-1)+" / " +
				convertLng(lng1,-1)+" - " +
				convertLng(lng2,1)+"\n";
		
		str += res.getString(R.string.resolution) + resolution+"°\n";

		str += res.getString(R.string.text_interval) + time_interval + res.getString(R.string.hours);
		
		str += res.getString(R.string.file_interval) + forecast_days + res.getString(R.string.days);
		
		str += res.getString(R.string.parameters) + " WIND";
		
		if(pressure)
			str += ",PRESS";
		if(clouds)
			str += ",TCDC";
		if(rain)
			str += ",APCP";
		if(air_temperature)
			str += ",AIRTMP";
		if(cape)
			str += ",CAPE";
		
		if(hgt500)
			str += ",HGT500"; 
		if(model.equals("WW3"))
			str += ",HTSGW,WVDIR,WVPER"; 
		else{
			if(wave)
				str += ",WAVE"; 
		}

		if(moving_forecasts){
			str += res.getString(R.string.moving_forecasts) + moving_forecasts_speed + " " +res.getString(R.string.moving_forecasts_speed_unit)+ ", "+moving_forecasts_course+"°\n";
		}
		
		str += res.getString(R.string.period) + subscription_days + res.getString(R.string.sendmail_msgbox_subscription_days)+",";
		str += res.getString(R.string.every) + subscription_interval;
		str += res.getString(R.string.at) + subscription_time;

		return str;
	}
	
	/**
	 * Produces the same text as buildSendUrl; it is used as the displayed message for the Iridium
	 * email.
	 */
	private static String buildSendUrlForDays(String file, int forecast_days) {
		return "send http://weatherfiles.example/grib/"+file+"_"+forecast_days+"d.grb.bz2";
	}
	
	/**
	 * Display form of buildSubscriptionUrl: the command line, then the period, interval and time
	 * with localized labels instead of days=, time= and interval=.
	 */
	private static String buildSubscriptionUrlForDays(String file, int forecast_days,Integer subscription_days, String subscription_time, Integer subscription_interval) {
		String str = "";
		str += "sub http://weatherfiles.example/grib/"+file+"_"+forecast_days+"d.grb.bz2\n";
		
		
		str += res.getString(R.string.period) + subscription_days + res.getString(R.string.sendmail_msgbox_subscription_days)+",";
		str += res.getString(R.string.every) + subscription_interval;
		str += res.getString(R.string.at) + subscription_time;
		return str;
	}
	
	/**
	 * Readable GMN summary. The double overloads widen the box one degree on each side and print
	 * one decimal, so a north edge of 45.0 shows as 46.0N.
	 */
	private static String buildForecastSummary(String model,
			double lat1, double lng1,
			double lat2, double lng2, 
			Integer forecast_days,
			boolean wind, boolean pressure, boolean wave, boolean current) {
		String str = "";
		str += res.getString(R.string.model_to_send) + model+"\n";
		
		str += res.getString(R.string.lat_lng) + formatLatitude(lat1,1)+" - " +
				formatLatitude(lat2,-1)+" / " +
				convertLng(lng1,-1)+" - " +
				convertLng(lng2,1)+"\n";
		
		str += res.getString(R.string.file_interval) + forecast_days + res.getString(R.string.days);
		
		str += res.getString(R.string.parameters);
		
		if(wind)
			str += " wind";
		if(pressure)
			str += ",pressure";
		
		if(wave)
			str += ",wave";
		if(current)
			str += " current";

		return str;
	}


	/**
	 * Shows the confirm dialog for an emailed request. The source picks the intro text and the
	 * recipient, and the positive button gives EmailSendListener the recipient, the size line and
	 * auto_message. auto_message is the text that is sent; dialog_msg is only displayed.
	 */
	private static void showSailGribSendDialog(String source,
			String auto_message, String dialog_msg, double file_size
			,final SharedPreferences pref) {
		final String final_dialog_msg = dialog_msg;
		final String final_auto_message = auto_message;
		final double final_file_size = file_size;
		final String final_email;
		
		String request_text = "";
		// The size is cut to whole kilobytes for display, so 44.9 shows as 44 kb.
		String file_size_text = res.getString(R.string.estimated_size_alert4) + (int)final_file_size + " kb";

		// SailGrib has its own recipient, SailDocs and SailGrib_for_Iridium share another, and
		// Great_Circle and every other source use the last one.
		if(source.equals("SailGrib")){
			request_text = res.getString(R.string.dialog_sailgrib_request_text_for_text3) +final_dialog_msg+ 
					res.getString(R.string.dialog_sailgrib_request_text_for_text2) +
					(int)final_file_size + " kb.\n";
			final_email = "query@weatherfiles.example ";
		}else if(source.equals("SailDocs")){
			request_text = res.getString(R.string.dialog_sailgrib_request_text_for_text0) +final_dialog_msg+ 
				res.getString(R.string.dialog_sailgrib_request_text_for_text2) +
				(int)final_file_size + " kb.\n";
			final_email = "query@saildocs.com";
		}else if(source.equals("SailGrib_for_Iridium")){
			request_text = res.getString(R.string.dialog_sailgrib_request_text_for_text0) +final_dialog_msg+ 
					res.getString(R.string.dialog_sailgrib_request_text_for_text2) +
					(int)final_file_size + " kb.\n";
			final_email = "query@saildocs.com";
		}
		else{
			request_text = res.getString(R.string.dialog_sailgrib_request_text_for_text) +final_dialog_msg+ 
					res.getString(R.string.dialog_sailgrib_request_text_for_text2) +
					(int)final_file_size + " kb.\n";
			final_email = "gribmail@relay.example";
		}
		
		
		new AlertDialog.Builder(activity)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(res.getString(R.string.dialog_sailgrib_request_email_title))
		.setMessage(request_text)
		.setPositiveButton(res.getString(R.string.dialog_sailgrib_request_email),
				new EmailSendListener(pref, final_email, file_size_text, final_auto_message))
		.setNegativeButton(res.getString(R.string.dialog_sailgrib_request_cancel_email),
				new GribRequestErrorListener())
		.show();

	}
	
	

	/**
	 * GMN version of the send dialog. The subject is the source name followed by the size line,
	 * and the positive button passes the subject and the encoded request to RoboGribEmailListener.
	 */
	private static void showGmnSendDialog(String source,
			String auto_message, String dialog_msg, double file_size
			,final SharedPreferences pref) {
		final String final_auto_message = auto_message;
		final double final_file_size = file_size;
		String mSubject = "";
		String request_text = "";

		mSubject = source+" - "+res.getString(R.string.estimated_size_alert4) + (int)final_file_size + " kb";
		request_text = res.getString(R.string.dialog_gmn_request_text_for_text0) +dialog_msg+ 
				res.getString(R.string.dialog_sailgrib_request_text_for_text2) +
				(int)final_file_size + " kb.\n";
		
		new AlertDialog.Builder(activity)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(res.getString(R.string.dialog_sailgrib_request_email_title))
		.setMessage(request_text)
		.setPositiveButton(res.getString(R.string.dialog_sailgrib_request_email),
				
				new RoboGribEmailListener(pref,mSubject,final_auto_message))
		.setNegativeButton(res.getString(R.string.dialog_sailgrib_request_cancel_email),
				new ErrorToastListener())
		.show();

	}
	
	

	/**
	 * Estimates the size in kb of a text-request file from a whole-degree box. Points are counted
	 * on the box widened one degree on each side, with both edges included. The first ten days use
	 * the requested grid and step; later days use at least 1° and 12 h. Example: lat 40/30, lon
	 * -10/0, 1.0°, 3 h, 5 days and 4 fields give 13 × 13 × 41 × 4 = 27716 points and floor(27716 ×
	 * 0.00152 + 2.8) = 44 kb.
	 */
	public static double calcSailDocsFileSize(double lat1, double lat2, 
			double lon1, double lon2, 
			double resolution, int time_interval, int forecast_days, 
			int NR_vars) {
		
		double a_coefficient = 0.00152;
		
		double east = Math.max(lon1, lon2);
		double west = Math.min(lon1, lon2);
		// Longitudes of opposite sign more than 200° apart, with one beyond 100°, are treated as
		// crossing 180° and west moves up by 360. So -170 and 170 give west 190 and a 20° span
		// instead of 340°.
		if((east >= 0 && west < 0.) || (east <= 0 && west > 0.)){
			if(Math.abs(east - west)> 200 && (Math.abs(east)>100 || Math.abs(west)>100) ){
				west += 360.;
			}
		}
		
		// the area is widened by one degree on each side
		double delta_lat = lat2 - 1.0 - (lat1 + 1.0);
		double NR_lat = (Math.abs(delta_lat)+1.0) / resolution; 
		double delta_lon = east + 1.0 - (west - 1.0);
		double NR_points = NR_lat * (Math.abs(delta_lon)+1.0) / resolution;
		
		double NR_hours = Math.min(forecast_days, 10.0) * 24.0;
        int total_grid_points = (int) (NR_points * (NR_hours / time_interval + 1.0) * NR_vars);
		
        // days beyond ten: at least 1 degree and 12 hour steps
        int total_grid_points2 = (int) ((Math.abs(delta_lat)+1.0) / Math.max(1.0,resolution)
        		* (Math.abs(delta_lon)+1.0) / Math.max(1.0,resolution)
        		* (Math.max(forecast_days - 10.0, 0.0) * 24.0 / Math.max(12.0, time_interval))
        		* NR_vars);
        
        // A 1.4 kb constant is added for each of the two parts before flooring.
        double file_size = Math.floor(total_grid_points * a_coefficient + 1.4 + total_grid_points2 * a_coefficient + 1.4);
        
        Log.d(TAG, "??? SailDocs"+"  n_parameters: "+NR_vars+" nPoints: " +total_grid_points+" estimated file size: "+ file_size+"kb");
        return file_size;
	}

	/**
	 * Estimates the compressed size in kb of a SailGrib file. The box is widened to whole degrees.
	 * Smart models use a banded grid that is coarsened toward the max_filesize setting; other
	 * models count up to ten days at the requested grid plus 1°/12 h points beyond. Example: a 10°
	 * × 10° box at 0.5°, 3 h, 7 days and 4 fields gives 20 × 20 × 57 × 4 = 91200 points and
	 * floor(91200 × 0.00211 + 20) × 0.7 = 148.4 kb.
	 */
	public static double calcSailGribFileSize(double topLat, double leftLon,
			double bottomLat, double rightLon, double resolution,
			int time_interval, int forecast_days, int n_parameters, String model) {
		
		double file_size = 0.;
		double a_coefficient = 0.00211;
		
		// Arpege models use a smaller factor per point.
		if(model.toLowerCase().contains("arpege")){
			a_coefficient = 0.00117;
		}
		
		
		double north = topLat;
		double south = bottomLat;
		
		double west, east; 
		
		
		west = Math.min(leftLon, rightLon);
		east = Math.max(leftLon, rightLon);
		if(east >= 0 && west < 0.){
			if(Math.abs(east - west)>200 && (Math.abs(east)>100 || Math.abs(west)>100) )
				west += 360.;
		}
		
		// Edges are rounded outward to whole degrees: a north edge of 45.3 becomes 46 and a west
		// edge of -10.2 becomes -11.
		east = Math.ceil(east);
		west = Math.floor(west);
		north = Math.ceil(north);
		south = Math.floor(south);
        
        // Smart models use their own grid and steps instead of the resolution and time_interval
        // arguments. There are four bands: 0.25° every 3 h for days 0-2, 0.5° every 6 h for days
        // 2-5, 1° every 12 h for days 5-8 and 2° every 24 h for days 8-14.
        if(model.toLowerCase().contains("gfs_smart")){
	        pref = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
	        
	        int max_filesize = Integer.valueOf(maxFileSizeSetting(pref));
	        
	        // resolution and time step grow with the forecast range
			int grid_0_25_points = countGribPoints(north, east, south, west,0.25, 3, Math.min(2,forecast_days), n_parameters);
			// Each band gets only the days that fall inside it, clamped at 0: with 4 days the
			// bands get 2, 2, 0 and 0 days. A band with 0 days still counts one time step in
			// countGribPoints.
			int grid_0_50_points = grid_0_25_points + countGribPoints(north, east, south, west,0.50, 6, Math.max(0,Math.min(3,forecast_days-2)), n_parameters);
			int grid_1_00_points = grid_0_50_points + countGribPoints(north, east, south, west,1.00, 12, Math.max(0,Math.min(3,forecast_days-5)), n_parameters);
			int grid_2_00_points = grid_1_00_points + countGribPoints(north, east, south, west,2.00, 24, Math.max(0,Math.min(6,forecast_days-8)), n_parameters);
			
			Log.d(TAG,"nbPoints total = "+grid_2_00_points);
			
			// The point total times a fixed factor is floored and then scaled by 0.9.
			file_size = (grid_2_00_points * 0.002017397)+0.0;
			file_size = Math.floor(file_size) * 0.9;
			
			Log.d(TAG,"initial estimated File Size = "+file_size);

 			// Each band's spacing is scaled by the square root of estimate over limit, rounded to
 			// one decimal, and kept between the band's base spacing and 2°. An estimate four times
 			// the limit turns 0.25 into 0.5, 0.5 into 1.0 and 1° into 2°, and the 2° band cannot
 			// change.
 			grid_0_25_points = countGribPoints(north, east, south, west,Math.max(Math.min(roundToDecimals(0.25 * Math.sqrt(file_size / max_filesize),1),2.0),0.25), 3, Math.min(2,forecast_days), n_parameters);
				
			grid_0_50_points = countGribPoints(north, east, south, west,Math.max(Math.min(roundToDecimals(0.50 * Math.sqrt(file_size / max_filesize),1),2.0),0.50), 6, Math.max(0,Math.min(3,forecast_days-2)), n_parameters)
					+ grid_0_25_points;
				
			grid_1_00_points = countGribPoints(north, east, south, west,Math.max(Math.min(roundToDecimals(1.00 * Math.sqrt(file_size / max_filesize),1),2.0),1.0), 12, Math.max(0,Math.min(3,forecast_days-5)), n_parameters)
					+ grid_0_50_points;
				
			grid_2_00_points = countGribPoints(north, east, south, west, Math.max(Math.min(roundToDecimals(2.00 * Math.sqrt(file_size / max_filesize),1),2.0),2.0), 24, Math.max(0,Math.min(6,forecast_days-8)), n_parameters)
					+ grid_1_00_points;
				
			Log.d(TAG,"nbPoints total = "+grid_2_00_points);
				
			file_size = (grid_2_00_points * 0.002017397)+0.0;
			file_size = Math.floor(file_size) * 0.9;
				
			Log.d(TAG,"adjusted File Size = "+file_size);
			
			// still too large: also double the time steps
			if(file_size > max_filesize * 1.1){
	 				// The square-root factor now uses the adjusted estimate. The first three
	 				// bands' steps double to 6, 12 and 24 h, and the last band stays at 24 h.
	 				grid_0_25_points = countGribPoints(north, east, south, west,Math.max(Math.min(roundToDecimals(0.25 * Math.sqrt(file_size / max_filesize),1),2.0),0.25), 6, Math.min(2,forecast_days), n_parameters);
					
					grid_0_50_points = countGribPoints(north, east, south, west,Math.max(Math.min(roundToDecimals(0.50 * Math.sqrt(file_size / max_filesize),1),2.0),0.50), 12, Math.max(0,Math.min(3,forecast_days-2)), n_parameters)
							+ grid_0_25_points;
					
					grid_1_00_points = countGribPoints(north, east, south, west,Math.max(Math.min(roundToDecimals(1.00 * Math.sqrt(file_size / max_filesize),1),2.0),1.0), 24, Math.max(0,Math.min(3,forecast_days-5)), n_parameters)
							+ grid_0_50_points;
					
					grid_2_00_points = countGribPoints(north, east, south, west, Math.max(Math.min(roundToDecimals(2.00 * Math.sqrt(file_size / max_filesize),1),2.0),2.0), 24, Math.max(0,Math.min(6,forecast_days-8)), n_parameters)
							+ grid_1_00_points;
					
					Log.d(TAG,"nbPoints total = "+grid_2_00_points);
					
					file_size = (grid_2_00_points * 0.002017397)+0.0;
					file_size = Math.floor(file_size) * 0.9;
					
					Log.d(TAG,"timesteps adjusted File Size = "+file_size);
		        }
	        
        }
        else{
        	
    		// Non-smart count: cells per side times the time steps of the first ten days, 1 +
    		// (days × 24) / step in integer division, so 7 days at 3 h gives 57 steps.
    		double NR_lat = Math.abs(north-south) / resolution;
    		double NR_lon = Math.abs(east-west) / resolution;
    		double NR_time_steps = 1+(Math.min(10,forecast_days)*24) / time_interval;
    		int total_grid_points = (int) (NR_lat * NR_lon * NR_time_steps * n_parameters);
            
			// days beyond ten: 1 degree grid and 12 hour steps
			if(forecast_days > 10){
				double NR_lat_1 = Math.abs(north-south);
				double NR_lon_1 = Math.abs(east-west);
				// Days past ten count at 1° with one step every 12 h: 16 days add 1 + 144/12 = 13
				// steps.
				int NR_time_steps_1 = 1+((forecast_days-10)*24) / 12;
				
				total_grid_points += (int) (NR_lat_1 * NR_lon_1 * NR_time_steps_1 * n_parameters);	
			}
			
	        // A 20 kb constant is added before flooring and the 0.7 compression factor.
	        file_size =  total_grid_points * a_coefficient+20.0;
	        file_size = Math.floor(file_size) * 0.7;

	        if(debugEnabled)
				Log.d(TAG, "??? model: "+model+" n_parameters: " +n_parameters+" nPoints: " +total_grid_points+" compressionFactor: " + 0.7 +" estimated file size: "+ file_size + "kb");
        }
        
		return file_size;

	}
	
	/**
	 * Counts values for one grid and step: cells per side times fields times (days × 24 / step +
	 * 1), using integer division, truncated to int. 0 days still counts one time step, and 2 days
	 * at 3 h give 17 steps.
	 */
	private static int countGribPoints(double topLat,
			double leftLon, double bottomLat, double rightLon,
			double resolution, int time_interval, int forecast_days,
			int n_parameters) {

		double NR_lat = Math.abs(topLat-bottomLat) / resolution;
		
		double NR_lon = Math.abs(leftLon-rightLon) / resolution;
		
		double points_per_timestep = NR_lon * NR_lat * n_parameters;

		double NR_time_steps = (forecast_days*24 / time_interval)+1;
		
		int total_grid_points = (int) (points_per_timestep * NR_time_steps ) ;	
		
		Log.d(TAG,"nLat = "+ NR_lat +" | nLon = "+ NR_lon +" | points_per_timestep = "+ points_per_timestep +
				" | timesteps = "+ NR_time_steps +" | nPoints = "+total_grid_points);
		
		return total_grid_points;
	}
	
	// The max file size setting, 5000 when it is cleared.
	private static String maxFileSizeSetting(SharedPreferences pref) {
		String max_filesize = pref.getString("max_filesize", "5000");
		return max_filesize.length() == 0 ? "5000" : max_filesize;
	}

	/**
	 * Rounds half up to the given number of decimals with Math.round: 0.5477 at 1 decimal becomes
	 * 5.477, rounds to 5, and gives 0.5.
	 */
	private static double roundToDecimals(double value, int decimals) 
		{
		    double p = (int)Math.pow(10,decimals);
		    value = value * p;
		    double tmp = Math.round(value);
		    return tmp/p;
	}

	
	/**
	 * Estimates the Great_Circle file size in kb from the "top left bottom right" limits string,
	 * using the model's grid spacing from the account file (1.0° if reading fails). The string
	 * needs four numbers, which is why the callers filter out both no-overlap strings first.
	 * Example: 40.00 -10.00 30.00 0.00 at 1°, 3 h, 5 days and 4 fields gives 10 × 10 × 41 × 4 =
	 * 16400 points and floor(16400 × 0.00158 + 15) × 0.7 = 28.0 kb.
	 */
	private static double calcGreatCircleFileSize(String limits,
			int interval, int forecast_days, int n_parameters, String model) {
		double file_size = 0;
		
		String[] limits_vector = limits.split("\\s+");
		
		
		double my_lat1 = Double.parseDouble(limits_vector[0]);
		double lon1 = Double.parseDouble(limits_vector[1]);
		double lat2 = Double.parseDouble(limits_vector[2]);
		double lon2 = Double.parseDouble(limits_vector[3]);
		
		String file_path = Environment.getExternalStorageDirectory()+"/sailgrib/greatcircle/gc_user_account.xml"; 
		double resolution = 1.0;
		try {
			resolution = GreatCircle_Verify_User_Account.getmodelResolution(file_path, model);
		} catch (NumberFormatException e) {
			Log.e(TAG, "NumberFormatException: "+e.getMessage(), e);
			logger.error("GribRequest calcGreatCircleFileSize NumberFormatException: "+ e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException: "+e.getMessage(), e);
			logger.error("GribRequest calcGreatCircleFileSize IOException: "+ e.getMessage());
		}

		double west, east; 
		
		
		west = Math.min(lon1, lon2);
		east = Math.max(lon1, lon2);
		if(east >= 0 && west < 0.){
			if(Math.abs(east - west)>200 && (Math.abs(east)>100 || Math.abs(west)>100) )
				west += 360.;
		}
		
        int NR_time_steps = 1+(forecast_days*24) / interval;
		
		int total_grid_points = (int) (Math.abs(lat2 - my_lat1) / resolution * (Math.abs(east - west) / resolution) * NR_time_steps * n_parameters);	
		
        file_size = (total_grid_points * 0.00158)+15.0;
        
        double compressionFactor = 0.7;
        
        file_size = Math.floor(file_size) * compressionFactor;
        
	    return file_size;
		
	}
	
	 

	/**
	 * Estimates the GMN file size in kb: cells at the given spacing times at most eight days of
	 * steps times the field count, at 0.0022 kb per point plus 2 kb, floored and scaled by 0.75.
	 * Example: 10° × 10° at 0.5°, 3 h, 5 days and 4 fields gives 20 × 20 × 41 × 4 = 65600 points
	 * and floor(146.32) × 0.75 = 109.5 kb.
	 */
	public static double calcGMNFileSize(double lat1, double lon1, double lat2,
			double lon2, double resolution, int time_interval, int forecast_days,
			int n_parameters) {

		double file_size = 0;
		
		double west, east; 
		
		
		west = Math.min(lon1, lon2);
		east = Math.max(lon1, lon2);
		if(east >= 0 && west < 0.){
			if(Math.abs(east - west)>200 && (Math.abs(east)>100 || Math.abs(west)>100) )
				west += 360.;
		}

		int total_grid_points = (int) (Math.abs(lat2 - lat1) / resolution * (Math.abs(east - west) / resolution) * (Math.min(8, forecast_days) * 24 / time_interval + 1) * n_parameters);
		
		file_size = 0.0022 * total_grid_points + 2.0;
		
		Log.v(TAG, "GMN uncompressed:" + Math.floor(file_size) + "/ GMN compressed:" + Math.floor(file_size) * 0.75);
		
		return Math.floor(file_size) * 0.75;
		
	}
	
	/**
	 * Returns true only when the whole string matches the pattern, not just a part of it.
	 */
	private static boolean is_valid_email(String email) {
		Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email);
		return matcher.matches();
	}
	/**
	 * Adds the offset to a whole-degree latitude and labels the sign: 45 with +1 gives 46N and -10
	 * with -1 gives 11S. Zero counts as south, so 0 gives 0S.
	 */
	private static String formatLatitudeE6(int lat, int offset){
		int L = lat + offset;
		if(L >0 ) return L+"N";
		return "" + Math.abs(L)+"S";
	}
	
	/**
	 * Double form with one decimal: 45.0 with +1 gives 46.0N.
	 */
	private static String formatLatitude(double lat, int offset){
		double L = lat + offset;
		if(L >0 ) return String.format(Locale.US, "%1$,.1f", Math.abs(L))+"N";
		return "" + String.format(Locale.US, "%1$,.1f", Math.abs(L))+"S";
	}
	
	/**
	 * Adds the offset to a longitude and labels it east when positive: -10 with -1 gives 11W, and
	 * zero gives 0W.
	 */
	public static String convertLng(int lng, int offset)
	{
		int G = lng + offset;
		if(G >0) return G+"E";
		return Math.abs(G)+"W";
	}         	
	
	/**
	 * Double form with one decimal: 12.34 with +1 gives 13.3E.
	 */
	public static String convertLng(double lng, int offset )
	{
		double G = lng + offset;
		if(G >0) return String.format(Locale.US, "%1$,.1f", Math.abs(G))+"E";
		return ""+String.format(Locale.US, "%1$,.1f", Math.abs(G))+"W";
	}
	
	/**
	 * Two decimals with a point as the separator, so 40 gives 40.00.
	 */
	public static String formatCoordinatesGMN(double coord){
		return String.format(Locale.US, "%1$,.2f",coord);
	}
	
public final static Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile(
					"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
					"\\@" +
					"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
					"(" +
					"\\." +
					"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
					")+"
					);

/**
 * Reports one request as three analytics events: area and settings, then the field switches, then
 * size with the subscription and moving-forecast flags. Every Boolean argument is turned into text
 * with toString, so none may be null.
 */
private static void logRequestEvents(String source, String request_method,
		String model, int lat1, int lng1, int lat2, int lng2,
		Double resolution, Integer time_interval, Integer forecast_days,
		double file_size, Boolean wind, Boolean pressure, Boolean clouds,
		Boolean rain, Boolean air_temperature, Boolean cape, Boolean wave,
		Boolean hgt500, Boolean current, Boolean moving_forecasts,
		Integer moving_forecasts_speed, Integer moving_forecasts_course,
		Boolean subscription) {
	
	Map<String, String> m = new HashMap<String, String>();
	m.put("source", source);
	m.put("request_method_int", request_method);
	m.put("model", model);
	m.put("lat1", String.valueOf(lat1));
	m.put("lng1", String.valueOf(lng1));
	m.put("lat2", String.valueOf(lat2));
	m.put("lng2", String.valueOf(lng2));
	m.put("resolution", String.valueOf(resolution));
	m.put("time_interval", String.valueOf(time_interval));
	m.put("f_days", String.valueOf(forecast_days));
	FlurryAgent.logEvent("Grib_Request_Sent", m);
	
	Map<String, String> m1 = new HashMap<String, String>();
	m1.put("wind", wind.toString());
	m1.put("pressure", pressure.toString());
	m1.put("cloud_cover", clouds.toString());
	m1.put("precipitation", rain.toString());
	m1.put("air_temperature", air_temperature.toString());
	m1.put("cape", cape.toString());
	m1.put("wave", wave.toString());
	m1.put("hgt500", hgt500.toString());
	m1.put("wave", wave.toString());
	m1.put("current", current.toString());
	FlurryAgent.logEvent("Grib_Request_Sent1", m1);
	
	Map<String, String> m2 = new HashMap<String, String>();
	m2.put("filesize", String.valueOf(file_size));
	m2.put("is_subscribe", subscription.toString());
	m2.put("moving_forecasts", moving_forecasts.toString());
	FlurryAgent.logEvent("Grib_Request_Sent2", m2);
	
}
}
