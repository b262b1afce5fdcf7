/*
 * Keeps a foreground service running that shows a permanent boost notification and scans shared
 * storage for junk every five hours, posting a cleaner alert when the total is large. onCreate
 * posts the foreground notification, then starts a self-reposting Runnable on the main-thread
 * Handler. That Runnable launches a ScanJunk AsyncTask when the preference allows it and storage
 * permission is held. ScanJunk resets junkSize, sums getFolderSize over findJunk's list on a
 * worker thread, and checks the result back on the main thread. START_STICKY and an alarm set in
 * onTaskRemoved bring the service back after the system kills it or the task is swiped away.
 */
package com.eltevel.booster;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.eltevel.booster.list.AppListItem;
import com.eltevel.booster.management.ByteConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotificationService extends Service {

    /**
     * The service object is created on the main thread, so this no-argument Handler posts the scan
     * Runnable to the main looper.
     */
    private final Handler handler = new Handler();
    /**
     * The scan period in milliseconds: 18,000,000 ms is 5 hours.
     */
    private static final int delay = 18000000;
    private static final String NOTIFICATION_CHANNEL_ID="notification_channel_id";
    private static final String NOTIFICATION_Service_CHANNEL_ID="service_channel";
    /**
     * ScanJunk writes this on its worker thread and reads it in onPostExecute; onPreExecute resets
     * it before each scan.
     */
    long junkSize = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;


    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // setPackage keeps the intent inside this app, and FLAG_ONE_SHOT lets the PendingIntent
        // fire only once.
        Intent restartService = new Intent(getApplicationContext(), this.getClass());
        restartService.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, so the restart scheduled 100 ms ahead may
        // wait until the device is awake.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 100, restartServicePendingIntent);
    }

    @Override
    public void onCreate() {
        Intent intent = new Intent(this, BoostActivity.class);
        // Tapping the permanent notification opens BoostActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_app)
                .setContentIntent(pendingIntent)
                .setColor(Color.parseColor("#207fe1"))
                .setContentTitle(getString(R.string.one_click_boost))
                .setSound(null)
                .setContentText(getString(R.string.speed_up_your_device_service_notification))
                .build();
        // From Android 8.0 a notification needs a channel, so the compat notification built above
        // is replaced by one bound to the service channel created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = getString(R.string.app_service);
            String description=getString(R.string.speed_up_your_device_service_notification);
            int importance=NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_Service_CHANNEL_ID,channelName, importance);
            channel.setDescription(description);
            NotificationManager mNotificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channel);

            notification = new Notification.Builder(this,NOTIFICATION_Service_CHANNEL_ID)
                    .setContentTitle(getString(R.string.one_click_boost))
                    .setContentText(getString(R.string.speed_up_your_device_service_notification))
                    .setSmallIcon(R.drawable.ic_stat_app)
                    .setColor(Color.parseColor("#207fe1"))
                    .setSound(null)
                    .setContentIntent(pendingIntent).build();
        }

        // This must happen soon after MainActivity's startForegroundService. ID 121 differs from
        // the junk alert's ID 1, so neither notification replaces the other.
        startForeground(121, notification);


        // Initialised here as well because START_STICKY or the restart alarm can recreate the
        // service without MainActivity running.
        SharedPrefsManager.init(getApplicationContext());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Reposts itself first, so the next scan is queued before this one starts and the
                // 5-hour cycle continues whatever the checks below decide.
                handler.postDelayed(this, delay);
                // The default is true, so scanning stays on until the settings switch turns it
                // off.
                if (SharedPrefsManager.getBoolean(Utils.SETTINGS_APP_JUNK_NOTIFICATION,true)) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            new ScanJunk().execute();
                        }
                    } else {
                        new ScanJunk().execute();
                    }
                }
            }
        };
        // Runs once straight away, so the first scan starts when the service is created rather
        // than 5 hours later.
        runnable.run();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; onCreate then posts the
        // notification again and restarts the scan cycle.
        return START_STICKY;
    }

    /**
     * Sums the lengths of all files below f recursively. A plain file gives its own length, and a
     * folder that can't be listed adds nothing.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += getFolderSize(file);
                }
            }
        } else {
            // File.length returns 0 for a path that no longer exists, so files that have vanished
            // add nothing.
            size = f.length();
        }
        return size;
    }

    /**
     * Lists the junk that the scan and TrashCleanerActivity count: each entry of .chartboost, the
     * .mobvista700, DCIM/.thumbnails and .estrongs folders, and .apk files one level down.
     */
    static List<File> findJunk() {
        List<File> junk = new ArrayList<>();
        try {

            // listFiles returns null when the folder is missing or unreadable. The
            // NullPointerException this causes in the loop is caught below, which is how an absent
            // folder gets skipped.
            File dirChart = new File("/storage/emulated/0/.chartboost");
            for (File dir : dirChart.listFiles()) {
                junk.add(dir);
            }

        } catch (Exception ignored) {
        }

        try {
            File mobvista700 = new File("/storage/emulated/0/.mobvista700");
            if (mobvista700.isDirectory()) {
                junk.add(mobvista700);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        File thumbnails = new File("/storage/emulated/0/DCIM/.thumbnails");
        if (thumbnails.isDirectory()) {
            junk.add(thumbnails);
        }

        File estrongs = new File("/storage/emulated/0/.estrongs");
        if (estrongs.isDirectory()) {
            junk.add(estrongs);
        }

        // Only .apk files directly inside a first-level folder count: Download/a.apk is listed,
        // but a.apk in the root or Download/x/a.apk is not.
        File root = new File("/storage/emulated/0");
        File[] files = root.listFiles();

        if (files != null) {
            for (File dir : files) {
                if (dir.isDirectory()) {
                    File[] subRoot = dir.listFiles();
                    if (subRoot != null) {
                        for (File subRootDir : subRoot) {
                            if (subRootDir.isFile() && subRootDir.getPath().endsWith(".apk")) {
                                junk.add(subRootDir);
                            }
                        }
                    }
                }
            }
        }
        return junk;
    }

    /**
     * AsyncTask splits the scan: onPreExecute and onPostExecute run on the main thread, and
     * doInBackground runs on a worker thread.
     */
    private class ScanJunk extends AsyncTask<Void, String, List<AppListItem>> {
        @Override
        protected void onPreExecute() {
            junkSize = 0;

        }

        @Override
        protected List<AppListItem> doInBackground(Void... params) {
            List<AppListItem> elements = new ArrayList<>();

            // findJunk walks storage here, off the main thread, and each entry's size is added
            // recursively.
            for (File junk : findJunk()) {
                junkSize += getFolderSize(junk);
            }
            return elements;
        }

        @Override
        protected void onPostExecute(List<AppListItem> junkItemList) {
            String junkSizeStr = ByteConverter.toSizeNet(junkSize);
            // Posts the alert only when ByteConverter.getMB reports more than 200; otherwise no
            // alert is shown.
            if (ByteConverter.getMB(junkSize)>200) {
                PendingIntent intent = PendingIntent.getActivity(NotificationService.this, 0, new Intent(NotificationService.this, TrashCleanerActivity.class), 0);



                // Creating a channel that already exists keeps the user's settings for it, so
                // repeating this on every scan is allowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final String CHANNEL_ID = "tag21";
                    String channelName = getString(R.string.junk_notification);
                    String description = getString(R.string.junk_notification_job);
                    int importance=NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
                    notificationChannel.setDescription(description);

                    NotificationManager notificationManager = getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // The fixed ID 1 below makes each new alert replace the previous one. Auto-cancel
                // removes the alert when it is tapped, and the tap opens TrashCleanerActivity.
                Notification notification = new NotificationCompat.Builder(NotificationService.this, "tag21")
                        .setContentTitle(getString(R.string.storage_problem_detected_notification_junk))
                        .setContentText(getString(R.string.junk_ntf) + " " + junkSizeStr)
                        .setAutoCancel(true).setChannelId("tag21").setSound(null)
                        .setContentIntent(intent).setSmallIcon(R.drawable.ic_stat_junk)
                        .setShowWhen(true).setColor(Color.parseColor("#D50000"))
                        .setLocalOnly(true).build();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(NotificationService.this);
                notificationManager.notify(1, notification);

            }


        }
    }

}
