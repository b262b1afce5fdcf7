/*
 * Test helpers for work that happens off the test's thread and on storage: waiting for AsyncTasks
 * to finish, and making and removing junk files. Junk files are sized without writing their bytes.
 */
package com.eltevel.booster;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test help: waits for the app's AsyncTasks as a user waits for a screen, and makes junk where
 * the app looks for it, as sparse files.
 */
final class Background {

    /** Runs after every AsyncTask queued so far, then lets their onPostExecute run. */
    static void finishTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in queue order, so this no-op runs only after
        // every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The wait's result is not checked. After 30 seconds the test goes on and its asserts
        // decide.
        done.await(30, TimeUnit.SECONDS);
        // onPostExecute is posted to the main looper, so it runs only here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File makeJunk(String path, long size) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size without writing any data.
            f.setLength(size);
        }
        return file;
    }

    /** Deletes the junk files, then each folder above them that is left empty. */
    static void removeJunk(File... junk) {
        for (File file : junk) {
            file.delete();
            // Climbs upward while each parent deletes. delete fails on a folder that still holds
            // something, which ends the climb.
            for (File dir = file.getParentFile(); dir != null && dir.delete(); dir = dir.getParentFile()) {
            }
        }
    }
}
