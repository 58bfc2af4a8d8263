/*
 * Robolectric tests drive the help and information activities and check what each one shows or
 * starts. They cover view visibility, URLs loaded into WebViews, text built from preferences,
 * intents started for the user guide, a toast from a web view client's error callback, a download
 * served by a local socket thread, and the mail intent built by the contact screen. setUp writes
 * the shared default preferences before each test. setOnline swaps the shadowed
 * ConnectivityManager's active network, so a test can move between online and offline. Some tests
 * poll the main looper with short sleeps, because their work finishes on other threads.
 */
package com.valtarel.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.FacebookWebViewClient;

/**
 * Help and information screens: help menu (first run, offline help), terms of use, about, FAQ,
 * Facebook page, user guide download, the settings and display summaries, and contact us.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    /**
     * Default shared preferences of the application context; the screens under test read this same
     * store, so values committed here are the ones they see.
     */
    private SharedPreferences prefs;
    private File storage;
    /**
     * Active network info captured on the first setOnline call, so going back online can restore
     * the original object after it was replaced with null.
     */
    private android.net.NetworkInfo network;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        // commit is synchronous, so the value is stored before any activity is built in the same
        // test.
        prefs.edit().putString("sailgrib_free_paid", "1").commit();
        // Robolectric's external storage root; every expected file path below is built on it.
        storage = Environment.getExternalStorageDirectory();
    }

    /**
     * Offline here means the shadow reports no active network at all (null), not a network that is
     * present but disconnected.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) SailGribApp.getAppContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Read only while nothing is cached: after an offline call the manager returns null, so
        // reading it again would lose the original info.
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    /** Each help and information screen opens and shows its content. */
    @Test
    public void helpAndInformationScreensShowTheirContent() {
        // help menu: the first run message shows once, then splash_first_run is false
        ShowHelpTopLevelActivity help = Robolectric.buildActivity(ShowHelpTopLevelActivity.class).setup().get();
        // The first build reads splash_first_run as true, shows the message and stores false; the
        // second build then reads false and hides the message.
        assertFalse(prefs.getBoolean("splash_first_run", true));
        assertEquals(View.VISIBLE, help.findViewById(R.id.first_run_message).getVisibility());
        help = Robolectric.buildActivity(ShowHelpTopLevelActivity.class).setup().get();
        assertEquals(View.GONE, help.findViewById(R.id.first_run_message).getVisibility());
        // "latest features" shows the full change log
        help.findViewById(R.id.buttonLatest).performClick();
        // The shadow keeps the most recently shown dialog, so this is the change log opened by the
        // click just above.
        android.app.AlertDialog log = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(log);
        assertTrue(log.isShowing());
        help.findViewById(R.id.buttonClose).performClick();
        assertTrue(help.isFinishing());

        ShowTermsOfUseActivity terms = Robolectric.buildActivity(ShowTermsOfUseActivity.class).setup().get();
        String text = ((TextView) terms.findViewById(R.id.show_terms_of_use_text)).getText().toString();
        // The text view holds the terms text itself, so only its leading words are checked.
        assertTrue(text.startsWith("Terms of use"));

        ShowAboutActivity about = Robolectric.buildActivity(ShowAboutActivity.class).setup().get();
        WebView aboutView = (WebView) about.findViewById(R.id.about_scrollview);
        // The about screen loads a page bundled in the app's assets, so no network is involved.
        assertEquals("file:///android_asset/html/about.html", shadowOf(aboutView).getLastLoadedUrl());

        ShowHelpFAQActivity faq = Robolectric.buildActivity(ShowHelpFAQActivity.class).setup().get();
        // The FAQ screen reuses the WebView id of the social page layout, and loads the URL held
        // in the faq_url resource.
        assertEquals(faq.getString(R.string.faq_url), shadowOf((WebView) faq.findViewById(R.id.webView_show_facebook_page)).getLastLoadedUrl());

        ShowHelpWebViewActivity web = Robolectric.buildActivity(ShowHelpWebViewActivity.class).setup().get();
        WebView helpView = (WebView) web.findViewById(R.id.webView_show_help);
        // Before any click, the WebView holds the remote help URL from the help_url resource.
        assertEquals(web.getString(R.string.help_url), shadowOf(helpView).getLastLoadedUrl());
        web.findViewById(R.id.open_help_webview_btn).performClick();
        // The button switches the same WebView from the remote URL to a file under external
        // storage, so the last loaded URL changes to that path.
        assertEquals("file://" + storage.getAbsolutePath() + "/sailgrib/help/sailgrb_wr.mht", shadowOf(helpView).getLastLoadedUrl());

        // Written before the activity is built, because the settings screen reads the preferences
        // while it sets up its text.
        prefs.edit().putString("unit_wind_speed", "3").putString("model", "ARPEGE").commit();
        ShowSettingsActivity settings = Robolectric.buildActivity(ShowSettingsActivity.class).setup().get();
        String dump = ((TextView) settings.findViewById(R.id.show_settings_grib)).getText().toString();
        assertTrue(dump.contains("model : ARPEGE"));
        assertTrue(dump.contains("Wind speed : 3"));

        prefs.edit().putBoolean("display_pressure", false).commit(); // as the Display settings write it
        ShowDisplayActivity display = Robolectric.buildActivity(ShowDisplayActivity.class).setup().get();
        String shown = ((TextView) display.findViewById(R.id.tutorial_text)).getText().toString();
        assertTrue(shown.startsWith("Map\n"));
        // A boolean preference is expected to appear as the literal word false after its short
        // name.
        assertTrue(shown.contains("pressure : false"));
    }

    /** Offline, the help buttons copy the bundled user guide to sailgrib/help and open it. */
    @Test
    public void offlineHelpOpensTheBundledGuide() {
        // Offline before the activity is built, so the help button takes the local guide path
        // instead of the browser.
        setOnline(false);
        ShowHelpTopLevelActivity help = Robolectric.buildActivity(ShowHelpTopLevelActivity.class).setup().get();
        help.findViewById(R.id.buttonHelp).performClick();
        // The copied file name comes from the user_guide_00 resource, so the test follows whatever
        // name that resource holds.
        File guide = new File(storage, "sailgrib/help/" + help.getString(R.string.user_guide_00));
        assertTrue(guide.exists());
        assertTrue(guide.length() > 0);
        // getNextStartedActivity removes the intent it returns, so the later call after the online
        // click sees only the intent from that click.
        Intent view = shadowOf(SailGribApp.getInstance()).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The PDF viewer must be given the copied file's own Uri, not an asset or a remote URL.
        assertEquals(Uri.fromFile(guide), view.getData());

        // online, the help page opens in the browser
        setOnline(true);
        // Once online, ok_btn opens the help_url page in a browser instead of the local copy.
        help.findViewById(R.id.ok_btn).performClick();
        view = shadowOf(SailGribApp.getInstance()).getNextStartedActivity();
        assertEquals(Uri.parse(help.getString(R.string.help_url)), view.getData());
    }

    /** Offline with no PDF viewer, the bundled text help opens in a plain text viewer. */
    @Test
    public void offlineHelpWithNoPdfViewerOpensTheTextHelp() {
        setOnline(false);
        ShowHelpTopLevelActivity help = Robolectric.buildActivity(ShowHelpTopLevelActivity.class).setup().get();
        Intent text = new Intent(Intent.ACTION_VIEW);
        // The Uri and type must equal those of the intent the screen starts, or the resolver
        // registered below does not match it.
        text.setDataAndType(Uri.fromFile(new File(storage, "sailgrib/help/" + help.getString(R.string.markdown_help))), "text/plain");
        android.content.pm.ResolveInfo viewer = new android.content.pm.ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "com.example.textviewer";
        viewer.activityInfo.name = "com.example.textviewer.View";
        // A handler is registered only for this text/plain view; nothing is registered for
        // application/pdf.
        shadowOf(help.getPackageManager()).addResolveInfoForIntent(text, viewer);
        // With checkActivities on, starting an intent that resolves to no activity throws, so only
        // an intent with a registered handler can be recorded.
        shadowOf(SailGribApp.getInstance()).checkActivities(true);
        help.findViewById(R.id.buttonHelp).performClick();
        Intent view = shadowOf(SailGribApp.getInstance()).getNextStartedActivity();
        assertNotNull(view);
        assertEquals("text/plain", view.getType());
        // The recorded intent must point at the markdown_help file in the same help folder.
        assertEquals(text.getData(), view.getData());
    }

    /** The Facebook page reports a load error as a toast (its context is set). */
    @Test
    public void facebookPageShowsLoadErrors() {
        ShowFacebookPageActivity page = Robolectric.buildActivity(ShowFacebookPageActivity.class).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webView_show_facebook_page);
        assertEquals("http://www.facebook.com/examplepage", shadowOf(webView).getLastLoadedUrl());
        // The client installed by the activity is fetched from the WebView shadow, so the test
        // exercises the very instance the screen set up.
        FacebookWebViewClient client = (FacebookWebViewClient) shadowOf(webView).getWebViewClient();
        // Calls the four-argument error callback directly with a host lookup error code; the
        // description string must come back unchanged as the toast text.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "http://www.facebook.com/examplepage");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }

    /** The user guide is downloaded from the configured server into the download folder. */
    @Test
    public void userGuideDownloadSavesTheFile() throws Exception {
        // Response body; the saved file must equal it byte for byte.
        final byte[] pdf = "%PDF-1.4 test guide".getBytes(StandardCharsets.US_ASCII);
        // Filled by the server thread and read after join, so the main thread reads it only once
        // the thread has finished.
        final List<String> requests = new ArrayList<>();
        // Port 0 lets the system choose a free port; binding to loopback lets the app's HTTP
        // client reach it with no real network.
        try (final ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Serves one connection: reads the request line up to the first newline,
                    // records it, then writes a fixed 200 response with Content-Length and
                    // Connection: close, so the client knows where the body ends.
                    try (Socket s = server.accept()) {
                        InputStream in = s.getInputStream();
                        StringBuilder line = new StringBuilder();
                        int c;
                        // The recorded line keeps its trailing carriage return; the assertion
                        // below checks only its prefix.
                        while ((c = in.read()) != -1 && c != '\n') {
                            line.append((char) c);
                        }
                        requests.add(line.toString());
                        OutputStream out = s.getOutputStream();
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + pdf.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                        out.write(pdf);
                        out.flush();
                    } catch (Exception e) {
                        // A failure is recorded as a list entry, so the size and prefix assertions
                        // show it in their messages.
                        requests.add("error " + e);
                    }
                }
            });
            t.start();
            // The configured URL is a folder prefix; the app appends the guide file name, which
            // the request-line assertion confirms.
            prefs.edit().putString("user_guide_download_url", "http://127.0.0.1:" + server.getLocalPort() + "/help/").commit();
            // Created beforehand because the download writes into this folder.
            new File(storage, "download").mkdirs();

            ShowHelpUserGuideActivity guide = Robolectric.buildActivity(ShowHelpUserGuideActivity.class).setup().get();
            guide.findViewById(R.id.downloadGuide).performClick();
            File saved = new File(storage, "download/" + guide.getString(R.string.PDF_userguide));
            // Upper bound of ten seconds on the polling loop.
            long end = SystemClock.uptimeMillis() + 10000;
            // Waits for three things: counter equal to 200, the file present, and at least the
            // full body length written; idling the main looper on each pass lets callbacks posted
            // by the download run.
            while (guide.counter != 200 || !saved.exists() || saved.length() < pdf.length) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                // On timeout the loop just stops; the assertions below then show which condition
                // was not met.
                if (SystemClock.uptimeMillis() > end) {
                    break;
                }
            }
            // Bounded join, so a server thread stuck in accept cannot hang the test.
            t.join(5000);
            assertEquals(1, requests.size());
            // The request path must be the URL prefix plus the saved file's name, which ties the
            // server request to the file written.
            assertTrue(requests.get(0), requests.get(0).startsWith("GET /help/" + saved.getName() + " HTTP/"));
            assertTrue(saved.getName().endsWith(".pdf"));
            assertEquals(200, guide.counter);
            assertTrue(java.util.Arrays.equals(pdf, Files.readAllBytes(saved.toPath())));
        }
    }

    /** A user guide download that cannot reach the server hides the spinner and says it failed (UserGuideDownloadTask). */
    @Test
    public void userGuideDownloadThatFailsHidesTheSpinner() throws Exception {
        int port;
        // Binds and then closes a loopback socket to get a port with no listener, so the
        // download's connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        prefs.edit().putString("user_guide_download_url", "http://127.0.0.1:" + port + "/help/").commit();
        ShowHelpUserGuideActivity guide = Robolectric.buildActivity(ShowHelpUserGuideActivity.class).setup().get();
        guide.findViewById(R.id.downloadGuide).performClick();
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds while the spinner shows, idling the main looper so the
        // task's completion callback can run.
        while (guide.progressBar.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.GONE, guide.progressBar.getVisibility());
        // The failure toast uses the gribrequestget_http_fail string, the message shared with
        // failed GRIB requests.
        assertEquals(guide.getString(R.string.gribrequestget_http_fail), ShadowToast.getTextOfLatestToast());
    }

    /** Contact us, from the map's drawer, mails the files that exist: preferences, polar, the map's screenshot. */
    @Test
    @org.robolectric.annotation.Config(shadows = {ShadowLocationManagerTarget29.class, ShadowToastTarget29.class, com.valtarel.chart.ShadowZoomButtonsController.class})
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void contactUsBuildsTheMailWithAttachments() throws Exception {
        File polarDir = new File(storage, "sailgrib/polar");
        polarDir.mkdirs();
        File polar = new File(polarDir, "first.pol");
        // An empty file is enough; the contact screen attaches the polar because the file exists.
        new FileOutputStream(polar).close();
        // The route preference names a file that is never created; the assertions check it is left
        // out of the attachments.
        prefs.edit().putString("polar", "first.pol").putString("route", "missing.kml").commit();

        // Same start sequence as the map tests: permissions granted and network off, then the
        // first-run flag cleared, before MainActivity is built.
        CoreTestSupport.grantPermissionsAndGoOffline();
        CoreTestSupport.markNotFirstRun();
        MainActivity main = CoreTestSupport.startMain().get();
        ((android.support.design.widget.NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_send, 0);
        CoreTestSupport.idle();
        // The drawer's send item starts the contact screen; its intent is replayed into a new
        // instance, which builds the mail during setup and finishes.
        Intent start = shadowOf(main).getNextStartedActivity();
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, start).setup().get();
        assertTrue(contact.isFinishing());
        // The mail is wrapped in a chooser; the actual send intent is the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("support@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> names = new ArrayList<>();
        // Only file names are compared, so the folders of the attachments do not affect the
        // checks.
        for (Uri u : files) {
            names.add(new File(u.getPath()).getName());
        }
        assertTrue(names.toString(), names.contains("first.pol"));
        assertTrue(names.toString(), names.contains("screenshot.png"));
        // the screenshot shows the map (drawn as the screen draws it)
        android.graphics.Bitmap shot = android.graphics.BitmapFactory.decodeStream(Files.newInputStream(new File(storage, "sailgrib/screenshot.png").toPath()));
        // The centre pixel must not be fully transparent; the native graphics mode set on this
        // test makes the screenshot hold real drawn pixels.
        assertTrue(android.graphics.Color.alpha(shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2)) > 0);
        assertTrue(names.toString(), names.contains("sharedpreferences.txt"));
        assertFalse(names.toString(), names.contains("missing.kml"));
    }
}
