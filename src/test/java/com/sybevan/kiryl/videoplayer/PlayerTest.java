/*
 * Tests PlayerActivity's use of the viewed table and of preferences. A pause stores the current
 * position as one row per file, and the next play of that file starts from it. The player applies
 * the stored orientation and full-screen flag, and stores nothing when resume is off. play and
 * viewed are shared with FilesTest and ManagerTest.
 */
package com.sybevan.kiryl.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.VideoView;

import com.sybevan.kiryl.videoplayer.activities.PlayerActivity;
import com.sybevan.kiryl.videoplayer.db.ExternalDbOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * viewed() shows only the part after the last slash, "clip.mp4".
     */
    private static final String FILE = "/mnt/videos/clip.mp4";

    @Test
    public void resumesFromTheStoredPlaceAndStoresOneRowPerFile() {
        Screens.launch(); // writes the default preferences
        ActivityController<PlayerActivity> first = play(FILE);
        assertEquals(0, video(first).getCurrentPosition());
        // The pause that follows stores this position, 83500 ms, as last_place.
        video(first).seekTo(83500);
        first.pause();
        assertEquals("[clip.mp4=83500]", viewed());

        ActivityController<PlayerActivity> second = play(FILE);
        // The second play starts at the stored place, and its later pause replaces the row instead
        // of adding a second one.
        assertEquals(83500, video(second).getCurrentPosition());
        video(second).seekTo(90000);
        second.pause();
        assertEquals("[clip.mp4=90000]", viewed());
    }

    @Test
    public void followsOrientationAndFullScreenAndStoresNothingWhenResumeIsOff() {
        Screens.launch();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("list_orientation", "LAND").putBoolean("checkbox_play_from_last_place", false).commit();
        ActivityController<PlayerActivity> player = play(FILE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.get().getRequestedOrientation());
        // FLAG_FULLSCREEN is set because full screen defaults to true.
        assertNotEquals(0, player.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        player.pause();
        // With resume off, pausing stores no row even though history saving is still on.
        assertEquals("[]", viewed());
    }

    /** Starts the player as a click on a row does; onCreate itself starts playback, before any pause. */
    static ActivityController<PlayerActivity> play(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("filename", path);
        // Only onCreate has run at this point, so the assertions that follow show that it alone
        // set the path and started the video.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).create();
        ShadowVideoView video = shadowOf(video(controller));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(path, video.getVideoPath());
        // Runs the rest of the lifecycle up to a visible, resumed activity.
        return controller.start().postCreate(null).resume().visible();
    }

    static VideoView video(ActivityController<PlayerActivity> controller) {
        return controller.get().findViewById(R.id.player);
    }

    /** The rows of table viewed, as name=place. */
    static String viewed() {
        StringBuilder rows = new StringBuilder("[");
        SQLiteDatabase database = new ExternalDbOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor cursor = database.query("viewed", null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("file_name"));
                // Every row but the first is preceded by ", ", since the builder already holds "["
                // (length 1). Two rows give "[a.mp4=0, b.mp4=10]"; a name without '/' is kept
                // whole because lastIndexOf returns -1.
                rows.append(rows.length() > 1 ? ", " : "").append(name.substring(name.lastIndexOf('/') + 1))
                        .append('=').append(cursor.getString(cursor.getColumnIndex("last_place")));
            }
        }
        // The database is closed before returning.
        database.close();
        return rows.append(']').toString();
    }
}
