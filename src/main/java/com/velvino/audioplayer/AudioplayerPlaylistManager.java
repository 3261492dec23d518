/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Each step records a PlaylistStatus in a field
 * and also in private shared preferences, so the static query helpers can read the state from any
 * ContextWrapper without reaching the service instance. The loaded or expanded playlist is kept in
 * a static field that the package reads and writes through getPlaylist and setPlaylist, and EXPAND
 * and SAVE work on that playlist, so one must already have been loaded or set. Cancellation
 * arrives through onStartCommand on the main thread, and the worker sees it through volatile
 * fields.
 */
package com.velvino.audioplayer;

import com.velvino.lgucutzuhraofln.*;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioplayerPlaylistManager extends IntentService {

    /**
     * Every action and broadcast name below begins with this prefix, which getActionPrefix
     * exposes.
     */
    private static final String ACTION_PREFIX = "com.velvino.lgucutzuhraofln.Audioplayer_1598927010_9f1c5fb5fe.PlaylistManager.";

    /**
     * Shared-preferences file that holds only the "STATUS" key written by storeStatus.
     */
    private static final String PREFS_FILENAME = "com.velvino.lgucutzuhraofln.Audioplayer_1598927010_9f1c5fb5fe.PlaylistManager";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";


    /**
     * Extra keys use their own prefix and appear both in request intents and in outgoing
     * broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS";

    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save, and cancelled from the main thread by onStartCommand and
     * onDestroy while the worker may still be using it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set on the main thread by CANCEL and never cleared in this class, so every LOAD or EXPAND
     * still handled by this instance afterwards ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives any one service instance and is shared with the rest of the
     * package.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;



    public AudioplayerPlaylistManager() {
        // The name given to the IntentService worker thread.
        super("Audioplayer_1598927010_9f1c5fb5fe_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Get a reference to the broadcast manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * This runs on the main thread before the intent is queued, so CANCEL takes effect at once
     * even while the worker is busy with an earlier request. The super call still queues the
     * CANCEL intent, and onHandleIntent then does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels the loader and expander
                // again if they are still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, unlike the default applied
     * when the extra is missing.
     */
    static Intent createLoadIntent(Context app, String playlistFilename) {
        Intent i = new Intent(ACTION_LOAD,
                null, app, AudioplayerPlaylistManager.class);
        // Add extras.
        i.putExtra(EXTRA_FILENAME, playlistFilename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // Read the extras.
            setStatus(PlaylistStatus.LOADING);
            String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
            // The default is 1000*60*60*24 = 86,400,000 ms, one day, and applies only when the
            // intent has no such extra.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
            // A null filename also means the error broadcast carries no filename extra.
            if (playlistFilename == null || "".equals(playlistFilename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(playlistFilename, null);
            } else {
                Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillisecs);
                // Cancellation is checked before the result, so a load cancelled late reports
                // CANCELLED_LOADING even if a playlist was read.
                if (cancelled || (loader != null && loader.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(playlistFilename, null);
                } else if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(playlistFilename, null);
                } else if (playlist != null) {
                    if(playlist != null) {
                        // Notify the broadcast receivers that the playlist has been loaded.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast so receivers that call getPlaylist see the
                        // new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Broadcast an intent with the status of the load operation.
                    Intent broadcastIntent = new Intent();
                    // The status extra tells receivers why nothing was loaded: STALE, NOT_FOUND or
                    // ERROR_LOADING from loadPlaylist, or LOADING if the loader failed without
                    // throwing.
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            boolean saveAfterExpanding = false;
            Resources res = null;

            Playlist updatedPlaylist = null;
            // EXPAND works only on the playlist already held in the static field; without one it
            // fails at once.
            Playlist playlistToExpand = getPlaylist();
            if (playlistToExpand == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = playlistToExpand.id;

            // Read the extras.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this test, so the save flag is still read, and savePlaylist
            // later reports ERROR_SAVING for the null name.
            if (!"".equals(filename)) {
                saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistToExpand.id);
                return;
            } else if (playlistToExpand != null && (res = getResources()) != null) {
                // Kept in the field so CANCEL and onDestroy can stop the expansion while it runs
                // on the worker thread.
                expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                if (expander != null) {
                    // Each of the four ids must name a string-array resource; the 0 default is
                    // never a valid resource id, so getStringArray would throw
                    // Resources.NotFoundException.
                    String[] fileList = res.getStringArray(filesResId);
                    String[] titles = res.getStringArray(titlesResId);
                    String[] descriptions = res.getStringArray(descriptionsResId);
                    String[] trackTypes = res.getStringArray(trackTypesResId);

                    // Load the expander with the metadata from the playlist itself.
                    expander.description = playlistToExpand.description;
                    expander.artwork = playlistToExpand.artwork;
                    expander.author = playlistToExpand.author;
                    expander.category = playlistToExpand.category;

                    updatedPlaylist = expander.expand(fileList, titles, descriptions, trackTypes).build();
                }
            }
            // As with loading, cancellation wins over a built result.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (updatedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // This receives the expanded playlist, which also becomes currentPlaylist below.
                AudioService.onPlaylistExpanded(updatedPlaylist);

                if (updatedPlaylist != null) {
                    // Notify the broadcast receivers that the playlist has been expanded.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = updatedPlaylist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, updatedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                // Saving runs on the worker within this same request, so SAVED or ERROR_SAVING is
                // set after the EXPANDED broadcast.
                if (saveAfterExpanding) {
                    savePlaylist(updatedPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // SAVE saves the current shared playlist; a null playlist or a null or empty filename
            // ends in ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = getPlaylist();
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
                // The handling of the cancellation happens in onStartCommand().
        }
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left alone so a save in progress is not cancelled; the
        // expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Writes the playlist through a new loader and broadcasts SAVED on success. A null playlist, a
     * null or empty filename, or an IOException all end in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        boolean success = false;
        if (playlist != null &&
                playlistFilename != null && !"".equals(playlistFilename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the shared loader field, so a cancel during the save targets this loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, playlistFilename);
                    success = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(playlistFilename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        }
    }

    /**
     * Opens the file, then reads it only when its timestamp passes the age check, and returns null
     * in every other case. Every thrown failure sets a matching status, which onHandleIntent then
     * broadcasts.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before opening, so the time spent opening is not counted in
                // the age.
                long currentTime = System.currentTimeMillis();
                loader.open(this, playlistFilename);
                // If the loader was cancelled or failed without throwing, this returns null and
                // leaves the status unchanged.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long lastModifiedTime = loader.timestamp;
                    long ageMillisecs = currentTime - lastModifiedTime;
                    // Example: with maxAge 86,400,000 and a file written two days ago, the age
                    // 172,800,000 exceeds the limit and the status becomes STALE; a timestamp in
                    // the future gives a negative age and is STALE too.
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of the IOException one, because FileNotFoundException
                // is a subclass of IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            }catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    private void storeStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit writes synchronously, so readStatus in another component sees the new
                // value once setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Call this before broadcastError, which copies the current status into the broadcast.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        storeStatus("STATUS", status);
    }

    /**
     * Returns UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if
     * the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper app) {
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = app.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if(prefs.contains("STATUS")) {
                String value = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                currentStatus = PlaylistStatus.valueOf(value);
            }
        }
        return currentStatus;
    }

    private void broadcastPlaylistSaved(String playlistFilename) {
        // Notify the broadcast receivers that the playlist has been saved.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The filename and id extras are added only when non-null, so receivers must handle their
     * absence.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        // Notify the broadcast receivers that an error occurred.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }


    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replaces the shared playlist that the next EXPAND or SAVE will use.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These helpers read the persisted status, not the field, so they work without a running
     * service instance and reflect the last status set by any instance.
     */
    static boolean isExpanding(ContextWrapper app) {
        return readStatus(app) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper app) {
        PlaylistStatus status = readStatus(app);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper app) {
        PlaylistStatus status = readStatus(app);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
