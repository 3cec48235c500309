package com.sybevan.kiryl.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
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
        Screens.video(scanned.getRoot(), "long.mp4", 3725000);
        Screens.video(scanned.getRoot(), "sub/Short.MP4", 125000);
        Screens.video(scanned.getRoot(), "notes.txt", 1000);
        Screens.video(scanned.getRoot(), ".hidden/secret.mkv", 1000);
        ManagerActivity activity = Screens.launch();
        ListView list = Screens.listShown(activity, R.id.lv_files);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            Screens.waitUntil(() -> text(row, R.id.file_duration).length() > 0);
            rows.add(text(row, R.id.file_name) + " " + text(row, R.id.file_size) + " " + text(row, R.id.file_duration));
        }
        rows.sort(null);
        assertEquals("[Short.MP4 1.50 kB 02:05, long.mp4 1.50 kB 01:02:05]", rows.toString());
    }

    @Test
    public void rowPlaysTheFileAndBackClosesThePlayer() throws Exception {
        String path = Screens.video(scanned.getRoot(), "clip.mp4", 60000).getPath();
        ManagerActivity activity = Screens.launch();
        ListView list = Screens.listShown(activity, R.id.lv_files);
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("filename"));

        PlayerActivity player = PlayerTest.play(path).get();
        MediaController controller = ReflectionHelpers.getField(player, "mediaController");
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(true, player.isFinishing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
