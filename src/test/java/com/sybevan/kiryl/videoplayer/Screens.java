package com.sybevan.kiryl.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.sybevan.kiryl.videoplayer.activities.ManagerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does and steps its main looper while background work finishes. */
public final class Screens {

    private Screens() {
    }

    /** Starts the manifest's launcher activity. */
    public static ManagerActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return (ManagerActivity) Robolectric.buildActivity(ManagerActivity.class, intent).setup().get();
    }

    /** Lets real background threads and the fake clock run until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
            step();
        if (!condition.getAsBoolean())
            throw new AssertionError("condition not reached");
    }

    /** 100 ms of the main looper's clock, and a moment for background threads. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a Files or Viewed screen to show its list or its empty message. */
    public static ListView listShown(ManagerActivity activity, int listId) {
        waitUntil(() -> activity.findViewById(R.id.pb_load) != null
                && activity.findViewById(R.id.pb_load).getVisibility() != android.view.View.VISIBLE);
        return activity.findViewById(listId);
    }

    public static Drawer drawer(ManagerActivity activity) {
        return ReflectionHelpers.getField(activity, "navigationDrawer");
    }

    /** Taps the drawer entry with this identifier. */
    public static void pick(ManagerActivity activity, int identifier) {
        ListView list = drawer(activity).getListView();
        int position = drawer(activity).getPositionFromIdentifier(identifier);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text a drawer entry shows, given as a string or as a resource. */
    public static String name(ManagerActivity activity, PrimaryDrawerItem item) {
        return item.getName() != null ? item.getName() : activity.getString(item.getNameRes());
    }

    /** Writes a file and tells ShadowMediaPlayer, the device's decoder here, how long it plays. */
    public static File video(File folder, String name, int durationMillis) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1500]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        return file;
    }
}
