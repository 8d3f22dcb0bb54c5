package com.mivorio.dev86290.app251874;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes results from the saver. Only the broadcast for the file in savingFileName is handled.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app251874.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
            // Saved, cancelled and error outcomes all clear the saving markers and then start any
            // pending load. A failed save still switches to the requested file.
            if (filename != null && filename.equals(service.savingFileName)) {
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFileName = "";
                // Load next file if requested
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                	// startLoad already clears pendingFileName when it matches. The line after it
                	// covers the case where startLoad skipped the file.
                	service.startLoad(service.pendingFileName);
                	service.pendingFileName = "";
                }
            }
        } else if ("com.mivorio.dev86290.app251874.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName)) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFileName = "";
                // Load next file if requested
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                	service.startLoad(service.pendingFileName);
                	service.pendingFileName = "";
                }
            }            
        } else if ("com.mivorio.dev86290.app251874.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName)) {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                // Load next file if requested
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                	service.startLoad(service.pendingFileName);
                	service.pendingFileName = "";
                }
            }            
        }
    }
}
