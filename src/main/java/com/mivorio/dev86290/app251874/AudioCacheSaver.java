/*
 * Runs on the IntentService worker thread: it saves a map passed as a parcelable extra into a
 * private app file, then broadcasts the outcome. answer is shared with AudioCacheLoader, so both
 * services reply with the same FILENAME and AUDIO_CACHE extras.
 */
package com.mivorio.dev86290.app251874;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Writes the AUDIO_CACHE map to FILENAME in the app's files; answers SAVED or ERROR. */
public class AudioCacheSaver extends IntentService {
   public AudioCacheSaver() {
      super("AudioCacheSaver");
   }

   /**
    * The action names the sending service and the result. The map is attached only when it is
    * non-null, which in practice means only the loader's LOADED reply.
    */
   static void answer(Context context, String action, String fileName, AudioCacheMap map) {
      Intent intent = new Intent(action);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev86290.app251874.extra.FILENAME", fileName);
      if (map != null) {
         intent.putExtra("com.mivorio.dev86290.app251874.extra.AUDIO_CACHE", map);
      }
      context.sendBroadcast(intent);
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      String fileName = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
      AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev86290.app251874.extra.AUDIO_CACHE");
      String result = "ERROR";
      // Without a file name or a map, the result stays ERROR and nothing is written. MODE_PRIVATE
      // replaces any earlier file of that name.
      if (fileName != null && map != null) {
         try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)))) {
            map.write(out);
            result = "SAVED";
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
      // The reply always echoes the file name, even on ERROR, so a receiver can tell which save it
      // answers.
      answer(this, "com.mivorio.dev86290.app251874.AudioCacheSaver.broadcast." + result, fileName, null);
   }
}
