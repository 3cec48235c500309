package com.sybevan.kiryl.videoplayer.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sybevan.kiryl.videoplayer.R;
import com.sybevan.kiryl.videoplayer.db.ExternalDbOpenHelper;

/**
 * Plays the path from the "filename" extra and remembers its position per file in the "viewed"
 * table. The same path string is the row key.
 */
public class PlayerActivity extends Activity {

    private VideoView player;
    private MediaController mediaController;
    private ExternalDbOpenHelper openHelper;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because requestWindowFeature is only accepted before
        // content is added to the window.
        readPreferences();
        setContentView(R.layout.activity_player);
        initializeViews();

        // VideoView is driven from the UI thread only; called from it, runOnUiThread runs playVideo
        // at once, so playback has started before onPause can pause it.
        runOnUiThread(new Runnable() { // for starting video on the UI thread
            @Override
            public void run() {
                playVideo();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing first means addToViewed reads a position that has stopped advancing.
        player.pause(); // pausing for adding an exact position in db
        if (sharedPreferences.getBoolean("checkbox_play_from_last_place", false))
            addToViewed();
    }

    // reads shared preferences
    private void readPreferences() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "AUTO" or any unknown value leaves the orientation unrequested. The default "AUTO" keeps
        // the switch from receiving null.
        switch (sharedPreferences.getString("list_orientation", "AUTO")) {
            case "PORT":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case "LAND":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
        if (sharedPreferences.getBoolean("checkbox_full_screen", false)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // find and initialize views
    private void initializeViews() {
        player = (VideoView) findViewById(R.id.player);
        // While shown, the controller receives key events first. Intercepting back here makes a
        // single press close the player instead of only hiding the controls.
        mediaController = new MediaController(this) { // back key closes the player
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    finish();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        mediaController.setAnchorView(player);
        player.setMediaController(mediaController);
    }

    // launch video playing
    private void playVideo() {                                           // taking a filename
        player.setVideoPath(getIntent().getStringExtra("filename"));
        // if checkbox is checked
        if (sharedPreferences.getBoolean("checkbox_play_from_last_place", false))
            player.seekTo(getLastPlace()); // setting player to the last place
        player.start(); // starting playing
    }

    // adds or replaces a file into db of viewed files
    private void addToViewed(){
        // initializing all necessary parameters for db actions such as names, values etc
        String fileName = getIntent().getStringExtra("filename");
        // The position is in milliseconds and stored as text. For example, 83500 is stored as
        // "83500" and read back as an int by getLastPlace.
        String lastPlace = Integer.toString(player.getCurrentPosition());
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_name", fileName);
        // Before the video is prepared, or after it fails, the player reports position 0 and
        // duration -1; the stored place is then kept (an update without last_place leaves it).
        if (player.getDuration() != -1)
            contentValues.put("last_place", lastPlace);
        // obtaining db for writing data
        openHelper = new ExternalDbOpenHelper(this);
        SQLiteDatabase sqLiteDatabase  = openHelper.getWritableDatabase();
        // creating a cursor to checking if the fileName is in the database
        Cursor cursor = sqLiteDatabase.query("viewed", null, "file_name = ?",
                new String[]{fileName}, null, null, null);
        // Updating an existing row instead of always inserting keeps this code to at most one row
        // per file name.
        if (cursor.moveToFirst()) // if file exists, then update it
            sqLiteDatabase.update("viewed", contentValues, "file_name = ?",
                    new String[]{fileName});
        else // else insert it
            sqLiteDatabase.insert("viewed", null, contentValues);
        // closing cursor and db
        cursor.close();
        sqLiteDatabase.close();
        openHelper.close();
    }

    // returns the last place for given filename
    private int getLastPlace(){
        // obtaining a filename from the intent
        String fileName = getIntent().getStringExtra("filename");
        // obtaining db
        openHelper = new ExternalDbOpenHelper(this);
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        // creating cursor to find the fileName in db
        Cursor cursor = sqLiteDatabase.query("viewed", null, "file_name = ?",
                new String[] {fileName}, null, null, null);
        // A file with no saved row starts from 0, the beginning.
        int lastPlace = 0; // <-- zero by default
        // getting integer value from "last_place" column
        if (cursor.moveToFirst())
            lastPlace = cursor.getInt(cursor.getColumnIndex("last_place"));
        // closing db and cursor
        cursor.close();
        sqLiteDatabase.close();
        openHelper.close();

        return lastPlace; // <-- returning last place
    }

}
