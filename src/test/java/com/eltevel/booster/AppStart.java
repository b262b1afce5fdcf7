/*
 * Starts the app under Robolectric the way a device would. A fake memory reading is set, then the
 * launcher activity and the service it starts are built. The main looper runs in real-time steps
 * so the gauge's timer can post updates, and the result is dumped as text and as an image. The
 * activity and service classes are found through the manifest and the recorded intents, not named
 * in the code.
 */
package com.eltevel.booster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as a phone would: the launcher activity named by the manifest
 * is created and resumed, the host starts the service it asks for, the gauge ticks a few times,
 * and the texts on screen are printed and the window written to target/home.png.
 * Not part of the test run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB in total and 1.5 GiB free, so the gauge has 2.5 GiB in use to draw.
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        // The launcher is resolved from the manifest, so this keeps working if a different
        // activity becomes the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // The launcher must have started a service during setup, or this intent is null and the
        // next line fails.
        Intent service = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1, like a first start by the system.
        Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                service).create().startCommand(0, 1);
        System.out.println("Started " + launch.getComponent().getClassName() + " and " + service.getComponent().getClassName());

        // The gauge ticks on its own timer thread. Each sleep lets it post an update, and idle
        // runs what it posted on the main looper.
        for (int tick = 0; tick < 3; tick++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View window = controller.get().getWindow().getDecorView();
        printTexts(window);

        // NATIVE graphics mode gives the window a real size and real drawing, and createBitmap
        // rejects a width or height of zero.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/home.png");
        // Pausing stops the gauge's timer.
        controller.pause();
    }

    private static void printTexts(View view) {
        // Buttons extend TextView, so their labels print too. Views that aren't shown are skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
