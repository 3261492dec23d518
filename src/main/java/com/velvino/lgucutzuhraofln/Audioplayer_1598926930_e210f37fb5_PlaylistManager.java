/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Progress is kept as a PlaylistStatus, both in a
 * field and in private shared preferences, so other components can query it through the static
 * readers. A load opens a file through a PlaylistLoader and drops it as stale when it is older
 * than the requested age. A successful load or expand replaces the static current playlist and
 * notifies AudioService, and an expand can save its result afterwards. Cancel intents act in
 * onStartCommand, setting a flag, cancelling the active loader or expander and stopping the
 * service.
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

public class Audioplayer_1598926930_e210f37fb5_PlaylistManager extends IntentService {
    /**
     * Shared by every action and broadcast name; getPrefix exposes it so receivers can build
     * matching intent filters.
     */
    private static final String PREFIX =
            "com.velvino.lgucutzuhraofln."
                    + "Audioplayer_1598926930_e210f37fb5.PlaylistManager.";

    /**
     * Name of the private preferences file whose STATUS_KEY entry holds the last status name, read
     * back by readStatus without needing a service instance.
     */
    private static final String PREFS_NAME =
            "com.velvino.lgucutzuhraofln."
                    + "Audioplayer_1598926930_e210f37fb5.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    private static final String ACTION_LOAD   = PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE   = PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    /**
     * Extras use their own prefix, distinct from PREFIX, so extra keys cannot collide with action
     * or broadcast names.
     */
    private static final String EXTRA_PREFIX =
            "com.velvino.lgucutzuhraofln.PlaylistManager.extra.";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID
            = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID
            = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS
            = EXTRA_PREFIX + "STATUS";

    private static final String BROADCAST_PLAYLIST_LOADED     = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED      = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED   = PREFIX + "broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    /**
     * Static, so it is shared by all service instances and by callers of getCurrentPlaylist and
     * setCurrentPlaylist; a successful load or expand replaces it, and expand and save read it as
     * their input.
     */
    private static Playlist currentPlaylist;

    /**
     * Mirrors the last status passed to setStatus; broadcastError and the not-loaded broadcast
     * send its name, so a status must be set before those broadcasts go out.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Volatile, like playlistLoader below, so onStartCommand and onDestroy see the instance the
     * worker thread last created when they cancel it.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    private LocalBroadcastManager broadcastManager;

    private volatile Playlist.PlaylistLoader playlistLoader;

    /**
     * Set only by a cancel intent and never cleared here, so every later request handled by this
     * instance reports as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Builds an explicit intent for this service; the 0 age below overrides the one-day default
     * that onHandleIntent applies when the extra is missing.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1598926930_e210f37fb5_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 disables the age check.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    public Audioplayer_1598926930_e210f37fb5_PlaylistManager() {
        super("Audioplayer_1598926930_e210f37fb5_PlaylistManager");
    }

    /**
     * Returns null unless the file opens without being cancelled or failing and is young enough;
     * only that path reads the playlist, sets FRESH and notifies AudioService. Example: with a
     * one-day limit of 86,400,000 ms and a timestamp 90,000,000 ms old, the age exceeds the limit,
     * the status becomes STALE and null is returned. A cancelled or failed open with no exception
     * leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgePerPlaylist) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (null != playlistLoader) {
            try {
                // Captured before open, so the age is measured from when this request started
                // rather than from when reading finished.
                final long current = System.currentTimeMillis();
                playlistLoader.open(this, filename);
                final boolean loaded = (!playlistLoader.isCancelled())
                        && (!playlistLoader.hasFailed());
                if (loaded) {
                    final long playlistAge = current - playlistLoader.timestamp;
                    // A negative age means the stored timestamp is in the future, which is also
                    // treated as too old whenever an age limit is set.
                    final boolean isTooOld = (maxAgePerPlaylist > 0L)
                            && ((playlistAge < 0L)
                                    || (playlistAge > maxAgePerPlaylist));
                    if (isTooOld) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException ioe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Returns UNKNOWN when no status was ever stored; Enum.valueOf throws IllegalArgumentException
     * if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        if ((null != sharedPrefs) && sharedPrefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS_KEY,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1598926930_e210f37fb5_PlaylistManager.currentPlaylist =
                playlist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean expanding = readStatus(contextWrapper) == PlaylistStatus
                .EXPANDING;
        return expanding;
    }

    /**
     * EXPANDING counts as loading here, and isSaving counts it as well, so during an expand both
     * isLoading and isSaving return true.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        final boolean expandingOrLoading =
                (status == PlaylistStatus.LOADING)
                        || (status == PlaylistStatus.EXPANDING);
        return expandingOrLoading;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        final boolean savingOrExpanding =
            (status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING);
        return savingOrExpanding;
    }

    /**
     * Updates the field first, then persists the same value synchronously with commit, so once
     * this returns the static readers on other threads see the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_KEY, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        final SharedPreferences sharedPrefs =
                this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != sharedPrefs) {
            final SharedPreferences.Editor editor = sharedPrefs.edit();
            if (null != editor) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Needs a non-null playlist and a non-empty filename; otherwise, or when save throws an
     * IOException, the status becomes ERROR_SAVING and an error broadcast carries the filename
     * with no playlist id. A successful save returns early to skip that path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((null != playlist)
                && ((null != filename) && !"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (null == playlistLoader) {
                return;
            }
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Always carries the current status name; filename and playlist id are attached only when
     * non-null, so receivers must allow either to be absent.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (null != filename) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set here because every broadcast uses it; the framework calls onCreate before
        // any intent reaches onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    private void broadcastSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while the status is SAVING; otherwise a pending or running loader
        // is marked CANCELLED. A pending or running expander is cancelled in either case.
        final boolean saving = status == PlaylistStatus.SAVING;
        if ((!saving) && (null != playlistLoader)
                && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader
                    .state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((null != playlistExpander) && (playlistExpander.isRunning()
                || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the limit defaults to one day, 1000 × 3600 × 24 =
                // 86,400,000 ms; createLoadIntent always passes 0 instead.
                final long maxAgePerPlaylist =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 3600 * 24);
                if ((null == filename) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist =
                        loadPlaylist(filename, maxAgePerPlaylist);
                // Checked before the result, so a cancel reports CANCELLED_LOADING even if a
                // playlist was read; a cancelled expander left from an earlier expand also counts
                // here.
                if (cancelled || ((null != playlistLoader)
                        && playlistLoader.isCancelled())
                    || (null != playlistExpander)
                        && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (null == playlist) {
                    // Reached when loadPlaylist returns null; the status extra (STALE, NOT_FOUND,
                    // ERROR_LOADING or still LOADING) tells receivers why.
                    final Intent errorIntent = new Intent();
                    errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    errorIntent.putExtra(EXTRA_STATUS, status.name());
                    errorIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(errorIntent);
                } else {
                    if (null != playlist) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast is sent, so a receiver that calls
                        // getCurrentPlaylist sees the new playlist.
                        currentPlaylist = (Playlist) playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                ((Playlist)playlist).id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expand works on the current playlist, so a load or setCurrentPlaylist must come
                // first or the request fails with ERROR_EXPANDING.
                final Playlist oldPlaylist = currentPlaylist;
                if (null == oldPlaylist) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final String playlistID =
                        oldPlaylist.id;
                // The resource IDs default to 0, and getStringArray throws
                // Resources.NotFoundException for an invalid ID; that exception is not caught in
                // this method.
                final int filesID = intent.getIntExtra(EXTRA_FILES_RES_ID,
                        0);
                final int titlesID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes the empty-string test, so with the flag set the save
                // still runs and savePlaylist reports ERROR_SAVING.
                final boolean saveAfterExpanding =
                    (!"".equals(filename))
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expandedPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylist.id);
                    return;
                } else if (null != oldPlaylist) {
                    final Resources resources = getResources();
                    if (null != resources) {
                        // The expander starts from the old playlist's id and name, and the
                        // description, author, category and artwork are copied over below, so only
                        // the track lists come from the resource arrays.
                        playlistExpander = new Playlist.PlaylistExpander(
                                oldPlaylist.id, oldPlaylist.name);
                        if (null != playlistExpander) {
                            final String[] files = resources.getStringArray(filesID);
                            final String[] titles = resources.getStringArray(titlesID);
                            final String[] descriptions =
                                    resources.getStringArray(
                                    descriptionsID);
                            final String[] subCategories =
                                    resources.getStringArray(
                                    trackTypesID);
                            final Playlist.PlaylistExpander expander = playlistExpander;
                            expander.description =
                                    oldPlaylist.description;
                            expander.author =
                                    oldPlaylist.author;
                            expander.category =
                                    oldPlaylist.category;
                            expander.artwork =
                                    oldPlaylist.artwork;
                            expandedPlaylist = expander.expand(
                                            files, titles,
                                            descriptions, subCategories)
                                    .build();
                        }
                    }
                }

                // The cancel check comes before the result, so a cancelled expand reports
                // CANCELLED_EXPANDING even if a playlist was built.
                if ((null != playlistExpander) && (playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                } else if (null != expandedPlaylist) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The audio service is given the expanded playlist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (null != expandedPlaylist) {
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast and before any save, so receivers and the
                        // save both use the expanded playlist.
                        currentPlaylist = (Playlist) expandedPlaylist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
                             expandedPlaylist.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                    }
                    // savePlaylist then changes the status from EXPANDED to SAVED or ERROR_SAVING
                    // and sends its own broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; if none has been loaded or expanded,
                // savePlaylist sets ERROR_SAVING and broadcasts an error.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as soon as an intent arrives, before it waits in the worker queue,
     * so a cancel can reach a job already running. The cancel intent is still passed to super and
     * queued, and onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (null != playlistLoader) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (null != playlistExpander) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
