/*
 * Binds the activity to the cache service. On connect it stores the service, sets cacheBound and
 * queues a request with a fixed file name. It turns on cache use in the audio service when both
 * show the same playlist, and gives the adapter the cache store. On disconnect the flag, the field
 * and the adapter's store are all cleared, so code reading audioCache sees null rather than a dead
 * service.
 */
package com.mivorio.dev86290.app251874;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final Podcast4503 activity;

    CacheServiceConnection(Podcast4503 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        activity.audioCache = (AudioCacheService) ((AudioBinder) iBinder).getService();
        activity.cacheBound = true;
        activity.audioCache.queueRequest("Podcast4503_cache.dat");
        if (activity.audioService != null && activity.playlist != null && activity.playlist.isSamePlaylist(activity.audioService.getPlaylist())) {
            activity.audioService.setUseCache(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(activity.audioCache);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.cacheBound = false;
        activity.audioCache = null;
        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }
    }
}
