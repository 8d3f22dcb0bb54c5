/*
 * Reconciles the activity's cache entries with storage and playback on a background thread,
 * counting each change. For each playlist item it clears downloaded entries whose file is gone or
 * whose storage is unmounted. It starts queued downloads when online and stops entries marked
 * playing or streaming that are not the service's current item. It then marks the current item as
 * streaming, playing or paused. onPostExecute notifies the list adapter only when at least one
 * change was counted and the task was not cancelled.
 */
package com.mivorio.dev86290.app251874;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

    final Podcast4503 activity;

    public CacheRefreshTask(Podcast4503 activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] unused) {
        // Without a playlist or a bound cache there is nothing to reconcile, so the result is
        // false and the adapter is not notified.
        if (activity.playlist == null || activity.audioCache == null) {
            return new Boolean(false);
        }
        int update = 0;
        String status = Environment.getExternalStorageState();
        // Storage mounted read-only also counts as available here.
        boolean available = (Environment.MEDIA_MOUNTED.equals(status) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(status));
        boolean connected = NetworkState.isConnected();
        boolean hasService = activity.audioService != null;
        boolean samePlaylist = false;
        AudioItem currentItem;
        if (hasService) {
            samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            // The null branch is safe because currentItem is only passed to isSameItem when
            // hasService is true.
            currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
        } else {
            currentItem = null;
        }

        int count = activity.playlist.size();
        for (int i = 0; i < count; i++) {
            // Cancellation is checked once per item; any partial result is ignored because
            // onPostExecute also checks isCancelled().
            if (isCancelled()) {
                break;
            }

            AudioItem item = activity.playlist.getItem(i);
            boolean isCurrent = false;

            if (item != null) {
                String url = item.getUrl();

                if (hasService) {
                    isCurrent = item.isSameItem(currentItem);
                }

                if (activity.audioCache.contains(url)) {
                    CacheItem cachedItem = activity.audioCache.getItem(url);

                    if (cachedItem.isDownloaded()) {
                        boolean keepCached = false;

                        // While storage is unmounted, every downloaded entry is reset with
                        // setCached(url, false).
                        if (available) {
                            keepCached = activity.hasCachedFile(url);
                        }

                        if (!keepCached) {
                            activity.audioCache.setCached(url, false);
                            update++;
                        }
                    }

                    // Playback states are only reconciled while the audio service is bound.
                    if (hasService) {
                        CacheStatus cacheStatus = cachedItem.getStatus();

                        if (connected && cacheStatus == CacheStatus.QUEUED) {
                            // A queued entry is downloaded only while connected, and only for
                            // cacheable items whose source is not local.
                            if (item.isCacheable() && !item.getSource().isLocal()) {
                                activity.audioCache.download(item.getUrl(), false, false);
                            }
                        } else if (cacheStatus == CacheStatus.PLAYING || cacheStatus == CacheStatus.STREAMING) {
                            // For example, an entry marked PLAYING on item 3 while the service
                            // plays item 5 of the same playlist is set to STOPPED and adds one to
                            // update.
                            if (!samePlaylist || !isCurrent) {
                                activity.audioCache.setStatus(url, CacheStatus.STOPPED);
                                update++;
                            }
                        }
                    }
                }

                // This runs even when the url has no cache entry, so the current item's status is
                // written whenever the service is playing or paused; a stopped service changes
                // nothing here.
                if (samePlaylist && isCurrent) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.audioCache.setStatus(url, CacheStatus.STREAMING);
                        } else {
                            activity.audioCache.setStatus(url, CacheStatus.PLAYING);
                        }
                        update++;
                    } else if (activity.audioService.isPaused()) {
                        activity.audioCache.setStatus(url, CacheStatus.PAUSED);
                        update++;
                    }
                }
            }
        }

        // Each reset, stop or status write adds one; one missing file plus the current item
        // playing gives update 2 and a true result.
        return new Boolean(update > 0);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;

        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
