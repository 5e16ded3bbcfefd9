/*
 * Builds the preference screen from the XML resource R.xml.settings.
 */
package com.jallezo.livewallpaper.christmas;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings, kept in the SharedPreferences file "settings" that the engine reads.
 */
public class Settings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name must be set before the preferences are added, so that they read and write the
        // "settings" file.
        getPreferenceManager().setSharedPreferencesName("settings");
        addPreferencesFromResource(R.xml.settings);
    }
}
