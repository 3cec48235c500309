/*
 * Tests the Files screen against real files written into a fresh folder under /mnt/, with play
 * times registered through Screens.video. It checks which files become rows and how size and
 * duration are shown. It checks that a reused row view ends up with the duration of the file it
 * now shows. It also checks that tapping a row starts PlayerActivity with the path, and that back
 * in the player's MediaController finishes it.
 */
package com.sybevan.kiryl.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;

import com.sybevan.kiryl.videoplayer.activities.ManagerActivity;
import com.sybevan.kiryl.videoplayer.activities.PlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /** A folder under /mnt/, the path the Files screen scans. */
    @Rule
    public TemporaryFolder scanned = new TemporaryFolder(new File("/mnt"));

    @Test
    public void listsOnlyVideosWithSizeAndDuration() throws Exception {
        // Screens.video writes 1500 bytes for each file, shown as "1.50 kB" (1500 / 1000). 3725000
        // ms is 1 h 2 min 5 s, so "01:02:05", while 125000 ms has no hours and shows as "02:05".
        Screens.video(scanned.getRoot(), "long.mp4", 3725000);
        // Is expected in the list, so the scan goes into subfolders and matches the extension
        // regardless of case.
        Screens.video(scanned.getRoot(), "sub/Short.MP4", 125000);
        // Has a registered duration but is not expected as a row, so being listed depends on the
        // extension.
        Screens.video(scanned.getRoot(), "notes.txt", 1000);
        // Is expected to be absent: files under a folder whose name starts with a dot are not
        // listed.
        Screens.video(scanned.getRoot(), ".hidden/secret.mkv", 1000);
        // An empty file with no registered media info: the size shows "0 B" and the duration stays
        // empty.
        new File(scanned.getRoot(), "broken.avi").createNewFile(); // a video the decoder cannot open
        ManagerActivity activity = Screens.launch();
        ListView list = Screens.listShown(activity, R.id.lv_files);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView gives a fresh row per position, each starting its own background
            // load.
            View row = list.getAdapter().getView(i, null, list);
            ImageView thumbnail = row.findViewById(R.id.file_thumbnail);
            // Waits until background loading has put a bitmap in the thumbnail; the duration text
            // read next relies on that work having finished.
            Screens.waitUntil(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() != null);
            rows.add(text(row, R.id.file_name) + " " + text(row, R.id.file_size) + " " + text(row, R.id.file_duration));
        }
        // Natural String order puts uppercase 'S' (83) before lowercase 'b' (98) and 'l', hence
        // Short.MP4 first.
        rows.sort(null);
        // The trailing space in "0 B " is the empty duration of broken.avi.
        assertEquals("[Short.MP4 1.50 kB 02:05, broken.avi 0 B , long.mp4 1.50 kB 01:02:05]", rows.toString());
    }

    @Test
    public void aRecycledRowShowsOnlyTheFileItNowShows() throws Exception {
        Screens.video(scanned.getRoot(), "a.mp4", 60000);
        Screens.video(scanned.getRoot(), "b.mp4", 60000);
        ListView list = Screens.listShown(Screens.launch(), R.id.lv_files);
        List<Runnable> tasks = new ArrayList<>();
        // Queued tasks are collected rather than run, so they can be run one at a time in
        // submission order: first a.mp4's, then b.mp4's.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add); // each row's task waits until run below
        View row = list.getAdapter().getView(0, null, list);
        // Passing the first row as convertView reuses it for position 1, queuing a second task for
        // b.mp4 against the same view.
        list.getAdapter().getView(1, row, list); // scrolled on: the row is reused for the other file
        for (int i = 0; i < 2; i++) {
            // The stale task for a.mp4 runs first and must leave the duration empty; b.mp4's task
            // then sets "01:00" from its 60000 ms.
            tasks.get(i).run();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i == 0 ? "" : "01:00", text(row, R.id.file_duration));
        }
    }

    @Test
    public void rowPlaysTheFileAndBackClosesThePlayer() throws Exception {
        String path = Screens.video(scanned.getRoot(), "clip.mp4", 60000).getPath();
        ManagerActivity activity = Screens.launch();
        ListView list = Screens.listShown(activity, R.id.lv_files);
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The path travels in the "filename" extra.
        assertEquals(path, intent.getStringExtra("filename"));

        // getNextStartedActivity only records the intent, so the player is built separately from
        // the same path.
        PlayerActivity player = PlayerTest.play(path).get();
        // Read by reflection from the "mediaController" field.
        MediaController controller = ReflectionHelpers.getField(player, "mediaController");
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(true, player.isFinishing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
