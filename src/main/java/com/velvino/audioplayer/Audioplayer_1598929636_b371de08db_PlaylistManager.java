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

/**
 * An IntentService subclass for handling asynchronous playlist requests in a service on a
 * separate handler thread.
 * <p />
 * Few commands are supported:
 * <ul>
 * <li>{@link #ACTION_LOAD} loads a playlist from a file on the device.</li>
 * <li>{@link #ACTION_EXPAND} expands the current playlist with the string arrays given as resource
 * ids. It can also save the expanded playlist on the device after expansion completes.</li>
 * <li>{@link #ACTION_SAVE} saves the playlist on the device.</li>
 * </ul>
 * Pending tasks can be cancelled via {@link #ACTION_CANCEL}, which, however, is best effort as
 * playlist loading/expanding/saving might not be cancelled in mid-operation.
 */
public class Audioplayer_1598929636_b371de08db_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives each service instance and stays readable by other
     * components through getCurrentPlaylist between requests.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and flip the state of
     * the loader and expander that onHandleIntent is driving on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Volatile for the same reason as the loader: cancel and onDestroy read it on the main thread.
     */
    private volatile Playlist.PlaylistExpander builder;
    /**
     * onDestroy reads this on the main thread to spare a running save, and broadcasts carry its
     * name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by ACTION_CANCEL and never reset; it only matters for the rest of
     * this instance, since stopSelf ends the instance.
     */
    private volatile boolean cancelled;
    /**
     * Set in onCreate; every broadcast comes from onHandleIntent, which runs only after that.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * All action names share the prefix from getPackagePrefix, so callers and receivers must build
     * them the same way to match.
     */
    private static final String ACTION_LOAD = Audioplayer_1598929636_b371de08db_PlaylistManager.getPackagePrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = Audioplayer_1598929636_b371de08db_PlaylistManager.getPackagePrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = Audioplayer_1598929636_b371de08db_PlaylistManager.getPackagePrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = Audioplayer_1598929636_b371de08db_PlaylistManager.getPackagePrefix() + "action.CANCEL";

    private static final String ACTION_PLAYLIST_LOADED = Audioplayer_1598929636_b371de08db_PlaylistManager.getPackagePrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = Audioplayer_1598929636_b371de08db_PlaylistManager.getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = Audioplayer_1598929636_b371de08db_PlaylistManager.getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = Audioplayer_1598929636_b371de08db_PlaylistManager.getPackagePrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = Audioplayer_1598929636_b371de08db_PlaylistManager.getPackagePrefix() + "broadcast.ERROR";

    /**
     * Extras keys are literal strings, separate from the action prefix; senders and receivers must
     * use these exact keys.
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
     * Key under which the status name is stored; readStatus parses it back with valueOf, so it
     * must always hold a PlaylistStatus name.
     */
    private static final String PREF_STATUS = "STATUS";

    /**
     * The default amount of time in milliseconds that an on-disk playlist file will be considered
     * "fresh" and valid when a load request gives no maximum age. Expressed as 24 hours' worth of
     * milliseconds.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;

    /**
     * The name is given to the worker thread that runs onHandleIntent.
     */
    public Audioplayer_1598929636_b371de08db_PlaylistManager() {
        super("Audioplayer_1598929636_b371de08db_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Get the broadcaster for publishing events.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called on the main thread, possibly while onHandleIntent is still working on the worker
     * thread.
     */
    @Override
    public void onDestroy() {
        // Signal the loader and the expander to halt ongoing work, unless we're saving.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isPending() || loader.isRunning())) {
            // A loader in use for saving is left running, so a write already in progress is not
            // abandoned; the expander is cancelled whatever the status.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect right away
     * instead of waiting behind the queued work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Signal the loader and the expander to halt ongoing work before stopping.
                if (this.loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.builder != null) {
                    builder.cancel();
                }
                // The cancel intent is still passed to super, so it is queued too and reaches the
                // empty branch in onHandleIntent.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // Handle playlist loads, expansions and saves.
            if (ACTION_LOAD.equals(action)) {
                // Status is persisted before the filename check, so readers of the stored status
                // see LOADING even for a request that fails right away.
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to 24 hours; createLoadIntent passes 0 to skip the
                // age check.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                // With no max-age extra, maxAge is 1000 * 60 * 60 * 24 = 86400000 ms; the int
                // product is below Integer.MAX_VALUE, so it is exact before widening to long.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // A stale, missing or unreadable file yields null, with the reason already
                    // recorded in status by loadPlaylist.
                    Playlist result = loadPlaylist(filename, maxAge);
                    // Playlist loading could have been cancelled.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (builder != null && builder.isCancelled())) {
                        // A cancelled load leaves currentPlaylist unchanged, even when
                        // loadPlaylist already handed the playlist to AudioService.
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (result != null) { // Respond to a successful load.
                        if (result != null) {
                            final Intent successIntent = new Intent();
                            successIntent.setAction(ACTION_PLAYLIST_LOADED);
                            successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The new playlist is published before the broadcast is sent, so
                            // receivers that call getCurrentPlaylist see it.
                            currentPlaylist = result;
                            successIntent.putExtra(EXTRA_FILENAME, filename);
                            successIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            // LocalBroadcastManager.sendBroadcast delivers later on the main
                            // thread, not during this call.
                            broadcaster.sendBroadcast(successIntent);
                        }
                    } else { // Broadcast unsuccessful status.
                        final Intent errorIntent = new Intent();
                        errorIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status left by loadPlaylist, such as STALE or NOT_FOUND, so
                        // receivers can tell why nothing was loaded.
                        errorIntent.putExtra(EXTRA_STATUS, status.name());
                        errorIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(errorIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored before the source is checked, so a missing current playlist
                // passes through EXPANDING before ERROR_EXPANDING.
                updateStatus(PlaylistStatus.EXPANDING);
                // A snapshot of the static field, so a concurrent setCurrentPlaylist does not
                // change the source partway through the expansion.
                final Playlist source = currentPlaylist;
                if (source != null) {
                    final String playlistId = source.id;
                    // An absent resource id extra defaults to 0, which getStringArray does not
                    // accept as a valid resource.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId
                            = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both the flag and a filename; savePlaylist also rejects a null
                    // filename and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !("".equals(filename)) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist result = null;
                    // Checked only once, before building; from here on, a cancel shows only
                    // through the expander's own state.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // source.id equals playlistId, so both cancel paths report the same id.
                        broadcastError(null, source.id);
                        return;
                    } else if (source != null) {
                        final Resources res = this.getResources();
                        if (res != null) {
                            // Stored in the field before building so that a concurrent
                            // ACTION_CANCEL or onDestroy can cancel it mid-build.
                            builder = new Playlist.PlaylistExpander(source.id, source.name);
                            if (builder != null) {
                                // An invalid resource id makes getStringArray throw; the exception
                                // leaves onHandleIntent with the stored status still EXPANDING.
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Defaults are copied from the source so the expanded playlist
                                // keeps the source's base path and fallback values.
                                builder.artwork = source.artwork;
                                builder.description = source.description;
                                builder.author = source.author;
                                builder.category = source.category;
                                result = builder.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Check whether the expansion was cancelled in mid-operation.
                    if (builder != null && this.builder.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (result != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        // AudioService is notified with the expanded result.
                        AudioService.onPlaylistExpanded(result);
                        if (result != null) {
                            final Intent successIntent = new Intent();
                            successIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so a later ACTION_SAVE saves this
                            // expanded playlist rather than the source.
                            currentPlaylist = result;
                            successIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            broadcaster.sendBroadcast(successIntent);
                        }

                        if (saveAfterExpanding) {
                            // The save runs after the EXPANDED broadcast, so receivers learn of
                            // the expansion before the file is written.
                            savePlaylist(result, filename);
                        }
                    } else { // Report an error.
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored here and again inside savePlaylist when the input is valid;
                // otherwise ERROR_SAVING follows.
                updateStatus(PlaylistStatus.SAVING);
                // savePlaylist reports ERROR_SAVING when there is no current playlist or no
                // filename.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) { // Mostly useless here, see onStartCommand.
            }
        }
    }

    /**
     * Loads a playlist from the given file, unless the file is older than the given age.
     *
     * @param filename        the name of the playlist file
     * @param maxAgeMillisecs the maximum age of the file; zero or less skips the age check
     * @return the loaded <code>Playlist</code>, or <code>null</code>
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // The time is taken before loading, so the load's own duration does not add to the
        // measured age.
        final long now = System.currentTimeMillis();
        // Stays null on every path except a completed read.
        Playlist result = null;

        // Kept in the field so ACTION_CANCEL can flag it while load runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                loader.open(this, filename);
                // When open reports a failure or a cancel without throwing, the status stays
                // LOADING and result stays null.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: timestamp 1000 ms before now gives an age of 1000 ms; a timestamp
                    // in the future gives a negative age, which counts as stale.
                    final long age = now - loader.timestamp;
                    // Zero or a negative maximum age skips the check, as createLoadIntent relies
                    // on.
                    if (maxAgeMillisecs > 0L) {
                        // Boundary: with a max age of 86400000, an age of exactly 86400000 ms
                        // still loads; 86400001 ms is stale.
                        if (age < 0L || age > maxAgeMillisecs) {
                            result = null;
                            updateStatus(PlaylistStatus.STALE);
                            // Returning here skips read and the AudioService notification.
                            return result;
                        }
                    }
                    // If read returns null, the status still becomes FRESH, and onHandleIntent
                    // then sends PLAYLIST_NOT_LOADED carrying FRESH.
                    result = loader.read(this);
                    updateStatus(PlaylistStatus.FRESH);
                    // AudioService is notified here, before onHandleIntent checks for
                    // cancellation, so it can receive a playlist that is then reported as
                    // cancelled.
                    AudioService.onPlaylistLoaded(result);
                }
            } catch (FileNotFoundException e) {
                // Must stay before the IOException catch: FileNotFoundException is a subclass, and
                // the reverse order does not compile.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                updateStatus(PlaylistStatus.ERROR_LOADING);
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Creates an intent that makes this service load the playlist from the given file, whatever
     * the file's age. If the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent for this service; a load sent while another job runs waits in the queue.
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598929636_b371de08db_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 disables the age check in loadPlaylist, so a file of any age is loaded.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the prefix of the action names used by this service.
     *
     * @return the prefix
     */
    public static String getPackagePrefix() {
        // Called while the class initialises its action constants, so a changed prefix changes
        // every action and broadcast name together.
        return "com.velvino.lgucutzuhraofln.Audioplayer_1598929636_b371de08db.PlaylistManager.";
    }

    /**
     * Gets the current playlist held in memory.
     *
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        // Null until a load or expand succeeds or setCurrentPlaylist is called.
        return Audioplayer_1598929636_b371de08db_PlaylistManager.currentPlaylist;
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist the playlist to set
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Replaces the source used by the next expand or save.
        Audioplayer_1598929636_b371de08db_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Reads the stored status of the playlist manager.
     *
     * @return the stored status, or {@link PlaylistStatus#UNKNOWN} if none was stored
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        // UNKNOWN when nothing has been stored yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final String statusValue = PlaylistStatus.UNKNOWN.name();
        // Same preference file name as in persistStatus; with a different name this would always
        // return UNKNOWN.
        final SharedPreferences prefs = ctx.getSharedPreferences(
                "com.velvino.lgucutzuhraofln.Audioplayer_1598929636_b371de08db.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            // valueOf throws if the stored string is not a PlaylistStatus name.
            result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, statusValue));
        }

        return result;
    }

    /**
     * Gets a flag indicating whether the stored status is "expanding".
     *
     * @return <code>true</code> if the playlist is being expanded
     */
    static boolean isExpanding(ContextWrapper ctx) {
        // Reads the stored value, so it still answers after the service has stopped and reports
        // the last state written.
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * Gets a flag indicating whether the stored status is "loading" or "expanding".
     *
     * @return <code>true</code> if the playlist is being loaded or expanded
     */
    static boolean isLoading(ContextWrapper ctx) {
        // EXPANDING counts as loading here, unlike isBusy, which counts SAVING and EXPANDING.
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Gets a flag indicating whether the playlist manager is busy, that is whether the stored
     * status is {@link PlaylistStatus#SAVING} or {@link PlaylistStatus#EXPANDING}.
     *
     * @return <code>true</code> if the service is busy, otherwise <code>false</code>
     */
    static boolean isBusy(ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Updates the status in memory and persists it on disk.
     *
     * @param status the new status to set
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        // The in-memory field is set first, so broadcastError reports the new status even though
        // the write to disk happens afterwards.
        persistStatus(PREF_STATUS, this.status);
    }

    /**
     * Persists the status to {@linkplain SharedPreferences shared preferences} on disk.
     *
     * @param prefName the preference key
     * @param status   the status to store
     */
    private void persistStatus(String prefName, PlaylistStatus status) {
        // This file name must match the one in readStatus, or the stored status is never found.
        final SharedPreferences prefs = this.getSharedPreferences(
                "com.velvino.lgucutzuhraofln.Audioplayer_1598929636_b371de08db.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // readStatus parses this name with valueOf, so renaming a PlaylistStatus constant
                // makes values stored earlier throw on read.
                editor.putString(prefName, status.name());
                // commit writes synchronously, so a readStatus from another component right after
                // sees the new value; on the worker thread the blocking write does not stall the
                // UI.
                editor.commit();
            }
        }
    }

    /**
     * Saves the playlist on the disk.
     *
     * @param result the playlist to save
     */
    private void savePlaylist(Playlist result, String filename) {
        if (result != null && filename != null && !"".equals(filename)) { // Persist if needed.
            // Persisting SAVING before replacing the loader keeps onDestroy from cancelling this
            // loader.
            updateStatus(PlaylistStatus.SAVING);
            // The save reuses the loader field, replacing any earlier loader, so a cancel from
            // then on targets the save.
            loader = new Playlist.PlaylistLoader(result);
            if (loader != null) {
                try {
                    // A successful save never reaches the catch, so exactly one of PLAYLIST_SAVED
                    // and ERROR is broadcast.
                    loader.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The status is set first because broadcastError reads the field.
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else { // Report an error.
            updateStatus(PlaylistStatus.ERROR_SAVING);
            // A null filename leaves the filename extra out of the error broadcast.
            broadcastError(filename, null);
        }
    }

    /**
     * Broadcasts the "playlist saved" message.
     *
     * @param filename the name of the saved file
     */
    private void broadcastPlaylistSaved(String filename) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_PLAYLIST_SAVED);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(errorIntent);
    }

    /**
     * Broadcasts an error message carrying the current status.
     *
     * @param filename   the related file name, or <code>null</code> to leave it out
     * @param playlistId the related playlist ID, or <code>null</code> to leave it out
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the status already set by the caller, so call updateStatus before this.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(errorIntent);
    }
}
