/*
 * Browses folders from the external storage root and lets the user pick the file that demo mode
 * plays. showFolder refills the shared files list and a parallel list of row labels, and the click
 * listener reads files by the same row position, so both lists must stay in step. Tapping a folder
 * or the ".." row lists that folder. Tapping a file saves its path through DemoManager, sets
 * RESULT_OK and closes.
 */
package com.obnomex.icon.viewcontrollers.settings.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sdk.managers.DemoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the recording that demo mode plays, browsing from the external storage. Choosing a file
 * stores it as the demo file and returns RESULT_OK.
 */
public class ChooseFileActivity extends AppCompatActivity {

    private ListView filesListView;
    /**
     * Index-aligned with the adapter's rows: row 0 is the parent folder whenever one exists.
     */
    private List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filesListView = new ListView(this);
        setContentView(filesListView);
        filesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    showFolder(file);
                } else {
                    DemoManager.getInstance(ChooseFileActivity.this).setDemoFile(file.getAbsolutePath());
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
        showFolder(Environment.getExternalStorageDirectory());
    }

    // Lists the folder's parent (as "..") and then its entries by name.
    private void showFolder(File folder) {
        // Cleared first so rows left from the previous folder cannot shift positions.
        files.clear();
        List<String> names = new ArrayList<>();
        // The filesystem root has no parent, so it gets no ".." row.
        if (folder.getParentFile() != null) {
            files.add(folder.getParentFile());
            names.add("..");
        }
        File[] entries = folder.listFiles();
        // listFiles returns null when the folder can't be read; the screen then shows only "..",
        // so the user can still go back up.
        if (entries != null) {
            // File ordering compares path names, so on a case-sensitive system "B.txt" sorts
            // before "a.txt".
            Arrays.sort(entries);
            for (File entry : entries) {
                files.add(entry);
                names.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
            }
        }
        setTitle(folder.getAbsolutePath());
        filesListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
