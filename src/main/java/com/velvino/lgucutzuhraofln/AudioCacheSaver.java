/*
 * write turns every item of a cache into a JSON object and replaces the archive file with the
 * resulting array. onHandleIntent looks up the cache registered under the requested name through
 * AudioCacheService, writes it, and reports the outcome by local broadcast. write and
 * runInForeground are static and are also used by AudioCacheUpdater. The field names written here
 * are the ones AudioCacheLoader.read parses.
 */
package com.velvino.lgucutzuhraofln;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the cache registered under FILENAME into the archive of that name in the app's files
 * folder, a JSON list of the cache's items, and broadcasts SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {

    private static final String EXTRA_FILENAME = "com.velvino.lgucutzuhraofln.extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** A service started with startForegroundService must show a notification. */
    static void runInForeground(Service service) {
        // The builder is given the channel id audio_cache; on Android 8 and later a notification
        // posts only to a channel that exists.
        service.startForeground(R.id.audio_cache_notification,
                new NotificationCompat.Builder(service, "audio_cache")
                        .setSmallIcon(android.R.drawable.stat_sys_download).build());
    }

    static void write(Context context, String filename, AudioCacheMap cache) throws IOException {
        JSONArray items = new JSONArray();
        try {
            // getItems returns a snapshot, so the cache's lock is not held while the file is
            // written.
            for (CacheItem item : cache.getItems()) {
                // On Android, JSONObject.put with a null value leaves the key out, and the
                // loader's optString reads it back as null.
                items.put(new JSONObject().put("key", item.key).put("path", item.path)
                        .put("status", item.status.name()).put("progress", item.progress)
                        .put("complete", item.complete));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // MODE_PRIVATE truncates any existing archive of that name, so each save writes the whole
        // cache.
        try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            out.write(items.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        runInForeground(this);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache = AudioCacheService.getCache(filename);
        // ERROR is the default, so a name with no registered cache also reports ERROR, with
        // nothing logged.
        String result = "ERROR";
        if (cache != null) {
            try {
                write(this, filename, cache);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent("com.velvino.lgucutzuhraofln.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
