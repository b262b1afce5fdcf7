/*
 * Opens AboutActivity under Robolectric and taps its items by their visible text, as a user would.
 * Link items must start an activity carrying the expected data or e-mail address. Page items must
 * show a dialog whose title and WebView match the item, and a close button that dismisses it.
 */
package com.eltevel.booster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** Finds the item showing the text and taps it, as a user does. */
    private static boolean tap(View view, String text) {
        // A matching TextView may have no listener of its own, so the walk climbs to the nearest
        // ancestor that has one, which is the item's clickable row.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        // The search is depth-first, and the first view whose text matches exactly is the one
        // tapped.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void assertPageOpens(AboutActivity activity, String item, String title, String asset) throws Exception {
        assertTrue(tap(activity.getWindow().getDecorView(), item));
        // The dialog the tap just opened is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title_source)).getText().toString());
        // The page must load from the app's assets through the asset URL scheme.
        assertEquals("file:///android_asset/" + asset,
                shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open(asset)) {
            // read returns -1 for an empty stream, so this proves the asset exists and is not
            // empty.
            assertTrue(page.read() != -1);
        }
        dialog.findViewById(R.id.close_license).performClick();
        // The close button must dismiss the dialog, so the next item's dialog is found fresh.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void itemsOpenTheirLinksAndPages() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View page = activity.getWindow().getDecorView();

        assertTrue(tap(page, "Privacy - Policy"));
        // Each started activity is taken from the queue in order, so every tap is checked against
        // its own intent.
        assertEquals("http://booster.example/privacy.html", shadowOf(activity).getNextStartedActivity().getDataString());

        assertPageOpens(activity, "Open source licenses", "Open source licenses", "license_l.html");
        assertPageOpens(activity, "Icon/Logo authors", "Icons/Logos Authors", "icon_logo_authors.html");

        assertTrue(tap(page, "Contact us"));
        assertArrayEquals(new String[]{"support@booster.example"},
                shadowOf(activity).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(tap(page, "Rate us on the Play Store"));
        // Only the ending is checked: the link must name this app's package id.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=com.eltevel.booster"));
    }
}
