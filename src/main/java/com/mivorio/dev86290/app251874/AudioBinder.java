/*
 * Holds the service that created it, so an in-process client can reach it directly. AudioService
 * casts it to CacheStore after checking the binder type.
 */
package com.mivorio.dev86290.app251874;

import android.app.Service;
import android.os.Binder;

/** The local binder the audio and cache services hand out; connections cast it back to the service. */
public class AudioBinder extends Binder {
   private final Service service;

   public AudioBinder(Service service) {
      this.service = service;
   }

   public Service getService() {
      return this.service;
   }
}
