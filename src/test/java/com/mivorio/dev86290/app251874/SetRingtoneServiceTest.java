/*
 * Checks that SetRingtoneService copies a local episode's bytes into MediaStore audio row 1 and
 * sets that row as the alarm ringtone, and that it broadcasts an error when the file is absent.
 * The shadow content resolver captures what is written to row 1 in a byte stream. Two intents are
 * handled in order, for the real file and for its path with an x appended, and the broadcasts are
 * checked in the same order.
 */
package com.mivorio.dev86290.app251874;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
   @Test
   public void intentCopiesTheEpisodesLocalFileOrBroadcastsErrorWhenItIsMissing() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class).create().get();
      File file = File.createTempFile("episode", ".mp3");
      Files.write(file.toPath(), new byte[] {5, 6, 7});
      ByteArrayOutputStream copy = new ByteArrayOutputStream();
      // The output stream is registered for id 1, the row the assertions expect the service to
      // write and pick as the ringtone.
      Uri row = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
      shadowOf(app.getContentResolver()).registerOutputStream(row, copy);
      Playlist list = new PlaylistBuilder("p/list", "list").addTracks(new String[] {file.getPath(), file.getPath() + "x"},
            new String[] {"E", "X"}, new String[] {"", ""}, new String[] {"file", "file"}).build();
      for (int i = 0; i < 2; i++) {
         service.onHandleIntent(new Intent().putExtra(SetRingtoneService.PREFIX + "AUDIO_ITEM", list.getItem(i))
               .putExtra(SetRingtoneService.PREFIX + "AUDIO_FOLDER", list.getFolder())
               .putExtra(SetRingtoneService.PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_ALARM));
      }
      // The alarm default now points at row 1 and holds the same three bytes as the source file.
      assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
      assertArrayEquals(new byte[] {5, 6, 7}, copy.toByteArray());
      List<Intent> sent = shadowOf(app).getBroadcastIntents();
      assertEquals(SetRingtoneService.PREFIX + "RINGTONE_SET", sent.get(0).getAction());
      assertEquals(SetRingtoneService.PREFIX + "ERROR", sent.get(1).getAction());
   }
}
