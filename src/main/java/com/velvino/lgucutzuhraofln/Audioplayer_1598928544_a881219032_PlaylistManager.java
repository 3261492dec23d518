/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome through local broadcasts. Each request arrives as an intent with an action and
 * extras. onHandleIntent dispatches on that action, records progress through setStatus and ends
 * with a broadcast. setStatus also copies the status into a private shared preference, so the
 * static status checks can read it from any context. The last loaded or expanded playlist is kept
 * in a static field; expand and save work on that playlist, so a load or setCurrentPlaylist must
 * come first. Cancel intents are handled in onStartCommand rather than waiting in the queue.
 */
package com.velvino.lgucutzuhraofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1598928544_a881219032_PlaylistManager extends IntentService {
    /**
     * Last status set on this instance. broadcastError and the not-loaded broadcast read it, so
     * setStatus must run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Held so that onStartCommand and onDestroy, on the main thread, can cancel what the worker
     * thread is doing; volatile so each thread sees the latest reference.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a cancel intent and never cleared here, so once set, later loads or expands on
     * the same instance end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives the service instance; expand and save read the playlist from here.
     */
    private static Playlist currentPlaylist;

    private static final String BUILD_PREFIX = "com.velvino.lgucutzuhraofln.Audioplayer_1598928544_a881219032";

    private static final String STATUS = "STATUS";

    /**
     * Broadcast actions for receivers to filter on, all sharing this prefix.
     */
    private static final String BROADCAST_SUFFIX = BUILD_PREFIX  + ".PlaylistManager.broadcast.";
    public static final String PLAYLIST_LOADED = BROADCAST_SUFFIX + "PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED = BROADCAST_SUFFIX + "PLAYLIST_NOT_LOADED";
    public static final String ERROR = BROADCAST_SUFFIX + "ERROR";
    public static final String PLAYLIST_EXPANDED = BROADCAST_SUFFIX + "PLAYLIST_EXPANDED";
    public static final String PLAYLIST_SAVED = BROADCAST_SUFFIX + "PLAYLIST_SAVED";

    private static final String ACTION_SUFFIX = BUILD_PREFIX + ".PlaylistManager.action.";
    public static final String ACTION_LOAD = ACTION_SUFFIX + "LOAD";
    public static final String ACTION_EXPAND = ACTION_SUFFIX + "EXPAND";
    public static final String ACTION_SAVE = ACTION_SUFFIX + "SAVE";
    public static final String ACTION_CANCEL = ACTION_SUFFIX + "CANCEL";

    /**
     * Keys for intent extras; requests and broadcasts both use FILENAME, and broadcasts use
     * STATUS_KEY and PLAYLIST_ID.
     */
    private static final String EXTRA_SUFFIX = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.";
    public static final String FILENAME = EXTRA_SUFFIX + "FILENAME";
    public static final String MAX_AGE_MILLISECS = EXTRA_SUFFIX + "MAX_AGE_MILLISECS";
    public static final String FILES_RES_ID = EXTRA_SUFFIX + "FILES_RES_ID";
    public static final String TITLES_RES_ID = EXTRA_SUFFIX + "TITLES_RES_ID";
    public static final String DESCRIPTIONS_RES_ID = EXTRA_SUFFIX + "DESCRIPTIONS_RES_ID";
    public static final String TRACK_TYPES_RES_ID = EXTRA_SUFFIX + "TRACK_TYPES_RES_ID";
    public static final String SAVE_AFTER_EXPANDING = EXTRA_SUFFIX + "SAVE_AFTER_EXPANDING";
    public static final String STATUS_KEY = EXTRA_SUFFIX + "STATUS";
    public static final String PLAYLIST_ID = EXTRA_SUFFIX + "PLAYLIST_ID";

    public Audioplayer_1598928544_a881219032_PlaylistManager() {
        super("Audioplayer_1598928544_a881219032_PlaylistManager");
    }

    public static String getActionPrefix() { return BUILD_PREFIX + ".PlaylistManager."; }

    /**
     * Sends a max age of 0, which turns off the staleness test in loadPlaylist, so a saved copy of
     * any age is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598928544_a881219032_PlaylistManager.class);
        intent.putExtra(FILENAME, filename);
        intent.putExtra(MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Opens the file to read its timestamp, then reads the body only if the copy is not too old.
     * Returns null when the load is cancelled, fails, is stale, or the file is missing or
     * unreadable; the cancelled and failed cases leave the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before opening, so the age is measured from when the request
                // ran.
                long then = System.currentTimeMillis();
                loader.open(this, filename);
                if (loader.isCancelled() || loader.hasFailed())
                    return playlist;
                long age = (then - loader.timestamp);
                // Stale when a positive maxAge is set and the timestamp is in the future or older
                // than maxAge. Example: maxAge 86400000 (one day) with an age of 90000000 gives
                // STALE; a maxAge of 0 skips the test.
                if (0 < maxAge && (0 > age || maxAge < age)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = loader.read(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told before the caller broadcasts PLAYLIST_LOADED.
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    // Test to see if the playlist is being expanded
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return PlaylistStatus.EXPANDING.equals(getStatus(contextWrapper));
    }

    // Test to see if the playlist is being loaded or expanded
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return PlaylistStatus.LOADING.equals(status) || PlaylistStatus.EXPANDING.equals(status);
    }

    // Test to see if the playlist is being saved or expanded
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return PlaylistStatus.SAVING.equals(status) || PlaylistStatus.EXPANDING.equals(status);
    }

    // Get the status for the playlist manager, which is kept in a shared preference.
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences =
                contextWrapper.getSharedPreferences(BUILD_PREFIX + ".PlaylistManager", MODE_PRIVATE);
        // Returns UNKNOWN when nothing was ever stored. A stored value must be an enum name, as
        // saveStatus writes, or valueOf throws IllegalArgumentException.
        if (preferences != null && preferences.contains(STATUS)) {
            String statusString = preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, gets ERROR_SAVING and an error broadcast
     * before anything is written.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // A loader wrapping the playlist does the write. Keeping it in the field lets onDestroy
        // see it, and the SAVING status keeps onDestroy from cancelling it.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the in-memory field and the shared preference together, so both copies of the status
     * agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    // Stores the playlist and broadcasts it with the given action.
    private void broadcastPlaylist(String action, String filename, Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending because the intent carries only the playlist ID, and receivers fetch
        // the playlist itself through getCurrentPlaylist. playlist must be non-null.
        currentPlaylist = playlist;
        if (filename != null) {
            intent.putExtra(FILENAME, filename);
        }
        intent.putExtra(PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Persist the playlist manager status in a shared preference.
     */
    private void saveStatus(String counter, PlaylistStatus status) {
        SharedPreferences preferences =
                getSharedPreferences(BUILD_PREFIX + ".PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putString(counter, status.name());
                // commit writes synchronously, so the status is stored before the broadcast that
                // follows goes out.
                edit.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status set just before, which tells receivers which step failed.
        intent.putExtra(STATUS_KEY, status.name());
        if (filename != null) {
            intent.putExtra(FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts sent through this manager stay within the app's own process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader busy saving is left alone so the write can finish; a running or pending load is
        // marked CANCELLED.
        if (PlaylistStatus.SAVING != status && null != loader &&
                (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (null != expander && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(FILENAME);
            // A missing extra defaults to one day in milliseconds; createLoadIntent always sends
            // 0.
            long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);  // one day
            if (filename != null && !"".equals(filename)) {
                Playlist playlist = loadPlaylist(filename, maxAge);
                // The result is discarded if a cancel arrived during the load, whether it shows
                // through the flag or through the loader's own state.
                if (!cancelled && (loader == null || !loader.isCancelled()) &&
                        (expander == null || !expander.isCancelled())) {
                    if (playlist != null) {
                        broadcastPlaylist(PLAYLIST_LOADED, filename, playlist);
                    } else {
                        Intent notIntent = new Intent();
                        notIntent.setAction(PLAYLIST_NOT_LOADED);
                        notIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING, or still
                        // LOADING when the loader reported failure.
                        notIntent.putExtra(STATUS_KEY, status.name());
                        notIntent.putExtra(FILENAME, filename);
                        broadcastManager.sendBroadcast(notIntent);
                    }
                } else { // cancelled
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            } else { // fail quickly!
                // A null or empty filename fails without opening anything.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }

        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = null;
            Playlist currentPlaylist = Audioplayer_1598928544_a881219032_PlaylistManager.getCurrentPlaylist();
            boolean save = false;
            // Expanding needs a playlist already in memory; without one the request ends with
            // ERROR_EXPANDING.
            if (currentPlaylist != null) {
                // Expand current playlist
                Resources resources = getResources();
                String filename = intent.getStringExtra(FILENAME), playlistId = currentPlaylist.id;
                // The caller must supply all four array resource IDs, since each one is looked up
                // with getStringArray.
                int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(TITLES_RES_ID,  0);
                int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                boolean saveAfterExpanding = intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else if (currentPlaylist != null) {
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypesStringArray = resources.getStringArray(trackTypesResId);
                            // Metadata not passed to the expander's constructor is copied over, so
                            // the built playlist keeps it.
                            expander.description = currentPlaylist.description;
                            expander.author = currentPlaylist.author;
                            expander.artwork = currentPlaylist.artwork;
                            expander.category = currentPlaylist.category;
                            playlist = expander.expand(files, titles,
                                    descriptions, trackTypesStringArray).build();
                            // A null filename passes this test, but savePlaylist then rejects it
                            // with ERROR_SAVING.
                            save = !("".equals(filename)) && saveAfterExpanding;
                        }
                    }
                }

                // The user has requested a cancel;
                // ignore any playlist results from this operation
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);

                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // Notified with the expanded result.
                    AudioService.onPlaylistExpanded(playlist);
                    broadcastPlaylist(PLAYLIST_EXPANDED, null, playlist);

                    // If desired, save the expanded playlist
                    if (save) {
                        // Saving comes after the broadcast, so receivers get PLAYLIST_EXPANDED
                        // first and then a PLAYLIST_SAVED or ERROR broadcast.
                        savePlaylist(playlist, filename);
                    }

                } else { // couldn't expand for some reason
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else { // fail quickly!
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }

        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again; setting it here first marks the request as started
            // even when savePlaylist rejects its input.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = Audioplayer_1598928544_a881219032_PlaylistManager.getCurrentPlaylist();
            String filename = intent.getStringExtra(FILENAME);
            savePlaylist(playlist, filename);

        } else if (ACTION_CANCEL.equals(action)) {
            // The cancel request has already been processed by onStartCommand;
            // don't do anything more
        }
    }

    /**
     * Runs on the main thread as soon as an intent arrives, unlike onHandleIntent, which waits in
     * the queue, so a cancel reaches work already in progress. The cancel intent is still passed
     * to super and queued, and onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the service to stop; onDestroy then cancels any loader or expander work still
            // running or pending.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
