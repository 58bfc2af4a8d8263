package com.valtarel.paid;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from its launcher activity as a user would, hosted by Robolectric (not a test of
 * the normal run: its name does not end in Test). It grants the permissions the splash asks for,
 * keeps the device offline (the map asks no tile server), taps the splash's start button, closes
 * the help screen of the first run, and reaches the map screen. It prints each screen reached and
 * writes a PNG of each under target/screens/.
 *
 *   mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocationManagerTarget29.class, ShadowToastTarget29.class, com.valtarel.chart.ShadowZoomButtonsController.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    private static final File SCREENS = new File("target/screens");
    private int screenNumber = 0;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestSupport.grantPermissionsAndGoOffline();
        SCREENS.mkdirs();

        // the launcher activity named in the manifest
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        String launcherName = launchers.isEmpty() ? SplashActivity.class.getName() : launchers.get(0).activityInfo.name;
        launch.setComponent(new ComponentName(app, launcherName));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcherName);
        ActivityController<? extends Activity> splashController = Robolectric.buildActivity(launcherClass, launch).setup();
        Activity splash = splashController.get();
        reached(splash);

        // the start button, then its 1 s delay
        splash.findViewById(R.id.new_layout_splash_Floating_Action).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent mainIntent;
        ShadowActivity.IntentForResult help = shadowOf(splash).peekNextStartedActivityForResult();
        if (help != null && help.requestCode == 99) {
            shadowOf(splash).getNextStartedActivityForResult();
            // first run: the help screen, closed with its close button
            Activity helpActivity = Robolectric.buildActivity(ShowHelpTopLevelActivity.class, help.intent).setup().get();
            reached(helpActivity);
            Button close = helpActivity.findViewById(R.id.buttonClose);
            close.performClick();
            shadowOf(splash).receiveResult(help.intent, Activity.RESULT_OK, null);
        }
        mainIntent = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opens the map screen", mainIntent);

        Activity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        reached(main);
    }

    private void reached(Activity activity) throws IOException {
        ShadowLooper.idleMainLooper();
        screenNumber++;
        String name = activity.getClass().getSimpleName();
        File png = new File(SCREENS, String.format("%02d_%s.png", screenNumber, name));
        View root = activity.getWindow().getDecorView();
        int width = 1080;
        int height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + activity.getClass().getName() + " -> " + png.getPath());
    }
}
