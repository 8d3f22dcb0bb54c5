/*
 * Collects a playlist's id, name, description, option and property maps and tracks, then build
 * creates the Playlist. Tracks can be appended from parallel resource arrays while another thread
 * may cancel; the volatile state is checked between tracks and in build, and a cancelled builder
 * yields null.
 */
package com.mivorio.dev86290.app251874;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a Playlist: the (Context) form from a path and settings, the (id, name) form from another
 * playlist's parts plus tracks from the resource arrays. Its task state lets the playlist manager
 * cancel an expansion from another thread; a cancelled build returns null.
 */
public final class PlaylistBuilder {
    private String id;
    private String name;
    private String description = "";
    private final Map<String, String> options = new HashMap<>();
    private final Map<String, String> properties = new HashMap<>();
    private final List<AudioItem> tracks = new ArrayList<>();
    /**
     * Volatile so a cancel from another thread is seen by the loop in addTracks.
     */
    private volatile TaskState state = TaskState.PENDING;

    public PlaylistBuilder(Context context) {
        // The context is not kept; id and name stay empty until setPath.
        this("", "");
    }

    public PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The path is the playlist's id; its last segment is the name. */
    public PlaylistBuilder setPath(String path) {
        id = path;
        // Example: "a/b/c" gives the name "c"; a path with no '/' is its own name.
        name = path.substring(path.lastIndexOf('/') + 1);
        return this;
    }

    public PlaylistBuilder setActivity(Activity activity) {
        // Stored by class name so it can go into a saved record as a string.
        properties.put("activity", activity.getClass().getName());
        return this;
    }

    public PlaylistBuilder setUpdateMode(PlaylistUpdateMode mode) {
        options.put(Playlist.UPDATE, mode.name());
        return this;
    }

    public PlaylistBuilder setShuffleMode(ShuffleMode mode) {
        options.put(Playlist.SHUFFLE, mode.name());
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        options.put(Playlist.REPEAT, mode.name());
        return this;
    }

    public PlaylistBuilder setDetailActivityName(String className) {
        options.put(Playlist.DETAIL, className);
        return this;
    }

    public PlaylistBuilder description(String text) {
        description = text;
        return this;
    }

    public PlaylistBuilder options(Map<String, String> values) {
        // Later keys overwrite earlier ones, including modes set by the setters above.
        options.putAll(values);
        return this;
    }

    public PlaylistBuilder tracks(List<AudioItem> items) {
        tracks.addAll(items);
        return this;
    }

    public PlaylistBuilder properties(Map<String, String> values) {
        properties.putAll(values);
        return this;
    }

    /** Appends one track per file, with its title, description and type word (a SourceType name). */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Only PENDING moves to RUNNING; a cancelled builder stays cancelled.
        if (state == TaskState.PENDING) {
            state = TaskState.RUNNING;
        }
        // The other arrays are read at each file's index, so they must be at least as long as
        // files. Cancellation stops between tracks and keeps those already added.
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            AudioItemBuilder item = new AudioItemBuilder();
            item.source = files[i];
            item.title = titles[i];
            item.description = descriptions[i];
            // Trimmed and upper-cased with Locale.US so spacing and case in the resource do not
            // matter and the device locale cannot change the result; an unknown word throws
            // IllegalArgumentException.
            item.sourceType = SourceType.valueOf(types[i].trim().toUpperCase(Locale.US));
            tracks.add(item.build());
        }
        return this;
    }

    /** The playlist, stamped with the time it was built; null once cancelled. */
    public Playlist build() {
        if (isCancelled()) {
            return null;
        }
        // DONE is set even from PENDING, e.g. when tracks came only through tracks().
        state = TaskState.DONE;
        // The Playlist copies the maps and list, so the builder can be reused without changing it.
        return new Playlist(id, name, description, options, properties, tracks, System.currentTimeMillis());
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public void cancel() {
        state = TaskState.CANCELLED;
    }
}
