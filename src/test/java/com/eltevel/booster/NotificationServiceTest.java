/*
 * Starts NotificationService under Robolectric the way the home screen and host would, with one
 * sparse junk file placed where the scan looks. The tests check the foreground notification, the
 * junk notification and its size threshold, the restart alarm after the task is removed, and that
 * switching the setting off stops the junk report. The home screen is built and paused first
 * because it is what requests the service.
 */
package com.eltevel.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Switch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> home;
    private File junk;

    @After
    public void removeJunk() {
        // Deletes the junk file and any folders it leaves empty, so the next test's scan starts
        // clean.
        Background.removeJunk(junk);
    }

    private void storageGrantedWithJunk(long size) throws Exception {
        // Permission is granted before home starts, so the scan can read storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        junk = Background.makeJunk("/storage/emulated/0/.estrongs/cache.bin", size);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing home stops its gauge timer. The service intent it recorded stays queued for
        // startService.
        home.pause();
    }

    /** Starts the service that the home screen asked for, as the host does, and lets it scan. */
    private NotificationService startService() throws InterruptedException {
        NotificationService service = Robolectric.buildService(NotificationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // The scan runs as an AsyncTask, so the notification exists only after it finishes.
        Background.finishTasks();
        return service;
    }

    private Notification junkNotification() {
        // Id 1 is the junk notification, apart from the foreground one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static String opens(Notification notification) {
        // Gives the class of the activity that the notification's tap opens.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void runsInForegroundAndReportsJunkOver200MB() throws Exception {
        storageGrantedWithJunk(250L << 20);
        NotificationService service = startService();

        // 121 is the id the service uses for its foreground notification, whose tap opens the
        // boost screen.
        assertEquals(121, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(BoostActivity.class.getName(), opens(shadowOf(service).getLastForegroundNotification()));
        Notification notification = junkNotification();
        // 250 << 20 bytes is shown as "250 MB", after the notification's own text.
        assertEquals(app.getString(R.string.junk_ntf) + " 250 MB",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(TrashCleanerActivity.class.getName(), opens(notification));
    }

    @Test
    public void reportsNothingFor200MB() throws Exception {
        storageGrantedWithJunk(200L << 20);
        startService();
        // Exactly 200 MB reports nothing, so the size must be strictly above 200 MB.
        assertNull(junkNotification());
    }

    @Test
    public void removedTaskSchedulesRestart() throws Exception {
        storageGrantedWithJunk(0);
        // Removing the task must schedule an alarm that starts the service again.
        startService().onTaskRemoved(null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The alarm uses elapsed time since boot and does not wake the device.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(NotificationService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void settingSwitchedOffStopsJunkReports() throws Exception {
        storageGrantedWithJunk(250L << 20);
        // The settings screen is reached through the home menu, as a user would reach it.
        home.get().findViewById(R.id.lottie_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.ly_settings).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();

        Switch notificationSwitch = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get()
                .findViewById(R.id.notification_switch);
        assertTrue(notificationSwitch.isChecked());
        // The click turns the switch off and stores false under the setting.
        notificationSwitch.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(Utils.SETTINGS_APP_JUNK_NOTIFICATION, true));
        // Rebuilding the screen shows that the switch reads the stored value.
        notificationSwitch = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get()
                .findViewById(R.id.notification_switch);
        assertFalse(notificationSwitch.isChecked());

        // With the setting off, 250 MB of junk still gives no report.
        startService();
        assertNull(junkNotification());
    }
}
