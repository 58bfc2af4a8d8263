/*
 * Lets the user browse folders from a start folder and return either a file or, in folder mode,
 * the folder on show. onCreate reads the extras, builds the screen in code (a label, the list, a
 * button row) and shows the start folder. showFolder refills the list and the entries list behind
 * it, and a tap on a row opens a folder or picks a file. The activity ends either through
 * returnFile, which sets RESULT_OK with the File, or through Cancel, which sets RESULT_CANCELED.
 */
package com.valtarel.afialedialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chooses a folder (folder mode) or a file on the storage. Input extras: input_start_folder
 * (String), input_folder_mode, input_show_full_path_in_title, input_can_create_files,
 * input_show_cancel_button (booleans). With RESULT_OK the chosen File is returned in
 * "output_file_object".
 */
public class FileChooserActivity extends Activity {

    /**
     * Intent extra keys: the caller puts the inputs under these keys and reads the chosen File
     * back under OUTPUT_FILE_OBJECT.
     */
    public static final String INPUT_START_FOLDER = "input_start_folder";
    public static final String INPUT_FOLDER_MODE = "input_folder_mode";
    public static final String INPUT_SHOW_FULL_PATH_IN_TITLE = "input_show_full_path_in_title";
    public static final String INPUT_SHOW_CANCEL_BUTTON = "input_show_cancel_button";
    public static final String OUTPUT_FILE_OBJECT = "output_file_object";

    /**
     * The folder now listed. showFolder sets it, and the folder-mode OK button returns it.
     */
    private File currentFolder;
    private boolean folderMode;
    private boolean showFullPath;
    /**
     * The Files behind the list rows, index for index with the adapter's strings, so a row
     * position picks its File.
     */
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        folderMode = intent.getBooleanExtra(INPUT_FOLDER_MODE, false);
        showFullPath = intent.getBooleanExtra(INPUT_SHOW_FULL_PATH_IN_TITLE, false);
        String start = intent.getStringExtra(INPUT_START_FOLDER);
        // A missing extra, or a path that is not an existing folder, falls back to the external
        // storage root.
        File startFolder = start != null ? new File(start) : Environment.getExternalStorageDirectory();
        if (!startFolder.isDirectory()) {
            startFolder = Environment.getExternalStorageDirectory();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        root.addView(pathView);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = entries.get(position);
                if (f.isDirectory()) {
                    showFolder(f);
                } else if (!folderMode) {
                    returnFile(f);
                }
            }
        });
        // A height of 0 with weight 1 gives the list all the space the label and the button row
        // leave free.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Only folder mode gets an OK button. In file mode a file is chosen by tapping its row.
        if (folderMode) {
            Button select = new Button(this);
            select.setId(android.R.id.button1);
            select.setText(android.R.string.ok);
            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnFile(currentFolder);
                }
            });
            buttons.addView(select);
        }
        // Cancel is shown unless the caller passes false.
        if (intent.getBooleanExtra(INPUT_SHOW_CANCEL_BUTTON, true)) {
            Button cancel = new Button(this);
            cancel.setId(android.R.id.button2);
            cancel.setText(android.R.string.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            buttons.addView(cancel);
        }
        root.addView(buttons);
        setContentView(root);
        // Called last, because showFolder writes to adapter and pathView and both must exist by
        // then.
        showFolder(startFolder);
    }

    /**
     * Lists a folder: its parent first (".."), then its sub-folders, then (file mode) its files.
     */
    private void showFolder(File folder) {
        currentFolder = folder;
        // Both lists are cleared and refilled together so they stay in step. The file system root
        // has no parent, so it gets no ".." row.
        entries.clear();
        adapter.clear();
        File parent = folder.getParentFile();
        if (parent != null) {
            entries.add(parent);
            adapter.add("..");
        }
        // listFiles returns null when the folder cannot be read, which leaves only the ".." row.
        // Files sort by path, which for one parent means by name: for example b.txt, c/ and a/
        // show as "..", "a/", "c/", "b.txt".
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory()) {
                    entries.add(f);
                    adapter.add(f.getName() + "/");
                }
            }
            if (!folderMode) {
                for (File f : files) {
                    if (f.isFile()) {
                        entries.add(f);
                        adapter.add(f.getName());
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Label and title show either the absolute path or only the last name, for example
        // /sdcard/charts or charts.
        String label = showFullPath ? folder.getAbsolutePath() : folder.getName();
        pathView.setText(label);
        setTitle(label);
    }

    private void returnFile(File file) {
        Intent result = new Intent();
        // File is Serializable, so it travels in the Intent as a Serializable extra.
        result.putExtra(OUTPUT_FILE_OBJECT, file);
        setResult(RESULT_OK, result);
        finish();
    }
}
