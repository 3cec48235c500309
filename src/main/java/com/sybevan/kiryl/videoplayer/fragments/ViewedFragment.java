/*
 * Shows the viewing history. A background task reads every row of the "viewed" table through
 * ExternalDbOpenHelper and builds a MediaFile plus a parallel path string for each stored path.
 * The result appears after a one-second delay, and only if the "checkbox_save_history" preference
 * is on. Otherwise the empty-history message shows even when rows exist. isExistHistory and
 * clearHistory are public and open their own helper on each call. Tapping an entry opens
 * PlayerActivity with its path.
 */
package com.sybevan.kiryl.videoplayer.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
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
import com.sybevan.kiryl.videoplayer.db.ExternalDbOpenHelper;
import com.sybevan.kiryl.videoplayer.elements.MediaFile;

import java.io.File;
import java.util.ArrayList;

public class ViewedFragment extends Fragment {

    private Context context;
    private SharedPreferences sharedPreferences;
    private ArrayList<String> filePathArrayList;
    private ArrayList<MediaFile> mediaFileArrayList;
    private ListView lvViewed;
    private TextView tvHistoryIsEmpty;
    private ProgressBarCircularIndeterminate pbLoad;
    /**
     * Reassigned by readHistory, isExistHistory and clearHistory, and each of them closes it
     * before returning.
     */
    private ExternalDbOpenHelper openHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_viewed, null);
        context = view.getContext();
        // Must run before the task starts, because showResult reads sharedPreferences when the
        // timer fires.
        readPreferences();
        initializeViews(view);
        initializeArrays();
        new ReadHistoryTask().execute();
        return view;
    }

    private void readPreferences() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void initializeViews(View view) {
        lvViewed = (ListView) view.findViewById(R.id.lv_viewed);
        tvHistoryIsEmpty = (TextView) view.findViewById(R.id.tv_history_is_empty);
        pbLoad = (ProgressBarCircularIndeterminate) view.findViewById(R.id.pb_load);
    }

    private void initializeArrays() {
        filePathArrayList = new ArrayList<>();
        mediaFileArrayList = new ArrayList<>();
    }

    private void initializeListView() {
        MediaFileAdapter mediaFileAdapter = new MediaFileAdapter(context, mediaFileArrayList);
        lvViewed.setAdapter(mediaFileAdapter);
        lvViewed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("filename", filePathArrayList.get(position));
                startActivity(intent);
            }
        });
    }

    private void readHistory() {
        openHelper = new ExternalDbOpenHelper(context);
        SQLiteDatabase database = openHelper.getWritableDatabase();
        // All nulls means every column of every row, in the database's default order.
        Cursor cursor = database.query("viewed", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // The "file_name" column holds a full path. Name and size are then read from the
                // file on disk, so a file that no longer exists gets length 0.
                String filePath = cursor.getString(cursor.getColumnIndex("file_name"));
                File file = new File(filePath);
                MediaFile mediaFile = new MediaFile(file.getName(), file.length(), file.getAbsolutePath());
                mediaFileArrayList.add(mediaFile);
                filePathArrayList.add(filePath);
            } while (cursor.moveToNext());
        }
        // The cursor, database and helper are closed in that order once all rows are read.
        cursor.close();
        database.close();
        openHelper.close();
    }

    public boolean isExistHistory() {
        boolean isExistHistory = false;
        // With the preference off, this returns false without opening the database.
        if (sharedPreferences.getBoolean("checkbox_save_history", false)) {
            openHelper = new ExternalDbOpenHelper(context);
            SQLiteDatabase database = openHelper.getWritableDatabase();
            Cursor cursor = database.query("viewed", null, null, null, null, null, null);
            // moveToFirst is true only when the table has at least one row.
            if (cursor.moveToFirst()) {
                isExistHistory = true;
            }
            cursor.close();
            database.close();
            openHelper.close();
        }
        return isExistHistory;
    }

    public void clearHistory() {
        openHelper = new ExternalDbOpenHelper(context);
        // The helper is opened just for this clear and closed right after. The lists already shown
        // on screen are not changed here.
        openHelper.clear();
        openHelper.close();
    }

    private void showResult() {
        pbLoad.setVisibility(View.GONE);
        // Rows are only shown if the save-history preference is on at display time, so turning it
        // off hides existing rows.
        if (mediaFileArrayList.size() != 0 && sharedPreferences.getBoolean("checkbox_save_history", false)) {
            tvHistoryIsEmpty.setVisibility(View.GONE);
            lvViewed.setVisibility(View.VISIBLE);
            initializeListView();
        } else {
            tvHistoryIsEmpty.setVisibility(View.VISIBLE);
            lvViewed.setVisibility(View.GONE);
        }
    }

    private class ReadHistoryTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvHistoryIsEmpty.setVisibility(View.GONE);
            lvViewed.setVisibility(View.GONE);
            pbLoad.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            readHistory();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The duration and tick interval are both 1000 ms with an empty onTick, so showResult
            // runs about one second after the read finishes.
            CountDownTimer timer = new CountDownTimer(1000, 1000) {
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
