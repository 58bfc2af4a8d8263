/*
 * Builds the action panel that appears over the map. onCreateView reads preferences and the map
 * corners and current position from the fragment arguments, inflates the layout and gives each
 * button a listener object. Each listener receives this fragment together with the values it
 * needs, such as the map corners for the GRIB parameters or the current position for settings.
 * Some buttons become visible only when their preference allows it. The alarms button also needs
 * the paid version or a premium flag. The preferences editor is made here and exposed through
 * getEditor for the listeners.
 */
package com.valtarel.paid;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import unnamed.CreateRouteClickListener;
import unnamed.GribParamsClickListener;
import unnamed.OpenAlarmClickListener;
import unnamed.OpenFileListClickListener;
import unnamed.OpenWeatherRoutingClickListener;
import unnamed.ResetFragmentClickListener;
import unnamed.SettingsLaunchListener;

public class GribActionFragment extends Fragment {
    private static final String logTag = GribActionFragment.class.getSimpleName();

    /**
     * These three are null until onCreateView runs, so getEditor returns null before the first
     * view is built.
     */
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Left empty because all input arrives through getArguments; Android recreates fragments
     * through a public no-argument constructor.
     */
    public GribActionFragment() {
    }

    public static SharedPreferences.Editor getEditor(GribActionFragment gribActionFragment) {
        return gribActionFragment.editor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = SailGribApp.getAppContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A new editor is made on every view creation, and listeners reach it through getEditor.
        editor = sharedPreferences.edit();

        // The version is stored as a string preference and defaults to SailGribApp.getVersion().
        // parseInt throws a NumberFormatException if a non-numeric value was stored.
        int sailgrib_version = Integer.parseInt(sharedPreferences.getString("sailgrib_free_paid", Integer.toString(SailGribApp.getVersion())));
        boolean isPremium = sharedPreferences.getBoolean("isPremium", false);

        // get values passed as arguments
        double topleftLatitude = getArguments().getDouble("topLeftLat");
        double topleftLongitude = getArguments().getDouble("topLeftLon");
        double bottomrightLatitude = getArguments().getDouble("bottomRightLat");
        double bottomrightLongitude = getArguments().getDouble("bottomRightLon");
        double currentLatitude = getArguments().getDouble("currentLatitude");
        double currentLongitude = getArguments().getDouble("currentLongitude");

        // Inflating with a null root means the layout parameters on the layout's root element are
        // not applied.
        View view = inflater.inflate(R.layout.layout_grib_download_action, null);

        // Grib parameters
        Button gribParameters = (Button) view.findViewById(R.id.button_action_grib_parameters);
        gribParameters.setOnClickListener(new GribParamsClickListener(this, topleftLatitude, topleftLongitude, bottomrightLatitude, bottomrightLongitude));

        // Request the GRIB of the visible map (or of the custom region) from the source chosen in the parameters
        view.findViewById(R.id.button_get_grib).setOnClickListener(new GribActionFragment$RequestGribClickListener((MainActivity) getActivity()));

        // Select grib file
        Button openGribFile = (Button) view.findViewById(R.id.button_action_select_grib);
        // This code only ever sets VISIBLE, so when the preference is false the button keeps the
        // visibility set in the layout. The same holds for alarms and settings.
        if (sharedPreferences.getBoolean("menu_action_open_grib", true))
            openGribFile.setVisibility(View.VISIBLE);
        openGribFile.setOnClickListener(new OpenFileListClickListener(this));

        // Create route
        Button createRoute = (Button) view.findViewById(R.id.button_action_create_route);
        createRoute.setOnClickListener(new CreateRouteClickListener(this));

        // Weather routing
        Button weatherRouting = (Button) view.findViewById(R.id.button_action_weather_routing);
        weatherRouting.setOnClickListener(new OpenWeatherRoutingClickListener(this));

        // alarms
        Button alarmsButton = (Button) view.findViewById(R.id.button_action_alarms);
        // For example, version 1 with menu_action_alarms true shows alarms. Version 2 without
        // premium never makes it visible here, whatever the preference.
        if (sailgrib_version == 1 || isPremium) {
            if (sharedPreferences.getBoolean("menu_action_alarms", false))
                alarmsButton.setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the button stays hidden.
        alarmsButton.setOnClickListener(new OpenAlarmClickListener(this));

        // Reset fragment
        ImageView resetFragment = (ImageView) view.findViewById(R.id.button_clear_fragment);
        resetFragment.setOnClickListener(new ResetFragmentClickListener(this));

        // Settings
        Button settings = (Button) view.findViewById(R.id.button_action_settings);
        if (sharedPreferences.getBoolean("menu_action_settings", true))
            settings.setVisibility(View.VISIBLE);
        // Settings receives the current position from the arguments, not the map corners.
        settings.setOnClickListener(new SettingsLaunchListener(this, currentLatitude, currentLongitude));

        return view;
    }

}
