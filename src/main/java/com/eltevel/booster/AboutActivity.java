/*
 * Builds an about screen with the AboutPage library and shows it as the whole content of the
 * activity. Three list items react to taps. One opens a web page in the browser through an
 * ACTION_VIEW intent. The other two pass a bundled asset page and a heading to getHtml, which
 * loads the page into a WebView inside a cancellable dialog. The last entries add a contact group
 * with an email link and a store link for this app's package.
 */
package com.eltevel.booster;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class AboutActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View aboutPage = new AboutPage(this)
                .setImage(R.mipmap.ic_launcher)
                .setDescription("GO Speed Booster\nExample Studio")
                .addItem(new Element().setTitle("Privacy - Policy").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://booster.example/privacy.html"));
                        startActivity(browserIntent);

                    }
                }))
                .addItem(new Element().setTitle("Open source licenses").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getHtml("file:///android_asset/license_l.html", "Open source licenses");
                    }
                }))
                .addItem(new Element().setTitle("Icon/Logo authors").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getHtml("file:///android_asset/icon_logo_authors.html", "Icons/Logos Authors");
                    }
                }))
                .addGroup("Connect with us")
                .addEmail("support@booster.example")
                .addPlayStore("com.eltevel.booster")
                .create();

        setContentView(aboutPage);

    }

    /**
     * Each call creates and shows a new dialog, so two quick taps open two dialogs. The views are
     * looked up on the dialog and not on the activity, because the close button, title and WebView
     * are part of the dialog_ww layout.
     */
    private void getHtml(String url, String title) {
        final Dialog dialog = new Dialog(AboutActivity.this);
        dialog.setContentView(R.layout.dialog_ww);
        dialog.setCancelable(true);
        Button close_button = dialog.findViewById(R.id.close_license);
        TextView title_source = dialog.findViewById(R.id.title_source);
        title_source.setText(title);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() closes the dialog the same way the back key does, which
                // setCancelable(true) allows.
                dialog.cancel();

            }
        });

        WebView view = dialog.findViewById(R.id.webView);
        view.loadUrl(url);

        dialog.show();

    }
}
