package com.velvino.lgucutzuhraofln;

/**
 * One entry of an audio cache: the web address it was fetched from, the local file it is kept in,
 * and how far its download has come.
 */
public class CacheItem {

    public enum CacheItemStatus { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public final String key;
    public String path;
    /**
     * New items start READY, not QUEUED.
     */
    public CacheItemStatus status = CacheItemStatus.READY;
    public int progress;
    /** Whether the file at path holds the whole download. */
    public boolean complete;

    public CacheItem(String key) {
        this.key = key;
    }

    /** An item that stands for no entry at all. */
    public static CacheItem empty() {
        // Each call builds a new item with a null path and READY status. Two such items are never
        // the same object.
        return new CacheItem("");
    }
}
