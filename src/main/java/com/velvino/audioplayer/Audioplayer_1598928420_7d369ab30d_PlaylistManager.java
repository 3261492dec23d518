/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome by local broadcast. Status is kept in a volatile field and mirrored into a private
 * SharedPreferences file, so the static helpers such as getStatus can read it from any context.
 * The current playlist lives in a static field: a successful load or expand sets it, and both
 * EXPAND and SAVE read from it, so one of those must have succeeded first. Cancelling is flagged
 * in onStartCommand on the main thread and checked by onHandleIntent once the work returns.
 */
package com.velvino.audioplayer;

import com.velvino.lgucutzuhraofln.*;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1598928420_7d369ab30d_PlaylistManager extends IntentService {
    /**
     * Actions and broadcasts are built from getActionPrefix, while extras use their own literal
     * prefix.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    /**
     * Preference key under which setStatus stores the status name for getStatus.
     */
    private static final String STATUS = "STATUS";
    private static final String EXTRA_FILENAME = "com.sampleworks.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.sampleworks.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.sampleworks.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.sampleworks.lgucutzuhraofln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.sampleworks.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.sampleworks.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sampleworks.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.sampleworks.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sampleworks.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private LocalBroadcastManager broadcastManager;
    /**
     * Written by setStatus on the worker thread and read by onDestroy on the main thread, hence
     * volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never reset here, so on this instance later LOAD or EXPAND
     * intents also end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Serves both loading and saving; onDestroy and CANCEL mark it CANCELLED.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Expander for EXPAND; onDestroy and CANCEL call its cancel.
     */
    private volatile Playlist.PlaylistExpander saver;
    /**
     * Shared by all instances; receivers of the loaded or expanded broadcasts get only the id and
     * fetch the object through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1598928420_7d369ab30d_PlaylistManager() {
        super("Audioplayer_1598928420_7d369ab30d_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, which applies only when the
     * age limit is above 0; a LOAD intent without this extra gets one day instead.
     */
    static Intent createLoadIntent(final Context packageContext, final String fileName) {
        final Intent intent = new Intent(ACTION_LOAD, null, packageContext, Audioplayer_1598928420_7d369ab30d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null on stale, missing or unreadable files and when the loader ends cancelled or
     * failed; only the fresh path reads the playlist and notifies AudioService. Example: with
     * maxAgeMs 86400000 and a timestamp 90000000 ms before start, ageMs is 90000000, above the
     * limit, so the status becomes STALE.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMs) {

        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            try {
                // Taken before open, so the age is measured from when the load began.
                final long startMs = System.currentTimeMillis();
                this.loader.open(this, fileName);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {

                    final long ageMs = startMs - this.loader.timestamp;
                    // A negative age, meaning the timestamp is later than the start time, counts
                    // as stale too.
                    if ((maxAgeMs > 0) && ((ageMs < 0) || (ageMs > maxAgeMs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before onHandleIntent sends the
                        // loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    public static String getActionPrefix() {
        return "com.sampleworks.lgucutzuhraofln.Audioplayer_1598928420_7d369ab30d.PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name goes straight to ERROR_SAVING with an error
     * broadcast, as does an IOException; only a successful save returns early after the SAVED
     * broadcast. The loader is rebuilt around the playlist, replacing any loader left from a load.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if ((playlist != null) && (fileName != null) && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if ((this.loader == null)) {
                return;
            } else {
                try {

                    this.loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * The field is set before the preferences, and commit writes synchronously, so getStatus sees
     * the new value once this returns.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        this.status = newStatus;
        putStatus(STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(final String fileName) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Publishes the playlist to currentPlaylist before sending, because the intent carries only
     * its id; a null playlist sends nothing.
     */
    private void broadcastPlaylistLoaded(final Playlist playlist, final String fileName) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, fileName);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(broadcast);
        }
    }

    /**
     * The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart; it stays
     * LOADING when the loader failed without throwing.
     */
    private void broadcastPlaylistNotLoaded(final String fileName) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, this.status.name());
        broadcast.putExtra(EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(broadcast);
        }
    }

    /**
     * The preferences file name must match the one getStatus reads.
     */
    private void putStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences("com.sampleworks.lgucutzuhraofln.Audioplayer_1598928420_7d369ab30d.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }

    }

    /**
     * The status name is always included; file name and playlist id are added only when non-null.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            broadcast.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while status is SAVING, because during a save it holds the
        // playlist being written.
        if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((this.saver != null) && (this.saver.isPending() || this.saver.isRunning())) {
            this.saver.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Handled here on the main thread because onHandleIntent runs intents one at a time, so a
        // queued CANCEL would reach it only after the current work finished; the intent is still
        // passed on, and onHandleIntent ignores it.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.saver != null) {
                this.saver.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    static boolean isExpanding(final ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns UNKNOWN when the key is absent; stored values are always enum names written by
     * putStatus, so valueOf maps them back.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences("com.sampleworks.lgucutzuhraofln.Audioplayer_1598928420_7d369ab30d.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((fileName != null) && !"".equals(fileName)) {
                    final Playlist playlist = loadPlaylist(fileName, maxAgeMs);
                    // Cancellation is checked after loading whatever the result, so a loaded
                    // playlist is not broadcast if a cancel arrived meanwhile, though AudioService
                    // may already have received it in loadPlaylist.
                    if (this.cancelled || ((this.loader != null) && (this.loader.isCancelled())) || ((this.saver != null) && (this.saver.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (playlist != null) {
                            broadcastPlaylistLoaded(playlist, fileName);
                        } else {
                            broadcastPlaylistNotLoaded(fileName);
                        }
                    }
                } else {
                    // Reached when the file name extra is missing or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                final Playlist oldPlaylist = getCurrentPlaylist();
                if (oldPlaylist != null) {
                    final String oldPlaylistId = oldPlaylist.id;
                    // All four array ids must be passed; a missing one reads as 0, which Resources
                    // cannot resolve to an array.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes the empty-string test, so saving is attempted and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // Checked before building so a cancel that arrived earlier skips the expansion
                    // entirely.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else {
                        if ((oldPlaylist != null) && (getResources() != null)) {

                            // Seeded with the old playlist's id and name; author, artwork,
                            // description and category are copied below.
                            this.saver = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
                            if (this.saver != null) {


                                final String[] files = getResources().getStringArray(filesResId);
                                final String[] titles = getResources().getStringArray(titlesResId);
                                final String[] descriptions = getResources().getStringArray(descriptionResId);
                                final String[] trackTypes = getResources().getStringArray(trackTypesResId);

                                this.saver.author = oldPlaylist.author;
                                this.saver.artwork = oldPlaylist.artwork;
                                this.saver.description = oldPlaylist.description;
                                this.saver.category = oldPlaylist.category;
                                // The four arrays are passed in the same order as their resource
                                // ids were read.
                                playlist = this.saver.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation wins over a built playlist, which is then dropped without being
                    // published.
                    if ((this.saver != null) && (this.saver.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The service receives the expanded playlist, as listeners do.
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastPlaylistExpanded(playlist);
                        // The save runs only after the expanded broadcast, so status moves
                        // EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; if nothing has been loaded or expanded it
                // is null and the result is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
}
