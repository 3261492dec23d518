/*
 * Declares what a bound client can do with an audio cache: start, cancel or delete downloads keyed
 * by address, merge or select archive files, and ask about an item, whether it is tracked or
 * cached, its path, file name and folder.
 */
package com.velvino.lgucutzuhraofln;

import android.app.PendingIntent;

/**
 * What a client of the bound AudioCacheService calls.
 */
public interface AudioCacheControl {

    interface StatusListener {
        void onStatusChanged(String uri, CacheItem.CacheItemStatus status);
    }

    boolean startDownload(String fromURI, boolean overwrite, boolean autoplay, PendingIntent completedIntent);

    boolean download(String fromURI);

    void cancelDownload(String fromURI);

    boolean deleteItem(String fromURI);

    void mergeCache(String filename);

    void selectFile(String filename);

    CacheItem getItem(String key);

    boolean isTracked(String fileName);

    boolean isCached(String fileName);

    String getPath(String fileName);

    String getFileName(String key);

    String getDirectory();
}
