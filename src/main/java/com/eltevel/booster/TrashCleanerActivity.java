/*
 * Shows the junk that NotificationService finds and deletes what the user leaves checked. ScanTask
 * measures each junk folder in the background, then fills five parallel lists and one holder per
 * row on the main thread. CleanTask takes the checked rows out of those lists on the main thread,
 * deletes their paths in the background, and then adds their sizes to the stored total. All list
 * changes happen on the main thread, before or after the background work, so the adapter never
 * sees them mid-change.
 */
package com.eltevel.booster;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltevel.booster.adapter.unneeded.UnneededAdapter;
import com.eltevel.booster.adapter.unneeded.UnneededHolder;
import com.eltevel.booster.management.ByteConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the junk NotificationService counts, one checked row each, and deletes the rows that stay
 * checked. The bytes freed are added to Utils.CLEANER_CLEARED_SIZE.
 */
public class TrashCleanerActivity extends AppCompatActivity {

    TextView mJunkTotal;
    RecyclerView mJunkList;
    Button mCleanButton;

    // The adapter indexes both the holder list and each holder's lists with the row's position, so
    // every holder shares these five lists.
    final List<String> names = new ArrayList<>(), locations = new ArrayList<>();
    final List<Drawable> icons = new ArrayList<>();
    final List<Long> sizes = new ArrayList<>();
    final List<Boolean> checked = new ArrayList<>();
    /**
     * One holder per row, at the same index as that row's entries in the five lists.
     */
    final ArrayList<UnneededHolder> holders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trash_cleaner);

        // Runs before any task starts, because CleanTask's onPostExecute reads and writes through
        // SharedPrefsManager.
        SharedPrefsManager.init(getApplicationContext());

        mJunkTotal = findViewById(R.id.junk_total);
        mJunkList = findViewById(R.id.junk_list);
        mCleanButton = findViewById(R.id.clean_button);

        mJunkList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the holders list itself, so rows the tasks add or remove show up once
        // notifyDataSetChanged is called.
        mJunkList.setAdapter(new UnneededAdapter(this, holders));

        mCleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every press starts a new task. Rows a finished press already removed are not in
                // the lists, so they are not counted again.
                new CleanTask().execute();
            }
        });

        // The list stays empty and the total unset until this scan's onPostExecute runs.
        new ScanTask().execute();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    static void delete(File f) {
        // Children go first because File.delete fails on a folder that isn't empty. listFiles
        // gives null for a plain file or a folder that can't be read, and then only f itself is
        // tried.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }

    private class ScanTask extends AsyncTask<Void, Void, List<File>> {
        /**
         * Filled on the background thread and read in onPostExecute. found.get(i) is the size of
         * the i-th file findJunk returned.
         */
        final List<Long> found = new ArrayList<>();

        @Override
        protected List<File> doInBackground(Void... voids) {
            // Finding and measuring the junk both touch storage, so they run off the main thread.
            List<File> junk = NotificationService.findJunk();
            for (File file : junk) {
                found.add(NotificationService.getFolderSize(file));
            }
            return junk;
        }

        @Override
        protected void onPostExecute(List<File> junk) {
            // One drawable is shared by every row.
            Drawable icon = ContextCompat.getDrawable(TrashCleanerActivity.this, R.drawable.ic_stat_junk);
            long total = 0;
            // For example, two junk folders of 10 and 30 bytes give two checked rows and a total
            // of 40, shown through ByteConverter.toSize.
            for (int i = 0; i < junk.size(); i++) {
                names.add(junk.get(i).getName());
                locations.add(junk.get(i).getPath());
                icons.add(icon);
                sizes.add(found.get(i));
                checked.add(true);
                // Every holder gets the same five lists, not a copy for its own row.
                holders.add(new UnneededHolder(names, locations, icons, sizes, checked));
                total += found.get(i);
            }
            mJunkTotal.setText(ByteConverter.toSize(total));
            mJunkList.getAdapter().notifyDataSetChanged();
        }
    }

    private class CleanTask extends AsyncTask<Void, Void, Void> {
        final List<File> cleaned = new ArrayList<>();
        long freed = 0;

        @Override
        protected void onPreExecute() {
            // Checked rows leave the list at once, so a second press can't count them again.
            for (int i = locations.size() - 1; i >= 0; i--) {
                // The loop walks from the end, so removing index i never shifts an index it has
                // still to visit. With rows 0 and 2 of three checked, it removes 2 first and then
                // 0.
                if (checked.get(i)) {
                    cleaned.add(new File(locations.remove(i)));
                    freed += sizes.remove(i);
                    names.remove(i);
                    icons.remove(i);
                    checked.remove(i);
                    // The holder at the same index goes too, which keeps all six lists aligned for
                    // the adapter.
                    holders.remove(i);
                }
            }
            mJunkList.getAdapter().notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only the paths captured in onPreExecute are deleted, so later changes to the lists
            // don't affect this run.
            for (File file : cleaned) {
                delete(file);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The stored total starts from 0 if it was never written. freed is the sum of the
            // sizes the scan recorded for the removed rows.
            SharedPrefsManager.putLong(Utils.CLEANER_CLEARED_SIZE,
                    SharedPrefsManager.getLong(Utils.CLEANER_CLEARED_SIZE, 0) + freed);
            mJunkTotal.setText(getString(R.string.junk_freed, ByteConverter.toSize(freed)));
        }
    }
}
