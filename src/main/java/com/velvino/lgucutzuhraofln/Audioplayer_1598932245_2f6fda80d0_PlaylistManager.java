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
 A service to asynchronously load and save playlist files.
 The user interface may show a wait spinner or hourglass when 
 a playlist is being loaded and may periodically query the
 status of the operation.
 
 The Expand action builds a new playlist from the current one
 and the arrays of files, titles, descriptions and track types
 specified by the Intent.
*/
public class Audioplayer_1598932245_2f6fda80d0_PlaylistManager extends IntentService {
    /** "com.velvino.lgucutzuhraofln.Audioplayer_1598932245_2f6fda80d0.PlaylistManager." */
    static public String getPreferencesName() { return "com.velvino.lgucutzuhraofln.Audioplayer_1598932245_2f6fda80d0.PlaylistManager."; }

    /** Name of the SharedPreferences holding the last status. */
    static final private String PREFERENCES_NAME = "com.velvino.lgucutzuhraofln.Audioplayer_1598932245_2f6fda80d0.PlaylistManager";

    /** "LOAD" */
    static final private String ACTION_LOAD = "LOAD";
    /**
     * Each action constant is appended to getPreferencesName() + "action." to form the full Intent
     * action; onHandleIntent and onStartCommand match against that same composed string.
     */
    static final private String ACTION_EXPAND = "EXPAND";
    static final private String ACTION_SAVE = "SAVE";
    static final private String ACTION_CANCEL = "CANCEL";

    /**
     * Extras share this prefix so their keys cannot collide with extras added by other components.
     */
    static final String EXTRA_PREFIX = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.";
    static final public String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    static final public String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    static final public String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    static final public String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    static final public String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    static final public String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    static final public String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    static final public String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	/** Playlist loaded successfully */
    public static final String ACTION_PLAYLIST_LOADED  = "PLAYLIST_LOADED";

	/** Playlist did not load. */
    public static final String ACTION_PLAYLIST_NOT_LOADED = "PLAYLIST_NOT_LOADED";

	/** After a playlist has been expanded */
    public static final String ACTION_PLAYLIST_EXPANDED = "PLAYLIST_EXPANDED";

    /** Playlist saved successfully */
	static public final String ACTION_PLAYLIST_SAVED = "PLAYLIST_SAVED";

	/** A load, expand or save operation failed or was cancelled. */
	static final public String ACTION_ERROR = "ERROR";

    /** Sends the broadcasts to local receivers */
    private LocalBroadcastManager broadcaster;

    /** Playlist represents what is in memory at the moment, if anything */
    static private Playlist currentPlaylist;

    /** volatile is used because it gets updated in the work thread
       while being queried by the main user interface thread.
    */
    volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /** If the cancel request comes in before the work thread runs, cancel it that way. */
    volatile private boolean cancelled;
    /* loader and expander are volatile because they must be used
       to cancel long running operations, and onHandleIntent
       and onStartCommand may run concurrently in different threads.
    */
    /** The loader is used in the work thread and may be cancelled by the main thread */
    volatile private Playlist.PlaylistLoader loader;
    volatile private Playlist.PlaylistExpander expander;

    /**
     An empty constructor is required by the framework.
    */
    public Audioplayer_1598932245_2f6fda80d0_PlaylistManager() {
        // The simple class name becomes the name of the IntentService worker thread.
        super(Audioplayer_1598932245_2f6fda80d0_PlaylistManager.class.getSimpleName());
    }

    /**
    The Intent action is "com.velvino.lgucutzuhraofln.Audioplayer_1598932245_2f6fda80d0.PlaylistManager.action.LOAD"
    @param c Either the current Activity or Application context.
    @param fileName Name of the playlist file. 
    */
    static Intent createLoadIntent(Context c, String fileName) {
        // An explicit component Intent, so only this service receives the action.
        Intent iLoad = new Intent(c, Audioplayer_1598932245_2f6fda80d0_PlaylistManager.class);
        String action = getPreferencesName() + "action." + ACTION_LOAD;
        iLoad.setAction(action);
        iLoad.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 turns the staleness test off, so a file of any age is accepted. Without
        // this extra, onHandleIntent would fall back to its one day default.
        iLoad.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return iLoad;
    }

    /**
    In case of an error, it returns null so check the status!
    @param filename Very short name of the file as known by the context.
    @param max_age The number of milliseconds that would make the file too old. Use 0 to ensure newest.
    @return the loaded playlist or null if the load fails or the file is stale.
    */
    private Playlist loadPlaylist(String filename, long max_age) {
        Playlist playlist = null;
        try {
            // Used in playlist staleness test.
            long fileNewAt;

            // The loader is stored in the field before reading so that onStartCommand or onDestroy
            // can mark it cancelled while read() is still running.
            loader = new Playlist.PlaylistLoader();
            if(loader != null) {
                // The time is taken before the read, so a slow read does not make the file look
                // older than it was when the load began.
                fileNewAt = System.currentTimeMillis();
                loader.open(this, filename);

                if( !(loader.isCancelled() || loader.hasFailed()) ) {
                    // Example: a file written 5000 ms before the read began gives age 5000. With
                    // max_age 3000 it is stale; with max_age 0 it is always accepted.
                    long age = fileNewAt - loader.timestamp;

                    // A negative age means the file's time lies in the future, and it counts as
                    // stale as well. No playlist is returned, so the caller sends a not loaded
                    // broadcast that carries the STALE status.
                    if( (max_age > 0) && (age < 0 || age > max_age) ) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);

                        // Let the audio service load the chunks of the playlist.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } // else the load was cancelled or failed
            } // else somehow unable to create the object
        } catch(FileNotFoundException nfe) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch(IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
    If the SharedPreferences can't be read, returns PlaylistStatus.UNKNOWN
    @param c Either the current Activity or Application context.
    @return the very last status saved to SharedPreferences or PlaylistStatus.UNKNOWN
    */
    static PlaylistStatus readStatus(ContextWrapper c) {
        // Defaults
        PlaylistStatus ps = PlaylistStatus.UNKNOWN;
        // Reads the same preferences file that saveStatus writes, so other components can poll the
        // status without binding to the service.
        SharedPreferences sp = c.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        final String NAME = "STATUS";
        if(sp != null) {
            if(sp.contains(NAME)) {
                // valueOf throws if the stored string no longer names a PlaylistStatus constant,
                // for example after a constant has been renamed.
                ps = PlaylistStatus.valueOf(sp.getString(NAME,PlaylistStatus.UNKNOWN.name()));
            }
        }
        return ps;
    }

    /**
    @param p the default (current) playlist to be used by the player. 
    */
	static void setCurrentPlaylist(Playlist p) { currentPlaylist = p; }
 
    /**
    Creates a loader and if successful writes the file out.
    @param p The playlist to be saved. 
    @param filename the name relative to the file directory to save it.
    */
	private void savePlaylist(Playlist p, String filename) {
	    // Null and empty file names are both rejected before any loader is created.
	    boolean valid = ( p != null && filename != null && !("".equals(filename)) );
	    if(valid == false) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // A null filename is passed through here, and broadcastError leaves the extra out.
            broadcastError(filename,(String)null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a later cancel request targets this write.
            loader = new Playlist.PlaylistLoader(p);
            if(loader != null) {
                try {
                    loader.save(this,filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch(IOException ioe) {
                    ioe.printStackTrace();

                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename,(String)null);
                }
            }
        }
    }

    /**
     * Every status change is written through to SharedPreferences, so readStatus in other threads
     * or components sees it.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatus("STATUS",status);
    }

	private void broadcastPlaylistSaved(String filename) {
        Intent iPlaylistSaved = new Intent();
        iPlaylistSaved.setAction(getPreferencesName() + "broadcast." + ACTION_PLAYLIST_SAVED);
        iPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
        iPlaylistSaved.putExtra(EXTRA_FILENAME,filename);
        broadcaster.sendBroadcast(iPlaylistSaved);
    }

    private void saveStatus(final String key, PlaylistStatus v) {
        SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if(sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if(editor != null) {
                editor.putString(key,v.name());
                // commit() writes synchronously on the work thread, so the status is on disk
                // before the next step or broadcast.
                editor.commit();
            }
        }
    }

	private void broadcastError(String filename, String playlist_id) {
        Intent iError = new Intent();
        iError.setAction(getPreferencesName() + "broadcast." + ACTION_ERROR);
        iError.addCategory(Intent.CATEGORY_DEFAULT);
        // If playlist was loaded from a file, include that file for this error broadcast
        iError.putExtra(EXTRA_STATUS,status.name());
        if(filename != null) iError.putExtra(EXTRA_FILENAME,filename);
        if(playlist_id != null) iError.putExtra(EXTRA_PLAYLIST_ID,playlist_id);
        broadcaster.sendBroadcast(iError);
    }

	static Playlist getCurrentPlaylist() {return currentPlaylist;}

    static boolean isExpanding(ContextWrapper c) { return (readStatus(c) == PlaylistStatus.EXPANDING); }

    /**
    @param c Either the current Activity or Application context.
    @return true if the Playlist is either loading or expanding
    */
    static boolean isLoading(ContextWrapper c) {
        PlaylistStatus ps = readStatus(c);
        // EXPANDING counts as loading because an expand builds a new playlist in memory.
        return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING; 
    }

    /**
    @param c Either the current Activity or Application context.
    @return true if the Playlist is either saving or expanding
    */
    static boolean isSaving(ContextWrapper c) {
        PlaylistStatus ps = readStatus(c);
        // EXPANDING also counts as saving, since an expand can end with a save.
        return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING; 
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcaster must exist before any intent is handled; every broadcast goes through
        // it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is allowed to finish.
        if(status != PlaylistStatus.SAVING && loader != null) {
            if(loader.isPending() || loader.isRunning()) loader.state=Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if(expander != null) {
            if(expander.isPending() || expander.isRunning()) expander.cancel();
        }

        super.onDestroy();
    }
        
    /** 
     When the Intent arrives, load, expand or save a playlist
     and broadcast the result when finished.
    */
	@Override
	protected void onHandleIntent(Intent iHandle) {
        if(iHandle != null) {
            // Matches the action format built by createLoadIntent: preferences name, then
            // "action.", then the verb.
            final String ACTION_ = getPreferencesName() + "action.";

            String action = iHandle.getAction();
            if((ACTION_ + ACTION_LOAD).equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = iHandle.getStringExtra(EXTRA_FILENAME);
                // This default applies only when the extra is absent. Example: 1000*60*60*24 =
                // 86400000 ms, one day.
                final long NEVER_STALE = 1000L * 60 * 60 * 24;//1 day
                long max_age = iHandle.getLongExtra(EXTRA_MAX_AGE_MILLISECS, NEVER_STALE);

                if(filename != null && (!"".equals(filename)) ) {
                    Playlist p = loadPlaylist(filename, max_age);
                    // The cancel check runs after the load as well as through the loader's flag,
                    // because a cancel can arrive at any point during loadPlaylist.
                    if(true == cancelled || ( (loader != null) && loader.isCancelled() ) || ( (expander != null) && expander.isCancelled() ) ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, (String)null);
                    } else {
                        if(p != null) {
                            if(p != null) {
                                Intent iLoaded = new Intent();
                                iLoaded.setAction(getPreferencesName() + "broadcast." + ACTION_PLAYLIST_LOADED);
                                iLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // A loaded playlist becomes the current playlist.
                                currentPlaylist = p;
                                iLoaded.putExtra(EXTRA_FILENAME,filename);
                                iLoaded.putExtra(EXTRA_PLAYLIST_ID,p.id);
                                broadcaster.sendBroadcast(iLoaded);
                            }
                        } else {
                            Intent iNotLoaded = new Intent();
                            iNotLoaded.setAction(getPreferencesName() + "broadcast." + ACTION_PLAYLIST_NOT_LOADED);
                            iNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries why no playlist was produced, such as STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            iNotLoaded.putExtra(EXTRA_STATUS, status.name());
                            iNotLoaded.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(iNotLoaded);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, (String)null);
                }
            } else if((ACTION_ + ACTION_EXPAND).equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // A snapshot is taken so that a concurrent setCurrentPlaylist cannot change the
                // source during the expansion.
                Playlist src = currentPlaylist;
                Playlist dst = null;

                if(src != null) {
                    final String playlist_id = src.id;

                     // Resources to expand
                    int files_res_id = iHandle.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles_res_id = iHandle.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions_res_id = iHandle.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int track_types_res_id = iHandle.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = iHandle.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    boolean save_after_expand = (!"".equals(filename) && iHandle.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // If user has clicked the cancel button, skip the expansion.
                    if(true == cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null, src.id);
                        return;

                    } else {
                        if(src != null) {
                            Resources r = getResources();
                            if(r != null) {
                                // The expander is published to the field before the long addTracks
                                // and build calls, so a cancel can reach it while they run.
                                expander = new Playlist.PlaylistExpander(src.id, src.name);
	                            if(expander != null) {
	                                String[] files = r.getStringArray(files_res_id);
	                                String[] titles = r.getStringArray(titles_res_id);
	                                String[] descriptions = r.getStringArray(descriptions_res_id);
	                                String[] track_types = r.getStringArray(track_types_res_id);
	                                // Initialize the expander with information from the playlist.
	                                expander.description	= src.description;
	                                expander.author		= src.author;
	                                expander.artwork		= src.artwork;
	                                expander.category		= src.category;
	                                dst = expander.expand(files,titles,descriptions,track_types).build();
	                            }
                            }
                        }
                    }

                    // The expansion may have been cancelled while it was running.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null,playlist_id);
                    } else if(dst != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Let the audio service load the chunks of the playlist.
                        AudioService.onPlaylistExpanded(dst);

                        if(dst != null) {
                            Intent expanded = new Intent();
                            expanded.setAction(getPreferencesName() + "broadcast." + ACTION_PLAYLIST_EXPANDED);
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes the current playlist.
                            currentPlaylist = dst;
                            expanded.putExtra(EXTRA_PLAYLIST_ID,dst.id);
                            broadcaster.sendBroadcast(expanded);
                        }
                            
                        // The save runs only after the expanded playlist has become current and
                        // the broadcast has gone out.
                        if(save_after_expand) savePlaylist(dst,filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String)null, playlist_id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String)null,(String)null);
                }
            } else if( (ACTION_ + ACTION_SAVE).equals(action) ) {
                // savePlaylist sets SAVING again; setting it here first makes it visible before
                // the null checks run.
                setStatus(PlaylistStatus.SAVING);

                String filename = iHandle.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if( (ACTION_ + ACTION_CANCEL).equals(action) ) {
                // Cancelling is handled in onStartCommand().
            }
        }
	}

    // Cancellation is handled here so that it takes effect
    // while onHandleIntent is still busy in the work thread.
    @Override
    public int onStartCommand(Intent iStart, int flags, int startId) {
        // A null Intent is possible when the system restarts the service; it is treated as no
        // action.
        String action = iStart != null ? iStart.getAction() : "";
        if( (getPreferencesName() + "action." + ACTION_CANCEL).equals(action) ) {
            // The flag covers intents that are still queued and have not started; the loader and
            // expander flags cover work already running.
            cancelled = true;
            if(loader != null) loader.state=Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if(expander != null) expander.cancel();
            // stopSelf triggers onDestroy, which cancels any remaining loader or expander work
            // except a save in progress.
            stopSelf();
        }
        // Cancel intents are still queued to onHandleIntent, where they do nothing.
        return super.onStartCommand(iStart, flags, startId);
    }
}
