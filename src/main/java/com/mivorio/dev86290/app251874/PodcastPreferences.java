package com.mivorio.dev86290.app251874;

import android.os.Bundle;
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
}
