/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome as a local broadcast. Every step records a PlaylistStatus both in
 * a volatile field and in a private shared preference, so other components can poll progress
 * through readStatus and the is... helpers even when no service instance exists. A load reads a
 * file through a PlaylistLoader, can reject it as stale, passes it to AudioService and keeps it in
 * the static current playlist. Expand and save work on that static playlist, so they need an
 * earlier successful load or a setCurrentPlaylist call. A cancel intent is handled in
 * onStartCommand on the main thread, which flags the running loader or expander as cancelled while
 * the worker finishes.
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

public class Audioplayer_1598931808_04436b397c_PlaylistManager extends IntentService
{
	/**
	 * ACTION_ values are the intent actions this service handles, BROADCAST_ values are sent
	 * through LocalBroadcastManager, and EXTRA_ values are keys on both. The action and broadcast
	 * names share the prefix returned by getActionPrefix, but the extras use a shorter prefix.
	 * PREF_STATUS is the key inside the PREFERENCE_NAME file that holds the status as an enum
	 * name.
	 */
	public static final String
		ACTION_CANCEL = "com.velvino.lgucutzuhraofln.Audioplayer_1598931808_04436b397c.PlaylistManager.action.CANCEL",
		ACTION_EXPAND = "com.velvino.lgucutzuhraofln.Audioplayer_1598931808_04436b397c.PlaylistManager.action.EXPAND",
		ACTION_LOAD = "com.velvino.lgucutzuhraofln.Audioplayer_1598931808_04436b397c.PlaylistManager.action.LOAD",
		ACTION_SAVE = "com.velvino.lgucutzuhraofln.Audioplayer_1598931808_04436b397c.PlaylistManager.action.SAVE",
		BROADCAST_ERROR = "com.velvino.lgucutzuhraofln.Audioplayer_1598931808_04436b397c.PlaylistManager.broadcast.ERROR",
		BROADCAST_PLAYLIST_EXPANDED = "com.velvino.lgucutzuhraofln.Audioplayer_1598931808_04436b397c.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
		BROADCAST_PLAYLIST_LOADED = "com.velvino.lgucutzuhraofln.Audioplayer_1598931808_04436b397c.PlaylistManager.broadcast.PLAYLIST_LOADED",
		BROADCAST_PLAYLIST_NOT_LOADED = "com.velvino.lgucutzuhraofln.Audioplayer_1598931808_04436b397c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
		BROADCAST_PLAYLIST_SAVED = "com.velvino.lgucutzuhraofln.Audioplayer_1598931808_04436b397c.PlaylistManager.broadcast.PLAYLIST_SAVED",
		EXTRA_DESCRIPTIONS_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		EXTRA_FILENAME = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME",
		EXTRA_FILES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID",
		EXTRA_MAX_AGE_MILLISECS = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS",
		EXTRA_PLAYLIST_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID",
		EXTRA_SAVE_AFTER_EXPANDING = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
		EXTRA_STATUS = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS",
		EXTRA_TITLES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		PREFERENCE_NAME = "com.velvino.lgucutzuhraofln.Audioplayer_1598931808_04436b397c.PlaylistManager",
		PREF_STATUS = "STATUS";
	
    /**
     * Static, so it outlives a single service instance within the process and is shared by every
     * intent. It is replaced on a successful load or expand and read by expand and save.
     */
    private static Playlist currentPlaylist;
    /**
     * Loads a playlist from the given file and hands it to the {@link AudioService}.
     * @param filename The name of the audio playlist file to be loaded.
     * @param maxAgeMillisecs The maximum age in milliseconds that the file can be old without
     *   being marked as stale. If maxAgeMillisecs is 0, then the 
     *   file is not checked.
     * @return A {@link Playlist} instance or null if the playlist was stale or could not
     *   be loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        // Returns null in four cases: a missing file (NOT_FOUND), an I/O error (ERROR_LOADING), a
        // stale file (STALE), or a loader that ends up cancelled or failed after open. In that
        // last case no status is set here, so the status stays LOADING.
        Playlist playlist = null;
    	// Kept in a field rather than a local so onStartCommand and onDestroy can mark it
    	// cancelled while open or read is running.
    	this.loader = new Playlist.PlaylistLoader();
    	if (this.loader != null)
    	{
            try
            {
                // The time is captured before open, so the time spent opening the file is not
                // counted in the age.
                long now = System.currentTimeMillis();
            	this.loader.open(this, filename);
            	if (!this.loader.isCancelled() && !this.loader.hasFailed())
            	{
                    long age = now - this.loader.timestamp;
                    // With maxAgeMillisecs 86400000 and a timestamp 90000000 ms before now, age is
                    // 90000000, which exceeds the limit, so the result is STALE and null is
                    // returned. A negative age, meaning a timestamp in the future, also counts as
                    // stale.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                		playlist = this.loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        
                        // AudioService receives the playlist before the caller stores it as the
                        // current playlist and broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
            	}
            }
            catch (FileNotFoundException exception1)
            {
                // This catch must stay above the IOException catch because FileNotFoundException
                // is a subclass; it is what separates a missing file from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException exception2)
            {
                exception2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }   		
    	}
    	return playlist;
    }

    /**
     * Returns the status recorded in the PlaylistManager's shared preference file.
     * @return The playlist manager's status.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        // Returns UNKNOWN when the key has never been written. The stored text comes from
        // persistStatus as an enum name. valueOf throws IllegalArgumentException for any string
        // that is not a constant name.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (preferences != null)
        {
            if (preferences.contains(PREF_STATUS))
            {
            	result = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }        	
        }
        return result;
    }
    
    /**
     * Assigned in onCreate. Every broadcast method depends on it, so no broadcast can be sent
     * before onCreate has run.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1598931808_04436b397c_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1598931808_04436b397c_PlaylistManager");
    }
    
    /**
     * The max age of 0 turns off the staleness check. A load intent without this extra falls back
     * to the default of 86400000 ms (24 hours) in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent result = new Intent(
            ACTION_LOAD, null, context, Audioplayer_1598931808_04436b397c_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(
        	EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Matches the start of every ACTION_ and BROADCAST_ constant and of PREFERENCE_NAME plus a
     * dot. It does not match the EXTRA_ keys.
     */
    public static String getActionPrefix()
    {
        return "com.velvino.lgucutzuhraofln.Audioplayer_1598931808_04436b397c.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    
    /**
     * These checks read the persisted status rather than the volatile field, so callers outside
     * the service see the last status any instance wrote. EXPANDING counts for both the loading
     * and the saving check.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Lets a caller seed the playlist that a later expand or save intent works on.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }
    
    /**
     * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
     * them on the worker thread. cancelRequested is never reset, so after a cancel, every later
     * load or expand handled by the same instance is reported as cancelled.
     */
    private volatile boolean cancelRequested = false;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * Stores the specified playlist in the file system. 
     * @param playlist The playlist to be saved.
     * @param filename The name of the playlist file.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
    	// success stays false when the playlist is null or the filename is null or empty. Control
    	// then falls through to ERROR_SAVING and an error broadcast that carries the filename.
    	boolean success = false;
    	if (playlist != null && filename != null && !"".equals(filename))
    	{
            setStatus(PlaylistStatus.SAVING);
            // This replaces the loader field. onDestroy leaves the loader alone while the status
            // is SAVING, so a write in progress is not marked cancelled.
            this.loader = new Playlist.PlaylistLoader(playlist);
    		if (this.loader != null)
            {
                try
                {
                	this.loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    success = true;
                }
                catch (IOException exception)
                {
                    exception.printStackTrace();
                    success = false;
                }   		
            }
    		else
    		{
    			return;
    		}
    	}
        // Also reached after an IOException from save, so every failed save ends with
        // ERROR_SAVING.
        if (!success)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }        
    }

    /**
     * Called internally when the status of the playlist manager changes.
     * @param status The new status.
     */
    private void setStatus(PlaylistStatus status)
    {
        // Setting both copies keeps them in step: the field feeds the EXTRA_STATUS of broadcasts,
        // and the preference feeds readStatus.
        this.status = status;
        persistStatus(PREF_STATUS, status);
    }
    
    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        // IntentFilter matching requires every category on the intent to appear in the receiver's
        // filter, so receivers of these broadcasts must include CATEGORY_DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * The value is stored as name() so readStatus can turn it back with valueOf.
     */
    private void persistStatus(String key, PlaylistStatus value)
    {
        SharedPreferences preferences = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit writes synchronously on the calling thread, which is the worker thread
                // except in onStartCommand paths. Its boolean result is ignored.
                editor.commit();
            }
        }
    }
    
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_STATUS lets one error action cover every failure. Receivers tell the cases apart
        // by the status name, for example CANCELLED_LOADING versus ERROR_LOADING.
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Make sure anything blocking is let go of...
        if (this.status != PlaylistStatus.SAVING && this.loader != null &&
        	(this.loader.isPending() || this.loader.isRunning()))
        {
        	// The loader is cancelled by setting its state directly, while the expander offers a
        	// cancel method.
        	this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && 
            (this.expander.isRunning() || this.expander.isPending()))
        {
        	this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each intent runs to completion on the worker thread before the next queued one starts. Each
     * branch sets its in-progress status first, so the is... helpers report it right away.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
    	if (intent != null)
    	{
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing max-age extra means 86400000 ms, 24 hours. createLoadIntent sends 0
                // instead.
                final long maxAgeMilliSecs = 
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename skips loading and is reported as ERROR_LOADING with no
                // filename extra.
                if (filename != null && !"".equals(filename))
                {
                	Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                	// A load counts as cancelled if the flag is set or if either the loader or an
                	// expander left over from an earlier expand in this instance is marked
                	// cancelled. A cancelled load is never broadcast as loaded.
                	if (!this.cancelRequested && 
                		(this.loader == null || !this.loader.isCancelled()) &&
                		(this.expander == null || !this.expander.isCancelled()))
                	{
                		// When the playlist is null, the NOT_LOADED broadcast carries the status
                		// that loadPlaylist left, such as STALE, NOT_FOUND, ERROR_LOADING, or
                		// LOADING if the loader failed without an exception.
                		if (playlist != null)
                		{
                    		if (playlist != null)
                    		{
                                Intent resultIntent = new Intent();
                                resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is stored before the broadcast, so
                                // receivers calling getCurrentPlaylist see the new one.
                                currentPlaylist = playlist;
                                resultIntent.putExtra(EXTRA_FILENAME, filename);
                                resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                this.broadcastManager.sendBroadcast(resultIntent);
                    		}                		
                		}
                		else
                		{
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            resultIntent.putExtra(EXTRA_STATUS, this.status.name());
                            resultIntent.putExtra(EXTRA_FILENAME, filename);
                            this.broadcastManager.sendBroadcast(resultIntent);
                		}
                	}
                	else
                	{
                        // Cancelled...
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                	}
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Expansion always starts from the static current playlist. Without one, the
                // branch ends with ERROR_EXPANDING and an error broadcast that has neither id.
                Playlist unexpandedPlaylist = getCurrentPlaylist();
                if (unexpandedPlaylist != null)
                {
                    final String playlistId = unexpandedPlaylist.id;

	                // All four resource ids must be supplied. A missing extra gives 0, which is
	                // not a valid resource id for getStringArray.
	                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	                final String filename = intent.getStringExtra(EXTRA_FILENAME);
	                // If the flag is set and the filename is null, this is still true, because
	                // "".equals(null) is false. savePlaylist then rejects the null name and
	                // reports ERROR_SAVING.
	                final boolean saveAfterExpanding = 
	                	!("".equals(filename)) &&
	                	intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	
	                // Cancellation is checked here once before expanding. A cancel that arrives
	                // during expansion is caught by the expander check further down.
	                if (!this.cancelRequested)
	                {
	                	// We can only expand the current playlist...
	                    if (unexpandedPlaylist != null)
	                    {
	                    	// We must have a resources object to do this...
	                        Resources resources = getResources();
	                        if (resources != null)
	                        {
	                        	// Stored in a field so onStartCommand can cancel it while expand
	                        	// is running on this thread.
	                        	this.expander = 
	                        		new Playlist.PlaylistExpander(
	                        			unexpandedPlaylist.id, unexpandedPlaylist.name);
	                            if (this.expander != null)
	                            {
	                                // Expand the playlist...
	                                String[] files = resources.getStringArray(filesResId);
	                                String[] titles = resources.getStringArray(titlesResId);
	                                String[] descriptions = resources.getStringArray(descriptionsResId);
	                                String[] trackTypes = resources.getStringArray(trackTypesResId);
	                                // The expander keeps the unexpanded playlist's id, and its
	                                // metadata is copied over, so the expanded playlist carries
	                                // the same identity and details.
	                                this.expander.name = unexpandedPlaylist.name;
	                                this.expander.author = unexpandedPlaylist.author;
	                                this.expander.description = unexpandedPlaylist.description;
	                                this.expander.artwork = unexpandedPlaylist.artwork;
	                                playlist = this.expander.expand(files, titles, descriptions, trackTypes)
	                                    .build();
	                            }
	                        }
	                    }
	                }
	                else
	                {
	                    // Cancelled...
	                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                    broadcastError(null, playlistId);
	                    // Returns early so the result checks below do not also report this case.
	                    return;
	                }
	                // A cancelled expander takes precedence over any playlist that expand may
	                // still have returned.
	                if (this.expander != null && this.expander.isCancelled())
	                {
	                    // Cancelled...
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
	                }
	                else if (playlist != null)
	                {
	                    // AudioService receives the expanded playlist before it replaces the
	                    // current playlist and before the EXPANDED broadcast goes out.
	                    setStatus(PlaylistStatus.EXPANDED);
	                    // AudioService receives the expanded playlist.
	                    AudioService.onPlaylistExpanded(playlist);
	                    if (playlist != null)
	                    {
	                        Intent resultIntent = new Intent();
	                        resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        currentPlaylist = playlist;
	                        resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	                        this.broadcastManager.sendBroadcast(resultIntent);
	                    }
	                    // Saving runs only after the EXPANDED broadcast, so the status then moves
	                    // on to SAVING and ends as SAVED or ERROR_SAVING.
	                    if (saveAfterExpanding)
	                    {
	                        savePlaylist(playlist, filename);
	                    }
	                }
	                else
	                {
	                	// Reached when getResources returned null, so no playlist was built.
	                	setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	broadcastError(null, playlistId);
	                }
                }
                else
                {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again itself. With no current playlist, it ends as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand.
            }
    	}
    }

    /**
     * This runs on the main thread as soon as an intent arrives, before super queues it for the
     * worker, so a cancel takes effect while another intent is still being handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                // The flag is set first so that the checks onHandleIntent makes after the loader
                // or expander returns see the cancellation even if they raced with the assignments
                // below.
                this.cancelRequested = true;
                if (this.loader != null)
                {
                	this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null)
                {
                	this.expander.cancel();
                }
                // stopSelf leads to onDestroy, and IntentService then quits its worker looper, so
                // intents still queued are not handled. The intent currently running still runs to
                // its end and reports itself as cancelled.
                stopSelf();
            }
        }
        // Passing the intent on to super still queues the CANCEL intent, which onHandleIntent
        // ignores.
        return super.onStartCommand(intent, flags, startId);
    }
}
