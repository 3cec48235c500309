/*
 * Runs the app headlessly under Robolectric with native graphics. It registers a play time for
 * each regular file under /mnt/ whose header can be read, launches the launcher activity and waits
 * for the Files list. It then steps the looper while rows load in the background, prints the
 * title, the drawer entries and each row (or the not-found message), and saves the drawn window as
 * a PNG.
 */
package com.sybevan.kiryl.videoplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.sybevan.kiryl.videoplayer.activities.ManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Starts the app under Robolectric as Android does (mvn -q test -Dtest=AppRun), prints what the
 * Files screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void start() throws Exception {
        // Durations must be registered with ShadowMediaPlayer before launch, so they are ready
        // when the Files screen starts loading its rows.
        tellDecoderOfVideosUnderMnt();
        ManagerActivity activity = Screens.launch();
        // Returns once pb_load exists and is no longer visible, so the list or its empty message
        // has been settled.
        ListView list = Screens.listShown(activity, R.id.lv_files);
        // Each Screens.step advances the main looper by 100 ms and sleeps 10 ms, so 30 steps give
        // 3 s of looper time and about 300 ms of real time.
        for (int i = 0; i < 30; i++) // thumbnails and durations load in the background
            Screens.step();

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        // Only PrimaryDrawerItem entries are printed; other item kinds are skipped, and
        // Screens.name falls back to the string resource when an item has no plain name.
        for (IDrawerItem item : Screens.drawer(activity).getDrawerItems())
            if (item instanceof PrimaryDrawerItem)
                System.out.println("Drawer: " + Screens.name(activity, (PrimaryDrawerItem) item));
        // Only one of the two is shown: the list when the scan found videos, otherwise the
        // not-found text.
        if (list.getVisibility() == View.VISIBLE)
            for (int i = 0; i < list.getChildCount(); i++)
                System.out.println("Row: " + texts((ViewGroup) list.getChildAt(i)).trim());
        else
            System.out.println(((TextView) activity.findViewById(R.id.tv_files_not_found)).getText());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality value has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + new File("target/screen.png").getAbsolutePath());
    }

    /** The device's decoder stands in this way: the play time that an MP4, 3GP or MOV header gives. */
    private static void tellDecoderOfVideosUnderMnt() throws Exception {
        try (Stream<Path> paths = Files.walk(Paths.get("/mnt/"))) {
            paths.filter(Files::isRegularFile).forEach(path -> {
                try (IsoFile file = new IsoFile(path.toString())) {
                    // The movie header gives the duration in timescale units, so it is scaled to
                    // milliseconds by multiplying before the integer division: 90000 units at
                    // timescale 600 give 90000 * 1000 / 600 = 150000 ms.
                    long millis = file.getMovieBox().getMovieHeaderBox().getDuration() * 1000
                            / file.getMovieBox().getMovieHeaderBox().getTimescale();
                    // The second MediaInfo argument of 0 means the player prepares without delay.
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path.toString()),
                            new ShadowMediaPlayer.MediaInfo((int) millis, 0));
                } catch (Exception notIsoMedia) {
                    // like a device without a decoder for it: the row shows no duration
                }
            });
        }
    }

    /**
     * Walks the row depth first and appends each TextView's text followed by two spaces, with
     * nested groups inlined. A row showing "a.mp4" and "1.50 kB" gives "a.mp4  1.50 kB  ", which
     * the caller trims.
     */
    private static String texts(ViewGroup group) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup)
                texts.append(texts((ViewGroup) child));
            else if (child instanceof TextView)
                texts.append(((TextView) child).getText()).append("  ");
        }
        return texts.toString();
    }
}
