/*
 * Tests ManagerActivity's screens as chosen from the drawer: the title and Clear item on each
 * screen, and the Viewed list filled by playing a file and pausing the player. It covers the
 * confirmation dialog that empties history and the preferences that the player then reads. It also
 * checks that back closes an open drawer and that Exit finishes. Screens launches the app and
 * picks entries; PlayerTest plays files and reads the viewed table.
 */
package com.sybevan.kiryl.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sybevan.kiryl.videoplayer.activities.ManagerActivity;
import com.sybevan.kiryl.videoplayer.logic.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    /**
     * Created outside /mnt/, so the Files screen does not list these files, though they can still
     * be played and recorded.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void drawerShowsEachScreenAndClearOnlyOnViewed() {
        // Each pick is followed by assertScreen; Clear must be visible only on Viewed.
        ManagerActivity activity = Screens.launch();
        Screens.pick(activity, Constants.ITEM_VIEWED);
        assertScreen(activity, "Viewed", true);
        Screens.pick(activity, Constants.ITEM_PREFERENCES);
        assertScreen(activity, "Preferences", false);
        Screens.pick(activity, Constants.ITEM_FILES);
        assertScreen(activity, "Files", false);
    }

    @Test
    public void viewedListsPlayedFilesAndPlaysThem() throws Exception {
        String path = Screens.video(folder.getRoot(), "a.mp4", 1000).getPath();
        // A first launch writes the default preferences, with history saving and resume on, so
        // that pausing the player stores a row.
        Screens.launch();
        PlayerTest.play(path).pause();
        // A new activity is needed so that the Viewed screen reads the row that the pause just
        // stored.
        ManagerActivity activity = Screens.launch();
        Screens.pick(activity, Constants.ITEM_VIEWED);
        ListView list = Screens.listShown(activity, R.id.lv_viewed);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(path, intent.getStringExtra("filename"));

        // commit writes synchronously, so the next pick already sees history saving turned off.
        preferences(activity).edit().putBoolean("checkbox_save_history", false).commit();
        Screens.pick(activity, Constants.ITEM_VIEWED);
        Screens.listShown(activity, R.id.lv_viewed);
        // With history saving off, Viewed shows its empty message and Clear reports that there is
        // nothing to clear.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_history_is_empty).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        assertEquals("There is no history to clear", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearHistoryAsksThenEmptiesViewed() throws Exception {
        Screens.launch();
        PlayerTest.play(Screens.video(folder.getRoot(), "a.mp4", 1000).getPath()).pause();
        ManagerActivity activity = Screens.launch();
        Screens.pick(activity, Constants.ITEM_VIEWED);
        Screens.listShown(activity, R.id.lv_viewed);

        // Clicking Clear and idling the looper shows the confirmation dialog, which is fetched as
        // the latest dialog.
        MaterialDialog dialog = clear(activity);
        assertEquals("Clear history", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The negative button closes the dialog and keeps the row; the place is 0 because the
        // player was paused right after it started.
        assertEquals("[a.mp4=0]", PlayerTest.viewed());

        // The positive button deletes every row.
        clear(activity).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", PlayerTest.viewed());
        assertEquals("History cleared", ShadowToast.getTextOfLatestToast());
        // The Viewed list reloads after clearing and shows its empty message.
        Screens.listShown(activity, R.id.lv_viewed);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_history_is_empty).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        assertEquals("There is no history to clear", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preferencesStoreTheChoicesThePlayerReads() {
        ManagerActivity activity = Screens.launch();
        Screens.pick(activity, Constants.ITEM_PREFERENCES);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_manager);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        assertEquals(4, screen.getPreferenceCount());
        RecyclerView rows = fragment.getListView();
        // A measure spec of 0 is UNSPECIFIED; the layout into 480 by 800 makes the RecyclerView
        // create its rows as children so they can be clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // Full screen defaults to true, so one click stores false.
        rows.getChildAt(1).performClick(); // full screen
        // The orientation preference opens a list dialog, which is shown once the looper idles.
        rows.getChildAt(0).performClick(); // orientation
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, 1, 1);
        // Choosing item 1 is expected to store "PORT".
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences preferences = preferences(activity);
        assertEquals("PORT", preferences.getString("list_orientation", null));
        assertFalse(preferences.getBoolean("checkbox_full_screen", true));
        // The player reads the stored orientation when it is created; the path only has to reach
        // the VideoView.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                PlayerTest.play("/mnt/videos/a.mp4").get().getRequestedOrientation());
    }

    @Test
    public void backClosesAnOpenDrawerAndExitCloses() {
        ManagerActivity activity = Screens.launch();
        // openDrawer animates, so slide must run before the open state is checked.
        DrawerLayout layout = Screens.drawer(activity).getDrawerLayout();
        Screens.drawer(activity).openDrawer();
        slide(layout);
        assertTrue(Screens.drawer(activity).isDrawerOpen());
        // Back with the drawer open closes the drawer and leaves the activity running.
        activity.onBackPressed();
        slide(layout);
        assertFalse(Screens.drawer(activity).isDrawerOpen());
        assertFalse(activity.isFinishing());

        Screens.pick(activity, Constants.ITEM_EXIT);
        assertTrue(activity.isFinishing());
    }

    /**
     * Checks the action bar title and whether the toolbar's Clear item is visible.
     */
    private static void assertScreen(ManagerActivity activity, String title, boolean clearShown) {
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(clearShown, toolbar.getMenu().findItem(R.id.action_clear).isVisible());
    }

    private static MaterialDialog clear(ManagerActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static SharedPreferences preferences(ManagerActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Nothing draws the window here, so the drawer's slide is stepped by hand. */
    private static void slide(DrawerLayout layout) {
        // 60 frames of 16 ms step about 960 ms of looper time, each followed by computeScroll to
        // advance the drawer's scroller.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }
}
