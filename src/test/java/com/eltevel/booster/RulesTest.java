/*
 * Checks the number-to-text formats used on the screens and in notifications, and which files the
 * junk scan returns and how it sizes them. Junk files are real sparse files under the storage path
 * the scan reads, and they are removed after each test.
 */
package com.eltevel.booster;

import static org.junit.Assert.assertEquals;

import com.eltevel.booster.management.ByteConverter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The size formats and the junk rules that the screens and the service rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final List<File> junk = new ArrayList<>();

    @After
    public void removeJunk() {
        Background.removeJunk(junk.toArray(new File[0]));
    }

    @Test
    public void byteConverterPicksUnitsOf1024() {
        // Zero and negative sizes both give "0" with no unit.
        assertEquals("0", ByteConverter.toSize(0));
        assertEquals("0", ByteConverter.toSize(-5));
        // Below 1024 the size stays in bytes, with a thousands separator.
        assertEquals("1,023 B", ByteConverter.toSize(1023));
        assertEquals("1 KB", ByteConverter.toSize(1024));
        assertEquals("1.5 KB", ByteConverter.toSize(1536));
        // 2L << 30 is 2 GiB, and this format writes "G", not "GB".
        assertEquals("2 G", ByteConverter.toSize(2L << 30));
        assertEquals("200 MB", ByteConverter.toSizeNet(200L << 20));
        // getMB returns 200 for 200 × 1024 × 1024 bytes.
        assertEquals(200f, ByteConverter.getMB(200L << 20), 0f);
    }

    @Test
    public void formatFileSizeNeedsMoreThanOneOfAUnit() {
        // A unit is used only above one whole unit, so 1024 stays in bytes and 1 GiB shows as
        // 1024.00M.
        assertEquals("0.00Bytes", MainActivity.formatFileSize(0));
        assertEquals("1024.00Bytes", MainActivity.formatFileSize(1024));
        assertEquals("1.50KB", MainActivity.formatFileSize(1536));
        assertEquals("1024.00M", MainActivity.formatFileSize(1L << 30));
        // 3L << 29 is 1.5 GiB.
        assertEquals("1.50G", MainActivity.formatFileSize(3L << 29));
        assertEquals("2.00T", MainActivity.formatFileSize(2L << 40));
    }

    @Test
    public void junkIsEachChartboostEntryAndApksOneLevelDown() throws Exception {
        String root = "/storage/emulated/0/";
        // Only two of these five files sit where the scan looks: the first file's folder and the
        // apk one level down. The root apk, the deeper apk and the text file are not junk.
        for (String path : new String[]{".chartboost/ads/video.mp4", "Download/old.apk", "root.apk",
                "Download/deep/older.apk", "Download/notes.txt"}) {
            junk.add(Background.makeJunk(root + path, 10));
        }
        // The whole list is compared, so the entries and their order both matter.
        assertEquals(Arrays.asList(new File(root + ".chartboost/ads"), new File(root + "Download/old.apk")),
                NotificationService.findJunk());
    }

    @Test
    public void folderSizeSkipsASubfolderThatCannotBeListed() throws Exception {
        final File thumbnail = Background.makeJunk("/storage/emulated/0/DCIM/.thumbnails/a.jpg", 10);
        junk.add(thumbnail);
        // It claims to be a directory but can't be listed, like a folder without read access.
        final File locked = new File(thumbnail.getParent(), "locked") {
            @Override
            public boolean isDirectory() {
                return true;
            }

            @Override
            public File[] listFiles() {
                return null;
            }
        };
        // The listing is overridden, so the locked entry appears without existing on disk.
        File thumbnails = new File(thumbnail.getParent()) {
            @Override
            public File[] listFiles() {
                return new File[]{thumbnail, locked};
            }
        };
        // Only the 10-byte thumbnail counts, and the folder that can't be listed adds nothing.
        assertEquals(10, NotificationService.getFolderSize(thumbnails));
    }
}
