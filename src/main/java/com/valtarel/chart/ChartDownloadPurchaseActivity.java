/*
 * Lists offline charts from the local chart database for one source region, sorted by distance
 * from the device's last known position and outlined on an osmdroid map, and lets the user
 * download or buy them. A list tap runs network and free-space checks. Non-sgtiles charts then
 * download directly through DownloadManager, while sgtiles charts first go through ownership
 * checks and in-app billing. Progress and completion come back through listener, receiver and
 * runnable objects built with this activity, which can reach its private state through the static
 * accessors at the end. The download flag and progress layout are also mirrored through shared
 * preference keys. A successful download is copied from the public Downloads folder into the chart
 * directory, and the chart's status is then written to both the list and the database.
 */
package com.valtarel.chart;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarel.iab_util.IabBroadcastReceiver;
import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.Purchase;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.util.AESHelper;
import com.valtarel.util.LocaleHelper;
import com.valtarel.util.NetworkConnectivity;
import com.valtarel.util.SpaceAvailable;
import com.valtarel.util.mFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import unnamed.ChartSpinnerSelectionListener;
import unnamed.OverwriteConfirmListener;
import unnamed.IgnoreDialogClickListener;
import unnamed.DownloadProgressRunnable;
import unnamed.DownloadCompleteReceiver;
import unnamed.DismissDialogClickListener;
import unnamed.RefreshClickListener;
import unnamed.AtlasGuideClickListener;
import unnamed.FinishDialogClickListener;
import unnamed.InventoryQueryListener;
import unnamed.PurchaseFinishedListener;
import unnamed.SetupFinishedListener;
import unnamed.DistanceComparator;
import unnamed.SearchTextWatcher;
import unnamed.CancelDialogClickListener;
import unnamed.NeutralDialogClickListener;
import unnamed.ChartDownloadCancelListener;
import unnamed.ChartDownloadDismissListener;
import unnamed.ChartDownloadPurchaseListener;
import unnamed.ChartDownloadOwnedListener;

/**
 * Activity that allows the user to download/purchase map packs.
 */
public class ChartDownloadPurchaseActivity extends ListActivity implements IabBroadcastReceiver.IabBroadcastListener, SharedPreferences.OnSharedPreferenceChangeListener {
    final String downloadType = "download";

    /**
     * Application context captured when the activity object is constructed; used for most string
     * lookups and handed to helpers through getContext.
     */
    private Context appContext = SailGribApp.getAppContext();
    // Logs
    private static Logger LOGGER = Logger.getLogger(ChartDownloadPurchaseActivity.class);
    private static final String TAG = ChartDownloadPurchaseActivity.class.getSimpleName();

    private Activity activity;
    private Button refreshButton;
    private Button atlasGuideButton;
    private LinearLayout progressLayout;
    private MapView mapView;
    private SharedPreferences preferences;
    private Spinner regionSpinner;
    private TextView statusText;
    /**
     * Single toast slot: each new message cancels the previous toast first, so messages replace
     * each other instead of queueing.
     */
    private Toast toast;

    /**
     * Current source-region filter, matching a spinner label; stays an empty string when the
     * locale gives no default or the default label is not among the sources.
     */
    private String region = "";
    private String searchText = "";
    /**
     * Chart database helper created with the activity; holds chart rows, download statuses,
     * download references and the scanned tile files.
     */
    private final DB_offline_charts chartDatabase = new DB_offline_charts(false);
    /**
     * Backing list for the ListView. updateUi replaces it wholesale, so indexes into it such as
     * selectedPosition only hold for the list that was shown at click time.
     */
    private ArrayList<OfflineChart> charts;

    private EditText searchEditText;
    private ListView chartListView;
    /**
     * Created by updateUi and null until its first call; startDownload and the status handlers
     * call notifyDataSetChanged on it.
     */
    private ChartListAdapter chartAdapter;

    /**
     * Position that chart distances are measured from; assigned only in onCreate, so it is not
     * refreshed while the activity lives.
     */
    private GeoPoint currentLocation;
    private ChartLimitOverlay chartLimitOverlay;

    /**
     * Download ids re-read from the database after each enqueue, so it holds every stored
     * reference and not just the latest one.
     */
    private ArrayList<Long> downloadReferences;
    /**
     * Id of the latest DownloadManager request; zero until the first enqueue.
     */
    private long downloadId = 0;
    private DownloadManager downloadManager;
    /**
     * File in the public Downloads folder reported by the last successful download; finishDownload
     * reads it and copies it into chartDirectory.
     */
    private File downloadedFile;
    /**
     * Name and format of the chart being downloaded, as name.format; onBackPressed checks its
     * suffix.
     */
    private String downloadFileName = "";
    /**
     * Gates list clicks while true. Set in startDownload, cleared on failure or finish, and also
     * mirrored from the downloadInProgress preference.
     */
    private boolean downloadInProgress = false;
    private boolean downloadPending = false;
    private int selectedPosition;
    private String selectedFileName;
    /**
     * Chart folder read once in onCreate; it is the destination of finished downloads and the
     * folder scanned by updateUi.
     */
    private String chartDirectory;
    /**
     * True for any format other than sgtiles, compared case-insensitively; such charts skip the
     * ownership and purchase path.
     */
    private boolean notSgTiles;
    private SGTilesFileArchive sgTilesArchive;
    /**
     * Gates the extra debug logs in onActivityResult; false here.
     */
    private boolean debugLogging = false;

    // App logic
    private IabHelper iabHelper;
    /**
     * Set from outside through setBroadcastReceiver; onDestroy unregisters it only when non-null.
     */
    private IabBroadcastReceiver iabBroadcastReceiver;
    /**
     * Sku of the last purchase launched, kept in a field so purchase listeners can read it back
     * through getSelectedSku.
     */
    private String sku = "";


    /**
     * Builds the screen in a fixed order: views, preferences and title, the region spinner with a
     * locale-based default, a first distance-sorted list, the billing helper, the search watcher,
     * the chart folder, map setup, and finally updateUi. updateUi needs the search field,
     * chartDirectory, mapView and currentLocation already set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_download_purchase);
        activity = this;

        // Get ListView with details
        chartListView = (ListView) findViewById(android.R.id.list);

        // Long clicks also trigger a regular click
        chartListView.setLongClickable(true);

        // Starts empty; startDownload replaces it with the database's stored references.
        downloadReferences = new ArrayList<Long>();
        refreshButton = (Button) this.findViewById(R.id.buttonRefresh);
        setupRefreshButton();
        atlasGuideButton = (Button) this.findViewById(R.id.buttonAtlasGuide);
        setupAtlasGuideButton();
        progressLayout = (LinearLayout) this.findViewById(R.id.linearLayoutProgressChart);
        // Progress area starts hidden until startDownload or the linearlayoutProgress preference
        // shows it.
        progressLayout.setVisibility(android.view.View.GONE);
        statusText = (TextView) this.findViewById(R.id.statusTextChart);

        // Get preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registering before any download starts lets the preference writes in startDownload reach
        // onSharedPreferenceChanged; onDestroy unregisters it.
        preferences.registerOnSharedPreferenceChangeListener(this);
        // The free/paid flag is stored as a string preference and parsed, so a non-numeric stored
        // value throws here. When FPA_key is 0 and isPremium is true, the title switches to the
        // paid variant.
        int FPA_key = Integer.parseInt(preferences.getString("sailgrib_free_paid", "0"));
        boolean isPremium = preferences.getBoolean("isPremium", false);
        setTitle(getString(R.string.downloadchart));
        if (FPA_key == 0 && isPremium) {
            setTitle(getString(R.string.downloadchart_paid));
        }

        // setup region spinner
        regionSpinner = (Spinner) this.findViewById(R.id.spinnerChartDownloadRegion);
        // Spinner entries are the source labels returned by the database.
        String[] buffer = chartDatabase.getSources();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, buffer);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionSpinner.setAdapter(adapter);
        // Selection changes go to ChartSpinnerSelectionListener, which can change the region
        // through setSelectedChart.
        regionSpinner.setOnItemSelectedListener(new ChartSpinnerSelectionListener(this));
        // The default region comes from the locale country code: US, FR, or one of PT, ES, GB each
        // select a fixed source label, and other countries keep the empty region at position 0.
        String currentCountry = appContext.getResources().getConfiguration().locale.getCountry();
        int position = 0;

        if (currentCountry.equalsIgnoreCase("US")) {
            region = "NOAA - USA";
            position = adapter.getPosition(region);
        } else if (currentCountry.equalsIgnoreCase("FR")) {
            region = "SHOM - France";
            position = adapter.getPosition(region);
        } else if (Arrays.asList("PT", "ES", "GB").contains(currentCountry)) {
            region = "UKHO - UK";
            position = adapter.getPosition(region);
        }
        // If the chosen label is not among the database sources, getPosition returns
        // INVALID_POSITION and the region falls back to empty, the same as for other countries.
        if (position == AdapterView.INVALID_POSITION) {
            region = "";
        }
        regionSpinner.setSelection(adapter.getPosition(region));

        // First list load, with the third argument true; updateUi at the end of onCreate reloads
        // the list anyway.
        charts = chartDatabase.getOfflineChartsLike(region, "", true);

        // Must run before the distance loop and before updateUi, because both read
        // currentLocation.
        currentLocation = getCurrentLocation();

        // add distance from current location to region in charts ArrayList
        for (int i = 0; i < charts.size(); i++) {
            // The center is the plain midpoint of the bounds. For example, north 50 and south 40
            // give 45, and west -10 and east 0 give -5. The distance is then taken from
            // currentLocation to that center.
            charts.get(i).setCenterLat((charts.get(i).getNorthlat() + charts.get(i).getSouthlat()) / 2);
            charts.get(i).setCenterLon((charts.get(i).getWestlong() + charts.get(i).getEastlong()) / 2);
            charts.get(i).setDistance(GeoMath.distance(currentLocation.getLatitude(), currentLocation.getLongitude(),
                    charts.get(i).getCenterLat(), charts.get(i).getCenterLon()));
        }

        // Sort charts by distance
        sortCharts();

        Log.i(TAG, "Creating In App Billing helper.");
        LOGGER.info("Creating In App Billing helper.");

        // public key depends on the free or paid version
        if (FPA_key == 0) {
            // The key follows FPA_key: 0 selects getBase64PublicKeyFree, and any other value
            // selects the paid key.
            iabHelper = new IabHelper(this, SailGribApp.getBase64PublicKeyFree());
        } else {
            iabHelper = new IabHelper(this, SailGribApp.getBase64PublicKeyPaid());
        }

        // enable debug logging (for a production application, you should set this to false).
        iabHelper.enableDebugLogging(false);
        // Start setup: Callback for when setup process finishes.
        iabHelper.startSetup(new SetupFinishedListener(this));

        // Search text watcher
        searchEditText = (EditText) findViewById(R.id.SearchText);
        // updateUi reads this field's text as its search filter, so the field must exist before
        // updateUi runs.
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));

        // The default chart folder is external storage plus the default_chart_dir string, and a
        // custom_chart_directory preference overrides it. mkdirs creates the folder when missing
        // and leaves an existing one alone.
        String gribDirDefault = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.default_chart_dir);
        chartDirectory = preferences.getString("custom_chart_directory", gribDirDefault);
        new File(chartDirectory).mkdirs();

        // map
        Configuration.getInstance().setDebugMode(false);
        Configuration.getInstance().setDebugTileProviders(false);
        Configuration.getInstance().setUserAgentValue("com.google.android.vending.licensing");
        Configuration.getInstance().setExpirationOverrideDuration(7776000000L); // 3 months
        final String OSMDROID_DIR_DEFAULT = Environment.getExternalStorageDirectory() + "/osmdroid/tiles";
        // The tile cache location can be moved with the osmdroid_cache_path preference.
        String OSMDROID_DIR = preferences.getString("osmdroid_cache_path", OSMDROID_DIR_DEFAULT);
        Configuration.getInstance().setOsmdroidTileCache(new File(OSMDROID_DIR));
        mapView = (MapView) this.findViewById(R.id.mapChartContextMap);
        mapView.setMultiTouchControls(true);
        // The map is not clickable but keeps multi-touch, and zoom is limited to levels 1 through
        // 13.
        mapView.setClickable(false);
        mapView.setVisibility(View.VISIBLE);
        mapView.setMinZoomLevel(1);
        mapView.setMaxZoomLevel(13);

        mapView.setBuiltInZoomControls(true);
        // Map tiles come from MAPNIK through mMaptileProviderBasic, built on the application
        // context.
        mMaptileProviderBasic mProvider = new mMaptileProviderBasic(SailGribApp.getAppContext(), TileSourceFactory.MAPNIK);
        mapView.setTileProvider(mProvider);
        mapView.setTilesScaledToDpi(true);

        // clear tile cache to draw downloaded regions on map
        mapView.getTileProvider().clearTileCache();

        // Zoom is set before centering, so the move in centerMapToCurrentLocation lands at level
        // 6.
        mapView.getController().setZoom(6);
        centerMapToCurrentLocation();

        // Replaces the list loaded above and builds chartAdapter and the map overlay. Later code
        // calls chartAdapter.notifyDataSetChanged, so this must run before any list click.
        this.updateUi();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Teardown runs in order: preference listener, then the IAB broadcast receiver if one was
     * stored, then the billing helper. A RuntimeException from disposeWhenFinished is only logged,
     * so destruction still completes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        preferences.unregisterOnSharedPreferenceChangeListener(this);

        // very important:
        if (iabBroadcastReceiver != null) {
            unregisterReceiver(iabBroadcastReceiver);
        }

        // very important:
        Log.d(TAG, "Destroying IAB helper.");
        if (iabHelper != null) {
            try {
                iabHelper.disposeWhenFinished();
                iabHelper = null;
            } catch (RuntimeException e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
    }

    /**
     * The download-complete receiver is registered only while the activity is in the foreground.
     * onPause unregisters it, so completions that arrive while paused are not seen by this
     * receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadCompleteReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(downloadCompleteReceiver);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so resources resolve in the app's chosen
        // locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    /**
     * While a download runs, a tap only shows a wait toast. Otherwise checks run in order:
     * network, free space on external storage, then free space at the chart folder, and any
     * failure shows a dialog and stops. A stale copy in public Downloads is then deleted.
     * Non-sgtiles charts download at once or after an overwrite prompt, and sgtiles charts go
     * through checkChartAccess.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        selectedPosition = position;
        boolean proceed = true;

        // Computed before the in-progress test, so it is updated even when the tap only shows the
        // wait toast.
        notSgTiles = !charts.get(selectedPosition).getFormat().equalsIgnoreCase("sgtiles");

        if (downloadInProgress) {
            if (toast != null) {
                toast.cancel();
            }
            // Replaces any visible toast with the wait message; nothing else changes while a
            // download is running.
            toast = Toast.makeText(this, appContext.getString(R.string.wait_for_download), Toast.LENGTH_LONG);
            toast.show();
        } else {
            // check if  file exists on the device
            selectedFileName = charts.get(selectedPosition).getName() + "." + charts.get(selectedPosition).getFormat();

            // check internet connection
            NetworkConnectivity networkConnectivity = new NetworkConnectivity();
            // A missing connection sets proceed to false without returning. The space values below
            // are still read, but their && proceed guards keep their dialogs from showing.
            if (!networkConnectivity.isNetworkAvailable()) {
                Context sgappcontext = SailGribApp.getAppContext();
                String alertTitle = sgappcontext.getString(R.string.no_internet);
                String alertMessage = sgappcontext.getString(R.string.no_internet_explanation);
                String alertButtonOK = sgappcontext.getString(R.string.OK);
                new AlertDialog.Builder(this)
                        .setTitle(alertTitle)
                        .setMessage(alertMessage)
                        .setPositiveButton(alertButtonOK, new CancelDialogClickListener(this))
                        .show();
                proceed = false;
            }

            // check available space on all external drives
            double space_external = SpaceAvailable.getAvailableExternalMemorySize();
            // The public Downloads folder is where startDownload tells DownloadManager to write.
            String exportDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

            // check available space on SD Card
            String gribDirDefault = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.default_chart_dir);
            // The chart folder is re-read from preferences on each click, while checkChartAccess
            // and finishDownload use chartDirectory as captured in onCreate.
            String selectedDirPath = preferences.getString("custom_chart_directory", gribDirDefault);
            double space_sdcard = SpaceAvailable.getAvailableExternalMemorySizeForPath(selectedDirPath);
            // Both space values are compared directly with the chart's listed size, so they must
            // share its unit. Only the first failing check shows a dialog: for example, size 120
            // with 80 free on external storage shows the insufficient_space_for_chart dialog and
            // skips the chart-folder check.
            if (space_external < charts.get(selectedPosition).getSize() && proceed) {
                proceed = false;

                Context sgappcontext = SailGribApp.getAppContext();
                String alertTitle = sgappcontext.getString(R.string.Warning);
                String alertMessage = sgappcontext.getString(R.string.insufficient_space_for_chart_explanation);
                String alertButtonOK = sgappcontext.getString(R.string.alert_dialog_ok);
                new AlertDialog.Builder(this)
                        .setTitle(alertTitle)
                        .setMessage(alertMessage)
                        .setPositiveButton(alertButtonOK, new NeutralDialogClickListener(this))
                        .show();
            }

            if (space_sdcard < charts.get(selectedPosition).getSize() && proceed) {
                proceed = false;
                Context sgappcontext = SailGribApp.getAppContext();
                String alertTitle = sgappcontext.getString(R.string.Warning);
                // The $1 placeholder is replaced with the folder path, so the message names the
                // location that is short of space.
                String alertMessage = sgappcontext.getString(R.string.insufficient_space_for_download_explanation).replace("$1", selectedDirPath);
                String alertButtonOK = sgappcontext.getString(R.string.alert_dialog_ok);

                new AlertDialog.Builder(this)
                        .setTitle(alertTitle)
                        .setMessage(alertMessage)
                        .setPositiveButton(alertButtonOK, new ChartDownloadCancelListener(this))
                        .show();
            }

            // no download or purchase after a warning
            if (!proceed) {
                // Any earlier dialog ends the click here, before any file is touched.
                return;
            }

            // test if file exists on external downloads directory and delete it in order to avoid conflict with download manager
            File f = new File(exportDirPath + "/" + selectedFileName);
            // Removing an old copy frees DownloadManager's fixed destination name in Downloads;
            // the result of delete is not checked.
            if (f.exists()) {
                Log.i(TAG, "File " + selectedFileName + " already exists in the " + exportDirPath + " directory, deleting it.");
                f.delete();
            }

            // check if file exists on the device
            File chartFile = new File(selectedDirPath + "/" + selectedFileName);
            // For non-sgtiles charts, an existing copy in the chart folder brings up a prompt
            // whose overwrite and cancel buttons are handled by the two listeners; otherwise the
            // download starts immediately.
            if (notSgTiles) {
                if (chartFile.exists()) {
                    Log.i(TAG, "File " + selectedFileName + " already exists in the " + selectedDirPath + " directory.");
                    Context sgappcontext = SailGribApp.getAppContext();
                    String alertTitle = sgappcontext.getString(R.string.fileExists);
                    String alertMessage = sgappcontext.getString(R.string.fileExists_explanation).replace("$1", selectedFileName).replace("$2", selectedDirPath);
                    String alertButtonYes = sgappcontext.getString(R.string.overwrite);
                    String alertButtonNo = sgappcontext.getString(R.string.cancel);
                    new AlertDialog.Builder(this)
                            .setTitle(alertTitle)
                            .setMessage(alertMessage)
                            .setPositiveButton(alertButtonYes, new ChartDownloadPurchaseListener(this))
                            .setNegativeButton(alertButtonNo, new ChartDownloadDismissListener(this))
                            .show();
                } else {
                    startDownload(selectedPosition);
                }
            } else {
                // sgtiles charts need ownership, so the file check is left to checkChartAccess.
                checkChartAccess();
            }
        }
    }


    /**
     * Check whether charts are owned and whether they should be updated, then download if needed.
     */
    private void checkChartAccess() {
        // Unowned charts go straight to the purchase flow, without checking whether a file is
        // already on disk.
        if (!charts.get(selectedPosition).isOwned()) {
            launchPurchase(selectedPosition);
        } else {
            // check purchase time
            DateTime timeNow = new DateTime();
            // Days since purchase come from a Joda Duration between the stored purchase time and
            // now, truncated to whole standard days.
            DateTime purchaseTime = new DateTime(charts.get(selectedPosition).getPurchase_time());
            Duration duration = new Duration(purchaseTime, timeNow);
            long numberOfDays = duration.getStandardDays();

            // update period of 100 years after purchase
            if (numberOfDays <= 365 * 100) {
                // Unlike onListItemClick, this looks in chartDirectory as read in onCreate.
                File chartfile = new File(chartDirectory + "/" + selectedFileName);
                if (chartfile.exists()) {
                    Log.i(TAG, "File " + selectedFileName + " already exists in the " + chartDirectory + " directory.");
                    LOGGER.info("File " + selectedFileName + " already exists in the " + chartDirectory + " directory.");
                    Context sgappcontext = SailGribApp.getAppContext();
                    String alertTitle = sgappcontext.getString(R.string.fileExists);
                    String alertMessage = sgappcontext.getString(R.string.fileExists_explanation).replace("$1", selectedFileName).replace("$2", chartDirectory);
                    String alertButtonYes = sgappcontext.getString(R.string.overwrite);
                    String alertButtonNo = sgappcontext.getString(R.string.cancel);
                    new AlertDialog.Builder(this)
                            .setTitle(alertTitle)
                            .setMessage(alertMessage)
                            .setPositiveButton(alertButtonYes, new OverwriteConfirmListener(this))
                            .setNegativeButton(alertButtonNo, new ChartDownloadOwnedListener(this))
                            .show();
                } else {
                    Log.i(TAG, "File " + selectedFileName + " owned, the file does not exist on the device and we are within the update period : download it");
                    LOGGER.info("File " + selectedFileName + " owned, the file does not exist on the device and we are within the update period : download it");
                    startDownload(selectedPosition);
                }
            } else {
                Log.i(TAG, "File " + selectedFileName + " owned but we are no longer within the update period : map cannot be downloaded ");
                LOGGER.info("File " + selectedFileName + " owned but we are no longer within the update period : map cannot be downloaded ");
                // display dialog explaining that charts can no longer be downloaded
                Context sgappcontext = SailGribApp.getAppContext();
                String alertTitle = sgappcontext.getString(R.string.update_period_ended);
                String alertMessage = sgappcontext.getString(R.string.update_period_ended_explanation).replace("$1", selectedFileName).replace("$2", chartDirectory);
                String alertButtonOK = sgappcontext.getString(R.string.update_period_ended_ok);

                // Outside the limit only an explanation dialog is shown, and nothing is
                // downloaded.
                new AlertDialog.Builder(this)
                        .setTitle(alertTitle)
                        .setMessage(alertMessage)
                        .setPositiveButton(alertButtonOK, new IgnoreDialogClickListener(this))
                        .show();
            }
        }
    }


    /**
     * Launch download.
     *
     * @param position position of the chart in the list
     */
    private void startDownload(int position) {
        // Reset progress bar, it will be updated from the onPreferenceChanged callback
        downloadInProgress = true;
        // Progress state is written to preferences as well as to the field. commit is synchronous,
        // and because this activity is a registered listener, onSharedPreferenceChanged mirrors
        // both keys back into the layout and the flag.
        progressLayout.setVisibility(View.VISIBLE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putInt("linearlayoutProgress", 1);
        preferencesEditor.putBoolean("downloadInProgress", true);
        preferencesEditor.commit();

        Uri Download_Uri;
        try {

            // Launch download request
            downloadFileName = charts.get(position).getName() + "." + charts.get(position).getFormat();
            statusText.setText(getString(R.string.preparing_to_download_the_file).replace("$1", downloadFileName));
            // The chart URL is parsed as is. A URL that DownloadManager.Request rejects throws and
            // lands in the catch below.
            Download_Uri = Uri.parse(charts.get(position).getUrl());

            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

            // Set local destination
            request.setTitle(appContext.getString(R.string.downloading_file).replace("$1", charts.get(position).getName() + "." + charts.get(position).getFormat()));
            request.setDescription(charts.get(position).getDescription());
            // The destination is the public Downloads folder under name.format. This is the same
            // path onListItemClick cleared and the one handleDownloadStatus rebuilds from the
            // reported file name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, charts.get(position).getName() + "." + charts.get(position).getFormat());

            // allow to be indexed by media scanner
            request.allowScanningByMediaScanner();
            // Make download visible in downloads UI
            request.setVisibleInDownloadsUi(true);

            // The enqueue id is stored in the database, and the whole reference list is read back
            // from it.
            downloadId = downloadManager.enqueue(request);
            chartDatabase.insertDownloadReference(downloadId);
            downloadReferences = chartDatabase.getDownloadReferences();
            Log.i(TAG, "DOWNLOAD STARTED : Downloading file " + charts.get(position).getName() + "." + charts.get(position).getFormat() + " with reference: " + downloadId);
            LOGGER.info("DOWNLOAD STARTED : Downloading file " + charts.get(position).getName() + "." + charts.get(position).getFormat() + " with reference: " + downloadId);

            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(this, appContext.getString(R.string.downloading).replace("$1", charts.get(position).getName() + "." + charts.get(position).getFormat()), Toast.LENGTH_LONG);
            toast.show();

            // Set status : in download
            charts.get(position).setDownload_status(0); // in download
            // Status 0 marks the row as downloading; notifyDataSetChanged needs the adapter that
            // updateUi created.
            chartAdapter.notifyDataSetChanged();

            // Keep screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            // Any failure rolls back the flag, the layout and both preference keys, then returns.
            // This is why the progress thread below only starts for a request that was queued.
            Log.e(TAG, "Exception: " + e.getMessage(), e);
            LOGGER.error("Exception: " + e.getMessage(), e);
            downloadInProgress = false;
            progressLayout.setVisibility(View.GONE);
            preferencesEditor.putInt("linearlayoutProgress", 0);
            preferencesEditor.putBoolean("downloadInProgress", false);
            preferencesEditor.commit();
            return;
        }

        // The progress runnable is given this activity and runs on its own thread, outside the UI
        // thread.
        new Thread(new DownloadProgressRunnable(this)).start();
    }


    /**
     * Launch purchase.
     *
     * @param position position of item in charts ListView
     */
    private void launchPurchase(int position) {
        // setPurchaseInProgress has an empty body, so these calls have no effect.
        setPurchaseInProgress(true);

        // Kept so purchase listeners can read the sku back through getSelectedSku.
        sku = charts.get(position).getSku();

        Log.i(TAG, "Launching purchase flow for sku: " + sku);
        LOGGER.info("Launching purchase flow for sku: " + sku);

        // We will be notified of completion via purchaseListener
        try {
            // Request code 10001 must match the onActivityResult branch that hands the result to
            // iabHelper; the developer payload is an empty string.
            iabHelper.launchPurchaseFlow(this, sku, 10001, purchaseListener, "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            // IabAsyncInProgressException means another billing operation is still running. The
            // user gets an error alert and the purchase hook is reset.
            handleIabError(appContext.getString(R.string.error_launching_purchase));
            setPurchaseInProgress(false);
        }
    }


    /**
     * Query inventory with details for all charts having a sku.
     */
    private void queryInventory() {
        // Only charts with a non-empty sku are queried. For example, three charts with skus a, an
        // empty string and b give the list [a, b].
        ArrayList<String> skuList = new ArrayList<>();
        for (int i = 0; i < charts.size(); i++) {
            if (charts.get(i).getSku().length() > 0) {
                skuList.add(charts.get(i).getSku());
            }
        }

        Log.d(TAG, "Querying items for sale with details.");
        try {
            // The result arrives asynchronously in inventoryListener. A billing operation already
            // in flight raises IabAsyncInProgressException, which is reported through
            // handleIabError.
            iabHelper.queryInventoryAsync(true, skuList, null, inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            handleIabError(getString(R.string.error_querying_market));
        }
    }

    // Listener that's called when we finish querying market and get skuDetails
    IabHelper.QueryInventoryFinishedListener inventoryListener = new InventoryQueryListener(this);

    /**
     * React to purchase responses, update accordingly.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);

    /**
     * Broadcast receiver for download manager, triggered when a download is finished, calls method to finish downloads.
     */
    private BroadcastReceiver downloadCompleteReceiver = new DownloadCompleteReceiver(this);


    /**
     * Handle downloads with the DownloadManager.
     *
     * @param c download manager cursor positioned on the download
     */
    private void handleDownloadStatus(Cursor c) {
        // retrieve download status
        String statusMsg = "";
        String reasonMsg = "";
        String fileName = "";
        String url = "";

        // The cursor must already be positioned on a row. The file name is the last path segment
        // of the local URI, so .../Download/abc.sgtiles gives abc.sgtiles. A null URI leaves
        // fileName empty, which matches no chart below.
        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
        int filenameIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
        int local_uri_idx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
        String uriString = c.getString(local_uri_idx);

        if (uriString != null) {
            fileName = uriString.substring(uriString.lastIndexOf("/") + 1);
        } else {
            fileName = "";
        }
        // The full path is rebuilt from the public Downloads folder rather than taken from the
        // URI, matching where startDownload told DownloadManager to write.
        url = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;

        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                statusMsg = appContext.getString(R.string.STATUS_PAUSED);

                // Reason codes without a case leave reasonMsg empty, so the toast shows only the
                // name and the status.
                switch (reason) {

                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        reasonMsg = appContext.getString(R.string.PAUSED_QUEUED_FOR_WIFI);
                        break;

                    case DownloadManager.PAUSED_UNKNOWN:
                        reasonMsg = appContext.getString(R.string.PAUSED_UNKNOWN);
                        break;

                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        reasonMsg = appContext.getString(R.string.PAUSED_WAITING_FOR_NETWORK);
                        break;

                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        reasonMsg = appContext.getString(R.string.PAUSED_WAITING_TO_RETRY);
                        break;
                }

                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(this, appContext.getString(R.string.download_paused).replace("$1", "" + fileName).replace("$2", statusMsg).replace("$3", reasonMsg), Toast.LENGTH_LONG);
                toast.show();
                break;

            // Running and pending only set the status text for the log line at the end.
            case DownloadManager.STATUS_RUNNING:
                statusMsg = appContext.getString(R.string.STATUS_RUNNING);
                break;

            case DownloadManager.STATUS_PENDING:
                statusMsg = appContext.getString(R.string.STATUS_PENDING);
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                statusMsg = appContext.getString(R.string.STATUS_SUCCESSFUL);
                reasonMsg = "Filename: " + fileName;
                Log.i(TAG, "DOWNLOAD STATUS SUCCESSFUL : Downloaded file " + url);
                LOGGER.info("DOWNLOAD STATUS SUCCESSFUL : Downloaded file " + url);
                // downloadedFile must be set before finishDownload reads it. updateUi runs first,
                // so finishDownload's status writes and notifyDataSetChanged act on the freshly
                // rebuilt list and adapter.
                downloadedFile = new File(url);
                updateUi();
                finishDownload();
                break;

            case DownloadManager.STATUS_FAILED:
                statusMsg = appContext.getString(R.string.STATUS_FAILED);

                switch (reason) {
                    case DownloadManager.ERROR_CANNOT_RESUME:
                        reasonMsg = appContext.getString(R.string.ERROR_CANNOT_RESUME);
                        break;

                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        reasonMsg = appContext.getString(R.string.ERROR_DEVICE_NOT_FOUND);
                        break;

                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        reasonMsg = appContext.getString(R.string.ERROR_FILE_ALREADY_EXISTS);
                        break;

                    case DownloadManager.ERROR_FILE_ERROR:
                        reasonMsg = appContext.getString(R.string.ERROR_FILE_ERROR);
                        break;

                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                        reasonMsg = appContext.getString(R.string.ERROR_HTTP_DATA_ERROR);
                        break;

                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        reasonMsg = appContext.getString(R.string.ERROR_INSUFFICIENT_SPACE);
                        break;

                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                        reasonMsg = appContext.getString(R.string.ERROR_TOO_MANY_REDIRECTS);
                        break;

                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        reasonMsg = appContext.getString(R.string.ERROR_UNHANDLED_HTTP_CODE);
                        break;

                    case DownloadManager.ERROR_UNKNOWN:
                        reasonMsg = appContext.getString(R.string.ERROR_UNKNOWN);
                        break;
                }

                // Set status : download failed
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(this, appContext.getString(R.string.download_failed).replace("$1", "" + fileName).replace("$2", statusMsg).replace("$3", reasonMsg), Toast.LENGTH_LONG);
                toast.show();

                // Every chart whose name.format equals the file name, ignoring case, is marked not
                // downloaded: -2 for sgtiles and -1 otherwise, in both the list and the database.
                for (int i = 0; i < charts.size(); i++) {
                    if (fileName.equalsIgnoreCase(charts.get(i).getName() + "." + charts.get(i).getFormat())) {
                        if (charts.get(i).getFormat().equalsIgnoreCase("sgtiles")) {
                            charts.get(i).setDownload_status(-2);
                            chartDatabase.setDownloaded(charts.get(i).getName(), charts.get(i).getFormat(), charts.get(i).getSku(), -2);
                        } else {
                            charts.get(i).setDownload_status(-1);
                            chartDatabase.setDownloaded(charts.get(i).getName(), charts.get(i).getFormat(), charts.get(i).getSku(), -1); // not downloaded
                        }
                    }
                }
                chartAdapter.notifyDataSetChanged();
                progressLayout.setVisibility(View.GONE);
                // Clearing the flag lets list clicks start a new download; the downloadInProgress
                // preference is not rewritten here.
                downloadInProgress = false;

                // Allow screen to turn off
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
        }
        Log.i(TAG, "Download status: " + statusMsg + " " + reasonMsg);
    }


    /**
     * Finishes downloads : moves the downloaded file to the chart directory, updates the chart statuses and
     * displays a dialog when finished.
     */
    private void finishDownload() {
        boolean successfullDownload = false;

        // The name taken from the absolute path identifies which chart rows to update after the
        // move.
        String fileUrl = downloadedFile.getAbsolutePath();
        String fileName = "";
        if (fileUrl != null) {
            fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        }

        // All files : move to directory
        File f = new File(chartDirectory + "/" + downloadedFile.getName());

        // nothing to move if the file is already in the chart directory
        if (!f.getAbsolutePath().equalsIgnoreCase(downloadedFile.getAbsolutePath())) {

            // if f exists, we overwrite it
            if (f.exists()) {
                // An old copy in chartDirectory is deleted first so the new copy takes its place.
                Log.i(TAG, "File " + downloadedFile.getName() + " already exists in the " + chartDirectory + " directory, deleting it.");
                LOGGER.info("File " + downloadedFile.getName() + " already exists in the " + chartDirectory + " directory, deleting it.");
                f.delete();
            }
            // move downloaded file
            successfullDownload = mFileUtils.isFileWritable(f);
            // A target that is not writable leaves successfullDownload false and skips the copy.
            // The Downloads copy is deleted only after copyFileUsingStream reports success, so a
            // failed copy leaves the original in place.
            if (successfullDownload) {
                try {
                    successfullDownload = mFileUtils.copyFileUsingStream(downloadedFile, f);
                    if (successfullDownload && downloadedFile.exists()) {
                        downloadedFile.delete();
                    }
                    if (successfullDownload) {
                        Log.i(TAG, "Moved file " + downloadedFile.getName() + " to " + chartDirectory);
                        LOGGER.info(TAG + " Moved file " + downloadedFile.getName() + " to " + chartDirectory);
                    } else {
                        // we failed to move the temp chart file, abort.
                        Log.i(TAG, "Could not move file " + downloadedFile.getName() + " to " + chartDirectory);
                        LOGGER.info(TAG + " Could not move file " + downloadedFile.getName() + " to " + chartDirectory);
                        successfullDownload = false;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "" + e.getMessage());
                    LOGGER.error(TAG + " " + e.getMessage());
                    successfullDownload = false;
                }
            }
        } else {
            // A source already in the chart directory (paths equal, ignoring case) counts as
            // success, with nothing to move.
            successfullDownload = true;
        }

        // Allow screen to turn off
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Cleared whether or not the move worked, so the next list click is accepted.
        downloadInProgress = false;

        // Update status
        for (int i = 0; i < charts.size(); i++) {
            // sgtiles charts become 2 on success or -2 on failure, and other formats become 1 or
            // -1. Matching ignores case, so ABC.SGTILES matches a chart named abc with format
            // sgtiles.
            if (fileName.equalsIgnoreCase(charts.get(i).getName() + "." + charts.get(i).getFormat())) {
                if (charts.get(i).getFormat().equalsIgnoreCase("sgtiles")) {
                    charts.get(i).setDownload_status(successfullDownload ? 2 : -2);
                    chartDatabase.setDownloaded(charts.get(i).getName(), charts.get(i).getFormat(), charts.get(i).getSku(), successfullDownload ? 2 : -2); // ready to use, or not downloaded
                } else {
                    charts.get(i).setDownload_status(successfullDownload ? 1 : -1);
                    chartDatabase.setDownloaded(charts.get(i).getName(), charts.get(i).getFormat(), charts.get(i).getSku(), successfullDownload ? 1 : -1); // available, or not downloaded
                }
            }
        }
        chartAdapter.notifyDataSetChanged();
        progressLayout.setVisibility(android.view.View.GONE);

        // display the result dialog
        String alertTitle = appContext.getString(R.string.Congratulations);
        String alertMessageSuccess = appContext.getString(R.string.download_archive_succesful_explanation).replace("$1", "" + downloadedFile.getName());
        String alertButtonOk = appContext.getString(R.string.download_archive_ok);

        // The title is the same for both outcomes; only the message switches to the
        // unexpected-result text when the move failed.
        String alertMessage = alertMessageSuccess;
        if (!successfullDownload) {
            alertMessage = appContext.getString(R.string.download_archive_unexpected_explanation).replace("$1", "" + downloadedFile.getName());
        }
        new AlertDialog.Builder(this)
                .setTitle(alertTitle)
                .setMessage(alertMessage)
                .setPositiveButton(alertButtonOk, new DismissDialogClickListener(this))
                .show();
    }


    private void setupRefreshButton() {
        RefreshClickListener clickListener = new RefreshClickListener(this);
        refreshButton.setOnClickListener(clickListener);
    }


    private void setupAtlasGuideButton() {
        // The label switches to the adjust text when the atlas guide file already exists in the
        // download folder under external storage. The click listener is attached in both cases.
        String filename = appContext.getString(R.string.atlas_guide_filename);
        String dir = Environment.getExternalStorageDirectory() + "/download/";
        String mbtilesFilePath = dir + filename;
        File file = new File(mbtilesFilePath);

        if (file.exists()) {
            atlasGuideButton.setText(getString(R.string.atlas_guide_adjust));
        }
        AtlasGuideClickListener clickListener = new AtlasGuideClickListener(this);
        atlasGuideButton.setOnClickListener(clickListener);
    }


    private void cancelDownloads() {
        downloadPending = false;

        if (downloadManager == null) {
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        }

        downloadManager.remove(downloadId);
        downloadReferences = chartDatabase.getDownloadReferences();
        if (downloadManager != null && downloadReferences.size() > 0) {
            for (int i = downloadReferences.size() - 1; i >= 0; i--) {
                downloadManager.remove((long) downloadReferences.get(i));
            }
        }
        Log.i(TAG, "Downloads canceled");

        if (sgTilesArchive != null) {
            if (downloadedFile != null) {
                downloadedFile.delete();
            }
        }

        updateUi();
        if (toast != null) {
            toast.cancel();
        }

        // Allow screen to turn off
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressLayout.setVisibility(android.view.View.GONE);
        downloadInProgress = false;

        // Allow screen to turn off
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        chartAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 carries an account name in the authAccount extra. It is encrypted with
        // AESHelper and stored under the gmae key, and an exception there is only logged before
        // checkChartAccess runs again. For request 1, any result other than RESULT_OK does
        // nothing.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                String authAccount = data.getStringExtra("authAccount");

                try {
                    SharedPreferences.Editor preferencesEditor = preferences.edit();
                    preferencesEditor.putString("gmae", AESHelper.encrypt(authAccount));
                    preferencesEditor.commit();
                } catch (Exception e) {
                    Log.e(TAG, "" + e.getMessage());
                }
                checkChartAccess();
            }
        } else if (requestCode == 10001) {
            if (debugLogging) {
                Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            }

            // Request 10001 comes from launchPurchase. Results that iabHelper does not recognise
            // fall through to the superclass.
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                // iabHelper cannot handle activity result; continue super onActivityResult
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                if (debugLogging) {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Only downloads whose lower-cased name ends in tiles get a warning: abc.SGTILES warns,
        // while abc.kap finishes at once. The dialog cannot be dismissed with back or an outside
        // tap, and the cancel button, having a null listener, only closes it.
        if (downloadInProgress && downloadFileName.toLowerCase().endsWith("tiles")) {
            String alertTitle = appContext.getString(R.string.quit_download_warning);
            String alertMessage = appContext.getString(R.string.quit_download_warning_explanation);
            String alertButtonOk = appContext.getString(R.string.quit_download_ok);
            String alertButtonCancel = appContext.getString(R.string.quit_download_cancel);

            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setTitle(alertTitle)
                    .setMessage(alertMessage)
                    .setPositiveButton(alertButtonOk, new FinishDialogClickListener(this))
                    .setNegativeButton(alertButtonCancel, null)
                    .show();
        } else {
            finish();
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // These two keys mirror the state written by startDownload. A linearlayoutProgress value
        // other than 0 or 1 leaves the layout as it is.
        if (key.equals("linearlayoutProgress")) {
            if (prefs.getInt("linearlayoutProgress", 0) == 0) {
                progressLayout.setVisibility(View.GONE);
            } else if (prefs.getInt("linearlayoutProgress", 0) == 1) {
                progressLayout.setVisibility(View.VISIBLE);
            }
        } else if (key.equals("downloadInProgress")) {
            if (prefs.getBoolean("downloadInProgress", false)) {
                downloadInProgress = true;
            } else {
                downloadInProgress = false;
            }
        } else if (key.equals("encryptProgress")) {
            String encryptProgress = prefs.getString("encryptProgress", "");
            // The encryptProgress string is shown as is in the status line, through the $1
            // placeholder.
            statusText.setText(getString(R.string.encryption_progress).replace("$1", String.valueOf(encryptProgress)));
        } else if (key.equals("encryptionDone")) {
            // When encryptionDone turns true, finishDownload runs, so downloadedFile must already
            // point at the finished file.
            if (prefs.getBoolean("encryptionDone", false)) {
                finishDownload();
            }
        }
    }

    /**
     * Purchase progress hook; no progress screen is shown.
     *
     * @param showProgressLayout whether a purchase is in progress
     */
    public void setPurchaseInProgress(boolean showProgressLayout) {
    }

    /**
     * Handles an IAB-related error.
     *
     * @param message error message to log and display
     */
    public void handleIabError(String message) {
        Log.e(TAG, "" + message);
        LOGGER.error("" + message);

        // A message containing -1005 is shown with the user-cancelled text instead of the raw
        // error; any other message is appended to the generic purchasing error.
        if (message.contains("-1005")) {
            showAlert(appContext.getString(R.string.error_billing_user_canceled));
        } else {
            showAlert(appContext.getString(R.string.error_purchasing) + message);
        }

    }

    /**
     * Shows an alert with a given message and a dismiss button.
     */
    public void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message);
        // The neutral button has a null listener, so tapping it simply closes the dialog.
        builder.setNeutralButton(appContext.getString(R.string.iab_alert_ok), null);
        AlertDialog alert = builder.create();
        alert.show();
        Log.i(TAG, "Showing alert dialog: " + message);
        LOGGER.info("Showing alert dialog: " + message);
    }


    /**
     * Verifies the developer payload of a purchase; every purchase is accepted.
     */
    public boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }

    /**
     * Update ui (listadapter and chart listview, map positions...)
     */
    public void updateUi() {

        // Insert mbtiles files in internal database
        File[] mbtilesFilesArray = ChartTilesFileList.getChartTilesFiles(chartDirectory, "alphabetical");
        // Tile files found in chartDirectory, listed alphabetically, are recorded in the database
        // first, so getMbtilesFiles below sees the folder's current contents.
        chartDatabase.insertMbtilesFiles(mbtilesFilesArray);

        // update charts
        charts.clear();
        searchText = searchEditText.getText().toString();
        // This query passes true, which the log lines describe as including inactive charts, so
        // the status pass below covers every chart.
        charts = chartDatabase.getOfflineChartsLike(region, searchText, true);
        Log.i(TAG, "inactive charts count: " + charts.size());

        LOGGER.info("inactive charts count: " + charts.size());

        // update list view sort : get charts with coordinates and description, and distance from current location
        for (int i = 0; i < charts.size(); i++) {
            charts.get(i).setCenterLat((charts.get(i).getNorthlat() + charts.get(i).getSouthlat()) / 2);
            charts.get(i).setCenterLon((charts.get(i).getWestlong() + charts.get(i).getEastlong()) / 2);
            charts.get(i).setDistance(GeoMath.distance(currentLocation.getLatitude(), currentLocation.getLongitude(),
                    charts.get(i).getCenterLat(), charts.get(i).getCenterLon()));
        }

        sortCharts();

        // check for already downloaded files
        ArrayList<OfflineChart> mbtilesFiles = chartDatabase.getMbtilesFiles();

        // default chart download status = -1 : not downloaded
        for (int i = 0; i < charts.size(); i++) {
            // default download status is -1 for sgtiles charts, -2 for other charts
            int status_default = -1;
            // Final status per chart: sgtiles starts at -2, becomes 3 when owned, and becomes 2 if
            // owned or -2 if not when its file is on disk. Other formats start at -1 and become 1
            // when the file is present. For example, an owned sgtiles chart ends at 3 without a
            // file and at 2 with one.
            if (charts.get(i).getFormat().equalsIgnoreCase("sgtiles")) {
                status_default = -2;
            }
            // reset default download_status, insert in DB
            charts.get(i).setDownload_status(status_default);
            // Each step writes to the database as well as to the list object. This list is
            // discarded by the query below, so only these writes outlast the loop.
            chartDatabase.setDownloaded(charts.get(i).getName(), charts.get(i).getFormat(), charts.get(i).getSku(), status_default);
            if (charts.get(i).getFormat().equalsIgnoreCase("sgtiles")) {
                // owned sgtiles charts get status 3
                int availableTiles = status_default;
                if (charts.get(i).isOwned()) {
                    availableTiles = 3;
                }
                charts.get(i).setDownload_status(availableTiles);
                chartDatabase.setDownloaded(charts.get(i).getName(), charts.get(i).getFormat(), charts.get(i).getSku(), availableTiles);
            }

            for (int j = 0; j < mbtilesFiles.size(); j++) {
                // Scanned file names are compared with name.format, ignoring case, and the break
                // stops at the first match.
                if (mbtilesFiles.get(j).getName().equalsIgnoreCase(charts.get(i).getName() + "." + charts.get(i).getFormat())) {
                    // sgtiles charts
                    int available = status_default;
                    if (charts.get(i).getFormat().equalsIgnoreCase("sgtiles")) {
                        if (charts.get(i).isOwned()) {
                            available = 2; // ready to use
                        } else {
                            available = -2;
                        }
                    } else {
                        // other charts
                        available = 1;
                    }
                    charts.get(i).setDownload_status(available);
                    chartDatabase.setDownloaded(charts.get(i).getName(), charts.get(i).getFormat(), charts.get(i).getSku(), available); // available
                    break;
                }
            }
            // While downloadPending is set, the chart named by downloadFileName is forced to 0, so
            // its row still shows as downloading after a refresh.
            if (downloadPending) {
                if ((charts.get(i).getName() + "." + charts.get(i).getFormat()).equalsIgnoreCase(downloadFileName)) {
                    charts.get(i).setDownload_status(0);
                    chartDatabase.setDownloaded(charts.get(i).getName(), charts.get(i).getFormat(), charts.get(i).getSku(), 0); // in download
                }
            }
        }

        // update list view for active tiles only
        charts = chartDatabase.getOfflineChartsLike(region, searchText, false);

        // The displayed list comes from a second query with false. Being a new list, its centers,
        // distances and order must be computed again below.
        Log.i(TAG, "charts count without inactive ones: " + charts.size());

        LOGGER.info("charts count without inactive ones: " + charts.size());

        // update list view sort : get charts with coordinates and description, and distance from current location
        for (int i = 0; i < charts.size(); i++) {
            charts.get(i).setCenterLat((charts.get(i).getNorthlat() + charts.get(i).getSouthlat()) / 2);
            charts.get(i).setCenterLon((charts.get(i).getWestlong() + charts.get(i).getEastlong()) / 2);
            charts.get(i).setDistance(GeoMath.distance(currentLocation.getLatitude(), currentLocation.getLongitude(),
                    charts.get(i).getCenterLat(), charts.get(i).getCenterLon()));
        }

        // Sort charts by distance
        sortCharts();
        // A new adapter is built on every call, so references to the previous chartAdapter go
        // stale after updateUi.
        chartAdapter = new ChartListAdapter(SailGribApp.getAppContext(), R.layout.listview_row_view, charts);
        chartListView.setAdapter(chartAdapter);

        //refresh map and draw chart regions
        mapView.getOverlays().clear();
        // Overlays are cleared before one ChartLimitOverlay is added for the displayed charts, so
        // repeated refreshes do not stack outlines; invalidate redraws the map.
        chartLimitOverlay = new ChartLimitOverlay(this, charts);
        mapView.getOverlays().add(chartLimitOverlay);
        mapView.invalidate();
    }


    private GeoPoint getCurrentLocation() {

        // Uses the last known fix from the best enabled provider at coarse accuracy, without
        // requesting updates. With no provider, or no last fix, the lat_prevfile and lng_prevfile
        // preference strings are parsed as ints for GeoPoint's int constructor, and a non-numeric
        // stored value throws NumberFormatException.
        GeoPoint currentLocation = new GeoPoint(0, 0);

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // With true, only enabled providers are considered, and the result may be null.
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider != null) {
            // check permission (no permission is requested here)
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            }
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                currentLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
            } else {
                // In case we do not have a location provider, restore the default position
                int temp_lat = Integer.parseInt(preferences.getString("lat_prevfile", "46130000"));
                int temp_lng = Integer.parseInt(preferences.getString("lng_prevfile", "-1180000"));
                currentLocation = new GeoPoint(temp_lat, temp_lng);
            }
        } else {
            // In case there is no provider found restore the default position
            int temp_lat = Integer.parseInt(preferences.getString("lat_prevfile", "46130000"));
            int temp_lng = Integer.parseInt(preferences.getString("lng_prevfile", "-1180000"));
            currentLocation = new GeoPoint(temp_lat, temp_lng);
        }
        return currentLocation;
    }


    /**
     * Sort charts by distance, from closest to farthest.
     */
    private void sortCharts() {

        // Sorts the charts field in place with a comparator built on this activity.
        Collections.sort(charts, new DistanceComparator(this));
    }

    /**
     * Center map to gps location or location retrieved from preferences in case of failure.
     */
    public GeoPoint centerMapToCurrentLocation() {

        // Uses the same provider lookup and preference fallback as getCurrentLocation, repeated on
        // each call; the resulting point centers the map and is returned.
        GeoPoint currentLocationGeoPoint = new GeoPoint(0, 0);
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        String provider = locationManager.getBestProvider(criteria, true);

        GeoPoint position = new GeoPoint(0, 0);
        IMapController mapController = mapView.getController();

        if (provider != null) { // if we've actually got a provider, otherwise we set the default...

            // check permission (no permission is requested here)
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            }
            Location location = locationManager.getLastKnownLocation(provider);

            if (location != null) {
                position = new GeoPoint(location.getLatitude(), location.getLongitude());
            } else {
                // In case we do not have a location provider, restore the default position
                int temp_lat = Integer.parseInt(preferences.getString("lat_prevfile", "46130000"));
                int temp_lng = Integer.parseInt(preferences.getString("lng_prevfile", "-1180000"));
                position = new GeoPoint(temp_lat, temp_lng);
            }
        } else {
            // In case there is no provider found restore the default position
            int temp_lat = Integer.parseInt(preferences.getString("lat_prevfile", "46130000"));
            int temp_lng = Integer.parseInt(preferences.getString("lng_prevfile", "-1180000"));
            position = new GeoPoint(temp_lat, temp_lng);
        }

        // setCenter and animateTo both target the same point, and the point is then returned to
        // the caller.
        mapController.setCenter(position);
        mapController.animateTo(position);
        return position;
    }

    @Override
    public void receivedBroadcast() {
    }

    // Accessors for the listeners, receivers and download runnables
    public static String getTag() {
        // Each accessor below takes the activity as an argument, so helper objects created in
        // field initializers and onCreate can read and change its private fields.
        return TAG;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static Context getContext(ChartDownloadPurchaseActivity activity) {
        // Returns the application context captured at construction, not the activity itself.
        return activity.appContext;
    }

    public static IabHelper getBillingHelper(ChartDownloadPurchaseActivity activity) {
        return activity.iabHelper;
    }

    public static IabBroadcastReceiver getBroadcastReceiver(ChartDownloadPurchaseActivity activity) {
        return activity.iabBroadcastReceiver;
    }

    public static void setBroadcastReceiver(ChartDownloadPurchaseActivity activity, IabBroadcastReceiver receiver) {
        // The stored receiver is the one onDestroy unregisters.
        activity.iabBroadcastReceiver = receiver;
    }

    public static DB_offline_charts getDatabaseHelper(ChartDownloadPurchaseActivity activity) {
        return activity.chartDatabase;
    }

    public static ArrayList<OfflineChart> getOfflineCharts(ChartDownloadPurchaseActivity activity) {
        // Returns the live list; updateUi replaces it, so a held reference goes stale after a
        // refresh.
        return activity.charts;
    }

    public static long getDownloadId(ChartDownloadPurchaseActivity activity) {
        return activity.downloadId;
    }

    public static DownloadManager getDownloadManager(ChartDownloadPurchaseActivity activity) {
        return activity.downloadManager;
    }

    public static boolean isDownloading(ChartDownloadPurchaseActivity activity) {
        return activity.downloadInProgress;
    }

    public static void setDownloading(ChartDownloadPurchaseActivity activity, boolean downloading) {
        // Sets the same flag that gates list clicks, without touching the downloadInProgress
        // preference or the progress layout.
        activity.downloadInProgress = downloading;
    }

    public static TextView getProgressView(ChartDownloadPurchaseActivity activity) {
        // The status line that startDownload and the encryptProgress preference write into.
        return activity.statusText;
    }

    public static String getChartName(ChartDownloadPurchaseActivity activity) {
        // The name.format of the chart passed to startDownload.
        return activity.downloadFileName;
    }

    /**
     * Size of the chart being downloaded, as listed (MB).
     */
    public static String getFileSize(ChartDownloadPurchaseActivity activity) {
        // Reads the chart at selectedPosition in the current list, so it only matches the clicked
        // chart while the list has not been rebuilt since the click.
        return String.valueOf(activity.charts.get(activity.selectedPosition).getSize());
    }

    public static String getFileName(ChartDownloadPurchaseActivity activity) {
        // name.format of the clicked chart, set in onListItemClick before the checks, so it is set
        // even when a check stopped the download.
        return activity.selectedFileName;
    }

    public static Spinner getSpinner(ChartDownloadPurchaseActivity activity) {
        return activity.regionSpinner;
    }

    /**
     * Returns the region filter label used by the chart queries.
     */
    public static String getSelectedChart(ChartDownloadPurchaseActivity activity) {
        return activity.region;
    }

    public static void setSelectedChart(ChartDownloadPurchaseActivity activity, String region) {
        // Only stores the label; the list changes after refreshChartList runs.
        activity.region = region;
    }

    public static int getSelectedIndex(ChartDownloadPurchaseActivity activity) {
        return activity.selectedPosition;
    }

    public static String getSelectedSku(ChartDownloadPurchaseActivity activity) {
        return activity.sku;
    }

    public static void onDownloadQueried(ChartDownloadPurchaseActivity activity, Cursor c) {
        // The cursor must be positioned on the download's row before this is called.
        activity.handleDownloadStatus(c);
    }

    public static void startDownload(ChartDownloadPurchaseActivity activity, int position) {
        // Entry point to the private startDownload for the dialog listeners; it does not repeat
        // the network or space checks.
        activity.startDownload(position);
    }

    public static void queryInventory(ChartDownloadPurchaseActivity activity) {
        activity.queryInventory();
    }

    public static void refreshChartList(ChartDownloadPurchaseActivity activity) {
        // Rebuilds list statuses, the adapter and the map overlay; it touches views, so it must
        // run on the UI thread.
        activity.updateUi();
    }

}
