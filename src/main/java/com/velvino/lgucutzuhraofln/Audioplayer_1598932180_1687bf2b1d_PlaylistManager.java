/*
 * Loads, expands and saves a playlist on an IntentService worker thread, one intent at a time, and
 * reports each outcome through local broadcasts. Progress is kept in a status field that setStatus
 * also writes to private shared preferences, so the static getStatus helpers can read it from
 * other components. The loaded or expanded playlist is held in a static field shared across
 * service instances. Expand and save both work on that playlist, so a load or setCurrentPlaylist
 * must come first. Cancel intents are caught in onStartCommand on the main thread, which flags the
 * running loader or expander while the worker thread is still busy.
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

public class Audioplayer_1598932180_1687bf2b1d_PlaylistManager extends IntentService {
    /**
     * Set by a cancel intent on the main thread and read on the worker thread, hence volatile;
     * nothing resets it, so it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Loader or saver for the current job, replaced on each load and save; onStartCommand and
     * onDestroy may mark it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistBuilder;

    private LocalBroadcastManager broadcaster;
    /**
     * Static, so the playlist outlives this service instance, which IntentService stops once its
     * queue is empty.
     */
    private static Playlist currentPlaylist = null;

    // Current status, also stored in the shared preferences
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Returns UNKNOWN when setStatus has never written the key; a stored name that matches no
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null) {
            if(prefs.contains("STATUS"))
                s = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return s;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = getStatus(context);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = getStatus(context);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    /**
     * The field is set first so broadcasts built right after carry the new status in EXTRA_STATUS,
     * then the status is persisted for getStatus readers.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        putStatus("STATUS", s);
    }

    private void putStatus(String key, PlaylistStatus s) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null){
                editor.putString(key, s.name());
                // commit writes synchronously, so the stored value is in place before setStatus
                // returns to the worker thread.
                editor.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Returns null unless the file opens, is neither cancelled nor failed, and is fresh enough; a
     * maxAgeMillis of zero or less turns the age check off. Example: with a one-day limit of
     * 86,400,000 ms and a file written 25 hours ago, delta is 90,000,000, so the status is STALE
     * and null is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist p = null;
        playlistFile = new Playlist.PlaylistLoader();
        if(playlistFile != null) {
            try {
                // Taken before open, so time spent opening the file does not count toward the
                // file's age.
                long now = System.currentTimeMillis();
                playlistFile.open(this, filename);
                // On cancel or failure no status is set here, so it stays LOADING and the caller
                // works out the cancellation from the flags.
                if(!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long delta = now - playlistFile.timestamp;
                    // A negative delta means a timestamp in the future, which is treated as stale
                    // too.
                    if(maxAgeMillis > 0 && (delta < 0 || delta > maxAgeMillis))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        p = playlistFile.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist on this worker thread, before
                        // onHandleIntent sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(p);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * A null playlist or a null or empty filename skips the save and is reported as ERROR_SAVING
     * with an error broadcast; success is set only when save returns without an IOException.
     */
    private void savePlaylist(Playlist p, String filename) {
        boolean success = false;
        if(p != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(p);
            if(playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        if (success) {
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Shared-preferences file that setStatus writes and getStatus reads.
     */
    private static final String PREFS_NAME = "com.example.lgucutzuhraofln.Audioplayer_1598932180_1687bf2b1d.PlaylistManager";
    private static final String ACTION_PREFIX = "com.example.lgucutzuhraofln.Audioplayer_1598932180_1687bf2b1d.PlaylistManager.action.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
    /**
     * Calling getPrefix during static initialisation works because it returns a literal and reads
     * no field; receivers must match these action strings exactly.
     */
    private static final String ACTION_BROADCAST_PREFIX = getPrefix() + "broadcast.";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";
    private static final String EXTRA_PREFIX = "com.example.lgucutzuhraofln.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";


    /**
     * A max age of 0 turns off the freshness check; without this extra onHandleIntent would use a
     * one-day limit.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1598932180_1687bf2b1d_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return i;
    }

    /**
     * Reads the status field, so setStatus must run first; a null filename or ID is simply left
     * out of the extras.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    public Audioplayer_1598932180_1687bf2b1d_PlaylistManager() {
        super("Audioplayer_1598932180_1687bf2b1d_PlaylistManager");
    }

    public static String getPrefix() {
        return "com.example.lgucutzuhraofln.Audioplayer_1598932180_1687bf2b1d.PlaylistManager.";
    }

    /**
     * The broadcaster is created before any intent is handled, so the handlers below can send
     * broadcasts through it.
     */
    @Override public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A save in progress is not cancelled, so the file write can finish; the expander is cancelled
     * in every state.
     */
    @Override public void onDestroy() {
        if(status != PlaylistStatus.SAVING) {
            if(playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if(playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning()))
            playlistBuilder.cancel();
        super.onDestroy();
    }

    /**
     * Runs on the worker thread. Each branch sets a starting status, does its work and ends with
     * one status and at least one broadcast.
     */
    @Override protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 24*60*60*1000 = 86,400,000 ms, one day, and is used only when the
                // extra is absent.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
                if(filename != null && !"".equals(filename)) {
                    Playlist p = loadPlaylist(filename, maxAgeMillis);
                    // Any of the three cancellation flags turns the result into CANCELLED_LOADING,
                    // even when a playlist was read.
                    if(this.cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // A null playlist without a cancel means STALE, NOT_FOUND, ERROR_LOADING,
                        // or LOADING after a failed open; receivers tell these apart by
                        // EXTRA_STATUS.
                        if (p == null) {
                            Intent msgIntent = new Intent();
                            msgIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                            msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            msgIntent.putExtra(EXTRA_STATUS, status.name());
                            msgIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(msgIntent);
                        } else {
                            if (p != null) {
                                Intent msgIntent = new Intent();
                                msgIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                                msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a successful load replaces currentPlaylist; failed loads
                                // keep the previous one.
                                currentPlaylist = p;
                                msgIntent.putExtra(EXTRA_FILENAME, filename);
                                msgIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
                                broadcaster.sendBroadcast(msgIntent);
                            }
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if(ACTION_EXPAND.equals(action)) {
                // Builds a new playlist from four string-array resources plus the metadata of
                // currentPlaylist; a resource ID left at 0 makes getStringArray throw
                // Resources.NotFoundException, which nothing here catches.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist p1 = currentPlaylist;
                if(p1 != null) {
                    // Kept so that error broadcasts sent later can still name the source playlist.
                    String id1 = p1.id;
                    int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename1 = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test because "".equals(null) is false, and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename1) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
                    Playlist p = null;
                    if(this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p1.id);
                        return;
                    } else if(p1 != null) {
                        Resources res = getResources();
                        if (res != null) {
                            playlistBuilder = new Playlist.PlaylistExpander(p1.id, p1.name);
                            if (playlistBuilder != null) {
                                String[] files = res.getStringArray(filesResID);
                                String[] titles = res.getStringArray(titlesResID);
                                String[] descriptions = res.getStringArray(descriptionsResID);
                                String[] trackTypes = res.getStringArray(trackTypesResID);
                                // The source playlist's author, artwork, description and category
                                // are copied into the expander before it builds.
                                playlistBuilder.author = p1.author;
                                playlistBuilder.artwork = p1.artwork;
                                playlistBuilder.description = p1.description;
                                playlistBuilder.category = p1.category;
                                p = playlistBuilder.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked after the build, so a cancel during expansion wins
                    // even if p was built.
                    if(this.playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id1);
                    } else if (p != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The service receives the expanded playlist, as the broadcast does.
                        AudioService.onPlaylistExpanded(p);
                        if (p != null) {
                            Intent msgIntent = new Intent();
                            msgIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                            msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast, so receivers that
                            // call getCurrentPlaylist see the expanded playlist.
                            currentPlaylist = p;
                            msgIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
                            broadcaster.sendBroadcast(msgIntent);
                        }
                        // The save starts only after the EXPANDED broadcast, so status then moves
                        // on to SAVING and ends as SAVED or ERROR_SAVING.
                        if(saveAfterExpanding)
                            savePlaylist(p, filename1);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id1);
                    }
                } else {
                    // No current playlist: the error broadcast carries neither a filename nor an
                    // ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if(ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds; if it is null, the result is ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if(ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued. A cancel sets the flags the running job
     * checks, then stopSelf is called; super still queues the cancel intent, which onHandleIntent
     * ignores.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null)
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistBuilder != null)
                    playlistBuilder.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
