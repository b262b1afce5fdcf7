package com.eltevel.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
import java.io.IOException;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class TrashCleanerActivityTest {

    // Junk where the code looks; the folders are removed after the test when they are empty.
    private final File thumbnails = new File("/storage/emulated/0/DCIM/.thumbnails");
    private final File thumbnail = new File(thumbnails, "thumb.jpg");
    private final File downloads = new File("/storage/emulated/0/BoosterTestDownloads");
    private final File apk = new File(downloads, "old.apk");

    private static void make(File file, long size) throws IOException {
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(size);
        }
    }

    @After
    public void removeJunk() {
        for (File f : new File[]{thumbnail, thumbnails, apk, downloads, thumbnails.getParentFile(),
                new File("/storage/emulated/0"), new File("/storage/emulated"), new File("/storage")}) {
            f.delete();
        }
    }

    /** Idles the main looper until the total's text starts with the prefix, as the user waits. */
    private static TextView await(TrashCleanerActivity activity, String prefix) throws InterruptedException {
        TextView total = activity.findViewById(R.id.junk_total);
        for (int i = 0; i < 250 && !total.getText().toString().startsWith(prefix); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return total;
    }

    @Test
    public void cleansCheckedJunkAndKeepsUnchecked() throws Exception {
        make(thumbnail, 3000);
        make(apk, 5000);
        long clearedBefore = 1000;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(Utils.CLEANER_CLEARED_SIZE, clearedBefore).commit();

        TrashCleanerActivity activity = Robolectric.buildActivity(TrashCleanerActivity.class).setup().get();
        assertEquals("7.8 KB", await(activity, "7").getText().toString());

        RecyclerView list = activity.findViewById(R.id.junk_list);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.label_text_cache_row)).getText().toString().equals(".thumbnails")) {
                row.findViewById(R.id.cache_check_cache_row).performClick();
            }
        }

        activity.findViewById(R.id.clean_button).performClick();
        assertEquals("Freed: 4.9 KB", await(activity, "Freed").getText().toString());
        assertFalse(apk.exists());
        assertTrue(thumbnail.exists());
        assertEquals(clearedBefore + 5000, PreferenceManager.getDefaultSharedPreferences(activity)
                .getLong(Utils.CLEANER_CLEARED_SIZE, 0));
    }
}
