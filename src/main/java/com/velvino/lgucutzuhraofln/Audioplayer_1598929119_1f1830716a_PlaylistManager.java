/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through a local broadcast carrying the filename, playlist id or status.
 * Every step writes a PlaylistStatus both to a volatile field and to private SharedPreferences, so
 * the static helpers can read the state without a service instance. A loaded or expanded playlist
 * is kept in a static field that expand and save requests work from, so they need an earlier load,
 * expansion or setCurrentPlaylist call. Cancel requests are acted on in onStartCommand, on the
 * main thread, by flagging the service and its active loader and expander.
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

/**
 * Loads, expands and saves playlists on a worker thread and reports the outcome
 * through local broadcasts.
 */
public class Audioplayer_1598929119_1f1830716a_PlaylistManager extends IntentService {

    private static final String PLAYLIST_MANAGER = "Audioplayer_1598929119_1f1830716a_PlaylistManager";
    private static final String PREFERENCES_NAME = "com.velvino.lgucutzuhraofln.Audioplayer_1598929119_1f1830716a.PlaylistManager";
    /**
     * Key under which setStatus persists the status name and readStatus reads it back.
     */
    private static final String STATUS_KEY = "STATUS";

    private static final String ACTION_LOAD = "com.velvino.lgucutzuhraofln.Audioplayer_1598929119_1f1830716a.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.velvino.lgucutzuhraofln.Audioplayer_1598929119_1f1830716a.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.velvino.lgucutzuhraofln.Audioplayer_1598929119_1f1830716a.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.velvino.lgucutzuhraofln.Audioplayer_1598929119_1f1830716a.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.velvino.lgucutzuhraofln.Audioplayer_1598929119_1f1830716a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.velvino.lgucutzuhraofln.Audioplayer_1598929119_1f1830716a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.velvino.lgucutzuhraofln.Audioplayer_1598929119_1f1830716a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.velvino.lgucutzuhraofln.Audioplayer_1598929119_1f1830716a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.velvino.lgucutzuhraofln.Audioplayer_1598929119_1f1830716a.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME =
            "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Static, so it outlives this service instance and is shared with setCurrentPlaylist and
     * getCurrentPlaylist; ACTION_EXPAND and ACTION_SAVE work from whatever it holds.
     */
    private static Playlist currentPlaylist;
    /**
     * These volatile fields are written on the worker thread and read or set from onStartCommand
     * and onDestroy on the main thread, or the other way round for cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    public Audioplayer_1598929119_1f1830716a_PlaylistManager() {
        super(PLAYLIST_MANAGER);
    }

    /**
     * Builds an explicit load intent with a max age of 0, which makes loadPlaylist read the file
     * whatever its age; an intent without that extra gets a one-day limit in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {

        Intent loadIntent =
                new Intent(ACTION_LOAD, null, context, Audioplayer_1598929119_1f1830716a_PlaylistManager.class);

        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return loadIntent;
    }

    /**
     * Returns the playlist only if it was read. When it returns null, the status it leaves behind
     * is what onHandleIntent reports: STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if the
     * loader failed without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // The time is taken before open, so time spent opening does not count toward
                    // the age. Example: with maxAgeMillis 86400000 and a timestamp two hours old,
                    // ageMillis is 7200000 and the file is read; a timestamp later than now gives
                    // a negative age and ends as STALE.
                    long ageMillis = now - loader.timestamp;

                    // Load new playlist only if not too stale.
                    // Note maxAgeMillis <= 0 forces load irrespective of age.

                    if ((maxAgeMillis <= 0) || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis))) {

                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, ahead of the cancellation check in
                        // onHandleIntent, which then only decides the broadcast and whether
                        // currentPlaylist is replaced.
                        AudioService.onPlaylistLoaded(playlist);

                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND without a stack trace, unlike other IO
                // failures.
                PlaylistStatus status = PlaylistStatus.NOT_FOUND;
                setStatus(status);
            } catch (IOException e) {
                e.printStackTrace();
                PlaylistStatus status = PlaylistStatus.ERROR_LOADING;
                setStatus(status);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; stored values come only from saveStatus as
     * enum names, which valueOf maps back.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if ((preferences != null) && preferences.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(
                    preferences.getString(
                            STATUS_KEY,
                            PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Same prefix as the action and broadcast names above; the extra keys use a shorter prefix and
     * do not start with it.
     */
    public static String getPrefix() {
        return "com.velvino.lgucutzuhraofln.Audioplayer_1598929119_1f1830716a.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1598929119_1f1830716a_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-null, non-empty filename. Otherwise, or if the save
     * throws, it ends in ERROR_SAVING with an error broadcast carrying the filename. On success it
     * returns straight after the SAVED broadcast, so the error block is skipped.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        boolean error = true;

        if ((playlist != null) && (filename != null) && ! ("".equals(filename))) {

            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }

            try {
                loader.save(this, filename);
                error = false;
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Persisting every transition lets the static is* helpers see it; commit writes synchronously
     * on the calling worker thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void broadcastSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is read from the field, so callers set the error status first; a null
     * filename or id is left out of the intent.
     */
    private void broadcastError(String filename, String id) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (id != null) errorIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        broadcastManager.sendBroadcast(errorIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone, so a save in progress is not marked cancelled;
        // otherwise a running or pending loader or expander is flagged as cancelled before
        // teardown.
        if ((status != PlaylistStatus.SAVING)
                && (loader != null) && ((loader.isRunning()) || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && ((expander.isRunning()) || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     *               This may be null if the service is being restarted after
     *               its process has gone away; see
     *               {@link android.app.Service#onStartCommand}
     *               for details.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the intent lacks a max age, one day (86400000 ms) applies; intents from
                // createLoadIntent always carry 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if ((filename != null) && ! ("".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation can come from the flag set in onStartCommand or from a
                    // cancelled loader or expander; any of them turns the result into
                    // CANCELLED_LOADING and an error broadcast, even if a playlist was read.
                    if (! cancelled
                            && ((loader == null) || ! loader.isCancelled())
                                && ((expander == null) || ! expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The loaded playlist replaces the shared current playlist only on
                                // this uncancelled path, so later expand and save requests use it.
                                currentPlaylist = playlist;

                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(loadedIntent);
                            }
                        } else {
                            Intent errorIntent = new Intent();
                            errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Receivers learn why nothing loaded from the status left by
                            // loadPlaylist.
                            errorIntent.putExtra(EXTRA_STATUS, status.name());
                            errorIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(errorIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                } else {
                    // An absent or empty filename fails the request before any file access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                // Expansion builds on the shared current playlist; without one it fails at once
                // with ERROR_EXPANDING and no id.
                Playlist originalPlaylist = Audioplayer_1598929119_1f1830716a_PlaylistManager.currentPlaylist;

                final String originPlaylistId;

                if (originalPlaylist != null) {
                    originPlaylistId = originalPlaylist.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // All four array resource ids must be supplied, since each is passed to
                // getStringArray and the default 0 names no resource.
                final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Saving after expansion needs the extra set and a filename other than "". A
                // missing filename still passes this test, and savePlaylist then ends in
                // ERROR_SAVING.
                final boolean saveAfterExpanding =
                        (! "".equals(filename))
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // The service-wide flag is checked before any resource work, so a cancel already
                // received stops this request early.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylist.id);
                    return;
                } else if (originalPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {

                        // The expander is stored in the field before expand runs, so
                        // onStartCommand or onDestroy can cancel it mid-expansion.
                        expander =
                                new Playlist.PlaylistExpander(
                                        originalPlaylist.id, originalPlaylist.name);

                        if (expander != null) {
                            final String[] filenames = resources.getStringArray(filesId);
                            final String[] titles = resources.getStringArray(titlesId);
                            final String[] descriptions = resources.getStringArray(descriptionsId);
                            final String[] trackTypes = resources.getStringArray(trackTypesId);

                            // Carry the original playlist's properties over to the expanded one.
                            expander.name = originalPlaylist.name;
                            expander.description = originalPlaylist.description;
                            expander.artwork = originalPlaylist.artwork;
                            expander.category = originalPlaylist.category;

                            expandedPlaylist =
                                    expander.expand(
                                            filenames, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }

                // A cancelled expander wins over a finished result, so a playlist built after the
                // cancel is neither broadcast nor kept.
                if ((expander != null) && (expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originPlaylistId);
                    return;
                } else if (expandedPlaylist != null) {
                    // Order: status EXPANDED, then AudioService, then the shared playlist and the
                    // broadcast, then an optional save. The save moves the persisted status on to
                    // SAVED or ERROR_SAVING, so EXPANDED is not the final status in that case.
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told about the expanded playlist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }

                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, originPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the shared current playlist holds; a null playlist or an empty
                // filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker is still busy with an earlier request. The cancel intent is still passed on to the
     * queue, where onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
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

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These read the persisted status rather than the field, so they need no service instance and
     * report the last status written, even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
}
