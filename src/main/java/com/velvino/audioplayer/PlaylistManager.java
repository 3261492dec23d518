/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and handles cancel requests on the main thread in onStartCommand. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so other components can poll it
 * through the static readStatus, isLoading, isExpanding and isSaving. The current playlist lives
 * in a static field that a successful load or expand replaces. Expand and save requests work on
 * that stored playlist, so a load has to succeed first. Results go out as local broadcasts that
 * carry the status name, file name and playlist id.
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

public class PlaylistManager extends IntentService
{
    /**
     * Intent actions this service accepts; CANCEL is handled only in onStartCommand, the others in
     * onHandleIntent.
     */
    private static final String ACTION_LOAD
            = "com.velvino.lgucutzuhraofln.Audioplayer_1598931516_bd7cf15a80.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND
            = "com.velvino.lgucutzuhraofln.Audioplayer_1598931516_bd7cf15a80.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE
            = "com.velvino.lgucutzuhraofln.Audioplayer_1598931516_bd7cf15a80.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL
            = "com.velvino.lgucutzuhraofln.Audioplayer_1598931516_bd7cf15a80.PlaylistManager.action.CANCEL";
    /**
     * Local broadcast actions sent to whoever started the service.
     */
    private static final String BROADCAST_ERROR
            = "com.velvino.lgucutzuhraofln.Audioplayer_1598931516_bd7cf15a80.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED
            = "com.velvino.lgucutzuhraofln.Audioplayer_1598931516_bd7cf15a80.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED
            = "com.velvino.lgucutzuhraofln.Audioplayer_1598931516_bd7cf15a80.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED
            = "com.velvino.lgucutzuhraofln.Audioplayer_1598931516_bd7cf15a80.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED
            = "com.velvino.lgucutzuhraofln.Audioplayer_1598931516_bd7cf15a80.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Intent extra keys, shared by incoming requests and outgoing broadcasts.
     */
    private static final String EXTRA_STATUS
            = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME
            = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS
            = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID
            = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID
            = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID
            = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID
            = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID
            = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING
            = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * SharedPreferences file holding the persisted status under STATUS_PREFNAME.
     */
    private static final String PREFS_NAME
            = "com.velvino.lgucutzuhraofln.Audioplayer_1598931516_bd7cf15a80.PlaylistManager";
    private static final String STATUS_PREFNAME = "STATUS";
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives each service instance and can be read by other classes through
     * getLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;
    /**
     * Set from the main thread by a cancel request and checked by the worker after loading and
     * before expanding.
     */
    private volatile boolean cancelled;
    /**
     * Volatile fields are written on the worker thread and read on the main thread by
     * onStartCommand and onDestroy.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status;

    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // An age of 0 turns off the staleness check, so a load built here accepts a file of any
        // age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    /**
     * Opens the file, then reads it only if it is fresh enough, and returns the parsed playlist or
     * null. Example: with a max age of 86400000 ms and a file last modified 90000000 ms before
     * loading began, the status becomes STALE and null is returned. A timestamp later than the
     * start time also counts as stale. If the loader is cancelled or fails during open, null is
     * returned and the status is left as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        // Stored in the volatile field so a cancel request or onDestroy can mark this loader
        // cancelled while it runs.
        playlistFile = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader localPlaylistFile = playlistFile;
        if (localPlaylistFile != null)
        {
            try
            {
                long loadingStartTime = System.currentTimeMillis();
                playlistFile.open(this, filename);
                if (!(playlistFile.isCancelled() || playlistFile.hasFailed()))
                {
                    long millisecsSinceLastModified = loadingStartTime - playlistFile.timestamp;
                    // A maximum age of 0 disables the staleness check
                    if (maxAgeMillisecs > 0 && (millisecsSinceLastModified < 0
                                                || millisecsSinceLastModified > maxAgeMillisecs))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = playlistFile.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before the caller broadcasts it and
                        // stores it as the loaded playlist.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    /**
     * Returns UNKNOWN when no status has been stored yet. A stored string that is not a
     * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs
                = context.getSharedPreferences(PlaylistManager.PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains(STATUS_PREFNAME))
            {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREFNAME, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    public PlaylistManager()
    {
        // The name passed to IntentService labels its worker thread.
        super("Audioplayer_1598931516_bd7cf15a80_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }
    public static String getPrefix()
    {
        return "com.velvino.lgucutzuhraofln.Audioplayer_1598931516_bd7cf15a80.PlaylistManager.";
    }

    static void setLoadedPlaylist(Playlist playlist)
    {
        PlaylistManager.loadedPlaylist = playlist;
    }
    /**
     * Saves only when there is a playlist and a non-empty file name. On success it sets SAVED,
     * broadcasts, and returns early so it skips the error path. A null playlist, a null or empty
     * name, or an IOException all end in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (!(playlist == null || filename == null || "".equals(filename)))
        {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null) return;
            try
            {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Notify the intent creator
                broadcastPlaylistSaved(filename);

                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);

        // Notify the intent creator
        broadcastError(filename, (String)null);
    }

    /**
     * The status is committed synchronously to preferences, so the static readers see each change
     * as soon as this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus(STATUS_PREFNAME, status);
    }
    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String prefName, PlaylistStatus status)
    {
        SharedPreferences prefs
                = getSharedPreferences(PlaylistManager.PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(prefName, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The current status name is always included; the file name and playlist id are added only
     * when they are non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }
    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }
    static boolean isExpanding(ContextWrapper wrapper)
    {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }
    static boolean isLoading(ContextWrapper wrapper)
    {
        PlaylistStatus status = readStatus(wrapper);
        // EXPANDING also counts as loading, and it counts as saving in isSaving too.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSaving(ContextWrapper wrapper)
    {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    /** Initialisation, called before onHandleIntent and onStartCommand */
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must run before any intent is handled, because every broadcast helper uses this manager.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy()
    {
        // A loader is not cancelled while the status is SAVING, so a save in progress is left to
        // finish; a pending or running expansion is always cancelled.
        if (status != PlaylistStatus.SAVING && playlistFile != null)
        {
            // Cancel loading / parsing operation
            if (playlistFile.isPending() || playlistFile.isRunning())
            {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // Cancel expansion
        if (expander != null)
        {
            if (expander.isPending() || expander.isRunning())
            {
                expander.cancel();
            }
        }
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            // Load: a missing or empty file name ends in ERROR_LOADING. Otherwise the result is
            // one of three broadcasts: PLAYLIST_LOADED when a playlist was read,
            // PLAYLIST_NOT_LOADED carrying the status loadPlaylist left (for example STALE or
            // NOT_FOUND), or an error with CANCELLED_LOADING.
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                Playlist loadedPlaylist = null;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs
                        = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !("".equals(filename)))
                {
                    loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

                    // A cancel request can come through the volatile flag, the loader's own state
                    // or the expander's state, and each of them suppresses the normal result
                    // broadcast.
                    if (!cancelled && (playlistFile == null || !playlistFile.isCancelled())
                            && (expander == null || !expander.isCancelled()))
                    {
                        if (loadedPlaylist != null)
                        {
                            // Notify the intent creator
                            broadcastPlaylistLoaded(loadedPlaylist, filename);
                        }
                        else
                        {
                            Intent newintent = new Intent();
                            newintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            newintent.addCategory(Intent.CATEGORY_DEFAULT);
                            newintent.putExtra(EXTRA_STATUS, this.status.name());
                            newintent.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(newintent);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // Notify the intent creator
                        broadcastError(filename, (String)null);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // Notify the intent creator
                    broadcastError(filename, (String)null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // Expand: builds an expanded playlist from the stored loaded playlist plus four
                // string-array resources named by id in the intent. Without a stored playlist it
                // ends at once in ERROR_EXPANDING.
                Playlist playlist = null, expandedPlaylist = null;
                setStatus(PlaylistStatus.EXPANDING);
                playlist = getLoadedPlaylist();
                String playlistId = null;
                if (playlist != null)
                {
                    playlistId = playlist.id;

                    // The four ids default to 0, so the caller must supply each of them for
                    // getStringArray to find a resource.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs the boolean extra. An empty file name turns it
                    // off, and a missing name is later rejected by savePlaylist.
                    boolean saveAfterExpanding = (!"".equals(filename) && intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) == true);
                    Resources res = null;
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Notify the intent creator
                        broadcastError((String)null, playlist.id);
                        return;
                    }
                    else if (playlist != null)
                    {
                        res = getResources();
                        if (res != null)
                        {
                            // Stored in the volatile field so onStartCommand or onDestroy can
                            // cancel the expansion while expand runs.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null)
                            {
                                String[] filesCSV = res.getStringArray(filesResId);
                                String[] titlesCSV = res.getStringArray(titlesResId);
                                String[] descriptionsCSV = res.getStringArray(descriptionsResId);
                                String[] trackTypesCSV = res.getStringArray(trackTypesResId);
                                // Metadata that expand does not produce is copied from the source
                                // playlist onto the expander.
                                expander.description = playlist.description;
                                expander.artwork = playlist.artwork;
                                expander.author = playlist.author;
                                expander.category = playlist.category;
                                expandedPlaylist
                                        = expander.expand(filesCSV, titlesCSV, descriptionsCSV, trackTypesCSV)
                                        .build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a playlist built by a
                    // cancelled expansion is discarded.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Notify the intent creator
                        broadcastError((String)null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist.
                        // broadcastPlaylistExpanded then replaces the stored loaded playlist with
                        // the expanded one.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        // Notify the intent creator
                        if (expandedPlaylist != null)
                        {
                            broadcastPlaylistExpanded(playlist, expandedPlaylist);
                        }
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        // Notify the intent creator
                        broadcastError((String)null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    // Notify the intent creator
                    broadcastError((String)null, (String)null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // Saves whatever load or expand last stored; if nothing is stored, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getLoadedPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            }
        }
    }
    private void broadcastPlaylistExpanded(Playlist playlist, Playlist expandedPlaylist)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist is stored before sending, so receivers that call getLoadedPlaylist get the
        // expanded one.
        setLoadedPlaylist(expandedPlaylist);
        intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
        broadcaster.sendBroadcast(intent);
    }
    private void broadcastPlaylistLoaded(Playlist loadedPlaylist, String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist is stored before sending, so receivers that call getLoadedPlaylist find it.
        setLoadedPlaylist(loadedPlaylist);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
        broadcaster.sendBroadcast(intent);
    }
    /** A cancel request is handled here, outside the worker queue, so that a running
     * onHandleIntent can be told to stop its long-running operation. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action;
        if (intent != null)
        {
            action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                // Sets the flag and marks any current loader and expander cancelled right away,
                // then asks the service to stop. The cancel intent is still queued by super, but
                // onHandleIntent has no branch for it.
                cancelled = true;
                if (playlistFile != null)
                {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
