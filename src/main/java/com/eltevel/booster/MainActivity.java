/*
 * Runs the home screen: it shows live RAM use in a circular gauge and a used/total label, opens
 * the boost, trash-cleaner, settings and about screens, and starts NotificationService. onCreate
 * wires the views, the bottom tiles and a full-screen menu dialog. onResume starts a one-second
 * Timer that refreshes the gauge on the UI thread, and onPause cancels it, so sampling runs only
 * while the screen is in front. Opening the trash cleaner first goes through a storage permission
 * check, and a grant that has to be requested arrives later in onRequestPermissionsResult.
 */
package com.eltevel.booster;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.eltevel.booster.management.RamManagement;
import com.eltevel.booster.management.RamNrt;
import com.webianks.easy_feedback.EasyFeedback;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    /**
     * Replaced by a new Timer on each onResume, because a cancelled Timer cannot schedule tasks
     * again; it stays null until the first onResume.
     */
    Timer progressTimer;
    TextView mRamPercent, mNetRam;
    CircleProgressbar mCircleProgressbar;
    LinearLayout mTrashLayout, mBoosterLayout, mSpeedNowLayout;
    /**
     * Built once in initMenu and shown from the menu animation's click listener, so it must exist
     * before that click can happen.
     */
    Dialog menuDialog;

    LottieAnimationView lottieMenu;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        // Has to run before anything reads preferences, because SharedPrefsManager keeps its
        // preferences in static fields that are set here.
        SharedPrefsManager.init(getApplicationContext());
        // initViews has to come before bottomItemsInit, because bottomItemsInit attaches listeners
        // to the layouts that initViews looks up.
        initViews();
        bottomItemsInit();
        initMenu();
        new LaunchStatus(getApplicationContext()).launchPass();


        lottieMenu=findViewById(R.id.lottie_menu);

        lottieMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.show();
            }
        });

        // From Android 8.0 the service is started with startForegroundService, and
        // NotificationService calls startForeground in its onCreate to meet the platform's
        // deadline for that call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Intent ssintent = new Intent(getApplicationContext(),NotificationService.class);
            this.startForegroundService(ssintent);
        }
        else{
            Intent sintent = new Intent(this.getApplicationContext(),NotificationService.class);
            this.startService(sintent);
        }
    }

    private void updateProgress() {
        //Progress RAM update
        progressTimer = new Timer();
        // The first run comes after 1 ms and then repeats every 1000 ms at a fixed rate. TimerTask
        // runs on the Timer's own thread, so the view updates are posted to the UI thread.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The total is scaled down by 1048576 (2^20) before getFreeMemorySize is
                        // subtracted. Example: a total of 4294967296 gives 4096, and with a free
                        // size of 1024, ramUsed is 3072.
                        int ramUsed = (int) ((RamManagement.totalRamSize(getApplicationContext()) / 1048576) - RamManagement.getFreeMemorySize(getApplicationContext()));
                        // One percent of the scaled total, truncated by integer division: 4096 /
                        // 100 gives 40, so the example above shows 3072 / 40 = 76 instead of 75.
                        int onePercent = (int) ((RamManagement.totalRamSize(getApplicationContext()) / 1048576) / 100);
                        // Prevents a division by zero when the scaled total is below 100.
                        if (onePercent == 0) onePercent = 1;
                        mCircleProgressbar.setProgressWithAnimation(ramUsed / onePercent);
                        mRamPercent.setText(String.valueOf(ramUsed / onePercent));
                        // The text label uses RamNrt's totals formatted by formatFileSize,
                        // separately from the percentage computed above.
                        long ramUsedforbase = RamNrt.totalRamSize(getApplicationContext()) - RamNrt.getFreeMemorySize(getApplicationContext());
                        long total= RamNrt.totalRamSize(getApplicationContext());
                        mNetRam.setText(formatFileSize(ramUsedforbase)+" / "+formatFileSize(total));
                    }
                });
            }
        }, 1, 1000);
    }

    private void bottomItemsInit() {
        mTrashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens TrashCleanerActivity right away if storage access is already granted;
                // otherwise it asks for the permission.
                isStoragePermissionGranted();
            }
        });
        mBoosterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BoostActivity.class);
                startActivity(i);
            }
        });
        // The speed-now tile leads to the same BoostActivity as the booster tile.
        mSpeedNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BoostActivity.class);
                startActivity(i);
            }
        });
    }

    private void initMenu() {
        // The translucent, title-less theme lets the dialog cover the screen as an overlay menu.
        // requestWindowFeature has to come before setContentView, or the window rejects the
        // feature.
        menuDialog = new Dialog(MainActivity.this,android.R.style.Theme_Translucent_NoTitleBar);
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setContentView(R.layout.menu_option_main);

        RelativeLayout close =  menuDialog.findViewById(R.id.menu_dialog_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuDialog.cancel();
            }
        });

        LinearLayout setting =  menuDialog.findViewById(R.id.ly_settings);
        LinearLayout about =  menuDialog.findViewById(R.id.ly_about);
        LinearLayout feedback =  menuDialog.findViewById(R.id.ly_feedback);
        LinearLayout rate =  menuDialog.findViewById(R.id.ly_rate);

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback and about close the menu before leaving. Rate and settings leave it
                // open, so it is still showing when the user returns.
                menuDialog.cancel();
                new EasyFeedback.Builder(MainActivity.this)
                        .withEmail("feedback@mail.example")
                        .withSystemInfo()
                        .build()
                        .start();
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.cancel();
                Intent about = new Intent(MainActivity.this,AboutActivity.class);
                startActivity(about);
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a store URL lets the system choose which app handles the link.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.eltevel.booster"));
                startActivity(i);
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settings = new Intent(MainActivity.this,SettingsActivity.class);
                startActivity(settings);
            }
        });
    }

    private void initViews() {
        mTrashLayout = findViewById(R.id.trash_clean_layout);
        mBoosterLayout = findViewById(R.id.speed_booster_layout);
        mSpeedNowLayout = findViewById(R.id.speed_now_layout);
        mCircleProgressbar = findViewById(R.id.progress_circular_ram);
        mNetRam = findViewById(R.id.net_ram);
        mRamPercent = findViewById(R.id.ram_percent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts sampling each time the screen comes to the front; this pairs with the cancel in
        // onPause.
        updateProgress();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh task so that no UI updates are posted while the activity is not in
        // front.
        progressTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling a Timer that is already cancelled has no further effect, so repeating the
        // call after onPause changes nothing.
        progressTimer.cancel();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Stops sampling under memory pressure; the next onResume starts a fresh Timer.
        progressTimer.cancel();
    }

    /**
     * Scales a byte count to the largest unit whose value is strictly above 1, using powers of
     * 1024 and two decimals. Because the tests are strict, exact powers stay in the smaller unit:
     * 1536 gives 1.50KB, 1024 gives 1024.00Bytes and 1048576 gives 1024.00KB.
     */
    public static String formatFileSize(long size) {
        String hrSize = null;

        double b = size;
        double k = size/1024.0;
        double m = ((size/1024.0)/1024.0);
        double g = (((size/1024.0)/1024.0)/1024.0);
        double t = ((((size/1024.0)/1024.0)/1024.0)/1024.0);

        // DecimalFormat uses the default locale's decimal separator, so the text can show a comma
        // instead of a point.
        DecimalFormat dec = new DecimalFormat("0.00");

        if ( t>1 ) {
            hrSize = dec.format(t).concat("T");
        } else if ( g>1 ) {
            hrSize = dec.format(g).concat("G");
        } else if ( m>1 ) {
            hrSize = dec.format(m).concat("M");
        } else if ( k>1 ) {
            hrSize = dec.format(k).concat("KB");
        } else {
            hrSize = dec.format(b).concat("Bytes");
        }

        return hrSize;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults is empty when the request was interrupted, so the length test must come
        // before index 0 is read. Request code 1 is the only code this activity sends.
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent(getApplicationContext(), TrashCleanerActivity.class);
            startActivity(i);
        }
    }

    public boolean isStoragePermissionGranted() {
        // Runtime permissions exist from API 23. Below that level the install-time grant is
        // enough, so the cleaner opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(getApplicationContext(), TrashCleanerActivity.class);
                startActivity(i);
                return true;
            } else {

                // This call is asynchronous: the answer comes back in onRequestPermissionsResult,
                // which opens the cleaner if the permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            Intent i = new Intent(getApplicationContext(), TrashCleanerActivity.class);
            startActivity(i);
            return true;
        }
    }
}
