/*
 * Holds a playlist's tracks, current index and player state, with its modes stored as enum names
 * in the options map. Navigation keeps the index inside the list and follows the repeat mode.
 * PlaylistRecord reads and writes the same fields to save and restore it.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An ordered list of tracks with a current index (-1 for none). Its id is its path, e.g.
 * "Podcast4503/podcast_playlist_...": the folder before the last '/' prefixes asset tracks. The
 * options hold the update, shuffle and repeat modes and the detail activity by enum/class name.
 */
public final class Playlist {
    /**
     * Option keys shared with PlaylistBuilder, which writes them.
     */
    static final String UPDATE = "updateMode", SHUFFLE = "shuffleMode", REPEAT = "repeatMode", DETAIL = "detailActivity";
    private final String id;
    private final String name;
    private final String description;
    final long timestamp;
    private final Map<String, String> options;
    private final Map<String, String> properties;
    private final List<AudioItem> tracks;
    /**
     * -1 until a valid index is set or loaded.
     */
    private int currentIndex = -1;
    /**
     * Not saved; a loaded playlist always starts Stopped.
     */
    private PlayerState playerState = PlayerState.Stopped;

    Playlist(String id, String name, String description, Map<String, String> options,
             Map<String, String> properties, List<AudioItem> tracks, long timestamp) {
        this.id = id;
        this.name = name;
        this.description = description;
        // Copied so the builder's or record's maps and list can change later without affecting
        // this playlist.
        this.options = new HashMap<>(options);
        this.properties = new HashMap<>(properties);
        this.tracks = new ArrayList<>(tracks);
        this.timestamp = timestamp;
    }

    /** The playlist a loaded record holds, with its current index and time of expansion. */
    Playlist(PlaylistRecord record, Context context) {
        this(record.id, record.name, record.description, record.options, record.properties, record.tracks, record.timestamp);
        // An out-of-range saved index, e.g. 5 in a 3-track list, falls back to -1.
        currentIndex = isValidIndex(record.current) ? record.current : -1;
    }

    /** True when the app ships the track arrays, so the list is expanded from them, saved and loaded. */
    public static boolean isExpandable(Context context) {
        return context.getResources().getStringArray(R.array.Podcast4503_track_files).length > 0;
    }

    /** Playlists are matched by id and items by source, not by instance. */
    public static boolean isMatchingEnabled() {
        return true;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFolder() {
        // Example: "Podcast4503/podcast_playlist_x" gives "Podcast4503"; an id without '/' gives
        // "" because max(0, -1) is 0.
        return id.substring(0, Math.max(0, id.lastIndexOf('/')));
    }

    public Map<String, String> getOptions() {
        // The live map rather than a copy, so writes through it change the modes read below.
        return options;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public List<AudioItem> getTracks() {
        return tracks;
    }

    public boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id);
    }

    public boolean hasSameSource(Playlist other) {
        // Same test as isSamePlaylist: equal ids.
        return isSamePlaylist(other);
    }

    public boolean isIdentical(Object other) {
        return this == other;
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /** The item at index, or null outside the list. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public String getPath(int index) {
        return isValidIndex(index) ? tracks.get(index).getPath() : null;
    }

    /** Index of this very item object, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            // Compares identity, not equals; another object with the same path is not found.
            if (tracks.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first item with this path, or -1. */
    public int indexOf(String path) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Takes a valid index; any other leaves the current index as it is. */
    public void setCurrentIndex(int index) {
        if (isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public boolean isCurrentIndex(int index) {
        // The -1 check keeps a -1 argument from matching when nothing is current.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Steps to the next track. A completed track is repeated under ONE_TRACK; past the last track
     * the list starts over unless repeat is OFF, which leaves the index and returns false.
     */
    public boolean moveToNext(AdvanceReason reason) {
        if (tracks.isEmpty()) {
            return false;
        }
        RepeatMode repeat = getRepeatMode();
        // Only a completed track repeats; any other reason still advances under ONE_TRACK.
        if (reason == AdvanceReason.COMPLETED && repeat == RepeatMode.ONE_TRACK && currentIndex != -1) {
            return true;
        }
        // From -1 this moves to 0, so the first call selects the first track.
        if (currentIndex + 1 < tracks.size()) {
            currentIndex++;
        }
        else if (repeat == RepeatMode.OFF) {
            return false;
        }
        else {
            // Example: with 3 tracks at index 2 and repeat not OFF, the index wraps to 0.
            currentIndex = 0;
        }
        return true;
    }

    /** Steps back; before the first track it goes to the last unless repeat is OFF (false). */
    public boolean moveToPrevious() {
        if (currentIndex > 0) {
            currentIndex--;
        }
        else if (tracks.isEmpty() || getRepeatMode() == RepeatMode.OFF) {
            return false;
        }
        else {
            currentIndex = tracks.size() - 1;
        }
        return true;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState state) {
        playerState = state;
    }

    public ShuffleMode getShuffleMode() {
        String mode = options.get(SHUFFLE);
        // A stored value must be an exact constant name; anything else makes valueOf throw
        // IllegalArgumentException.
        return mode == null ? ShuffleMode.SEQUENTIAL : ShuffleMode.valueOf(mode);
    }

    public void setShuffleMode(ShuffleMode mode) {
        options.put(SHUFFLE, mode.name());
    }

    RepeatMode getRepeatMode() {
        String mode = options.get(REPEAT);
        // Repeat defaults to OFF, so a playlist with no repeat option stops at its end.
        return mode == null ? RepeatMode.OFF : RepeatMode.valueOf(mode);
    }

    public void setRepeatMode(RepeatMode mode) {
        options.put(REPEAT, mode.name());
    }
}
