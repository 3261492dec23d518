package com.velvino.lgucutzuhraofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Helper service class that works on playlist objects.
 *
 */
public class Audioplayer_1598927270_f6ffb7d078_PlaylistManager extends IntentService {

    private static final String PREFS_NAME =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598927270_f6ffb7d078.PlaylistManager";
    static final String ACTION_LOAD =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598927270_f6ffb7d078.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598927270_f6ffb7d078.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598927270_f6ffb7d078.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598927270_f6ffb7d078.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME =
            "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
             "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
             "com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598927270_f6ffb7d078.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598927270_f6ffb7d078.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598927270_f6ffb7d078.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598927270_f6ffb7d078.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_ERROR =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598927270_f6ffb7d078.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_STATUS =
            "com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID";

    private static final String STATUS = "STATUS";

    /**
     * Kept in memory so onDestroy can avoid cancelling a loader that is doing a save; the
     * persisted copy in the prefs is what the static getters read.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static so the helpers can read it without an instance; it is shared by every instance of the
     * service and lives for the whole process.
     */
    private static Playlist currentPlaylist;

    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by onStartCommand for ACTION_CANCEL and never cleared, so once set every later
     * request this instance handles is reported as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Creates a PlaylistManager instance.
     */
    public Audioplayer_1598927270_f6ffb7d078_PlaylistManager() {
        super("Audioplayer_1598927270_f6ffb7d078_PlaylistManager");
    }

    /**
     * Get the {@link PlaylistStatus} recorded. Currently no effort is made to enforce that
     * the status is valid; it is just the last status that was recorded.
     *
     * @param context the context of the caller
     * @return the last {@link PlaylistStatus} recorded
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // Reads the last status written by setStatus. A stored name that is not a PlaylistStatus
        // constant makes valueOf throw IllegalArgumentException instead of falling back to
        // UNKNOWN.
        String status;
        SharedPreferences prefs;
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            status = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            playlistStatus = PlaylistStatus.valueOf(status);
        }

        return playlistStatus;
    }

    public static String getPrefix() {
        return "com.velvino.lgucutzuhraofln.Audioplayer_1598927270_f6ffb7d078.PlaylistManager.";
    }

    private static String getPrefsName() {
        return PREFS_NAME;
    }

    /**
     * Sets the current playlist to the passed-in playlist.
     *
     * @param playlist the playlist to set as current
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Helper method to check if the current playlist is being expanded or not.
     *
     * @param context the context in which this method is being called
     * @return true if the current playlist is being expanded, false otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);

        return (playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Helper method to check if the current playlist is being loaded or
     * expanded or not.
     *
     * @param context the context in which this method is being called
     * @return true if the current playlist is being loaded or expanded, false
     *         otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);

        return (playlistStatus == PlaylistStatus.LOADING)
            || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Helper method to check if the current playlist is being saved or
     * expanded or not.
     *
     * @param context the context in which this method is being called
     * @return true if the current playlist is being saved or expanded, false
     *         otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);

        return (playlistStatus == PlaylistStatus.SAVING)
            || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Constructs a Intent suitable to use to create this service and ask it to
     * execute a playlist load.
     *
     * @param context application context used when creating the Intent
     * @param url the file name of the playlist to load
     * @return the created Intent
     */
    static Intent createLoadIntent(Context context, String url) {
        // Explicit component intent, so it only reaches this service. A max age of 0 makes
        // loadPlaylist accept the file however old it is.
        Intent intent = new Intent(
                ACTION_LOAD,
                null,
                context,
                Audioplayer_1598927270_f6ffb7d078_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, url);
        intent.putExtra(
                EXTRA_MAX_AGE_MILLISECS,
                0L);

        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel a running load unless a save is in progress.
        if ((status != PlaylistStatus.SAVING)
                && (loader != null)
                && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // Attempt to cancel the current expansion
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;

        if (intent != null) {
            action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                Playlist playlist;
                String url;

                // The status is set before validation so observers see LOADING even when the
                // request fails at once.
                setStatus(PlaylistStatus.LOADING);

                url = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra defaults to one day, but createLoadIntent always passes 0, which
                // means no age limit.
                long maxPlaylistAgeMilliseconds = intent
                        .getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                DateUtils.DAY_IN_MILLIS);

                if ((url == null) || "".equals(url)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(url, null);

                    return;
                }

                playlist = loadPlaylist(url, maxPlaylistAgeMilliseconds);
                // Any cancel flag, from the service or from either worker, takes precedence over
                // the result, so a playlist loaded just before cancelling is still discarded.
                if (cancelled
                        || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(url, null);
                } else {
                    if (playlist != null) {
                        broadcastLoaded(playlist, url);
                    } else {
                        // A null playlist with no cancel means NOT_FOUND, STALE or ERROR_LOADING,
                        // and broadcastFailed sends that status along.
                        broadcastFailed(url);
                    }
                }

                return;

            } else if (ACTION_EXPAND.equals(action)) {
                Playlist expandedPlaylist = null;
                Playlist playlist;
                String playlistId;
                int filesId;
                int titlesId;
                int descriptionsId;
                int trackTypesId;
                String url;
                boolean saveAfterExpanding = false;
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion always works on the playlist stored by the last load, expand or
                // setCurrentPlaylist, never on one carried in the intent.
                playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                playlistId = playlist.id;

                // A missing resource id defaults to 0, and getStringArray(0) throws
                // Resources.NotFoundException, so callers must supply all four ids.
                filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                url = intent.getStringExtra(EXTRA_FILENAME);

                // A null url passes this check too, but savePlaylist rejects it later with
                // ERROR_SAVING.
                if (!"".equals(url)) {
                    saveAfterExpanding =
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();

                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(
                            playlist.id, playlist.name);

                        if (expander != null) {
                            String[] files;
                            String[] titles;
                            String[] descriptions;
                            String[] types;

                            files = resources.getStringArray(filesId);
                            titles = resources.getStringArray(titlesId);
                            descriptions = resources.getStringArray(descriptionsId);
                            types = resources.getStringArray(trackTypesId);

                            expander.description = playlist.description;
                            expander.category = playlist.category;
                            expander.author = playlist.author;
                            expander.artwork = playlist.artwork;
                            expandedPlaylist = expander.expand(files, titles, descriptions, types).build();
                        }
                    }
                }

                // The check runs after the expansion returns, so a cancel during expand() wins
                // even when expandedPlaylist was built.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist, as broadcastExpanded does.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    broadcastExpanded(expandedPlaylist);
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, url);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

                return;
            } else if (ACTION_SAVE.equals(action)) {
                String url;
                Playlist playlist;

                setStatus(PlaylistStatus.SAVING);

                playlist = currentPlaylist;
                url = intent.getStringExtra(EXTRA_FILENAME);

                // A null currentPlaylist or an empty file name is not checked here; savePlaylist
                // reports both as ERROR_SAVING.
                savePlaylist(playlist, url);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Method that loads a playlist from a given file.
     *
     * @param url the file name of the playlist to load
     * @param maxPlaylistAgeMilliseconds how many milliseconds old is OK
     * @return the loaded playlist
     */
    private Playlist loadPlaylist(String url, long maxPlaylistAgeMilliseconds) {
        long ageMilliseconds;
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                long currentTimeMilliseconds;

                // The time is taken before load(), so a slow load does not add to the age it
                // measures.
                currentTimeMilliseconds = System.currentTimeMillis();

                loader.open(this, url);

                if (loader.isCancelled() || loader.hasFailed()) {
                    return null;
                } else {
                    ageMilliseconds = currentTimeMilliseconds - loader.timestamp;
                }

                // Because && binds tighter than ||, this reads as: no limit, or age within 0..max.
                // A lastModified in the future gives a negative age and counts as STALE. For
                // example, max 86,400,000 and age 90,000,000 gives STALE.
                if ((maxPlaylistAgeMilliseconds <= 0) || (ageMilliseconds >= 0)
                        && (ageMilliseconds <= maxPlaylistAgeMilliseconds)) {
                    playlist = loader.read(this);
                    // Only a fresh result becomes current; a stale one returns null, and
                    // onHandleIntent then broadcasts it as not loaded.
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here rather than in onHandleIntent, because IntentService runs intents one at a
        // time on its worker; a queued cancel would only run after the work it is meant to stop.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }
        // The cancel intent is still passed on and queued, but onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Helper method used to update the playlist status in the service's
     * prefs hash.
     *
     * @param newStatus the new status of this service.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // commit() writes synchronously, so a static getStatus call straight after sees the new
        // value.
        saveStatus(STATUS, newStatus);
    }

    /**
     * Saves a status to the shared preferences.
     *
     * @param key the key to use for the status
     * @param newStatus the new status of this service.
     */
    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts that a playlist was loaded to any Activities waiting for its arrival.
     *
     * @param playlist the playlist that was loaded
     * @param url the file name of the playlist that was loaded
     */
    private void broadcastLoaded(Playlist playlist, String url) {
        Intent intent;

        if (playlist != null) {
            intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The loaded playlist becomes current before receivers are notified, so a receiver
            // that calls getCurrentPlaylist gets it.
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_FILENAME, url);

            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Broadcasts that loading a playlist failed to any Activities waiting for its arrival.
     *
     * @param url the file name of the playlist that was not loaded
     */
    private void broadcastFailed(String url) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(
            Intent.CATEGORY_DEFAULT);
        // Receivers learn the reason for the failure only from the status name at the moment of
        // sending.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, url);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcasts that a playlist was expanded to any Activities waiting for
     * its arrival.
     *
     * @param playlist the playlist that was expanded
     */
    private void broadcastExpanded(Playlist playlist) {
        Intent intent;

        if (playlist != null) {
            intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);

            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Broadcasts that a playlist was successfully saved to any Activities waiting for its arrival.
     *
     * @param url the file name of the playlist that was saved
     */
    private void broadcastSaved(String url) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, url);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcasts that an operation on a playlist failed or was cancelled.
     *
     * @param url the file name of the playlist, may be null
     * @param playlistId the id of the playlist, may be null
     */
    private void broadcastError(String url, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (url != null) {
            intent.putExtra(EXTRA_FILENAME, url);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Saves the given playlist to a file.
     *
     * @param playlist the playlist to save
     * @param url the file name to save the playlist to
     */
    private void savePlaylist(Playlist playlist, String url) {
        // An empty or null file name is rejected before any I/O; the error broadcast then leaves
        // out the file name only when it is null.
        if ((playlist == null) || (url == null) || "".equals(url)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(url, null);
        } else {
            try {
                setStatus(PlaylistStatus.SAVING);

                // This replaces the field, so a later cancel or onDestroy acts on the save loader,
                // not on any earlier load.
                loader = new Playlist.PlaylistLoader(playlist);
                if (loader != null) {
                    loader.save(this, url);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(url);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(url, null);
            }
        }
    }

    /**
     * Returns the service's current playlist or null if there isn't one.
     *
     * @return the current playlist or null if there isn't one
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
}
