/*
 * Runs the boost screen under Robolectric, entered the way a user does from the home screen.
 * Installed packages, their signatures and usage stats are set up through shadows, then the test
 * waits for the boost's background work and checks which package was killed, what screen, toast
 * and dialog follow, and that leaving early stops the timer. Apps signed like the android package
 * are treated as system apps and never killed. The rate dialog's stored key decides whether it
 * returns after each boost.
 */
package com.eltevel.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BoostActivityTest {

    /**
     * The android package and the phone app share this signature, and the first test shows that
     * only the app signed differently is killed.
     */
    private static final Signature PLATFORM = new Signature("0a0b0c");
    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String packageName, String label, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.signatures = new Signature[]{signature};
        // The label is set so the screen's cleaning text can be checked by name.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Grants usage access: usage stats for the all-time check and for the last minute's apps. */
    private void useRecently(String... packageNames) {
        // Each stat runs from an hour ago to an hour ahead, so it covers now for any time window
        // the app asks about.
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        for (String packageName : packageNames) {
            UsageStatsBuilder stats = UsageStatsBuilder.newBuilder().setPackageName(packageName)
                    .setFirstTimeStamp(now - 3600000).setLastTimeStamp(now + 3600000);
            // The stats are added for both intervals so both the access check and the recent-apps
            // query find them.
            usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, stats.build());
            usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats.build());
        }
    }

    private String killed() {
        // The shadow keeps the last package passed to killBackgroundProcesses, and null if nothing
        // was killed.
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    /** Taps the home screen's booster item and opens the screen it asks for. */
    private ActivityController<BoostActivity> open() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing home stops its gauge timer before the boost screen opens.
        home.get().findViewById(R.id.speed_booster_layout).performClick();
        home.pause();
        // The boost screen is built from the exact intent the home screen started.
        return Robolectric.buildActivity(BoostActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private BoostActivity boost() throws InterruptedException {
        BoostActivity activity = open().get();
        // The boost runs as AsyncTasks, so the asserts wait until they and their onPostExecute are
        // done.
        Background.finishTasks();
        return activity;
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number by default.
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void boostKillsRecentNonSystemAppsThenShowsSuccess() throws InterruptedException {
        install("android", "Android", PLATFORM);
        install("com.example.game", "Game", new Signature("0d0e0f"));
        install("com.example.phone", "Phone", PLATFORM);
        // An app uninstalled since it was used is skipped; the apps after it are still cleaned.
        useRecently("com.example.deleted", "com.example.game", "com.example.phone");

        BoostActivity activity = boost();
        // The text shows the label of the last app cleaned. The uninstalled package has no label
        // and is skipped.
        assertEquals("Game", ((TextView) activity.findViewById(R.id.cleaning_app)).getText().toString());
        // Only the app with a signature unlike the platform's is killed.
        assertEquals("com.example.game", killed());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boost_success_layout).getVisibility());
    }

    @Test
    public void boostWithoutUsageAccessAsksForIt() throws InterruptedException {
        install("com.example.game", "Game", new Signature("0d0e0f"));

        BoostActivity activity = boost();
        // With no usage stats at all, the screen asks for usage access instead of boosting.
        assertEquals(app.getString(R.string.allow_usage_settings_permission_grand_text), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(killed());
        assertEquals(View.GONE, activity.findViewById(R.id.boost_success_layout).getVisibility());
    }

    @Test
    public void leavingWhileBoostingStopsTheTimerAndTheCleanup() throws InterruptedException {
        install("com.example.game", "Game", new Signature("0d0e0f"));
        useRecently("com.example.game");

        // Timers that already existed are snapshotted so threads from other tests are left out.
        Set<Thread> before = timerThreads();
        ActivityController<BoostActivity> boost = open();
        // Leaving before the background work finishes must stop both the timer and the result
        // dialog.
        boost.pause().stop().destroy();
        Background.finishTasks();
        for (Thread timer : timerThreads()) {
            if (!before.contains(timer)) {
                // A new timer thread gets 5 seconds to end before the test fails.
                timer.join(5000);
                assertFalse(timer.isAlive());
            }
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateDialogComesBackUntilRatedOrFeedbackSent() throws InterruptedException {
        install("com.example.game", "Game", new Signature("0d0e0f"));
        useRecently("com.example.game");

        boost();
        // A first successful boost shows the rate dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // "Not now" only dismisses the dialog, so the next boost shows a new one.
        dialog.findViewById(R.id.not_show_button).performClick();
        assertFalse(dialog.isShowing());

        BoostActivity activity = boost();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        again.findViewById(R.id.feedback_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The feedback button starts a chooser that wraps the e-mail intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The e-mail body carries the version and build type from BuildConfig.
        assertEquals("Version " + BuildConfig.VERSION_NAME + "\nBuild Type " + BuildConfig.BUILD_TYPE,
                email.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(again.isShowing());

        boost();
        // After feedback, a boost creates no new dialog, so the latest is still the old one.
        assertSame(again, ShadowDialog.getLatestDialog());

        // commit writes synchronously, so the next boost already sees the key gone and shows the
        // dialog again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("RATE_APP_KEY").commit();
        activity = boost();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_button).performClick();
        assertEquals("market://details?id=com.eltevel.booster", shadowOf(activity).getNextStartedActivity().getDataString());
        // Rating stores false under the key, and that is what stops the dialog for good.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("RATE_APP_KEY", true));
    }
}
