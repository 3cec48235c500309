package com.sybevan.kiryl.videoplayer.fragments;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.sybevan.kiryl.videoplayer.R;

/**
 * Shows the settings that PlayerActivity and ViewedFragment read. They are stored in the default
 * SharedPreferences under the keys given in res/xml/preferences.xml.
 */
public class PreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }

}
