/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. onHandleIntent dispatches on the action string.
 * Each step records a PlaylistStatus in the instance field and in private SharedPreferences, so
 * the static isExpanding-style queries can read progress from any context. The static
 * currentPlaylist is shared between requests: LOAD and EXPAND replace it, and EXPAND and SAVE read
 * it. A CANCEL intent is acted on in onStartCommand on the main thread, where it flags the running
 * loader or expander while the worker is busy.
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

public class Audioplayer_1598928607_e73b4321d8_PlaylistManager extends IntentService {

    private static final String EXTRA_PREFIX = "com.velvino.lgucutzuhraofln.PlaylistManager.extra";
    private static final String ACTION_PREFIX
            = "com.velvino.lgucutzuhraofln.Audioplayer_1598928607_e73b4321d8.PlaylistManager";

    /**
     * Action suffixes are appended to ACTION_PREFIX, so the full intent action is the prefix plus
     * this string.
     */
    private static final String ACTION_LOAD = ".action.LOAD";
    public static final String ACTION_EXPAND = ".action.EXPAND";
    private static final String ACTION_SAVE = ".action.SAVE";
    private static final String ACTION_CANCEL = ".action.CANCEL";

    public static final String BROADCAST_ACTION_NOT_LOADED
            = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_EXPANDED
            = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ACTION_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ACTION_ERROR = ACTION_PREFIX + ".broadcast.ERROR";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID
            = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING
            = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";

    /**
     * Key under which setStatus persists the status name and getStatus reads it back.
     */
    private static final String PLAYLIST_STATUS_PREFS_KEY = "STATUS";

    private static final String NO_FILENAME = "";

    /**
     * Assigned in onCreate, so it is available before any intent is handled or broadcast is sent.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it survives across service instances and is visible to setCurrentPlaylist and
     * getCurrentPlaylist callers.
     */
    private static Playlist currentPlaylist;

    /**
     * The loader, expander and cancelled fields are volatile because onStartCommand and onDestroy
     * write them on the main thread while onHandleIntent reads them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;

    /**
     * Builds the intent for the LOAD action. Without this extra, onHandleIntent would apply its
     * one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(
                ACTION_PREFIX + ACTION_LOAD, null, context, Audioplayer_1598928607_e73b4321d8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // a max age of 0 disables the staleness check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Opens the file, compares the loader's timestamp with now and reads the playlist only when it
     * passes the age check. It returns null when the playlist is stale, missing, failed, cancelled
     * or unreadable. For example, with a max age of 1000 and a timestamp 1500 ms old, the age is
     * over the limit, so the status becomes STALE and null is returned. A timestamp in the future
     * gives a negative age and also counts as stale.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist result = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            final long now = System.currentTimeMillis();
            try {
                loader.open(this, filename);
                // If the loader was cancelled or failed after open, nothing is read, the status
                // stays LOADING, and the caller decides how to report it.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age_millisecs = now - loader.timestamp;
                    if (max_age_millisecs > 0 && (age_millisecs < 0 || age_millisecs > max_age_millisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the fresh playlist before onHandleIntent
                        // sends BROADCAST_ACTION_LOADED.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Returns UNKNOWN until some service instance has stored a status. The value is read from
     * preferences, not from a live instance, so it reflects the last persisted step.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(ACTION_PREFIX,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PLAYLIST_STATUS_PREFS_KEY)) {
            String valueOf_status = prefs.getString(PLAYLIST_STATUS_PREFS_KEY,
                    PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(valueOf_status);
        }

        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Audioplayer_1598928607_e73b4321d8_PlaylistManager() {
        super("Audioplayer_1598928607_e73b4321d8_PlaylistManager");
    }

    /**
     * A null or empty filename, or a null playlist, is reported as ERROR_SAVING without touching
     * storage. Otherwise the status moves SAVING to SAVED with a saved broadcast, or to
     * ERROR_SAVING with an error broadcast if the save throws IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && ! filename.equals("")) {
            setStatus(PlaylistStatus.SAVING);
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
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the in-memory status and persists it synchronously. Callers invoke this before
     * broadcastError, because the error broadcast carries the current status name.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatusPref(PLAYLIST_STATUS_PREFS_KEY, newStatus);
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void putStatusPref(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit writes synchronously, so a following getStatus from another component
                // sees the new value.
                editor.commit();
            }
        }
    }


    /**
     * The filename and playlist id extras are added only when non-null, so receivers must handle
     * their absence.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlist_id != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);

        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone. A loader that is loading, and any pending or
        // running expander, is cancelled so the worker can stop early.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD: the status is LOADING while work runs. Afterwards the outcome is checked in
            // this order: cancellation first, then a loaded playlist, then a not-loaded result
            // carrying the reason status (STALE, NOT_FOUND, ERROR_LOADING or LOADING).
            if ((ACTION_PREFIX + ACTION_LOAD).equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long max_age_millisecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 86400000);
                Playlist playlist = null;
                if ((filename != null) && ! NO_FILENAME.equals(filename)) {
                    playlist = loadPlaylist(filename, max_age_millisecs);
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_ACTION_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only on a successful, uncancelled
                            // load, before receivers are notified.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_ACTION_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ((ACTION_PREFIX + ACTION_EXPAND).equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = currentPlaylist;
                Playlist newPlaylist = null;
                if (playlist != null) {
                    final String in_playlist_id = playlist.id;
                    final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titles_res_id = intent
                            .getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                            0);
                    final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                            0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. If the flag is set, savePlaylist then
                    // reports ERROR_SAVING for it.
                    final boolean save_after_expanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before expansion started ends the request early with
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                expander.artwork = playlist.artwork;
                                expander.category = playlist.category;
                                expander.description = playlist.description;
                                expander.author = playlist.author;
                                final String[] fileNames = resources.getStringArray(files_res_id);
                                final String[] titles = resources.getStringArray(titles_res_id);
                                final String[] descriptions =
                                        resources.getStringArray(descriptions_res_id);
                                final String[] trackTypes =
                                        resources.getStringArray(track_types_res_id);
                                newPlaylist = expander.expand(fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancellation seen after expand takes priority over any result.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, in_playlist_id);
                    } else if (newPlaylist != null) {
                        // On success the order is: set status, notify AudioService, replace
                        // currentPlaylist and broadcast, then optionally save. A save therefore
                        // moves the status on to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(newPlaylist);
                        if (newPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_ACTION_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        if (save_after_expanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, in_playlist_id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((ACTION_PREFIX + ACTION_SAVE).equals(action)) {
                // SAVE writes whatever currentPlaylist holds at this moment to the given filename.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if ((ACTION_PREFIX + ACTION_CANCEL).equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Runs on the main thread immediately, unlike queued work, so it can flag an
            // in-progress load or expansion. stopSelf then ends the service once the worker
            // returns.
            if ((ACTION_PREFIX + ACTION_CANCEL).equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
