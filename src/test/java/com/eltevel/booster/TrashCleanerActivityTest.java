/*
 * Robolectric test of the junk cleaner's full path: it plants two junk files, lets the activity
 * scan them, unchecks the thumbnail row, cleans, and then checks the files and the stored
 * freed-size counter. Every assertion that reads scan or clean results comes after a
 * Background.finishTasks call.
 */
package com.eltevel.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrashCleanerActivityTest {

    private File thumbnail, apk;

    /**
     * Runs even when an assertion fails, so the planted files do not linger for other tests.
     */
    @After
    public void removeJunk() {
        Background.removeJunk(thumbnail, apk);
    }

    @Test
    public void cleansCheckedJunkAndKeepsUnchecked() throws Exception {
        thumbnail = Background.makeJunk("/storage/emulated/0/DCIM/.thumbnails/thumb.jpg", 3000);
        apk = Background.makeJunk("/storage/emulated/0/BoosterTestDownloads/old.apk", 5000);
        // A nonzero starting value proves the cleaner adds to the stored total instead of
        // overwriting it: 1000 + 5000 = 6000.
        long clearedBefore = 1000;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(Utils.CLEANER_CLEARED_SIZE, clearedBefore).commit();

        TrashCleanerActivity activity = Robolectric.buildActivity(TrashCleanerActivity.class).setup().get();
        Background.finishTasks();
        TextView total = activity.findViewById(R.id.junk_total);
        // 3000 + 5000 = 8000 bytes, and 8000 / 1024 ≈ 7.81, shown as "7.8 KB".
        assertEquals("7.8 KB", total.getText().toString());

        RecyclerView list = activity.findViewById(R.id.junk_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Without a measure and layout pass the RecyclerView creates no child rows, so the loop
        // below would find nothing to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.label_text_cache_row)).getText().toString().equals(".thumbnails")) {
                // Both rows start checked, so this click unchecks only the thumbnail entry.
                row.findViewById(R.id.cache_check_cache_row).performClick();
            }
        }

        activity.findViewById(R.id.clean_button).performClick();
        Background.finishTasks();
        // Only the apk was cleaned: 5000 / 1024 ≈ 4.88, shown as "4.9 KB".
        assertEquals("Freed: 4.9 KB", total.getText().toString());
        assertFalse(apk.exists());
        assertTrue(thumbnail.exists());
        assertEquals(clearedBefore + 5000, PreferenceManager.getDefaultSharedPreferences(activity)
                .getLong(Utils.CLEANER_CLEARED_SIZE, 0));
    }
}
