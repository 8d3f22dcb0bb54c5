/*
 * Shows the podcast settings defined in an XML resource and reads back the chosen play mode. The
 * screen and getPlayMode share the default shared preferences.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The podcast's settings screen: the play mode (key "play_mode", a PlayMode name, default STREAM),
 * kept in the default shared preferences.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    static PlayMode getPlayMode(Context context) {
        // A missing key yields STREAM; a stored string that names no PlayMode constant makes
        // valueOf throw IllegalArgumentException.
        return PlayMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("play_mode", PlayMode.STREAM.name()));
    }
}
