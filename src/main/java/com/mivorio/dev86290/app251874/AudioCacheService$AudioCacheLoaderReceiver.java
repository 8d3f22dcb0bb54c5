package com.mivorio.dev86290.app251874;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes results from the loader. Only the broadcast for the file currently in loadingFileName is
 * acted on.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app251874.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
            // Results for another file, such as one from a superseded load, are ignored.
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.cacheFileName = filename;
                // The loaded map replaces the service's cache outright. The listener is set on the
                // new map because the old map's listener does not carry over.
                service.cache = ((AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app251874.extra.AUDIO_CACHE"));
                if (filename.equals(service.pendingFileName)) {
                	service.pendingFileName = "";
                }
                service.cache.setListener(new AudioCacheLoaderListener(this));
                // The loaded broadcast goes out before the loading markers are cleared.
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev86290.app251874.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev86290.app251874.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
