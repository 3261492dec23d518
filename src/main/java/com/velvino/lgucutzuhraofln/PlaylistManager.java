/*
 * Runs playlist load, expand and save requests on the IntentService worker, one intent at a time,
 * and reports each outcome through local broadcasts. Progress is kept as a PlaylistStatus that
 * setStatus stores both in a field and in private SharedPreferences, so the static readStatus,
 * isLoading, isExpanding and isSaving helpers can query it from any ContextWrapper. The current
 * playlist lives in the static loadedPlaylist: LOAD and EXPAND replace it, while EXPAND and SAVE
 * read it, so they need a prior successful load or a setLoadedPlaylist call. CANCEL is acted on in
 * onStartCommand, before it is queued, by setting a flag and cancelling the live loader and
 * expander.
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

public class PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.velvino.lgucutzuhraofln.Audioplayer_1598927217_df0abff8e3.PlaylistManager.";
	public static final String EXTRA_PREFIX = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.";
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String PREFS_FILE = "com.velvino.lgucutzuhraofln.Audioplayer_1598927217_df0abff8e3.PlaylistManager";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String KEY_STATUS = "STATUS";
	/**
	 * Volatile because onStartCommand and onDestroy read and change these on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set by CANCEL and never cleared in this class, so every later LOAD or EXPAND handled by the
	 * same instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives a single service instance and is shared with callers of
	 * getLoadedPlaylist and setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;
	
	static Intent buildLoadIntent(Context context, String playlistFilename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		// A max age of 0 turns off the staleness test in loadPlaylist, so a saved playlist of any
		// age is accepted.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	/**
	 * loads a playlist from a file
	 * 
	 * @param fileName name of the file to try loading from
	 * @param maxAge the maximum age of the playlist in milliseconds
	 * @return the playlist object that we loaded, or null if it could not be loaded or is too old
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Age is measured from the time of this request. Example: with maxAge 86,400,000
				// and a saved timestamp 90,000,000 ms before startTime, age exceeds maxAge and the
				// status becomes STALE. A timestamp later than startTime gives a negative age and
				// is also STALE.
				long startTime = System.currentTimeMillis();
				loader.open(this, fileName);
				// A cancelled or failed open returns null without setting a new status, so LOADING
				// stays in place for the broadcast that onHandleIntent sends.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long loadTime = loader.timestamp;
					long age = startTime - loadTime;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist before onHandleIntent broadcasts
						// the load.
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
	public PlaylistManager() {
		super("Audioplayer_1598927217_df0abff8e3_PlaylistManager");
	}
	private void savePlaylist(Playlist playlist, String fileName) {
		// A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an
		// error broadcast.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(fileName);
				// Returning here keeps a successful save from falling through to the error path
				// below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(fileName, null);
	}
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes before it returns, so a readStatus right after setStatus sees the
				// new value.
				editor.commit();
			}
		}
	}
	private void sendErrorBroadcast(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status set just before this call, so receivers can tell which stage failed,
		// for example ERROR_LOADING or CANCELLED_EXPANDING.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
	}
	private void sendSavedBroadcast(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			// Only names written by setStatus are stored, so valueOf maps them back to constants.
			// When the key is absent, UNKNOWN is returned.
			status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	static boolean isExpanding(ContextWrapper context) {
		return PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = PlaylistManager.readStatus(context);
		// EXPANDING counts as loading here, and isSaving counts it as saving too.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = PlaylistManager.readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	public void onDestroy() {
		// A save in progress is left to finish. Otherwise a pending or running loader is marked
		// cancelled, and any live expander is cancelled, before the service goes away.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// The 24-hour default of 86,400,000 ms applies only when the extra is absent.
				// buildLoadIntent always sends 0.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(fileName, null);
				} else {
					final Playlist playlist = loadPlaylist(fileName, maxAge);
					// Cancellation wins over any result. An expander cancelled during an earlier
					// EXPAND on this instance also counts.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(fileName, null);
					} else if (playlist != null) {
						broadcastPlaylistLoaded(fileName, playlist);
					} else {
						// The playlist is null here. The broadcast carries the status loadPlaylist
						// left: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the loader failed
						// without an exception.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, fileName);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Takes one snapshot of the static playlist; without one there is nothing to
				// expand.
				final Playlist basePlaylist = loadedPlaylist;
				String basePlaylistId = null;
				if (basePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				} else {
					basePlaylistId = basePlaylist.id;
					// All four ids must name string-array resources. With the default of 0,
					// getStringArray throws Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so when the flag is set,
					// savePlaylist still runs and reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					
					// An earlier CANCEL stops the expand before any resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, basePlaylist.id);
						return;
					} else if (basePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The metadata is copied from the base playlist; only the tracks
								// come from the resource arrays.
								expander.description = basePlaylist.description;
								expander.artwork = basePlaylist.artwork;
								expander.author = basePlaylist.author;
								expander.category = basePlaylist.category;
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, basePlaylistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// The expanded playlist is passed here.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							if (expandedPlaylist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// loadedPlaylist is replaced before the broadcast goes out, so
								// receivers calling getLoadedPlaylist get the expanded playlist.
								// The broadcast itself carries only the id.
								loadedPlaylist = expandedPlaylist;
								broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcastManager.sendBroadcast(broadcast);
							}
							// The save runs after the EXPANDED broadcast, so receivers learn of
							// the expansion first, then get SAVED or an error broadcast.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, fileName);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							sendErrorBroadcast(null, basePlaylistId);
						}
					}
				}
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist sets SAVING again and handles a null playlist or filename itself.
				final Playlist basePlaylist = loadedPlaylist;
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(basePlaylist, fileName);
			}
		}
	}
	private void broadcastPlaylistLoaded(final String fileName, final Playlist playlist) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Stored before sending, so a receiver reacting to the broadcast finds this playlist
		// through getLoadedPlaylist.
		loadedPlaylist = playlist;
		broadcast.putExtra(EXTRA_FILENAME, fileName);
		broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only CANCEL is intercepted here. Every intent, CANCEL included, still goes on to super
		// and is queued for onHandleIntent.
		boolean serviceCommand = intent != null;
		
		if (serviceCommand) {
			final String action = intent.getAction();
			serviceCommand = ACTION_CANCEL.equals(action);
		}
		if (serviceCommand) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// After stopSelf, onDestroy repeats the cancellation checks, except on a loader whose
			// save is underway.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
