package com.mivorio.dev86290.app251874;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors downloader progress into the cache entries. It relies on being unregistered in onDestroy
 * before cache is set to null.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app251874.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
            	// Entries change only when the cache's isReady reports true for the uri.
            	// Broadcasts for other uris are ignored.
            	if (service.cache.isReady(fromUri)) {
	                String toPath = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.TO_PATH");
	                service.cache.putEntry(fromUri, CacheStatus.DOWNLOADING);
	                service.broadcastDownloading(fromUri, toPath);
            	}
            }
        }
        // This is a separate if rather than else-if. The actions are distinct, so at most one
        // branch runs.
        if ("com.mivorio.dev86290.app251874.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
            	if (service.cache.isReady(fromUri)) {
	                String toPath = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.TO_PATH");
            		// The boolean flag is set before the DOWNLOADED status, so a listener reacting
            		// to the status sees it already true.
            		service.cache.putBoolean(fromUri, true);
    	            service.cache.putEntry(fromUri, CacheStatus.DOWNLOADED);
    	            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app251874.extra.AUTOPLAY", false);
    	            service.broadcastDownloaded(fromUri, toPath, autoplay);
            	}
            }
        } else if ("com.mivorio.dev86290.app251874.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
            	if (service.cache.isReady(fromUri)) {
            		// A cancelled download only changes the entry. No broadcast is sent to
            		// listeners.
            		service.cache.putEntry(fromUri, CacheStatus.CANCELLED);
            	}
            }            
        } else if ("com.mivorio.dev86290.app251874.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
            	if (service.cache.isReady(fromUri)) {
                    service.cache.putEntry(fromUri, CacheStatus.ERROR);
                    String message = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                    	// The downloader's message is sent through broadcastErrorFile, so
                    	// listeners receive it in the FILE extra.
                    	service.broadcastErrorFile(message);
                    } else {
                    	service.broadcastError();
                    }
            	}
            }            
        } 
    }
}
