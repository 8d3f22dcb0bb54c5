/*
 * Handles each request on the IntentService worker thread. onHandleIntent opens the episode either
 * from the app's assets, under the given folder, or from a file path. setSound then inserts a
 * MediaStore audio row, copies the bytes into it and makes it the default for the chosen type.
 * Either way the outcome is a single broadcast limited to this package. A failure after the row
 * exists deletes the row again.
 */
package com.mivorio.dev86290.app251874;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an episode's file into the MediaStore's public folder for a sound type (RingtoneManager.
 * TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM) and makes it that type's default,
 * then broadcasts RINGTONE_SET, or ERROR on failure.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Prefix of every extra name and broadcast action, for example PREFIX + "RINGTONE_SET".
     */
    static final String PREFIX = "com.mivorio.dev86290.app251874.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String path = item.getPath();
        InputStream in;
        try {
            in = item.isAsset() ? getAssets().open(intent.getStringExtra(PREFIX + "AUDIO_FOLDER") + "/" + path)
                    : new FileInputStream(path);
        } catch (IOException e) {
            Log.w("SetRingtoneService", "Could not open " + path + ": " + e);
            sendBroadcast(new Intent(PREFIX + "ERROR").setPackage(getPackageName()));
            return;
        }
        // The display name is the last path segment, so "a/b/ep1.mp3" gives "ep1.mp3"; without a
        // RINGTONE_TYPE extra the sound becomes the ringtone.
        setSound(in, new File(path).getName(), item.getTitle(),
                intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE));
    }

    void setSound(InputStream source, String fileName, String title, int type) {
        // Stays ERROR unless every step, up to and including setting the default, succeeds.
        String result = "ERROR";
        ContentResolver resolver = getContentResolver();
        Uri uri = null;
        // try-with-resources closes the source on failure as well.
        try (InputStream in = source) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.TITLE, title);
            // The MIME type is always audio/mpeg, whatever the file holds.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            // Any type other than ringtone or notification goes to the alarms folder.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, type == RingtoneManager.TYPE_RINGTONE
                    ? Environment.DIRECTORY_RINGTONES : type == RingtoneManager.TYPE_NOTIFICATION
                    ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_ALARMS);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            // insert creates the row before its content exists, and the stream below fills it.
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = "RINGTONE_SET";
        } catch (Exception e) {
            Log.w("SetRingtoneService", "Could not set " + fileName + ": " + e);
            if (uri != null) {
                // Removes the half-written row, so a failed copy leaves no broken sound behind.
                resolver.delete(uri, null, null);
            }
        }
        sendBroadcast(new Intent(PREFIX + result).setPackage(getPackageName()));
    }
}
