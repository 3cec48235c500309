/*
 * Seeds default preferences on a first launch, sets up a toolbar and a side drawer, then shows one
 * of three fragments in the fragment_manager container. Drawer clicks go through showFragmentById,
 * which builds a fresh fragment, retitles the toolbar and shows or hides the clear action; the
 * fields fragment and currentSelection record what is on screen. The clear action and its
 * confirmation dialog both cast fragment to ViewedFragment to check and erase the history. In
 * onCreate the toolbar must be set up before the drawer attaches to it and before showFragmentById
 * styles it.
 */
package com.sybevan.kiryl.videoplayer.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sybevan.kiryl.videoplayer.R;
import com.sybevan.kiryl.videoplayer.fragments.FilesFragment;
import com.sybevan.kiryl.videoplayer.fragments.PreferencesFragment;
import com.sybevan.kiryl.videoplayer.fragments.ViewedFragment;
import com.sybevan.kiryl.videoplayer.logic.Constants;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

/**
 * Hosts one screen at a time, chosen by drawer identifier: ITEM_FILES files, ITEM_VIEWED viewed
 * history, ITEM_PREFERENCES preferences. ITEM_EXIT closes the activity.
 */
public class ManagerActivity extends AppCompatActivity {

    /**
     * Passed to the drawer builder so the drawer can attach to it; it stays null when the layout
     * has no view with the id toolbar.
     */
    private Toolbar toolbar;
    private Drawer navigationDrawer;
    private SharedPreferences sharedPreferences;
    /**
     * Null until onCreateOptionsMenu runs, which is after the first showFragmentById call from
     * onCreate, so setToolbarStyle must check it before use.
     */
    private MenuItem actionClear;
    private MaterialDialog clearDialog;
    /**
     * Replaced by each showFragmentById call; it is the instance that the clear action and the
     * dialog's positive button act on.
     */
    private Fragment fragment;
    private FragmentTransaction fragmentTransaction;
    /**
     * Starts at ITEM_FILES, so the files screen is shown first. The value is not saved in the
     * Bundle, so a recreated activity always starts on ITEM_FILES again.
     */
    private int currentSelection = Constants.ITEM_FILES;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manager);
        initializePreferences();
        initializeToolbar();
        initializeNavigationDrawer();
        // At this point currentSelection is always ITEM_FILES, so the first screen keeps the clear
        // action hidden, which matches what onCreateOptionsMenu later sets.
        showFragmentById(currentSelection);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        actionClear = menu.findItem(R.id.action_clear);
        actionClear.setVisible(false); // hiding item until selection == ITEM_VIEWED
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear:
                // This cast relies on action_clear being visible only while fragment holds a
                // ViewedFragment (identifier ITEM_VIEWED).
                if (((ViewedFragment) fragment).isExistHistory()) // if history exist
                    showClearDialog(this);
                else // else, show this toast
                    Toast.makeText(this, R.string.toast_no_history, Toast.LENGTH_SHORT).show();
                return true;
            // The home button is the one enabled in initializeToolbar; here it closes the activity
            // rather than moving up a level.
            case android.R.id.home:
                finish(); // exiting program from this activity
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open drawer; a second press reaches the default
        // handling and finishes the activity.
        if (navigationDrawer != null && navigationDrawer.isDrawerOpen()) // if drawer is open,
            navigationDrawer.closeDrawer();                             // than close it
        else                                                            // else
            super.onBackPressed();                                      // doing default behavior
    }

    // checks and initializes default settings
    private void initializePreferences() {
        // getAll() is empty only when no key is stored at all, so once any preference exists, none
        // of the four defaults below are written again.
        if (PreferenceManager.getDefaultSharedPreferences(this).getAll().isEmpty()) { // if first start
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Each key gets its own editor and a synchronous commit. The booleans matter because
            // PlayerActivity reads them with a fallback of false: without these writes, full
            // screen and resuming from the last place would be off on a first run.
            sharedPreferences.edit().putString("list_orientation", "AUTO").commit();
            sharedPreferences.edit().putBoolean("checkbox_full_screen", true).commit();
            sharedPreferences.edit().putBoolean("checkbox_play_from_last_place", true).commit();
            sharedPreferences.edit().putBoolean("checkbox_save_history", true).commit();
        }
    }

    // initializes a toolbar with default styles
    private void initializeToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Home-as-up makes the navigation button visible, and that button is the one matched
            // as android.R.id.home in onOptionsItemSelected.
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    // using this method to refresh toolbar style
    private void setToolbarStyle(String title, boolean setIcon, boolean actionClearVisible){
        // setting toolbar title with monospace font
        getSupportActionBar().setTitle(Html.fromHtml("<font face=\"monospace\">" + title + "</font>"));
        // All three calls in showFragmentById pass false, so the icon is cleared on every screen
        // change.
        if (setIcon) // if icon is needed
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        else         // else
            getSupportActionBar().setIcon(null); // setting null
        // Only the ITEM_VIEWED branch of showFragmentById passes true, so the clear action is
        // visible only while a ViewedFragment is shown.
        if (actionClear != null) // if a button was created
            if (actionClearVisible) // and if it really needed
                actionClear.setVisible(true);
            else                  // if it is not needed
                actionClear.setVisible(false);
    }

    // sets parameters of navigation drawer
    private void initializeNavigationDrawer() {
        // Each PrimaryDrawerItem carries a Constants identifier that the click listener switches
        // on; the dividers carry none.
        navigationDrawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withDisplayBelowToolbar(true)
                .withActionBarDrawerToggleAnimated(true)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.item_files).withIdentifier(Constants.ITEM_FILES),
                        new PrimaryDrawerItem().withName(R.string.item_viewed).withIdentifier(Constants.ITEM_VIEWED),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.item_preferences).withIdentifier(Constants.ITEM_PREFERENCES),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(getResources().getString(R.string.item_exit)).withIdentifier(Constants.ITEM_EXIT))
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                        // The exact class check skips DividerDrawerItem clicks, so only the four
                        // named items reach the switch.
                        if (drawerItem.getClass() == PrimaryDrawerItem.class) {
                            switch (drawerItem.getIdentifier()) {
                                case Constants.ITEM_FILES:
                                    showFragmentById(Constants.ITEM_FILES);
                                    // currentSelection is updated after the screen is shown; the
                                    // dialog's positive button reads it to rebuild the current
                                    // screen.
                                    currentSelection = Constants.ITEM_FILES;
                                    break;
                                case Constants.ITEM_VIEWED:
                                    showFragmentById(Constants.ITEM_VIEWED);
                                    currentSelection = Constants.ITEM_VIEWED;
                                    break;
                                case Constants.ITEM_PREFERENCES:
                                    showFragmentById(Constants.ITEM_PREFERENCES);
                                    currentSelection = Constants.ITEM_PREFERENCES;
                                    break;
                                // Exit finishes the activity without changing fragment or
                                // currentSelection.
                                case Constants.ITEM_EXIT:
                                    finish();
                                    break;
                            }
                        }
                        // Returning false leaves the click unconsumed, so the drawer library keeps
                        // its own default handling of the selection.
                        return false;
                    }
                })
                .build();
    }

    // showing necessary fragment by given identifier
    private void showFragmentById(int id) {
        // A new transaction is begun on every call, because a committed transaction cannot be
        // reused.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (id) {
            case Constants.ITEM_FILES:
                fragment = new FilesFragment();
                setToolbarStyle(getResources().getString(R.string.item_files), false, false);
                break;
            case Constants.ITEM_VIEWED:
                setToolbarStyle(getResources().getString(R.string.item_viewed), false, true);
                fragment = new ViewedFragment();
                break;
            case Constants.ITEM_PREFERENCES:
                setToolbarStyle(getResources().getString(R.string.item_preferences), false, false);
                fragment = new PreferencesFragment();
                break;
        }
        // replace removes whatever fragment is in the container before adding the new one. commit
        // only schedules the change, so the swap happens on a later pass of the main thread.
        fragmentTransaction.replace(R.id.fragment_manager, fragment);
        fragmentTransaction.commit();
    }

    // creates and shows a dialog for clearing a history
    private void showClearDialog(final Context context) {
        // The builder and the later toast both use this activity: the context parameter is the
        // same instance passed from onOptionsItemSelected.
        clearDialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_clear_title)
                .titleColorRes(R.color.primary_text)
                .titleGravity(GravityEnum.CENTER)
                .content(R.string.dialog_clear_content)
                .contentColorRes(R.color.secondary_text)
                .contentGravity(GravityEnum.CENTER)
                .positiveText(R.string.btn_positive)
                .positiveColorRes(R.color.primary_dark)
                .negativeText(R.string.btn_negative)
                .negativeColorRes(R.color.primary_dark)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        ((ViewedFragment) fragment).clearHistory();
                        // Showing the current selection (ITEM_VIEWED) again builds a new
                        // ViewedFragment, so the list reflects the cleared history.
                        showFragmentById(currentSelection);
                        Toast.makeText(context, R.string.toast_history_cleared, Toast.LENGTH_SHORT).show();
                        // The dialog is hidden from inside its own button callbacks; the next
                        // clear request builds a new dialog and assigns it to clearDialog.
                        clearDialog.hide();
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // Cancelling leaves the history and the current fragment untouched.
                        clearDialog.hide();
                    }
                }).build();
        clearDialog.show();
    }

}
