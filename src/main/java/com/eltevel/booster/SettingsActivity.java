/*
 * Shows one switch bound to the junk-notification preference that NotificationService checks
 * before each scan, and writes the new value as soon as the switch is flipped.
 */
package com.eltevel.booster;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {

    Switch mNotificationSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        SharedPrefsManager.init(getApplicationContext());

        mNotificationSwitch = findViewById(R.id.notification_switch);

        // Set before the listener is attached, so loading the stored value does not write it back.
        mNotificationSwitch.setChecked(SharedPrefsManager.getBoolean(Utils.SETTINGS_APP_JUNK_NOTIFICATION,true));

        mNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefsManager.putBoolean(Utils.SETTINGS_APP_JUNK_NOTIFICATION,isChecked);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on return so the switch matches the stored value if it changed in the
        // meantime.
        mNotificationSwitch.setChecked(SharedPrefsManager.getBoolean(Utils.SETTINGS_APP_JUNK_NOTIFICATION,true));
    }
}
