/*
 * Binds the activity to the audio service and reconciles their playlists once the binder arrives.
 * On connect it stores the service and sets audioBound. It then either hands the activity's
 * playlist to a service that has none, or adopts the service's playlist when both share a source;
 * in both cases it refreshes the service and its cache setting. Finally it refreshes the list
 * adapter, runs the pending auto-play step and rebuilds the options menu. Disconnect only clears
 * audioBound.
 */
package com.mivorio.dev86290.app251874;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

final class AudioServiceConnection implements ServiceConnection {

    final Podcast4503 activity;

    AudioServiceConnection(Podcast4503 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        activity.audioService = (AudioService) ((AudioBinder) iBinder).getService();
        activity.audioBound = true;
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty service playlist counts as none, so the activity's list is pushed to the
            // service.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setUseCache(Podcast4503.downloadMenuEnabled);
            } else {
                // When the sources differ, the service keeps its own playlist and the activity's
                // is left as it was.
                if (activity.playlist.hasSameSource(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.refresh();
                    activity.audioService.setUseCache(Podcast4503.downloadMenuEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            if (activity.getListAdapter() != null) {
                ((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
            }
            if (activity.pendingAutoPlay) {
                activity.updateListAdapter(activity.getListView());
            }
        }
        activity.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.audioBound = false;
    }
}
