/*
 * Wraps an access-ordered LinkedHashMap, so both reads and writes count as use, and eviction
 * happens inside put. Every setter goes through itemFor, which creates an item the first time a
 * key is seen. Updating an untracked address therefore starts tracking it and can evict another
 * entry. Public methods lock on the map instance, except that setStatus calls its listener outside
 * the lock.
 */
package com.velvino.lgucutzuhraofln;

import com.velvino.lgucutzuhraofln.CacheItem.CacheItemStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An audio cache: web addresses mapped to the local files that hold their downloads. It keeps at
 * most maxSize entries; when one more is added, the one used longest ago is dropped and its file
 * deleted, which the deletion listener is told of.
 */
public class AudioCacheMap {

    public interface DeletionListener {
        void onDeletion(String key, String path, boolean success);
    }

    /**
     * With capacity zero every insert is evicted at once, so this map stays empty.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public AudioCacheControl.StatusListener statusChangeListener;
    public DeletionListener deletionListener;
    private final Map<String, CacheItem> items;

    public AudioCacheMap(final int maxSize, DeletionListener deletionListener) {
        this.deletionListener = deletionListener;
        // The third argument, true, makes get and put move an entry to the end, so the eldest
        // entry is the least recently used one.
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // This runs only after a new key is inserted. With maxSize 2, adding a third
                // distinct key makes the size 3, so the eldest entry is removed. Replacing an
                // existing key never gets here.
                if (size() <= maxSize) {
                    return false;
                }
                String path = eldest.getValue().path;
                if (path != null && new File(path).exists()) {
                    boolean success = new File(path).delete();
                    // The field is read through the outer instance, so a listener set after
                    // construction is still used.
                    if (AudioCacheMap.this.deletionListener != null) {
                        AudioCacheMap.this.deletionListener.onDeletion(eldest.getKey(), path, success);
                    }
                }
                // The entry is dropped even when its file was missing or could not be deleted; the
                // listener hears only about files that existed.
                return true;
            }
        };
    }

    /**
     * Called only with the lock held. The get also counts as a use, which moves an existing entry
     * to the newest position.
     */
    private CacheItem itemFor(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem(key);
            items.put(key, item);
        }
        return item;
    }

    /** Adds the entries of other that this cache does not track yet. */
    public synchronized void mergeFrom(AudioCacheMap other) {
        // This map's lock is held while getItems takes other's lock. The CacheItem objects are put
        // as they are, so later setters on either map change the same object.
        for (CacheItem item : other.getItems()) {
            if (!items.containsKey(item.key)) {
                items.put(item.key, item);
            }
        }
    }

    public synchronized List<CacheItem> getItems() {
        // Returns a copy, so callers can iterate without holding the lock. The order runs from
        // least to most recently used.
        return new ArrayList<CacheItem>(items.values());
    }

    public synchronized void putItem(CacheItem item) {
        items.put(item.key, item);
    }

    public synchronized void setProgress(String uri, int progress) {
        itemFor(uri).progress = progress;
    }

    /**
     * These are two separately locked steps, so a reader can see the new progress together with
     * the old status.
     */
    public void setProgress(String uri, int progress, CacheItemStatus status) {
        setProgress(uri, progress);
        setStatus(uri, status);
    }

    public void setStatus(String uri, CacheItemStatus status) {
        synchronized (this) {
            itemFor(uri).status = status;
        }
        // The field is copied to a local once, so the null check and the call see the same
        // listener.
        AudioCacheControl.StatusListener listener = statusChangeListener;
        if (listener != null) {
            listener.onStatusChanged(uri, status);
        }
    }

    public synchronized void setComplete(String uri, boolean complete) {
        itemFor(uri).complete = complete;
    }

    public synchronized void setTempPath(String uri, String path) {
        itemFor(uri).path = path;
    }

    public synchronized boolean isTracked(String uri) {
        return items.containsKey(uri);
    }

    public synchronized boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        // The item needs both a completed download and a path; an item that is tracked but still
        // downloading gives false.
        return item != null && item.complete && item.path != null;
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // Unknown keys get CacheItem.empty() instead of null and, unlike the setters, do not start
        // tracking.
        return item != null ? item : CacheItem.empty();
    }

    public CacheItemStatus getStatus(String uri) {
        return getItem(uri).status;
    }

    public String getPath(String uri) {
        return getItem(uri).path;
    }

    public String getFileName(String key) {
        String path = getPath(key);
        // A key that is untracked or has no path gives an empty name.
        return path != null ? new File(path).getName() : "";
    }

    public String getDirectory() {
        // This depends on AudioplayerApplication.onCreate having stored the application context.
        return new File(AudioplayerApplication.getContext().getCacheDir(), "audio").getPath();
    }

    /** A new file name in the cache folder for the download of uri, keeping its extension. */
    public String generateTempPath(String uri) {
        // For .../track.mp3 the name is track.mp3. An address with no slash keeps the whole
        // string, because lastIndexOf returns -1 and the substring starts at 0.
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // The extension is kept only if it is at most five characters long, dot included: .mp3 and
        // .flac pass, while .backup gives no extension.
        String extension = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
        // The hex hash plus the current time keeps repeated downloads of the same address apart.
        // Nothing here creates the folder or the file.
        return new File(getDirectory(), Integer.toHexString(uri.hashCode()) + "_"
                + System.currentTimeMillis() + extension).getPath();
    }
}
