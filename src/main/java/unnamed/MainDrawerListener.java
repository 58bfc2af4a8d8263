/*
 * Refreshes the navigation drawer menu from stored preferences and map state. Each time the drawer
 * opens, it sets the visibility and check state of the alarms, SMS position, weather reports and
 * VR items. On every drawer state change, it shows or hides the tide table item from the distance
 * between the map centre and the closest tide harbour. The slide and close callbacks do nothing.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

import org.osmdroid.util.GeoPoint;

public class MainDrawerListener
implements android.support.v4.widget.DrawerLayout.DrawerListener {

    final MainActivity activity;

    //constructor
    public MainDrawerListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onDrawerSlide(View view, float v) {
    }

    public void onDrawerOpened(View view) {
      // The stored string must parse as an integer; a value of 0 together with isPremium switches
      // the trial text view to the running-as-pro message.
      if (  (Integer.parseInt(MainActivity.getPreferences(activity).getString("sailgrib_free_paid", "0")) == 0) && (MainActivity.isPremium(activity))) {
          TextView twTrialDaysRemaining = (TextView) activity.findViewById(R.id.textView_trial_days_remaining);
          //if not configured in screen_main then twTrialDaysRemaining.setText is crashed. This is why a need to check if not null
          if (twTrialDaysRemaining != null) {
              twTrialDaysRemaining.setText(activity.getString(R.string.account_running_as_pro));
          }
      }
        if ("com.valtarel.paid".toString().equals("com.valtarel.digitalyacht")) {
            ImageView imageView = (ImageView) activity.findViewById(R.id.imageView_subscribed_earn);
            if (imageView != null) {
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.earn, activity.getApplicationContext().getTheme()));
            }
        }
        //Get the menu item by its unique ID
        MenuItem alarmsItem = MainActivity.getNavigationView(activity).getMenu().findItem(R.id.nav_alarms);

        //if NMEA data or internet AIS is enabled
        if (MainActivity.getPreferences(activity).getBoolean("nmea_enabled", false)) {
            // The alarms item is shown when nmea_enabled is on or, failing that, ais_over_internet
            // is on; in both branches its check state and the AIS display mode (1 checked, 0
            // unchecked) follow nav_display_ais, which defaults to false.
            alarmsItem.setVisible(true);

            //should we display AIS data ?
            if (MainActivity.getPreferences(activity).getBoolean("nav_display_ais", false)) {
                alarmsItem.setChecked(true);
                MainActivity.setAisDisplayMode(activity, 1);
            } else {
                alarmsItem.setChecked(false);
                MainActivity.setAisDisplayMode(activity, 0);
            }
            alarmsItem.setVisible(true);
        } else if (MainActivity.getPreferences(activity).getBoolean("ais_over_internet", true)) {
            alarmsItem.setVisible(true);

            //should we display AIS data ?
            if (MainActivity.getPreferences(activity).getBoolean("nav_display_ais", false)) {
                alarmsItem.setChecked(true);
                MainActivity.setAisDisplayMode(activity, 1);
            } else {
                alarmsItem.setChecked(false);
                MainActivity.setAisDisplayMode(activity, 0);
            }
            alarmsItem.setVisible(true);
        } else {
            // ais_over_internet defaults to true, so the item is hidden only when nmea_enabled is
            // false or unset and ais_over_internet is stored as false.
            alarmsItem.setVisible(false);
        }


        //Get the menu item by its unique ID
        MenuItem smsPositionItem = MainActivity.getNavigationView(activity).getMenu().findItem(R.id.nav_sms_position);
        // Same two preferences and defaults as the alarms item, so with no stored values the SMS
        // position item is visible.
        if (MainActivity.getPreferences(activity).getBoolean("nmea_enabled", false) ||
                MainActivity.getPreferences(activity).getBoolean("ais_over_internet", true)) {
            smsPositionItem.setVisible(true);
        } else {
            smsPositionItem.setVisible(false);
        }

        MenuItem weatherReportsItem = MainActivity.getNavigationView(activity).getMenu().findItem(R.id.nav_weather_reports);

        // Shown only when not premium and mode is not 1, e.g. mode 0 without premium shows it,
        // while mode 1 hides it.
        if ((activity.mode != 1) && (!MainActivity.isPremium(activity))) {
                weatherReportsItem.setVisible(true);
        } else {
                weatherReportsItem.setVisible(false);
        }

        //set Vr mode
        MainActivity.setVrMode(activity, MainActivity.getPreferences(activity).getBoolean("is_vr", false));

        //Get the menu item by its unique ID
        MenuItem enableVrItem = MainActivity.getNavigationView(activity).getMenu().findItem(R.id.nav_vr_display);
        // The VR mode flag has just been reloaded from is_vr (default false); the VR item is
        // offered only while isVrActive reports false.
        if (MainActivity.isVrActive(activity)) {
            enableVrItem.setVisible(false);
        }
        else {
            enableVrItem.setVisible(true);
        }
    }

    public void onDrawerClosed(View view) {
    }

    /**
     * Runs on every drawer state change (dragging, settling, idle), so the closest-harbour and
     * distance lookups run several times per open or close.
     */
    public void onDrawerStateChanged(int i) {
        //Get the menu item by its unique ID
        MenuItem tideTableItem = MainActivity.getNavigationView(activity).getMenu().findItem(R.id.nav_tide_table);

        //update tide menu depending on distance from closest tide station
        GeoPoint mapCenter = (GeoPoint) activity.mapView.getMapCenter();

        double latitude = mapCenter.getLatitude();
        double longitude = mapCenter.getLongitude();

        // The harbour id from the first query feeds the distance and name queries, so all three
        // refer to the same harbour.
        int harbourId = MainActivity.getDataManager(activity).dbtides.getClosestHarbourId(latitude, longitude);

        double distanceToHarbour = MainActivity.getDataManager(activity).dbtides.getDistanceToHarbor(latitude, longitude, harbourId);

        // The test is strict: a distance of 49.9 shows the item, 50 hides it, in whatever units
        // getDistanceToHarbor returns.
        if (distanceToHarbour < 50) {
            tideTableItem.setVisible(true);
            String harbourName = MainActivity.getDataManager(activity).dbtides.getAllHarborName(harbourId);
            // The menu title's $1 is replaced by the harbour name.
            tideTableItem.setTitle(activity.getString(R.string.menu_tide_table).replace("$1", harbourName));

        } else {
            tideTableItem.setVisible(false);
        }
    }
}
