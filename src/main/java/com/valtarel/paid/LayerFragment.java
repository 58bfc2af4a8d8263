/*
 * Builds the layer dialog, where a radio group picks the map overlay and checkboxes toggle the
 * forecast layers. Every saved choice is read from the default shared preferences when the view is
 * created, and each listener is constructed with this fragment; the static getEditor and
 * getPreferences accessors expose the preferences and editor to other code. Which checkboxes can
 * be seen depends on the record types reported by DB_wind. The checkbox list is hidden entirely
 * unless the grib_loaded preference is set.
 */
package com.valtarel.paid;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.brinotor.android.nms.BrinotorMobileServices;

import java.util.ArrayList;

import unnamed.AirTemperatureToggleListener;
import unnamed.CapeToggleListener;
import unnamed.CloudCoverToggleListener;
import unnamed.CurrentToggleListener;
import unnamed.Hgt500ToggleListener;
import unnamed.LayerIndexListener;
import unnamed.LayerViewsClickListener;
import unnamed.PrecipitationToggleListener;
import unnamed.PressureToggleListener;
import unnamed.WaveDirectionToggleListener;
import unnamed.WaveHeightToggleListener;
import unnamed.WindToggleListener;

public class LayerFragment extends DialogFragment {

    private static final String TAG = LayerFragment.class.getSimpleName();
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private Context context;
    private View rootView;
    private RadioGroup layerGroup;

    /**
     * Both accessors return null until onCreateView has run, because that is the only place where
     * preferences and editor are assigned.
     */
    public static SharedPreferences.Editor getEditor(LayerFragment instance) {
        return instance.editor;
    }

    public static SharedPreferences getPreferences(LayerFragment instance) {
        return instance.preferences;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Opens the default shared preferences through the application context from the app class;
        // the single editor created here is the one the static accessor hands out.
        context = SailGribApp.getAppContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        // Inflated with a null parent, so layout params on the layout's root element are ignored
        // and the view is returned unattached for the dialog to host.
        rootView = inflater.inflate(R.layout.layer_layout, null);

        // The saved map_layer_index is a child position in the radio group, where 0 is the first
        // child; the button is checked before the listener is attached, so restoring it does not
        // fire LayerIndexListener.
        layerGroup = (RadioGroup) rootView.findViewById(R.id.layer_group);

        // update the layer index property
        int index = preferences.getInt("map_layer_index", 0);
        ((RadioButton) layerGroup.getChildAt(index)).setChecked(true);
        layerGroup.setOnCheckedChangeListener(new LayerIndexListener(this));

        // show the SonarChart maps only to logged-in users of the paid version or premium
        if (BrinotorMobileServices.isBrinotorUserLoggedIn()
                && (Integer.parseInt(preferences.getString("sailgrib_free_paid", Integer.toString(SailGribApp.getVersion())))!=0 || preferences.getBoolean("isPremium", false))) {
            ((RadioButton) layerGroup.getChildAt(layerGroup.getChildCount() - 1)).setVisibility(View.VISIBLE);
        } else {
            ((RadioButton) layerGroup.getChildAt(layerGroup.getChildCount() - 1)).setVisibility(View.GONE);
            // Reached when the user is not logged in, or is logged in but the version preference
            // (defaulting to the app's own version number as a string) parses to 0 and isPremium
            // is false; in every other case the last radio button stays visible.
            Log.d(TAG, "User not connected - hiding SonarChart radio button");
        }



        // read the layer visible state parameter
        final boolean isWindDisplayed = preferences.getBoolean(
                "display_wind", true);

        // Wind, pressure, precipitation and cloud cover default to shown when their keys have
        // never been saved; every other layer defaults to hidden.
        final boolean isPressureDisplayed = preferences.getBoolean(
                "display_pressure", true);

        final boolean isPrecipitationDisplayed = preferences.getBoolean(
                "display_precipitation", true);
        final boolean isCloudCoverDisplayed = preferences.getBoolean(
                "display_cloud_cover", true);

        final boolean isAirTempDisplayed = preferences.getBoolean(
                "display_air_temperature", false);
        final boolean isCapeDisplayed = preferences.getBoolean(
                "display_cape", false);
        final boolean isHgt500Displayed = preferences.getBoolean(
                "display_hgt500", false);

        final boolean isWaveHeightDisplayed = preferences.getBoolean(
                "display_wave_height", false);
        final boolean isWaveDirectionDisplayed = preferences.getBoolean(
                "display_wave_direction", false);


        final boolean isCurrentDisplayed = preferences.getBoolean(
                "display_current", false);

        // gribLoaded decides below whether the checkbox list is shown at all, and it is also
        // passed to the layer icon's click listener.
        final boolean gribLoaded = preferences.getBoolean("grib_loaded", false);


        // handle clicks on the layer icon
        ImageView layer_icon = (ImageView) rootView.findViewById(R.id.layer_icon);

        layer_icon.setOnClickListener(new LayerViewsClickListener(this, gribLoaded));


        // Each checkbox is given its saved state before its listener is attached, so restoring the
        // state fires no toggle listener.
        CheckBox windCB = (CheckBox) rootView.findViewById(R.id.cb_wind);
        windCB.setChecked(isWindDisplayed);
        windCB.setOnCheckedChangeListener(new WindToggleListener(this));
        CheckBox pressureCB = (CheckBox) rootView
                .findViewById(R.id.cb_pressure);
        pressureCB.setChecked(isPressureDisplayed);
        pressureCB
                .setOnCheckedChangeListener(new PressureToggleListener(this));
        CheckBox precipitationCB = (CheckBox) rootView
                .findViewById(R.id.cb_precipitation);
        precipitationCB.setChecked(isPrecipitationDisplayed);
        precipitationCB
                .setOnCheckedChangeListener(new PrecipitationToggleListener(this));
        CheckBox cloudCoverCB = (CheckBox) rootView
                .findViewById(R.id.cb_cloud_cover);
        cloudCoverCB.setChecked(isCloudCoverDisplayed);
        cloudCoverCB
                .setOnCheckedChangeListener(new CloudCoverToggleListener(this));
        CheckBox airTempCB = (CheckBox) rootView
                .findViewById(R.id.cb_air_temperature);
        airTempCB.setChecked(isAirTempDisplayed);
        airTempCB
                .setOnCheckedChangeListener(new AirTemperatureToggleListener(this));
        CheckBox capeCB = (CheckBox) rootView.findViewById(R.id.cb_cape);
        capeCB.setChecked(isCapeDisplayed);
        capeCB.setOnCheckedChangeListener(new CapeToggleListener(this));
        CheckBox hgt500CB = (CheckBox) rootView
                .findViewById(R.id.cb_hgt500);
        hgt500CB.setChecked(isHgt500Displayed);
        hgt500CB
                .setOnCheckedChangeListener(new Hgt500ToggleListener(this));

        CheckBox waveHeightCB = (CheckBox) rootView
                .findViewById(R.id.cb_wave_height);
        waveHeightCB.setChecked(isWaveHeightDisplayed);
        waveHeightCB
                .setOnCheckedChangeListener(new WaveHeightToggleListener(this));

        CheckBox waveDirCB = (CheckBox) rootView
                .findViewById(R.id.cb_wave_direction);
        waveDirCB.setChecked(isWaveDirectionDisplayed);
        waveDirCB
                .setOnCheckedChangeListener(new WaveDirectionToggleListener(this));

        CheckBox currentCB = (CheckBox) rootView
                .findViewById(R.id.cb_current);
        currentCB.setChecked(isCurrentDisplayed);
        currentCB
                .setOnCheckedChangeListener(new CurrentToggleListener(this));


        // get the list of different types of record
        DB_wind db =  new DB_wind(false);
        // getRecordTypes may return null; that case is handled below by hiding the whole list, as
        // when no grib is loaded.
        ArrayList<String> recordTypes = db.getRecordTypes();

        // All ten checkboxes start hidden and are shown below only for record types found in the
        // database, so a layer without data cannot be toggled.
        windCB.setVisibility(View.GONE);
        pressureCB.setVisibility(View.GONE);
        cloudCoverCB.setVisibility(View.GONE);
        precipitationCB.setVisibility(View.GONE);
        airTempCB.setVisibility(View.GONE);
        capeCB.setVisibility(View.GONE);
        hgt500CB.setVisibility(View.GONE);

        waveHeightCB.setVisibility(View.GONE);
        waveDirCB.setVisibility(View.GONE);

        currentCB.setVisibility(View.GONE);

        // There are three outcomes: loaded with a non-null type list shows both the message layout
        // and the scroll view, while loaded with a null list or not loaded at all hides both.
        if (gribLoaded) {
            if (recordTypes != null) {
                LinearLayout noGribMessage = (LinearLayout) rootView.findViewById(R.id.ll_no_grib_message);
                noGribMessage.setVisibility(View.VISIBLE);

                ScrollView v = (ScrollView) rootView.findViewById(R.id.sv_layer_checkbox);
                v.setVisibility(View.VISIBLE);

                // An empty list leaves the scroll view visible but with every checkbox hidden.
                if (recordTypes.size() > 0) {

                    // Matching is case-insensitive and unknown types are ignored; for example, a
                    // list holding UGRD and PRMSL shows only the wind and pressure boxes, and a
                    // duplicate type just sets VISIBLE again.
                    for (String type : recordTypes) {

                        // all check boxes set to invisible
                        // only visible when there is data to be displayed
                        if (type.equalsIgnoreCase("UGRD")) {
                            windCB.setVisibility(View.VISIBLE);

                        } else if (type.equalsIgnoreCase("PRMSL")) {
                            pressureCB.setVisibility(View.VISIBLE);
                        } else if (type.equalsIgnoreCase("TCDC")) {
                            cloudCoverCB.setVisibility(View.VISIBLE);
                        } else if (type.equalsIgnoreCase("APCP")) {
                            precipitationCB.setVisibility(View.VISIBLE);
                        } else if (type.equalsIgnoreCase("TMP")) {
                            airTempCB.setVisibility(View.VISIBLE);
                        } else if (type.equalsIgnoreCase("CAPE")) {
                            capeCB.setVisibility(View.VISIBLE);
                        } else if (type.equalsIgnoreCase("HGT")) {
                            hgt500CB.setVisibility(View.VISIBLE);
                        } else if (type.equalsIgnoreCase("HTSGW")) {
                            waveHeightCB.setVisibility(View.VISIBLE);
                        } else if (type.equalsIgnoreCase("WVDIR")) {
                            waveDirCB.setVisibility(View.VISIBLE);
                        } else if (type.equalsIgnoreCase("UOGRD")) {
                            currentCB.setVisibility(View.VISIBLE);
                        }

                    }

                }

            } else {
                LinearLayout noGribMessage = (LinearLayout) rootView.findViewById(R.id.ll_no_grib_message);
                noGribMessage.setVisibility(View.GONE);

                ScrollView v = (ScrollView) rootView.findViewById(R.id.sv_layer_checkbox);
                v.setVisibility(View.GONE);

            }
            // hide the layer list if grib is not loaded
        } else {
            LinearLayout noGribMessage = (LinearLayout) rootView.findViewById(R.id.ll_no_grib_message);
            noGribMessage.setVisibility(View.GONE);

            ScrollView v = (ScrollView) rootView.findViewById(R.id.sv_layer_checkbox);
            v.setVisibility(View.GONE);
        }

        return rootView;
    }


    /**
     * Checks the no-overlay radio button, which also fires the LayerIndexListener attached to the
     * group; layerGroup is null until onCreateView has run.
     */
    public void setToDefaultlayer() {
        ((RadioButton)layerGroup.findViewById(R.id.layer_overlay_none)).setChecked(true);
    }


}
