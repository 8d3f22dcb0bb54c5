/*
 * Binds each playlist track to a reused row view, marking the current track with the player state
 * and showing the track's download status from the cache store. Either the playlist or the cache
 * can be replaced later, which redraws the list.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The podcast list's rows: an episode's title and description, a play or pause mark on the playlist's
 * current episode while the player is active, and its download state from the cache (none while the
 * cache service is not bound).
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private Playlist playlist;
    /**
     * Null while the cache is unbound; rows then show no download state.
     */
    private CacheStore cache;

    PlaylistAdapter(Context context, Playlist playlist, CacheStore cache) {
        inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.cache = cache;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    void setCacheStore(CacheStore cache) {
        this.cache = cache;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist gives an empty list, so getView is not called for it.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids change when the playlist is replaced.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A reused row keeps whatever the previous track set, so every view is set again below.
        if (row == null) {
            row = inflater.inflate(R.layout.playlist_row, parent, false);
        }
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.description)).setText(item.getDescription());
        // Only the current index takes the playlist's state; every other row counts as Stopped and
        // hides the mark.
        PlayerState state = playlist.isCurrentIndex(position) ? playlist.getPlayerState() : PlayerState.Stopped;
        ImageView stateView = (ImageView) row.findViewById(R.id.state);
        stateView.setVisibility(state == PlayerState.Stopped ? View.GONE : View.VISIBLE);
        // Paused shows the pause icon; Preparing and Playing show play.
        stateView.setImageResource(state == PlayerState.Paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        int download = 0;
        if (cache != null) {
            CacheStatus status = cache.getStatus(item.getPath());
            // Queued comes before downloading, which comes before an already cached file; 0 means
            // nothing to show.
            download = status == CacheStatus.QUEUED ? R.string.download_queued
                    : status == CacheStatus.DOWNLOADING ? R.string.downloading
                    : cache.isCached(item.getPath()) ? R.string.downloaded : 0;
        }
        TextView downloadView = (TextView) row.findViewById(R.id.download);
        downloadView.setVisibility(download == 0 ? View.GONE : View.VISIBLE);
        // 0 is no string resource, so text is set only when there is one.
        if (download != 0) {
            downloadView.setText(download);
        }
        return row;
    }
}
