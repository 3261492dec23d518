/*
 * Holds a playlist's id, name, metadata and tracks, plus two helpers that produce one.
 * PlaylistLoader reads a playlist from a JSON file in the app's files folder, or writes one there.
 * PlaylistExpander builds a playlist from parallel arrays. Both track progress in a volatile
 * LoaderState that another thread may set to CANCELLED. open, read, expand and build check that
 * state and stop, or return null, once it is set. A load is open followed by read. open keeps the
 * parsed JSON and the file's modification time, and read turns that JSON into a Playlist.
 */
package com.velvino.lgucutzuhraofln;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A named list of tracks with its metadata. Playlists are kept as JSON files in the app's files
 * folder; the file's modification time tells when it was saved.
 */
public class Playlist {

    public final String id;
    public final String name;
    public String description;
    public String artwork;
    public String author;
    public String category;
    /**
     * The list is final and is filled in place by read and build rather than replaced.
     */
    public final List<AudioItem> tracks = new ArrayList<AudioItem>();

    public Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads a playlist file (open, then read) or writes one (save). Its state may be set to
     * CANCELLED from another thread, which stops a load before the playlist is built.
     */
    public static class PlaylistLoader {

        public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /**
         * Volatile, so a CANCELLED written by another thread is seen by the loading thread without
         * locking.
         */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the file that was opened was saved, in milliseconds. */
        public long timestamp;
        private Playlist playlist;
        private JSONObject json;

        public PlaylistLoader() {
        }

        /**
         * The playlist that save writes out.
         */
        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public void open(Context context, String fileName) throws IOException {
            // Once cancelled, open does nothing, and the state stays CANCELLED.
            if (isCancelled()) {
                return;
            }
            state = LoaderState.RUNNING;
            try {
                // This is the same file openFileInput reads, so its modification time can be taken
                // once parsing succeeds.
                File file = new File(context.getFilesDir(), fileName);
                String text;
                try (InputStream in = context.openFileInput(fileName)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // The whole file is collected before decoding. A multi-byte UTF-8 character
                    // split across two 8192-byte reads is therefore decoded whole.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                }
                // Only the parsed object is kept. Building the Playlist waits for read, so a
                // cancel between the two calls still stops it.
                json = new JSONObject(text);
                // lastModified returns 0 when the time cannot be read.
                timestamp = file.lastModified();
            } catch (JSONException e) {
                // A parse failure is rethrown as IOException, so callers handle one exception
                // type, and the state is FAILED either way.
                state = LoaderState.FAILED;
                throw new IOException("Not a playlist: " + fileName, e);
            } catch (IOException e) {
                state = LoaderState.FAILED;
                throw e;
            }
            // A cancel that arrives during the read leaves the state CANCELLED instead of DONE,
            // even though json and timestamp are already set.
            if (!isCancelled()) {
                state = LoaderState.DONE;
            }
        }

        /** Builds the playlist from the file opened last, or null when none was opened. */
        public Playlist read(Context context) throws IOException {
            // json stays null until an open has parsed a file, including when open returned early
            // because it was cancelled.
            if (json == null || isCancelled()) {
                return null;
            }
            try {
                // id and tracks are required and throw when missing; the other fields fall back to
                // null when absent. For example, {"id":"a","tracks":[]} gives a playlist with a
                // null name and no tracks.
                Playlist result = new Playlist(json.getString("id"), json.optString("name", null));
                result.description = json.optString("description", null);
                result.artwork = json.optString("artwork", null);
                result.author = json.optString("author", null);
                result.category = json.optString("category", null);
                // Each track needs a url. Its title, description and type may be absent and then
                // become null.
                JSONArray tracks = json.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    result.tracks.add(new AudioItem(track.getString("url"), track.optString("title", null),
                            track.optString("description", null), track.optString("type", null)));
                }
                return result;
            } catch (JSONException e) {
                // A missing required field marks the loader FAILED, as open does for a file that
                // is not JSON.
                state = LoaderState.FAILED;
                throw new IOException("Not a playlist", e);
            }
        }

        public void save(Context context, String fileName) throws IOException {
            // Unlike open, save does not check for CANCELLED. It replaces whatever state there was
            // with RUNNING.
            state = LoaderState.RUNNING;
            try {
                JSONObject out = new JSONObject();
                out.put("id", playlist.id);
                out.put("name", playlist.name);
                // In org.json, put with a null value removes the key. A null description, artwork,
                // author or category, or a null track title, description or type, is left out of
                // the file, and read's optString gives it back as null.
                out.put("description", playlist.description);
                out.put("artwork", playlist.artwork);
                out.put("author", playlist.author);
                out.put("category", playlist.category);
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.tracks) {
                    tracks.put(new JSONObject().put("url", item.url).put("title", item.title)
                            .put("description", item.description).put("type", item.type));
                }
                out.put("tracks", tracks);
                // MODE_PRIVATE replaces any file of the same name. The file's modification time
                // becomes the save time, which a later open reports as timestamp.
                try (OutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                    stream.write(out.toString().getBytes(StandardCharsets.UTF_8));
                }
                state = LoaderState.DONE;
            } catch (JSONException e) {
                // As in open, either kind of failure leaves FAILED and surfaces as IOException.
                state = LoaderState.FAILED;
                throw new IOException(e);
            } catch (IOException e) {
                state = LoaderState.FAILED;
                throw e;
            }
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }
    }

    /**
     * Builds a playlist from a base playlist's id, name and metadata and four parallel arrays:
     * one file, title, description and track type for each track.
     */
    public static class PlaylistExpander {

        private final String id;
        public String name;
        public String description;
        public String artwork;
        public String author;
        public String category;
        private final List<AudioItem> tracks = new ArrayList<AudioItem>();
        /**
         * Uses PlaylistLoader's states. expand moves it from PENDING through RUNNING to DONE, and
         * cancel can set CANCELLED from any thread at any point.
         */
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * titles, descriptions and trackTypes must each have at least files.length entries, and
         * index i of each array makes track i. For example, two files with one title throws
         * ArrayIndexOutOfBoundsException at i = 1, after track 0 was added.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            if (isCancelled()) {
                return this;
            }
            state = PlaylistLoader.LoaderState.RUNNING;
            // The cancel flag is checked before each track, so a cancel stops the loop at the next
            // index and keeps the tracks added so far.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                tracks.add(new AudioItem(files[i], titles[i], descriptions[i], trackTypes[i]));
            }
            // A cancel during the loop keeps CANCELLED rather than DONE.
            if (!isCancelled()) {
                state = PlaylistLoader.LoaderState.DONE;
            }
            return this;
        }

        /** The expanded playlist, or null when the expansion was cancelled. */
        public Playlist build() {
            // Only a cancel is checked. Calling build on a PENDING expander returns a playlist
            // with metadata but no tracks.
            if (isCancelled()) {
                return null;
            }
            Playlist playlist = new Playlist(id, name);
            playlist.description = description;
            playlist.artwork = artwork;
            playlist.author = author;
            playlist.category = category;
            // The AudioItem references are copied into the new playlist's own list, so later
            // expand calls do not change a playlist already built.
            playlist.tracks.addAll(tracks);
            return playlist;
        }

        public void cancel() {
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }
    }
}
