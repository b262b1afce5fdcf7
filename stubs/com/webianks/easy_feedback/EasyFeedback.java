/*
 * Stand-in for the EasyFeedback library, which no registry here serves. It holds only what the
 * app calls: start() opens an email to the given address; after withSystemInfo() its text carries
 * the device, the Android version and the app's version.
 */
package com.webianks.easy_feedback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class EasyFeedback {

    private final Context context;
    private final String email;
    private final boolean systemInfo;

    private EasyFeedback(Builder builder) {
        context = builder.context;
        email = builder.email;
        systemInfo = builder.systemInfo;
    }

    /**
     * In this stub, start sends a mailto intent at once with no form, unlike EasyFeedback, which
     * first opens its own screen where the user writes the message.
     */
    public void start() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        if (systemInfo) {
            intent.putExtra(Intent.EXTRA_TEXT, systemInfo());
        }
        context.startActivity(intent);
    }

    private String systemInfo() {
        String appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "unknown";
        }
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nApp version: " + appVersion;
    }

    public static class Builder {
        private final Context context;
        private String email;
        private boolean systemInfo;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder withSystemInfo() {
            systemInfo = true;
            return this;
        }

        public EasyFeedback build() {
            return new EasyFeedback(this);
        }
    }
}
