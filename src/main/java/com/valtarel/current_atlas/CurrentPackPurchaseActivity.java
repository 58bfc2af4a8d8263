/*
 * Shows the current packs stored in DB_Current_atlas for one source, sorted by distance from the
 * device's last known position, and starts an in-app purchase when a pack that is not yet owned is
 * tapped. onCreate builds the source spinner, the billing helper (its setup finishes
 * asynchronously in PurchaseSetupListener), the search field and the osmdroid map, then calls
 * updateUi. updateUi re-reads the packs for the current source name and search text, recomputes
 * centres and distances, rebinds the list and redraws the pack limits on the map. Listener classes
 * in another package reach the private state through the static accessors at the end, passing this
 * activity in explicitly.
 */
package com.valtarel.current_atlas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.valtarel.chart.mMaptileProviderBasic;
import com.valtarel.iab_util.IabBroadcastReceiver;
import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.Purchase;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.LocaleHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import unnamed.PurchaseSpinnerListener;
import unnamed.PurchaseSetupListener;
import unnamed.UiUpdateTextWatcher;
import unnamed.GuideDownloadClickListener;
import unnamed.ActivityInventoryListener;
import unnamed.CurrentPackPurchaseFinishedListener;
import unnamed.CurrentPackDistanceComparator;

/**
 * Registered as a SharedPreferences listener in onCreate and declared as the IAB broadcast
 * listener; both callback bodies are empty.
 */
public class CurrentPackPurchaseActivity extends ListActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        IabBroadcastReceiver.IabBroadcastListener
{

	private final static String TAG = "CurrentPackPurchaseActivity";

	/**
	 * Most messages are written both to the Android log under TAG and to this log4j logger.
	 */
	private static Logger log = Logger
			.getLogger(CurrentPackPurchaseActivity.class);

    /**
     * Opened once in onCreate and queried again on every updateUi call.
     */
    private DB_Current_atlas database;
    /**
     * Replaced by each updateUi call; the list adapter, the map overlay and onListItemClick all
     * index this same sorted list, so a clicked position maps to the pack drawn at that row.
     */
    private ArrayList<CurrentPack> packs;
    private CurrentPackListAdapter adapter;
    private ListView listView;
    /**
     * Set on each list click and read back by listeners through getSelectedPosition.
     */
    private int selectedPosition;
    private SharedPreferences prefs;
    private Activity activity;

    final String downloadDir = "download";
    private Button downloadButton;

    private IabHelper billingHelper;
    private boolean debugLogging = false;

    // Provides purchase notification while this app is running
    private IabBroadcastReceiver broadcastReceiver;

    private MapView mapView;
    /**
     * Assigned by the field initializer, so it is the application-wide context rather than this
     * activity; it is used for string lookups and for the billing helper.
     */
    private Context appContext = SailGribApp.getAppContext();
    /**
     * Starts empty, gets its default in onCreate and can be replaced through setSourceName;
     * updateUi filters the packs by it.
     */
    private String sourceName = "";
    private String searchQuery = "";
    private EditText searchField;
    /**
     * SKU of the pack whose purchase flow was launched last, read back through getSelectedSku.
     */
    private String selectedSku = "";
    private Spinner sourceSpinner;

    private CurrentPackLimitOverlay pl;
    /**
     * Computed once in onCreate; updateUi dereferences it for every pack, so it must be set before
     * the first updateUi call.
     */
    private GeoPoint myLocation;

    @Override public void onSharedPreferenceChanged(SharedPreferences sp, String key) {

    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener inventoryListener = new ActivityInventoryListener(this);

    /**
     * Handed to launchPurchaseFlow in launchPurchase, together with the same request code that
     * onActivityResult checks.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new CurrentPackPurchaseFinishedListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set the view for this activity
        setContentView(R.layout.activity_current_pack_purchase);

        activity=this;

        // remove auto focus on SearchField
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Instantiate the list view
        listView=(ListView)findViewById(android.R.id.list);

        listView.setLongClickable(true);

        downloadButton = (Button)findViewById(R.id.buttonDownload);
        setupDownloadButton();

        // Instantiate Preferences
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

        // The preference is stored as a string and parsed here, so a non-numeric value throws
        // NumberFormatException; 0 selects the free public key below and allows the premium title.
        int free_paid = Integer.parseInt(prefs.getString("sailgrib_free_paid", "0"));

        boolean isInAppPremium = prefs.getBoolean("isPremium", false);


        setTitle(getString(R.string.title_activity_current_pack_purchase));
        // The premium title needs both conditions; for example free_paid 1 with isPremium true
        // keeps the plain title.
        if (free_paid == 0 && isInAppPremium) {
            setTitle(getString(R.string.title_activity_current_pack_purchase_premium));
        }

        // connect to database
        database = new DB_Current_atlas(true);

        // Init Spinner layout
        sourceSpinner =(Spinner)findViewById(R.id.spinnerPacksSource);

        // Every source name from the database becomes one spinner entry.
        String[] sources = database.getSources();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sources);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        sourceSpinner.setAdapter(dataAdapter);
        sourceSpinner.setOnItemSelectedListener(new PurchaseSpinnerListener(this));

        String country = appContext.getResources().getConfiguration().locale.getCountry();
        // The default source is looked up in the adapter and selected; the spinner listener
        // receives this activity and can change sourceName later.
        sourceName = "SHOM - France" ;

        int spinnerPosition = dataAdapter.getPosition(sourceName);
        //set the default according to value
        sourceSpinner.setSelection(spinnerPosition);

        // The initial list, with its distances, is replaced by the updateUi call at the end of
        // onCreate.
        packs = database.getCurrentPacksLike(sourceName, "", true);

        // Add the distance from user position to each pack center
        myLocation = getLastKnownPoint();
        for(int i=0;i<packs.size();i++)
        {
            // The centre is the midpoint of the bounds; for example north 48.0 and south 46.0 give
            // a centre latitude of 47.0, and the distance is then measured from myLocation with
            // GeoMath.
            packs.get(i).setCenterLat((packs.get(i).getNorthlat()+packs.get(i).getSouthlat())/2.0);
            packs.get(i).setCenterLon((packs.get(i).getWestlong()+packs.get(i).getEastlong())/2.0);
            packs.get(i).setDistance(GeoMath.distance(myLocation.getLatitude(),myLocation.getLongitude(),packs.get(i).getCenterLat(),packs.get(i).getCenterLon()));

        }

        // Sorting must follow the distance loop, because the comparator orders packs by the
        // distances set there.
        sortPacksByDistance();

        // Create In App Billing helper
        Log.i(TAG, "Creating In App Billing helper.");
        log.info("Creating In App Billing helper.");
        // free_paid picks which base64 public key the helper is built with.
        if (free_paid == 0)
            billingHelper = new IabHelper(appContext, SailGribApp.getBase64PublicKeyFree());
        else
            billingHelper = new IabHelper(appContext, SailGribApp.getBase64PublicKeyPaid());
        billingHelper.enableDebugLogging(false);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        billingHelper.startSetup(new PurchaseSetupListener(this));

		/**
		 * Instantiate search field control
		 */
        searchField = (EditText)findViewById(R.id.searchPackEditText);
        searchField.addTextChangedListener(new UiUpdateTextWatcher(this));


		/**
		 * Instantiate osmdroid control
		 */
        // Configure osmdroid
        Configuration.getInstance().setDebugMode(false);
        Configuration.getInstance().setDebugTileProviders(false);
        Configuration.getInstance().setUserAgentValue("com.google.android.vending.licensing");
        // 1000L × 60 × 60 × 24 × 90 = 7,776,000,000 ms, or 90 days; the L suffix keeps the product
        // a long, because it exceeds the int maximum of 2,147,483,647.
        Configuration.getInstance().setExpirationOverrideDuration(1000L*60*60*24*90);

        String basePath = Environment.getExternalStorageDirectory()+"/osmdroid/tiles";
        // A saved osmdroid_cache_path preference takes precedence over the default folder on
        // external storage.
        String quads_basepath = prefs.getString("osmdroid_cache_path",basePath);

        File tileCacheDir = new File(quads_basepath);
        Configuration.getInstance().setOsmdroidTileCache(tileCacheDir);

        // Instantiate MapView object
        mapView = (MapView) findViewById(R.id.mapViewPacksPurchase);
        //Config
        mapView.setMultiTouchControls(true);
        // The map is not clickable, but multi-touch and the built-in zoom controls stay enabled.
        mapView.setClickable(false);
        mapView.setVisibility(MapView.VISIBLE);
        //zoom level
        mapView.setMinZoomLevel(1);
        mapView.setMaxZoomLevel(13);
        //built in zoom
        mapView.setBuiltInZoomControls(true);
        // Tiles come from the custom provider with the MAPNIK source; clearTileCache drops any
        // tiles already held by the provider.
        mMaptileProviderBasic filesProvider = new mMaptileProviderBasic(SailGribApp.getAppContext(), TileSourceFactory.MAPNIK);
        mapView.setTileProvider(filesProvider);
        mapView.setTilesScaledToDpi(true);
        mapView.getTileProvider().clearTileCache();
        IMapController mapController = mapView.getController();
        //controller with default zoom
        mapController.setZoom(6);
        // The returned point is not used here; the call only centres the map and animates it to
        // the position.
        centerMapToCurrentLocation();

        // Must run last, because it reads searchField, mapView and myLocation, which are all set
        // above.
        updateUi();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Non-null only if a listener stored a receiver through setBroadcastReceiver.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		Log.d(TAG, "Destroying IAB helper.");
		if (billingHelper != null) {
			// A RuntimeException while disposing is logged and not rethrown, so destruction
			// completes.
			try {
				billingHelper.disposeWhenFinished();
                billingHelper = null;
			} catch (RuntimeException e) {
				Log.e(TAG, "" + e.getMessage());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {	
				
		super.onPause();
	}


    @Override
    protected void attachBaseContext(Context base) {
        // The base context passes through LocaleHelper.onAttach before the activity uses it.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

        selectedPosition = position;
        // Clicks on packs that are already owned do nothing.
        if (!packs.get(selectedPosition).isOwned()) {
            launchPurchase( selectedPosition );
        }
 	}

	@Override
	public void receivedBroadcast() {
	}


    private void queryInventory() {
        ArrayList<String> additionalSkuList = new ArrayList<String>();

        // Packs with an empty SKU are left out of the query.
        for( int i=0; i<packs.size(); i++ ) {
            if( packs.get(i).getSku().length() > 0 )
                additionalSkuList.add( packs.get(i).getSku() );
        }
        Log.d(TAG, "Querying items for sale with details.");
        try {
            // The true argument asks for item details, and the result goes to inventoryListener;
            // if the helper is still running another asynchronous operation, it throws
            // IabAsyncInProgressException and an error is shown instead.
            billingHelper.queryInventoryAsync(true, additionalSkuList, null,
                    inventoryListener);
        }
        catch (IabHelper.IabAsyncInProgressException e) {
            showError(getString(R.string.error_async_in_progress));
        }
    }

    private void launchPurchase(int pos) {
        setPurchasing(true);
        // Stored before the flow starts so the purchase listener can read it through
        // getSelectedSku.
        selectedSku = packs.get(pos).getSku();
        Log.i(TAG, "Launching purchase flow for sku: " + selectedSku);
        log.info("Launching purchase flow for sku: " + selectedSku);
        String payload = "";

        try {
            // The request code 10001 must match the check in onActivityResult, or the purchase
            // result never reaches the helper.
            billingHelper.launchPurchaseFlow(this, selectedSku, 10001,
                    purchaseListener, payload);

        }
        catch (IabHelper.IabAsyncInProgressException e) {
            // If the helper is busy, an error is shown and the purchasing state is reset.
            showError(appContext.getString(2131690497));
            setPurchasing(false);
        }
    }

    /** Verifies the developer payload of a purchase. */
    public boolean verifyPurchase(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();

        return true;
    }

    private void setupDownloadButton() {
        String tpPackName = appContext.getString(R.string.package_name_tile_pack_guide);

        String fileName = fileName = tpPackName;
        String path = Environment.getExternalStorageDirectory()+"/"+downloadDir+"/"+fileName;

        File f = new File(path);
        // change button text
        if( f.exists() )
        {
            downloadButton.setText( getString(R.string.button_download_start_again) );
        }

        GuideDownloadClickListener onClickListener = new GuideDownloadClickListener(this);
        downloadButton.setOnClickListener(onClickListener);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 10001 are processed, and they are offered to the billing
        // helper first.
        if (requestCode == 10001) {

            if( debugLogging )
                Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            // Pass on the activity result to the helper for handling
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the helper, so let the activity handle it
                super.onActivityResult(requestCode, resultCode, data);
            }
            else {
                if( debugLogging )
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    /** Called by the UI to display error messages to the user. */
    public void showError(String message) {
        Log.e(TAG, "" + message);
        log.error("" + message);
        // Any message containing -1005 is shown as a cancelled purchase; for example "IAB returned
        // -1005" gives the cancelled text, while other messages are appended to the generic error
        // text.
        if( message.contains("-1005"))
            showAlert(appContext.getString(R.string.error_purchase_cancelled));
        else
            showAlert(appContext.getString(R.string.error_generic_error) + message);
    }

    /** Called by Activity to display alert dialogs to the user. */
    public void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener on the neutral button means that tapping OK only dismisses the dialog.
        bld.setNeutralButton(appContext.getString(R.string.button_OK), null);
        bld.create().show();
        Log.i(TAG, "Showing alert dialog: " + message);
        log.info("Showing alert dialog: " + message);
    }

    public void setPurchasing(boolean purchasing) {
    }


    /**
     * Rebuilds the list and the map overlay from the current sourceName and search text; it can
     * run many times, and each call replaces packs, the adapter and the overlay.
     */
    public void updateUi() {

        // Empties the list that the previous adapter and overlay still reference, before the field
        // is pointed at a new list.
        packs.clear();
        searchQuery = searchField.getText().toString();
        packs = database.getCurrentPacksLike(sourceName, searchQuery, true);
        Log.i(TAG, "inactive current_packs count: "+packs.size());
        log.info("inactive current_packs count: "+packs.size());

        // Add the distance from user position to each pack center
        for(int i=0;i<packs.size();i++)
        {
            packs.get(i).setCenterLat((packs.get(i).getNorthlat()+packs.get(i).getSouthlat())/2.0);
            packs.get(i).setCenterLon((packs.get(i).getWestlong()+packs.get(i).getEastlong())/2.0);
            packs.get(i).setDistance(GeoMath.distance(myLocation.getLatitude(),myLocation.getLongitude(),packs.get(i).getCenterLat(),packs.get(i).getCenterLon()));

        }

        sortPacksByDistance();

        // This query, made with false as the third argument, replaces packs again, and its
        // centres, distances and order are what the adapter and the overlay receive.
        packs = database.getCurrentPacksLike(sourceName, searchQuery, false);
        Log.i(TAG, "current_packs count without inactive ones: "+packs.size());
        log.info("current_packs count without inactive ones: "+packs.size());
        // Add the distance from user position to each pack center
        for(int i=0;i<packs.size();i++)
        {
            packs.get(i).setCenterLat((packs.get(i).getNorthlat()+packs.get(i).getSouthlat())/2.0);
            packs.get(i).setCenterLon((packs.get(i).getWestlong()+packs.get(i).getEastlong())/2.0);
            packs.get(i).setDistance(GeoMath.distance(myLocation.getLatitude(),myLocation.getLongitude(),packs.get(i).getCenterLat(),packs.get(i).getCenterLon()));

        }

        sortPacksByDistance();

        // A new adapter is built over the new list object, because packs was reassigned.
        adapter=new CurrentPackListAdapter(SailGribApp.getAppContext(), R.layout.single_row_current_atlas, packs);
        this.listView.setAdapter(adapter);

        // Update pack limits
        mapView.getOverlays().clear();
        pl = new CurrentPackLimitOverlay(this,packs);
        mapView.getOverlays().add(pl);
        //refresh screen
        mapView.invalidate();
    }

    /**
     * Returns the last fix of the best enabled coarse-accuracy provider; if there is no enabled
     * provider or no last fix, it builds the point from the saved lat_prevfile and lng_prevfile
     * strings.
     */
    private GeoPoint getLastKnownPoint() {
        GeoPoint geoPoint = new GeoPoint(0,0);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        String provider = locationManager.getBestProvider(criteria, true);

        if( provider != null ) {
            Location location = locationManager.getLastKnownLocation(provider);
            if(location != null) {
                geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
            } else {
                // The saved strings are parsed as ints and passed to the integer GeoPoint
                // constructor, so a non-numeric value throws NumberFormatException.
                int lat = Integer.parseInt(prefs.getString("lat_prevfile", "46130000"));
                int lon = Integer.parseInt(prefs.getString("lng_prevfile", "-1180000"));
                geoPoint = new GeoPoint(lat, lon);
            }
        } else {
            int lat = Integer.parseInt(prefs.getString("lat_prevfile", "46130000"));
            int lon = Integer.parseInt(prefs.getString("lng_prevfile", "-1180000"));
            geoPoint = new GeoPoint(lat, lon);
        }

        return geoPoint;
    }

    /**
     * Sorts the packs field in place with ascending distance, so distances must be set beforehand.
     */
    private void sortPacksByDistance() {
        // Sort pack list by Distance ASC
        Collections.sort(packs, new CurrentPackDistanceComparator(this));
    }

    /**
     * Center the osmdroid map on current position
     */
    public GeoPoint centerMapToCurrentLocation() {
        // Uses the same location lookup and fallback as getLastKnownPoint, then centres the map on
        // the result and animates to it; it needs mapView and prefs to be set.
        GeoPoint geoPoint = new GeoPoint(0,0);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        String provider = locationManager.getBestProvider(criteria, true);

        // Recenter the map on current location
        geoPoint = new GeoPoint(0,0);
        IMapController mapController = mapView.getController();

        if( provider != null ) {
            Location location = locationManager.getLastKnownLocation(provider);
            if(location != null) {
                geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
            } else {
                int lat = Integer.parseInt(prefs.getString("lat_prevfile", "46130000"));
                int lon = Integer.parseInt(prefs.getString("lng_prevfile", "-1180000"));
                geoPoint = new GeoPoint(lat, lon);
            }
        } else {
            int lat = Integer.parseInt(prefs.getString("lat_prevfile", "46130000"));
            int lon = Integer.parseInt(prefs.getString("lng_prevfile", "-1180000"));
            geoPoint = new GeoPoint(lat, lon);
        }

        // set center
        mapController.setCenter(geoPoint);
        // animate
        mapController.animateTo(geoPoint);

        return geoPoint;
    }

    /**
     * These static accessors let listener classes outside this package read or replace the
     * activity's private state; each takes the activity explicitly.
     */
    public static Spinner getSourceSpinner(CurrentPackPurchaseActivity cppa) {
        return cppa.sourceSpinner;
    }

    /**
     * Stores the receiver so that onDestroy can unregister it.
     */
    public static IabBroadcastReceiver setBroadcastReceiver(CurrentPackPurchaseActivity cppa, IabBroadcastReceiver ibr) {
        cppa.broadcastReceiver = ibr;
        return cppa.broadcastReceiver;
    }

    public static String getTag() {
        return TAG;
    }

    public static String setSourceName(CurrentPackPurchaseActivity cppa, String sn) {
        cppa.sourceName = sn;
        return cppa.sourceName;
    }

    public static String getSourceName(CurrentPackPurchaseActivity cppa) {
        return cppa.sourceName;
    }

    public static Logger getLog() {
        return log;
    }

    public static IabHelper getBillingHelper(CurrentPackPurchaseActivity cppa) {
        return cppa.billingHelper;
    }

    public static IabBroadcastReceiver getBroadcastReceiver(CurrentPackPurchaseActivity cppa) {
        return cppa.broadcastReceiver;
    }

    /**
     * Runs the inventory query for the given activity.
     */
    public static void queryInventoryFor(CurrentPackPurchaseActivity cppa) {
        cppa.queryInventory();
    }

    public static Activity getActivity(CurrentPackPurchaseActivity cppa) {
        return cppa.activity;
    }

    public static Context getAppContext(CurrentPackPurchaseActivity cppa) {
        return cppa.appContext;
    }

    public static DB_Current_atlas getDatabase(CurrentPackPurchaseActivity cppa) {
        return cppa.database;
    }

    public static ArrayList<CurrentPack> getPacks(CurrentPackPurchaseActivity cppa) {
        return cppa.packs;
    }

    public static String getSelectedSku(CurrentPackPurchaseActivity cppa) {
        return cppa.selectedSku;
    }

    public static int getSelectedPosition(CurrentPackPurchaseActivity cppa) {
        return cppa.selectedPosition;
    }
}
