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
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
   @Test
   public void copiesTheFileAndSetsItAsDefaultOrBroadcastsError() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class).create().get();
      byte[] audio = {1, 2, 3, 4};
      // Robolectric's MediaStore opens files by reflection that Java 17 refuses: the rows' streams are caught here.
      ByteArrayOutputStream copy = new ByteArrayOutputStream();
      for (int row = 1; row <= 2; row++) {
         shadowOf(app.getContentResolver()).registerOutputStream(
               ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row), copy);
      }
      service.setSound(new ByteArrayInputStream(audio), "episode.mp3", "Episode", RingtoneManager.TYPE_NOTIFICATION);
      Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
      assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), set);
      assertArrayEquals(audio, copy.toByteArray());

      service.setSound(new InputStream() {
         @Override
         public int read() throws IOException {
            throw new IOException("unreadable");
         }
      }, "other.mp3", "Other", RingtoneManager.TYPE_NOTIFICATION);
      assertEquals(set, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
      List<Intent> sent = shadowOf(app).getBroadcastIntents();
      assertEquals(SetRingtoneService.PREFIX + "RINGTONE_SET", sent.get(0).getAction());
      assertEquals(SetRingtoneService.PREFIX + "ERROR", sent.get(1).getAction());
   }
}
