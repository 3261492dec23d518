/*
 * Applies one finished download to an archive file. It uses the cache registered in
 * AudioCacheService under that name if there is one. Otherwise it loads the file with
 * AudioCacheLoader.read, or starts an empty cache if the file does not exist. It then sets the
 * path, the completion flag and the status, and writes the whole cache back with
 * AudioCacheSaver.write.
 */
package com.velvino.lgucutzuhraofln;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED: records a finished download (KEY, PATH) in the cache archive
 * AUDIO_CACHE_FILENAME, which is not the one in use, and broadcasts SAVED or ERROR with the
 * request's extras.
 */
public class AudioCacheUpdater extends IntentService {

    private static final String EXTRA_PREFIX = "com.velvino.lgucutzuhraofln.extra.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioCacheSaver.runInForeground(this);
        String filename = intent.getStringExtra(EXTRA_PREFIX + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA_PREFIX + "KEY");
        String result = "SAVED";
        try {
            AudioCacheMap cache = AudioCacheService.getCache(filename);
            if (cache == null) {
                try {
                    cache = AudioCacheLoader.read(this, filename);
                } catch (FileNotFoundException e) {
                    // Only a missing file starts a new cache; any other read error falls through
                    // to the outer catch and reports ERROR without writing.
                    cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                }
            }
            // Each setter creates the item if KEY is not tracked yet, so an unknown key is added
            // to the cache.
            cache.setTempPath(key, intent.getStringExtra(EXTRA_PREFIX + "PATH"));
            cache.setComplete(key, true);
            cache.setStatus(key, CacheItem.CacheItemStatus.DOWNLOADED);
            AudioCacheSaver.write(this, filename, cache);
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent broadcast = new Intent("com.velvino.lgucutzuhraofln.AudioCacheUpdater.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // putExtras copies all of the request's extras, so receivers get the filename, key and
        // path back.
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
