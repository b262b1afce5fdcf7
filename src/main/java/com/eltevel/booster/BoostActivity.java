/*
 * Runs a cleanup screen that stops the background processes of recently used non-system apps and
 * then shows a success panel. Each onResume starts a CoolingAsynctask. On API 21 and above it does
 * so only once usage access is granted; otherwise it opens the usage-access settings, and the
 * check runs again on the next onResume. The task shows each app's label in mCleaningApp and kills
 * that package. When it finishes it plays the done animation and may show the rate dialog.
 * Meanwhile a Timer moves the detective image every second, and onDestroy cancels both the Timer
 * and the task.
 */
package com.eltevel.booster;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.eltevel.booster.data.DataItems;
import com.eltevel.booster.data.DataManager;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BoostActivity extends AppCompatActivity {


    TextView mCleaningApp;
    LinearLayout mBoostSuccessLayout;
    /**
     * The detective's position is read once in onCreate and is used as the start of every random
     * translation.
     */
    float x, y;
    Timer timer;
    /**
     * Holds the most recent cleanup task so that onDestroy can cancel it; each start in onResume
     * replaces it.
     */
    CoolingAsynctask cooling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost);
        Objects.requireNonNull(getSupportActionBar()).setElevation(0);

        // This must run before any task callback, because onProgressUpdate and onPostExecute use
        // the fields it sets.
        initViews();

        final ImageView mDetective = findViewById(R.id.detective);
        x = mDetective.getX();
        y = mDetective.getY();

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                // The TimerTask runs on the Timer's own thread, and views may only be animated on
                // the UI thread, so the work is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Random r=new Random();
                        // Each target is an offset of 0 to 99 pixels on its axis. For example,
                        // draws of 42 and 7 end the slide 42 px right and 7 px down from where the
                        // view is laid out.
                        int desiredX=r.nextInt(100);
                        int desiredY=r.nextInt(100);

                        TranslateAnimation mTranslateAnimation=new TranslateAnimation(x,desiredX,y,desiredY);
                        // The one-second slide matches the one-second timer period, so each new
                        // slide starts about as the last one ends. fillAfter is not set, so the
                        // view returns to its place when a slide ends.
                        mTranslateAnimation.setDuration(1000);
                        mDetective.startAnimation(mTranslateAnimation);
                    }
                });

            }
        };

        // The first run comes after 1 ms and then every 1000 ms; at a fixed rate, runs that were
        // late are caught up instead of drifting.
        timer.scheduleAtFixedRate(task,1,1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled Timer's thread ends, so it no longer holds this screen. A cleanup still
        // running stops too, and does not show its result on the closed screen.
        timer.cancel();
        if (cooling != null) {
            cooling.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Below API 21 the task reads running tasks and needs no usage access, so it starts at
        // once.
        if (Build.VERSION.SDK_INT < 21) {
            (cooling = new CoolingAsynctask()).execute();
        } else {
            try {
                // Usage access is a special setting, not a runtime permission, so the user can
                // only be sent to its settings screen. Coming back triggers onResume, which runs
                // this check again.
                if (!isPermissionGiven()) {
                    Toast.makeText(getApplicationContext(), R.string.allow_usage_settings_permission_grand_text, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                } else {
                    (cooling = new CoolingAsynctask()).execute();
                }

            } catch (Exception e) {
                // Any failure here is only logged, for example no screen to handle the settings
                // intent, and the screen stays without a cleanup.
                e.printStackTrace();
            }
        }

    }

    /**
     * onPreExecute fetches the ActivityManager on the UI thread. doInBackground walks the packages
     * on a worker thread. Progress and the result are delivered back on the UI thread. Each
     * progress call sends the pair (app label, package name).
     */
    private class CoolingAsynctask extends AsyncTask<Void, String, Void> {

        ActivityManager manager;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Fetched before doInBackground starts, so both branches of the loop can use it to
            // kill packages.
            manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (Build.VERSION.SDK_INT < 21) {
                    ActivityManager mActivityManager = (ActivityManager) getApplicationContext().
                            getSystemService(Context.ACTIVITY_SERVICE);
                    // Returns at most 128 tasks, and the package of each task's base activity is
                    // handled. A package that is the base of several tasks is handled once for
                    // each of them.
                    for (ActivityManager.RunningTaskInfo recentTask : mActivityManager.getRunningTasks(128)) {
                        String installedpackagename = recentTask.baseActivity.getPackageName();
                        // System apps are checked before their label is looked up, so they are
                        // neither shown nor killed.
                        if (!isSystemApp(installedpackagename)) {
                            String appName;
                            try {
                                appName = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(installedpackagename, PackageManager.GET_META_DATA)).toString();
                            } catch (PackageManager.NameNotFoundException e) {
                                continue;
                            }
                            publishProgress(appName, installedpackagename);
                            manager.killBackgroundProcesses(installedpackagename);
                            // The 90 ms pause gives each label time on screen; ten apps take about
                            // 0.9 s.
                            Thread.sleep(90);
                        }
                    }


                } else {

                    UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);

                    long start, end;
                    end = new Date().getTime();
                    // The range ends now and starts 60000 ms earlier. With INTERVAL_DAILY, the
                    // system returns whole daily buckets that overlap this range.
                    start = end - 60000L;
                    List<UsageStats> statsList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, end);

                    // If the list is empty, the loop is skipped and the task goes straight to
                    // onPostExecute with no labels shown.
                    for (UsageStats item : statsList) {
                        String pkgName = item.getPackageName();
                        if (!isSystemApp(pkgName)) {
                            String appName;
                            try {
                                appName = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA)).toString();
                            } catch (PackageManager.NameNotFoundException e) {
                                // A package that is gone since it was used is skipped.
                                continue;
                            }
                            publishProgress(appName, pkgName);
                            // killBackgroundProcesses only stops processes the system treats as
                            // background; an app in the foreground keeps running.
                            manager.killBackgroundProcesses(pkgName);
                            Thread.sleep(90);
                        }
                    }
                }


            } catch (Exception e) {
                // Any other exception ends the loop and skips the remaining packages, for example
                // the interrupt of a cleanup cancelled in onDestroy.
                e.printStackTrace();
            }

            // Returning null still leads to onPostExecute, unless the task was cancelled; in that
            // case onCancelled runs instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the app label. The package name in values[1] is sent but not read.
            mCleaningApp.setText(values[0]);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            LottieAnimationView mLottieAnimationView = findViewById(R.id.lottie_done);
            // Runs once the loop ends, whether every package was handled or an exception stopped
            // it early.
            mBoostSuccessLayout.setVisibility(View.VISIBLE);
            mLottieAnimationView.playAnimation();
            DataManager dataManager = new DataManager(getApplicationContext());
            // Defaults to true, so the rate dialog shows after each cleanup until a tap on rate or
            // feedback stores false.
            if (dataManager.getBoolean(DataItems.RATE_APP_KEY, true)) {
                rateDialog();
            }
            SharedPrefsManager.getLong(Utils.LAUNCH_FIRST,0);
        }
    }

    /**
     * Access counts as given when any usage stats exist from time 0 until now. Without usage
     * access the query returns an empty list, and a device with no recorded usage also reads as
     * not granted.
     */
    private boolean isPermissionGiven() {
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, System.currentTimeMillis());
        return !stats.isEmpty();
    }

    private void initViews() {
        mCleaningApp = findViewById(R.id.cleaning_app);
        mBoostSuccessLayout = findViewById(R.id.boost_success_layout);
    }

    // An app counts as a system app when it is signed with the platform's certificate
    public boolean isSystemApp(String pkgName) {
        // Only the first signature of the package is compared with the first signature of the
        // "android" package. A package that is not found, or that has no signatures, counts as
        // non-system, so the cleanup loops will kill it.
        boolean isSystemApp = false;
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            PackageInfo sys = getPackageManager().getPackageInfo("android", PackageManager.GET_SIGNATURES);
            if ((pkgInfo != null) && (pkgInfo.signatures != null) && (sys.signatures[0].equals(pkgInfo.signatures[0]))) {
                isSystemApp = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isSystemApp = false;
        }
        return isSystemApp;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which fits the single permission asked for below. A
        // grant opens TrashCleanerActivity; a denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //resume tasks needing this permission
            startActivity(new Intent(getApplicationContext(), TrashCleanerActivity.class));
        }
    }

    /**
     * This method also acts, not only reports. If write access to storage is held, it opens
     * TrashCleanerActivity and returns true; below API 23 this access is granted at install.
     * Otherwise it requests the permission with request code 1 and returns false, and
     * onRequestPermissionsResult opens the screen once access is granted.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                startActivity(new Intent(getApplicationContext(), TrashCleanerActivity.class));
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            startActivity(new Intent(getApplicationContext(), TrashCleanerActivity.class));
            return true;
        }
    }

    /**
     * Every button closes the dialog. Rate and feedback also store RATE_APP_KEY as false, so
     * onPostExecute stops showing the dialog. The third button leaves the flag alone, so the
     * dialog appears again after the next cleanup.
     */
    private void rateDialog() {
        final Dialog dialog = new Dialog(BoostActivity.this);
        dialog.setContentView(R.layout.dialog_rate);
        dialog.setCancelable(true);
        final DataManager dataManager = new DataManager(dialog.getContext());
        Button rate_button = dialog.findViewById(R.id.rate_button);
        Button feedback_button = dialog.findViewById(R.id.feedback_button);
        Button not_show_button = dialog.findViewById(R.id.not_show_button);

        rate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataManager.setBoolean(DataItems.RATE_APP_KEY, false);
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                dialog.cancel();
            }
        });

        feedback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataManager.setBoolean(DataItems.RATE_APP_KEY, false);
                Intent email = new Intent(Intent.ACTION_SEND);
                // message/rfc822 limits the chooser to apps that handle email. The body carries
                // the version name and build type from BuildConfig.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@booster.example"});
                String name = "GO Speed Booster Feedback";
                String appVersion = BuildConfig.VERSION_NAME;
                String buildType = BuildConfig.BUILD_TYPE;
                email.putExtra(Intent.EXTRA_SUBJECT, name);
                email.putExtra(Intent.EXTRA_TEXT, "Version " + appVersion + "\n" + "Build Type " + buildType);
                try {
                    startActivity(Intent.createChooser(email, name));
                } catch (ActivityNotFoundException ane) {
                    Toast.makeText(getApplicationContext(), "There are no email clients installed", Toast.LENGTH_SHORT).show();
                }
                dialog.cancel();
            }
        });

        not_show_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();

    }


}
