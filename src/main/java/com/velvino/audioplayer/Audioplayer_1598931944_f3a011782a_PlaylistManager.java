/*
 * Background service that loads, expands and saves one shared playlist, handling each request on
 * the IntentService worker thread one at a time and reporting the outcome through local
 * broadcasts. Every step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so other components can poll it through the static isLoading, isSaving and
 * isExpanding helpers. A successful load or expand replaces the static currentPlaylist, which
 * later EXPAND and SAVE requests read, so an expand needs a playlist set first. Cancellation
 * arrives through onStartCommand on the main thread and reaches the worker through volatile
 * fields.
 */
package com.velvino.audioplayer;

import com.velvino.lgucutzuhraofln.*;
import android.app.IntentService;
import android.content.Context;
import android.content.res.Resources;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1598931944_f3a011782a_PlaylistManager extends IntentService {

    public static final String ACTION_CANCEL = "com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = "com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.action.SAVE";
    public static final String BROADCAST_ERROR = "com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_FILENAME = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Shared across service instances and with callers through the static getter and setter; null
     * until a load, an expand or setCurrentPlaylist sets it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy, on the main thread, mark it cancelled while
     * the worker uses it; replaced by each load and each save.
     */
    private volatile Playlist.PlaylistLoader playlistStorage;
    /**
     * Created for each expand and cancelled from the main thread in the same way as
     * playlistStorage.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set by a CANCEL request; the worker checks it after a load and before an expand.
     */
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate, which Android runs before any intent is handled; every broadcast goes
     * through it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Last status passed to setStatus; error and not-loaded broadcasts send its name in
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private static final String STATUS_KEY = "STATUS";

    public Audioplayer_1598931944_f3a011782a_PlaylistManager() {
        super("Audioplayer_1598931944_f3a011782a_PlaylistManager");
    }

    /**
     * ACTION_LOAD and EXTRA_FILENAME are private, so this factory builds the load request for
     * callers.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.action.LOAD", null, context, Audioplayer_1598931944_f3a011782a_PlaylistManager.class);
        intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", filename);
        // a max age of 0 disables the staleness check
        intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Opens the stored playlist and reads it only when it is fresh enough, otherwise returning
     * null with the reason left in status. Example: with maxAgeMillis 86400000 and a file saved
     * 3600000 ms ago, age is 3600000, inside the window, so it is read and marked FRESH; a file
     * saved two days ago, or with a timestamp later than now (negative age), is marked STALE and
     * not read. A cancelled or failed open returns null without a status change, so status stays
     * LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist loadedPlaylist = null;
        PlaylistStatus playlistStatus;
        Playlist playlist = null;
        playlistStorage = new Playlist.PlaylistLoader();
        if (playlistStorage != null) {
            try {
                // Now is sampled before open, so age is measured from the start of the load.
                long timeMillis = System.currentTimeMillis();
                playlistStorage.open(this, filename);
                if (playlistStorage.isCancelled()) {
                    playlist = loadedPlaylist;
                } else {
                    if (playlistStorage.hasFailed()) {
                        playlist = loadedPlaylist;
                    } else {
                        long lastModified = playlistStorage.timestamp;
                        long age = timeMillis - lastModified;
                        if (maxAgeMillis <= (long) 0 || (age >= (long) 0 && age <= maxAgeMillis)) {
                            loadedPlaylist = playlistStorage.read(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService is told of the playlist here, before onHandleIntent
                            // checks for cancellation and broadcasts.
                            AudioService.onPlaylistLoaded(loadedPlaylist);
                            return loadedPlaylist;
                        }
                        setStatus(PlaylistStatus.STALE);
                    }
                    playlist = loadedPlaylist;
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, NOT_FOUND, apart from other IO failures.
                playlistStatus = PlaylistStatus.NOT_FOUND;
                setStatus(playlistStatus);
                playlist = loadedPlaylist;
            } catch (IOException e) {
                e.printStackTrace();
                playlistStatus = PlaylistStatus.ERROR_LOADING;
                setStatus(playlistStatus);
                playlist = loadedPlaylist;
            }
        }
        return playlist;
    }

    /**
     * Reads the status setStatus last committed, from the same preference file; UNKNOWN when
     * nothing has been stored. Enum valueOf throws IllegalArgumentException if the stored text is
     * not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus;
        SharedPreferences sharedPreferences;
        playlistStatus = PlaylistStatus.UNKNOWN;
        sharedPreferences = contextWrapper.getSharedPreferences("com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return playlistStatus;
        }
        if (sharedPreferences.contains(STATUS_KEY)) {
            return PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_KEY, playlistStatus.name()));
        }
        return playlistStatus;
    }

    /**
     * Shared prefix of the action and broadcast names; the EXTRA_ keys use a shorter prefix and do
     * not start with it.
     */
    public static String getExtraPrefix() {
        return "com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.";
    }

    /**
     * Lets callers set the playlist that EXPAND and SAVE work on without a load.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to filename and broadcasts PLAYLIST_SAVED, or sets ERROR_SAVING and
     * sends an error broadcast. A null playlist or a null or empty filename fails at once without
     * touching storage; otherwise a new loader wrapping the playlist replaces playlistStorage.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set before writing so onDestroy leaves this loader alone and isSaving reports
        // true meanwhile.
        setStatus(PlaylistStatus.SAVING);
        playlistStorage = new Playlist.PlaylistLoader(playlist);
        if (playlistStorage == null) {
            return;
        }
        try {
            playlistStorage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the in-memory status and the stored copy in step; commit writes synchronously, so
     * static readers see the new value once this returns.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        storeStatus(STATUS_KEY, playlistStatus);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void storeStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor == null) {
            return;
        }
        editor.putString(key, playlistStatus.name());
        editor.commit();
    }

    /**
     * Sends the ERROR broadcast carrying the current status name, so setStatus must run first for
     * the right cause to be reported; filename and playlist ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return PlaylistStatus.EXPANDING == readStatus(contextWrapper);
    }

    /**
     * True while a load or an expand is under way.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        if (PlaylistStatus.LOADING != playlistStatus) {
            if (PlaylistStatus.EXPANDING != playlistStatus) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * True for SAVING and also for EXPANDING, whether or not that expand goes on to save.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        if (PlaylistStatus.SAVING != playlistStatus) {
            if (PlaylistStatus.EXPANDING != playlistStatus) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels any pending or running load and expand, but leaves the loader alone while status is
     * SAVING, so a save in progress is not marked cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
                playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Dispatches on the action. Each branch except CANCEL sets a starting status and ends in one
     * outcome broadcast; an expand with saving sends the expand broadcast followed by the save's
     * own.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Intent broadcast;
        String filename;
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            filename = intent.getStringExtra(EXTRA_FILENAME);
            // defaults to one day
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // A null or empty filename is rejected before any storage work, as ERROR_LOADING.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // A result is published only if nothing was cancelled: not the flag, the loader or the
            // expander; otherwise the request ends as CANCELLED_LOADING even when a playlist was
            // read.
            if (!cancelled && (playlistStorage == null || !playlistStorage.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
                if (playlist != null) {
                    broadcast = new Intent();
                    broadcast.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    broadcast.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", filename);
                    broadcast.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(broadcast);
                    return;
                }
                // Null covers stale, missing, failed and cancelled opens; receivers tell them
                // apart by the STATUS extra, which still reads LOADING after a cancelled or failed
                // open.
                broadcast = new Intent();
                broadcast.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS", status.name());
                broadcast.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", filename);
                broadcastManager.sendBroadcast(broadcast);
                return;
            } else {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // Expand works on the playlist left by an earlier load, expand or setCurrentPlaylist;
            // with none it fails as ERROR_EXPANDING.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist sourcePlaylist = currentPlaylist;
            if (sourcePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = sourcePlaylist.id;
            Resources resources;
            // All four array resource IDs must be supplied; each defaults to 0, which names no
            // resource, and Resources.getStringArray throws Resources.NotFoundException for an ID
            // it cannot find.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            filename = intent.getStringExtra(EXTRA_FILENAME);
            boolean saveAfterExpanding = false;
            // A null filename passes this test, so with the flag set a save is attempted and
            // savePlaylist reports ERROR_SAVING.
            if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                saveAfterExpanding = true;
            }
            Playlist expandedPlaylist = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourcePlaylist.id);
                return;
            } else {
                resources = getResources();
                if (resources != null) {
                    playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                    if (playlistExpander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        // The expander copies the source's author, artwork, description and
                        // category, then builds a new playlist from the four arrays.
                        Playlist.PlaylistExpander expander = playlistExpander;
                        expander.author = sourcePlaylist.author;
                        expander.artwork = sourcePlaylist.artwork;
                        expander.description = sourcePlaylist.description;
                        expander.category = sourcePlaylist.category;
                        expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Checked after expand returns, because a CANCEL on the main thread can cancel the
            // expander while it runs; the ID taken before expanding is reported.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (expandedPlaylist != null) {
                // The playlist becomes current and the broadcast goes out before any save, so
                // receivers see EXPANDED even if the save then fails.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null) {
                    broadcast = new Intent();
                    broadcast.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598931944_f3a011782a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expandedPlaylist;
                    broadcast.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
                return;
            }
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
            return;
        } else if (ACTION_SAVE.equals(action)) {
            // SAVING is set here as well as inside savePlaylist, so status reads SAVING from the
            // start of the request; a null currentPlaylist becomes ERROR_SAVING there.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // cancellation is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL reaches the job already
     * running instead of waiting behind it. The CANCEL intent is still passed to super and so can
     * later reach onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStorage != null) {
                    playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
