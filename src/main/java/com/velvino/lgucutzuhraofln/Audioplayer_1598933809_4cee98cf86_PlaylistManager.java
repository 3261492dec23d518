/*
 * Runs playlist loading, expanding and saving as queued background work on an IntentService, one
 * intent at a time, and reports each outcome through local broadcasts. Callers send LOAD, EXPAND,
 * SAVE or CANCEL intents. onHandleIntent sends LOAD, EXPAND and SAVE to loadPlaylist, the expander
 * or savePlaylist. CANCEL is acted on in onStartCommand on the main thread, so it does not wait
 * behind running work. Each step records a PlaylistStatus both in a volatile field and in private
 * shared preferences, so the static query methods can read progress from any context. The current
 * playlist passes between intents and to broadcast receivers through the static loadedPlaylist
 * reference, which EXPAND and SAVE read.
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

public class Audioplayer_1598933809_4cee98cf86_PlaylistManager extends IntentService {
	/**
	 * Every action and broadcast name begins with this prefix, and getActionPrefix returns it to
	 * callers.
	 */
	private static final String ACTION_PREFIX =
			"com.velvino.lgucutzuhraofln.Audioplayer_1598933809_4cee98cf86.PlaylistManager.";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String EXTRA_FILENAME =
			"com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
	/**
	 * Maximum cache age for LOAD: 0 accepts a saved playlist of any age, and a missing extra falls
	 * back to DEFAULT_MAX_STALE_CACHE_AGE_MILLIS.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Resource IDs of four string arrays (files, titles, descriptions, track types) that EXPAND
	 * reads and hands to the expander together.
	 */
	private static final String EXTRA_FILES_RES_ID =
			"com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Status name attached to error and not-loaded broadcasts, taken from the status field at the
	 * moment of sending.
	 */
	private static final String EXTRA_STATUS =
			"com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
			"com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Results go out through LocalBroadcastManager, so only receivers registered in this process
	 * get them.
	 */
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED =
			BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	
	/**
	 * Shared preferences file that holds the persisted status as an enum name under
	 * PREFERENCES_KEY_STATUS.
	 */
	private static final String PREFERENCES_NAME =
			"com.velvino.lgucutzuhraofln.Audioplayer_1598933809_4cee98cf86.PlaylistManager";
	private static final String PREFERENCES_KEY_STATUS = "STATUS";
	/**
	 * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms, used only when a LOAD intent carries no
	 * max-age extra.
	 */
	private static final long DEFAULT_MAX_STALE_CACHE_AGE_MILLIS =
			24L * 60L * 60L * 1000L;
	
	/**
	 * These fields are volatile because they are assigned on the worker thread and read on the
	 * main thread by onStartCommand and onDestroy to cancel the work.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Set by a CANCEL intent and never reset, so once it is set, later LOAD and EXPAND intents in
	 * this service instance end as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static so it outlives the service instance; receivers of the loaded and expanded broadcasts
	 * read the playlist from here rather than from the intent.
	 */
	private static Playlist loadedPlaylist;
	
	public Audioplayer_1598933809_4cee98cf86_PlaylistManager() {
		super("Audioplayer_1598933809_4cee98cf86_PlaylistManager");
	}
	
	/**
	 * Max age 0 means the saved playlist is accepted however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, 
				Audioplayer_1598933809_4cee98cf86_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Attempt to load a playlist from a file.
	 * @param filename The file from which to load the playlist.
	 * @param maxStaleCacheAgeMs The maximum age of the saved playlist, or 0 for any age.
	 * @return The loaded playlist or null if it could not be loaded.
	 */
	private Playlist loadPlaylist(String filename, long maxStaleCacheAgeMs) {
		// A new loader replaces the field on each call, so onStartCommand and onDestroy cancel the
		// current one.
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader == null)
			return playlist;
		try {
	        // The clock is read before open, so time spent opening does not count toward the cache
	        // age.
	        long currentTimeMs = System.currentTimeMillis();
			loader.open(this, filename);
			// A cancelled or failed open returns null without setting a status, so the status
			// stays LOADING from onHandleIntent.
			if (loader.isCancelled() || loader.hasFailed())
				return null;
			// Example: with a max of 86,400,000 ms and a timestamp 90,000,000 ms old, the age
			// exceeds the max and the result is STALE. A future timestamp gives a negative age,
			// which is also STALE, and a max of 0 skips the test.
			long cacheAgeMs = currentTimeMs - loader.timestamp;
			if (maxStaleCacheAgeMs > 0L &&
					(cacheAgeMs < 0L || cacheAgeMs > maxStaleCacheAgeMs)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			playlist = loader.read(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService hears of the playlist before onHandleIntent sends the LOADED broadcast.
			AudioService.onPlaylistLoaded(playlist);
		}
		catch (FileNotFoundException fnfEx) {
			// A missing file is reported as NOT_FOUND rather than as ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ioEx) {
			ioEx.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	/**
	 * Reads the persisted status without a service instance. A missing key gives UNKNOWN, and a
	 * stored string that is not a PlaylistStatus name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs == null || !prefs.contains(PREFERENCES_KEY_STATUS))
			return status;
		return PlaylistStatus.valueOf(prefs.getString(PREFERENCES_KEY_STATUS, status.name()));
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Sets the loaded playlist.
	 * @param playlist The playlist just loaded.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	/**
	 * Save a playlist to a file.
	 * @param playlist The playlist to save.
	 * @param filename The file to which to save the playlist.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Bad input is rejected before the status becomes SAVING, so receivers see ERROR_SAVING.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// The loader field is reused for saving, and onDestroy leaves it alone while the status is
		// SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
			return;
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException ioEx) {
			ioEx.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Every status change goes through here, which keeps the field and the preferences equal.
	 * Broadcasts read the field, so set the status before sending.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREFERENCES_KEY_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null)
			return;
		editor.putString(key, status.name());
		// commit writes synchronously, so a static query made right after a status change sees the
		// new value.
		editor.commit();
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status the caller set last, which tells receivers which operation failed.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	/**
	 * These checks read the persisted status, so any component holding a ContextWrapper can use
	 * them without the service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, so every broadcast sender can use it.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left running; otherwise a pending or running load is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status is.
		if (expander != null && (expander.isPending() || expander.isRunning()))
		    expander.cancel();
		super.onDestroy();
	}

    @Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, one intent at a time; a null intent is ignored.
		if (intent == null)
			return;
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxStaleCacheAgeMs =
					intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_STALE_CACHE_AGE_MILLIS);
			// The status was set to LOADING just above, so an empty filename moves it straight to
			// ERROR_LOADING.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxStaleCacheAgeMs);
			// Cancellation is checked after loading, so a cancel that arrives mid-load turns even
			// a successful read into CANCELLED_LOADING.
			if (cancelled ||
					(loader != null && loader.isCancelled()) ||
					(expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
			else if (playlist != null) {
				if (playlist != null) {
					Intent broadcast = new Intent();
			        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					loadedPlaylist = playlist; // Receivers read the playlist from the static reference
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			        broadcastManager.sendBroadcast(broadcast);
				}
			}
			else {
				// The status extra, such as STALE or NOT_FOUND, tells receivers why nothing was
				// loaded.
				Intent broadcast = new Intent();
		        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_STATUS, status.name());
				broadcast.putExtra(EXTRA_FILENAME, filename);
		        broadcastManager.sendBroadcast(broadcast);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
	        setStatus(PlaylistStatus.EXPANDING);
			// EXPAND works on whatever an earlier LOAD, EXPAND or setLoadedPlaylist left here, and
			// it fails with ERROR_EXPANDING when that is null.
			Playlist playlist = loadedPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			Playlist expandedPlaylist = null;
			String playlistId = playlist.id;
		    // Resource IDs missing from the intent default to 0.
		    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    String filename = intent.getStringExtra(EXTRA_FILENAME);
		    // Saving after expansion needs a non-empty filename and the flag. A null filename
		    // passes this test, and savePlaylist then reports ERROR_SAVING.
		    boolean saveAfterExpanding =
	                "".equals(filename) == false &&
		            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		    if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            }
	        else if (playlist != null) {
	            Resources res = getResources();
	            if (res != null) {
	                // The expander starts from the source playlist's id and name, and its
	                // description, artwork, author and category are copied onto it before
	                // expanding.
	                expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
			        if (expander != null) {
		                String[] files = res.getStringArray(filesResId);
		                String[] titles = res.getStringArray(titlesResId);
		                String[] descriptions = res.getStringArray(descriptionsResId);
		                String[] trackTypes = res.getStringArray(trackTypesResId);
			            expander.description = playlist.description;
			            expander.artwork = playlist.artwork;
			            expander.author = playlist.author;
			            expander.category = playlist.category;
			            expandedPlaylist =
			            		expander.expand(files, titles, descriptions, trackTypes).build();
			        }
	            }
	        }
		    // As in LOAD, cancellation takes precedence over a built result.
		    if (expander != null && expander.isCancelled()) {
		        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
		    }
			else if (expandedPlaylist != null) {
				// The static reference is replaced before the broadcast. A requested save runs
				// last and changes the status to SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expandedPlaylist);
				if (expandedPlaylist != null) {
			        Intent broadcast = new Intent();
			        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
			        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					loadedPlaylist = expandedPlaylist; // Receivers read the playlist from the static reference
					broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(broadcast);
				}
			    if (saveAfterExpanding)
			        savePlaylist(expandedPlaylist, filename);
		    }
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
	        // Saves whatever loadedPlaylist holds; savePlaylist sets SAVING again and handles a
	        // null playlist or filename.
	        setStatus(PlaylistStatus.SAVING);
		    savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action)) {
			// Stopping the loader or expander is done in onStartCommand().
		}
	}
	
	/**
	 * On a cancel request, stops the loader or expander and the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before it is queued, so CANCEL can stop
		// work that onHandleIntent is still doing.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state =
				       Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		// The CANCEL intent still goes to super, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
