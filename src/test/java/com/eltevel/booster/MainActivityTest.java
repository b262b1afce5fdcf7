/*
 * Launches the home screen under Robolectric and checks the memory gauge against a set memory
 * reading, the launch counter, and the service it starts. It also opens each menu item and checks
 * what each one starts, then checks the storage-permission path to the trash cleaner. Each test
 * launches through launch(), which keeps the controller so the @After method can pause it and stop
 * the gauge's timer.
 */
package com.eltevel.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void pause() {
        // Stops the gauge's timer.
        controller.pause();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void gaugeShowsReportedMemoryAndLaunchIsCounted() throws InterruptedException {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 8192 MB in total and 4142 MB free.
        memory.totalMem = 8192L * 1048576;
        memory.availMem = 4142L * 1048576;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        MainActivity activity = launch();
        TextView percent = activity.findViewById(R.id.ram_percent);
        // The gauge's timer ticks on its own thread and hands the update to the main looper.
        for (int i = 0; i < 250 && percent.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // 4050 MB used, one percent is 81 MB.
        assertEquals("50", percent.getText().toString());
        // 4050 MB used / 1024 is 3.955, shown as 3.96G, and 8192 / 1024 is 8.00G.
        assertEquals("3.96G / 8.00G", ((TextView) activity.findViewById(R.id.net_ram)).getText().toString());
        // One launch of the home screen counts as exactly one.
        assertEquals(1, new LaunchStatus(app).getLaunch());
        // Launching the home screen also starts NotificationService.
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void menuOpensEachItem() {
        MainActivity activity = launch();
        activity.findViewById(R.id.lottie_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());

        menu.findViewById(R.id.ly_settings).performClick();
        // Each menu item starts its own activity, taken from the queue in order.
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        menu.findViewById(R.id.ly_rate).performClick();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.eltevel.booster", rate.getDataString());

        menu.findViewById(R.id.ly_feedback).performClick();
        // Feedback closes the menu as it starts the e-mail.
        assertFalse(menu.isShowing());
        Intent feedback = nextStarted();
        assertEquals("mailto:feedback@mail.example", feedback.getDataString());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("App version: " + BuildConfig.VERSION_NAME));

        // The dialog kept from the first tap is used again, so this relies on the menu button
        // reusing the same dialog.
        activity.findViewById(R.id.lottie_menu).performClick();
        menu.findViewById(R.id.ly_about).performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(menu.isShowing());

        activity.findViewById(R.id.lottie_menu).performClick();
        menu.findViewById(R.id.menu_dialog_close).performClick();
        assertFalse(menu.isShowing());
        // Closing the menu starts nothing.
        assertNull(nextStarted());
    }

    @Test
    public void trashCleanerOpensOnlyWithStoragePermission() {
        MainActivity activity = launch();
        activity.findViewById(R.id.trash_clean_layout).performClick();
        // The permission is asked instead of opening the cleaner.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        assertNull(nextStarted());
        // The cleaner is opened from the result handler only when it sees request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result opens nothing.
        assertNull(nextStarted());
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(TrashCleanerActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Once the permission is held, a tap opens the cleaner at once with no request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.trash_clean_layout).performClick();
        assertEquals(TrashCleanerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
