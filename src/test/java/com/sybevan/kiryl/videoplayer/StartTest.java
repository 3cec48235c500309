/*
 * Tests the first launch: the Files title, the default preferences written at start, and the
 * drawer entries with their identifiers and names. It also checks that a later launch keeps a
 * value the user changed, and that Files shows its not-found message when /mnt/ holds no videos.
 */
package com.sybevan.kiryl.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.sybevan.kiryl.videoplayer.activities.ManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnFilesWithDrawerAndWritesDefaults() {
        ManagerActivity activity = Screens.launch();
        assertEquals("Files", activity.getSupportActionBar().getTitle().toString());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Defaults expected after launch: orientation "AUTO" and all three checkboxes on.
        assertEquals("AUTO", preferences.getString("list_orientation", null));
        assertTrue(preferences.getBoolean("checkbox_full_screen", false));
        assertTrue(preferences.getBoolean("checkbox_play_from_last_place", false));
        assertTrue(preferences.getBoolean("checkbox_save_history", false));
        List<String> entries = new ArrayList<>();
        for (IDrawerItem item : Screens.drawer(activity).getDrawerItems())
            if (item instanceof PrimaryDrawerItem)
                entries.add(item.getIdentifier() + " " + Screens.name(activity, (PrimaryDrawerItem) item));
        // Identifiers and names in drawer order; only PrimaryDrawerItem entries are collected.
        assertEquals("[1001 Files, 1002 Viewed, 1098 Preferences, 1099 Exit]", entries.toString());
        // a later start keeps what the user chose
        preferences.edit().putBoolean("checkbox_save_history", false).commit();
        // Launching again must not overwrite the false stored just above.
        Screens.launch();
        assertFalse(preferences.getBoolean("checkbox_save_history", true));
        // nothing under /mnt/ here
        Screens.listShown(activity, R.id.lv_files);
        // listShown waits on the first activity, whose Files screen shows the not-found text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_files_not_found).getVisibility());
    }
}
