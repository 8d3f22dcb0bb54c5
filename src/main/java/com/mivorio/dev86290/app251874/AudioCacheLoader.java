/*
 * Runs on the IntentService worker thread. It reads what AudioCacheSaver wrote and replies through
 * AudioCacheSaver.answer, so loads and saves share one reply format.
 */
package com.mivorio.dev86290.app251874;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Reads the map saved under FILENAME (none saved yet: an empty map); answers LOADED with AUDIO_CACHE, or ERROR. */
public class AudioCacheLoader extends IntentService {
   public AudioCacheLoader() {
      super("AudioCacheLoader");
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      String fileName = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
      AudioCacheMap map = new AudioCacheMap();
      try (DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)))) {
         map.read(in);
      } catch (FileNotFoundException e) {
         // Nothing saved under this name yet.
      } catch (IOException e) {
         e.printStackTrace();
         // A null map marks the read as failed, so the reply says ERROR and carries no half-read
         // map.
         map = null;
      }
      AudioCacheSaver.answer(this, "com.mivorio.dev86290.app251874.AudioCacheLoader.broadcast." + (map != null ? "LOADED" : "ERROR"), fileName, map);
   }
}
