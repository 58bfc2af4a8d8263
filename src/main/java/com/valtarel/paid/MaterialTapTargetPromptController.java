/*
 * Shows tutorial prompts from the MaterialTapTargetPrompt library, each anchored to one view of
 * the main activity. Each show method builds one prompt in the same way. It looks up the target
 * view at call time, fills in text from string resources and attaches a state listener that is
 * constructed with this controller. The controller keeps no record of which prompt is showing. The
 * listeners reach the activity and the navigation drawer only through the two static accessors, so
 * whatever happens after a prompt changes state is decided by the listener classes.
 */
package com.valtarel.paid;

import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import unnamed.VrPromptStateListener;
import unnamed.FabPromptStateListener;
import unnamed.CompassPromptStateListener;
import unnamed.MobilePromptListener;
import unnamed.MapLayerPromptListener;
import unnamed.LongPressPromptListener;
import unnamed.SideNavPromptListener;
import unnamed.MenuItemPromptListener;
import unnamed.EmptyPromptListener;

/**
 * This class displays all the MaterialTapTargetPrompt
 *
 */
public class MaterialTapTargetPromptController {
    private static final String TAG = MaterialTapTargetPromptController.class.getSimpleName();

    private MainActivity activity;
    private NavigationView navigationView;

    public MaterialTapTargetPromptController(MainActivity activity){
        this.activity = activity;
        // The drawer is looked up once, here, so the activity's content view must already be set
        // when the controller is built, or findViewById returns null and the NMEA prompt fails
        // later.
        navigationView = (NavigationView) this.activity.findViewById(R.id.navigation_view);
    }

    /**
     * These static accessors take the controller explicitly and expose its private fields to the
     * listener classes, which live in another package.
     */
    public static MainActivity getActivity(MaterialTapTargetPromptController controller) {
        return controller.activity;
    }

    public static NavigationView getNavigationView(MaterialTapTargetPromptController controller) {
        return controller.navigationView;
    }

    /**
     * Display tutorial prompt for the action Button
     */
    public void showFabPrompt_action(){
        // The target is looked up only when the prompt is shown, so the button must be in the
        // current layout at that moment.
        new MaterialTapTargetPrompt.Builder(activity)
                        .setTarget(activity.findViewById(R.id.action_button))
                        .setPrimaryText(activity.getString(R.string.fab_action_tuto_1))
                        .setSecondaryText(activity.getString(R.string.fab_action_tuto_2))
                        .setPromptStateChangeListener(new VrPromptStateListener(this))
                        .show();
    }

    /**
     * Display tutorial prompt for the my_location button
     */
    public void showFabPrompt_my_location(){
        new MaterialTapTargetPrompt.Builder(activity)
                        .setTarget(activity.findViewById(R.id.my_location))
                        .setPrimaryText(activity.getString(R.string.fab_my_location_tuto_1))
                        .setSecondaryText(activity.getString(R.string.fab_my_location_tuto_2))
                        .setPromptStateChangeListener(new FabPromptStateListener(this))
                        .show();
    }

    /**
     * Display tutorial prompt for the panel button
     */
    public void showFabPrompt_panel(){
        new MaterialTapTargetPrompt.Builder(activity)
                        .setTarget(activity.findViewById(R.id.panel_button))
                        .setPrimaryText(activity.getString(R.string.fab_panel_tuto_1))
                        .setSecondaryText(activity.getString(R.string.fab_panel_tuto_2))
                        .setPromptStateChangeListener(new CompassPromptStateListener(this))
                        .show();
    }

    /**
     * Display tutorial prompt for the Compass
     */
    public void showFabPrompt_Compass(){
        new MaterialTapTargetPrompt.Builder(activity)
                        .setTarget(activity.findViewById(R.id.compass))
                        .setPrimaryText(activity.getString(R.string.fab_compass_tuto_1))
                        .setSecondaryText(activity.getString(R.string.fab_compass_tuto_2))
                        .setPromptStateChangeListener(new MobilePromptListener(this))
                        .show();
    }

    /**
     * Display tutorial prompt for the Open Seamap Marker Layer
     */
    public void showFabPrompt_Mob(){
        new MaterialTapTargetPrompt.Builder(activity)
                        .setTarget(activity.findViewById(R.id.mob))
                        .setPrimaryText(activity.getString(R.string.openseamap_layer_tuto_1))
                        .setSecondaryText(activity.getString(R.string.openseamap_layer_tuto_2))
                        .setPromptStateChangeListener(new MapLayerPromptListener(this))
                        .show();
    }

    /**
     * Display tutorial prompt for the map layer button
     */
    public void showFabPrompt_Map_layer(){
        new MaterialTapTargetPrompt.Builder(activity)
                        .setTarget(activity.findViewById(R.id.map_layer))
                        .setPrimaryText(activity.getString(R.string.map_layer_tuto_1))
                        .setSecondaryText(activity.getString(R.string.map_layer_tuto_2))
                        .setPromptStateChangeListener(new LongPressPromptListener(this))
                        .show();
    }

    /**
     * The paste button is made visible first so that the prompt has a visible view to anchor on.
     * The same button instance is handed to the listener so it can act on it afterwards.
     */
    public void showFabPrompt_longPress(){
        final ImageButton pasteButton = (ImageButton) activity.findViewById(R.id.paste_mob_waypoint);
        pasteButton.setVisibility(View.VISIBLE);
        new MaterialTapTargetPrompt.Builder(activity)
                    .setTarget(activity.findViewById(R.id.paste_mob_waypoint))
                    .setPrimaryText(activity.getString(R.string.paste_mob_waypoint_tuto_1))
                    .setSecondaryText(activity.getString(R.string.paste_mob_waypoint_tuto_2))
                    .setPromptStateChangeListener(new SideNavPromptListener(this, pasteButton))
                    .show();
    }

    /**
     * Unlike the other prompts, this one passes resource ids straight to the builder. It turns off
     * auto dismiss and auto finish, so tapping outside or on the target does not close it on its
     * own.
     */
    public void showSideNavigationPrompt(){
        new MaterialTapTargetPrompt.Builder(activity)
        .setPrimaryText(R.string.side_navigation_tuto_1)
        .setSecondaryText(R.string.side_navigation_tuto_2)
        .setFocalPadding(R.dimen.dp40)
        .setAnimationInterpolator(new FastOutSlowInInterpolator())
        .setMaxTextWidth(R.dimen.tap_target_menu_max_width)
        .setIcon(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha)
        .setAutoDismiss(false)
        .setAutoFinish(false)
        .setTarget(((Toolbar) activity.findViewById(R.id.my_toolbar)).getChildAt(1))
        .setPromptStateChangeListener(new MenuItemPromptListener(this))
        .show();
    }

    public void showFabPromptnmea_service_started(){
        // The target is the action view of the NMEA service item in the navigation drawer menu.
        // The cast assumes that action view is a CompoundButton, or a ClassCastException is
        // thrown.
        final CompoundButton swSailgrib = (CompoundButton) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.menu_nmea_service));
        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(swSailgrib)
                .setPrimaryText(activity.getString(R.string.onNmeaServiceStarted_tuto_1))
                .setSecondaryText(activity.getString(R.string.onNmeaServiceStarted_tuto_2))
                .setPromptStateChangeListener(new EmptyPromptListener(this))
                .show();
    }
}
