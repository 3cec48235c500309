/*
 * Scans the directory tree under /mnt/ in a background task and keeps files whose extension
 * matches an entry in Constants.FILE_EXTENSIONS. Each match is appended to two parallel lists:
 * MediaFile objects for the adapter and raw path strings for the click handler. A list position
 * therefore indexes both lists. After the scan the progress bar stays for two more seconds, then
 * either the list or a not-found message is shown. Tapping an item opens PlayerActivity with the
 * path in the "filename" extra.
 */
package com.sybevan.kiryl.videoplayer.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.sybevan.kiryl.videoplayer.R;
import com.sybevan.kiryl.videoplayer.activities.PlayerActivity;
import com.sybevan.kiryl.videoplayer.adapters.MediaFileAdapter;
import com.sybevan.kiryl.videoplayer.elements.MediaFile;
import com.sybevan.kiryl.videoplayer.logic.Constants;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FilesFragment extends Fragment {

    private Context context;
    private ListView lvFiles;
    private TextView tvFilesNotFound;
    private ProgressBarCircularIndeterminate pbLoad;
    /**
     * Parallel to mediaFileArrayList and filled in the same order by checkFile.
     */
    private ArrayList<String> filePathArrayList;
    private ArrayList<MediaFile> mediaFileArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container argument is not used.
        View view = View.inflate(getActivity(), R.layout.fragment_files, null);
        context = view.getContext();
        initializeViews(view);
        initializeArrays();
        // Must come after initializeViews and initializeArrays, because onPreExecute touches the
        // views and the background scan fills the lists.
        new ReadFilesTask().execute();
        return view;
    }

    private void initializeViews(View view) {
        lvFiles = (ListView) view.findViewById(R.id.lv_files);
        tvFilesNotFound = (TextView) view.findViewById(R.id.tv_files_not_found);
        pbLoad = (ProgressBarCircularIndeterminate) view.findViewById(R.id.pb_load);
    }

    private void initializeArrays() {
        filePathArrayList = new ArrayList<>();
        mediaFileArrayList = new ArrayList<>();
    }

    private void initializeListView() {
        MediaFileAdapter mediaFileAdapter = new MediaFileAdapter(context, mediaFileArrayList);
        lvFiles.setAdapter(mediaFileAdapter);
        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                // The clicked position maps straight into filePathArrayList because both lists are
                // appended together.
                intent.putExtra("filename", filePathArrayList.get(position));
                startActivity(intent);
            }
        });
    }

    private void readFiles() {
        // Any exception ends the scan where it stopped. Files found up to that point stay in the
        // lists and are still shown.
        try {
            getFilesFromDevice(new File("/mnt/"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResult() {
        pbLoad.setVisibility(View.GONE);
        // The adapter is only created when at least one file was found.
        if (mediaFileArrayList.size() != 0) {
            tvFilesNotFound.setVisibility(View.GONE);
            lvFiles.setVisibility(View.VISIBLE);
            initializeListView();
        } else {
            tvFilesNotFound.setVisibility(View.VISIBLE);
            lvFiles.setVisibility(View.GONE);
        }
    }

    /**
     * The filter accepts every name, so this returns the same as listFiles(), including null for a
     * directory that cannot be read.
     */
    private File[] getFilesFromDirectory(File path) {
        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return true;
            }
        };
        return path.listFiles(filenameFilter);
    }

    private void checkFile(String fileName) {
        // Works on the full path string. The substring keeps the dot and is lowercased, so
        // "/mnt/sdcard/Clip.MP4" gives ".mp4". Only entries written lowercase with a leading dot
        // can ever match.
        if (fileName.lastIndexOf('.') > 0) {
            int lastIndex = fileName.lastIndexOf('.');
            String fileExtension = fileName.substring(lastIndex).toLowerCase();
            for (String extension : Constants.FILE_EXTENSIONS) {
                if (fileExtension.equals(extension)) {
                    // Size is read from disk here. length() gives 0 if the file is not accessible.
                    File file = new File(fileName);
                    MediaFile mediaFile = new MediaFile(file.getName(), file.length(), file.getAbsolutePath());
                    mediaFileArrayList.add(mediaFile);
                    filePathArrayList.add(fileName);
                }
            }
        }
    }

    private void getFilesFromDevice(File directory) {
        File[] files = getFilesFromDirectory(directory);
        // Unreadable directories return null; skip them instead of aborting the scan
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Regular files are checked by extension, and any other non-hidden entry is descended
            // into. Hidden directories and everything under them are skipped.
            if (file.isFile()) {
                checkFile(file.toString());
            } else if (!file.isHidden())
                getFilesFromDevice(file);
        }
    }

    private class ReadFilesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvFilesNotFound.setVisibility(View.GONE);
            lvFiles.setVisibility(View.GONE);
            pbLoad.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and only fills the lists. No views are touched until the
            // timer in onPostExecute fires.
            readFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A 2000 ms countdown with an empty onTick serves as a fixed delay. If the scan ends
            // at time t, the result appears at about t + 2 s, on the main thread.
            CountDownTimer timer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    showResult();
                }
            };
            timer.start();
        }
    }

}
