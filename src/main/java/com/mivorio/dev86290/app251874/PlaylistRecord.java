/*
 * Converts a playlist to and from its JSON file. A record made from a Playlist is written with
 * write; an empty record is filled by load and then turned into a Playlist. The volatile state
 * lets another thread cancel or check a load, and parse failures end as ERROR instead of throwing.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A playlist as its JSON file holds it, with the state of the load or save working on it. File:
 * {"id", "name", "description", "timestamp" (ms the playlist was built), "current" (index),
 * "options" and "properties" (string maps), "tracks": [{"title", "artist", "album", "type"
 * (SourceType name), "source", "image", "description", "position"}]}.
 */
final class PlaylistRecord {
    /**
     * Volatile so a cancel from another thread is seen by whoever checks the state after load.
     */
    volatile TaskState state = TaskState.PENDING;
    long timestamp;
    /**
     * -1 when the file gives no current index.
     */
    int current = -1;
    String id;
    String name;
    String description;
    final Map<String, String> options = new HashMap<>();
    final Map<String, String> properties = new HashMap<>();
    final List<AudioItem> tracks = new ArrayList<>();

    PlaylistRecord() {
    }

    PlaylistRecord(Playlist playlist) {
        id = playlist.getId();
        name = playlist.getName();
        description = playlist.getDescription();
        timestamp = playlist.timestamp;
        current = playlist.getCurrentIndex();
        options.putAll(playlist.getOptions());
        properties.putAll(playlist.getProperties());
        // The list holds the playlist's own AudioItem objects, not copies.
        tracks.addAll(playlist.getTracks());
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /** Reads the app-private file; a missing file throws FileNotFoundException, bad content sets ERROR. */
    void load(Context context, String filename) throws IOException {
        // Only PENDING moves to RUNNING, so a cancelled record stays cancelled through the whole
        // load.
        if (state == TaskState.PENDING) {
            state = TaskState.RUNNING;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream even when reading fails; an IOException here
        // reaches the caller.
        try (InputStream in = context.openFileInput(filename)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the file, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            // id, name, timestamp, tracks and each track's type and source are required: a missing
            // one throws JSONException and sets ERROR. Other fields fall back to empty, -1 or 0.
            id = json.getString("id");
            name = json.getString("name");
            description = json.optString("description");
            timestamp = json.getLong("timestamp");
            current = json.optInt("current", -1);
            readMap(json.optJSONObject("options"), options);
            readMap(json.optJSONObject("properties"), properties);
            JSONArray list = json.getJSONArray("tracks");
            for (int i = 0; i < list.length(); i++) {
                JSONObject t = list.getJSONObject(i);
                AudioItemBuilder item = new AudioItemBuilder();
                item.title = t.optString("title");
                item.artist = t.optString("artist");
                item.album = t.optString("album");
                // A type that is no SourceType constant name throws IllegalArgumentException, also
                // caught below.
                item.sourceType = SourceType.valueOf(t.getString("type"));
                item.source = t.getString("source");
                item.imageUri = t.optString("image");
                item.description = t.optString("description");
                item.position = t.optInt("position");
                tracks.add(item.build());
            }
            // Only a running load becomes DONE; a record cancelled meanwhile keeps CANCELLED
            // although its fields were read.
            if (state == TaskState.RUNNING) {
                state = TaskState.DONE;
            }
        }
        catch (JSONException | IllegalArgumentException e) {
            // Fields read before the failure stay set, so callers must check the state before
            // using the record.
            state = TaskState.ERROR;
        }
    }

    private static void readMap(JSONObject json, Map<String, String> into) throws JSONException {
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                into.put(key, json.getString(key));
            }
        }
    }

    void write(DataOutputStream output) throws IOException {
        List<Object> list = new ArrayList<>();
        for (AudioItem t : tracks) {
            list.add(map("title", t.title, "artist", t.artist, "album", t.album, "type", t.sourceType.name(),
                    "source", t.source, "image", t.imageUri, "description", t.description, "position", t.position));
        }
        // Written as UTF-8 bytes in the layout load reads back; the stream is neither flushed nor
        // closed here, which is left to the caller.
        output.write(new JSONObject(map("id", id, "name", name, "description", description, "timestamp", timestamp,
                "current", current, "options", options, "properties", properties, "tracks", list))
                .toString().getBytes("UTF-8"));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        // Insertion-ordered, so entries keep the order in which they are listed.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Arguments alternate key and value; keys must be Strings and the count must be even.
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }
}
