/*
 * read parses a JSON array of items into a new bounded cache map. onHandleIntent runs on the
 * IntentService worker thread: it calls read, registers the map with AudioCacheService under the
 * archive name, then reports the outcome by local broadcast. read is static and uses only the
 * given context, which is why AudioCacheUpdater can call it directly to load an archive that is
 * not registered.
 */
package com.velvino.lgucutzuhraofln;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the cache archive FILENAME, registers the cache it holds under that name, and broadcasts
 * LOADED, FILE_NOT_FOUND or ERROR, echoing FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    private static final String EXTRA_FILENAME = "com.velvino.lgucutzuhraofln.extra.FILENAME";
    private static final String EXTRA_MERGE_AND_DELETE = "com.velvino.lgucutzuhraofln.extra.MERGE_AND_DELETE";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    /**
     * The whole file is copied into memory first so the JSON text is decoded once as UTF-8. A
     * missing file surfaces as FileNotFoundException from openFileInput, and callers handle that
     * case apart from other IOExceptions.
     */
    static AudioCacheMap read(Context context, String filename) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.openFileInput(filename)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, and the loop stops on any count that is not
            // positive.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        // The map has no deletion listener and holds defaultCacheSize entries. If the archive
        // lists more items than that, each put beyond the limit evicts the earliest one and
        // deletes its file, so only the last items listed are kept.
        AudioCacheMap cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        try {
            JSONArray items = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < items.length(); i++) {
                JSONObject json = items.getJSONObject(i);
                CacheItem item = new CacheItem(json.getString("key"));
                // optString with a null fallback keeps a missing path as null, and isCached then
                // reads the item as not cached.
                item.path = json.optString("path", null);
                // An unknown status name makes valueOf throw IllegalArgumentException, and the
                // catch below turns it into an IOException, the same as malformed JSON.
                item.status = CacheItem.CacheItemStatus.valueOf(json.getString("status"));
                item.progress = json.getInt("progress");
                item.complete = json.getBoolean("complete");
                cache.putItem(item);
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Not a cache archive: " + filename, e);
        }
        return cache;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        String result;
        try {
            // registerCache is reached only if read succeeds, so a failed load leaves the
            // registration under this name as it was.
            AudioCacheService.registerCache(filename, read(this, filename));
            result = "LOADED";
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        // The outcome is the action's suffix, for example ...AudioCacheLoader.broadcast.LOADED, so
        // a receiver needs one filter action for each outcome.
        Intent broadcast = new Intent("com.velvino.lgucutzuhraofln.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        // MERGE_AND_DELETE is only passed through to the receiver, defaulting to false.
        broadcast.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
