/*
 * Runs playlist load, expand and save jobs as queued background work, picked by the intent's
 * action, and reports each outcome as a local broadcast carrying the status name, file name or
 * playlist id. Every step records its status in a volatile field and in private shared
 * preferences, so the static getStatus, isLoading, isSaving and isExpanding helpers can read it
 * from other components. A static current playlist links the jobs: a successful load or expansion
 * replaces it, and expand and save read it. A CANCEL intent is handled as soon as it arrives in
 * onStartCommand, which marks the loader and expander so the running job ends as cancelled.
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

public class Audioplayer_1598932066_91c083f610_PlaylistManager extends IntentService
{
	private LocalBroadcastManager broadcaster;
	/**
	 * Holds the last status passed to setStatus; broadcastError and the not-loaded broadcast send
	 * its name, and onDestroy reads it on the main thread while jobs write it on the worker
	 * thread, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private static final String PREFIX = "com.velvino.lgucutzuhraofln.Audioplayer_1598932066_91c083f610."; //$NON-NLS-1$

	private static final String PREF_NAME = PREFIX + "PlaylistManager"; //$NON-NLS-1$
	private static final String STATUS = "STATUS"; //$NON-NLS-1$

	public static final String PLAYLIST_LOADED_ACTION = PREFIX + "PlaylistManager.broadcast.PLAYLIST_LOADED"; //$NON-NLS-1$
	public static final String PLAYLIST_NOT_LOADED_ACTION = PREFIX + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"; //$NON-NLS-1$
	public static final String PLAYLIST_SAVED_ACTION = PREFIX + "PlaylistManager.broadcast.PLAYLIST_SAVED"; //$NON-NLS-1$
	public static final String PLAYLIST_EXPANDED_ACTION = PREFIX + "PlaylistManager.broadcast.PLAYLIST_EXPANDED"; //$NON-NLS-1$
	public static final String BROADCAST_ERROR_ACTION = PREFIX + "PlaylistManager.broadcast.ERROR"; //$NON-NLS-1$

	public final static String ACTION_PARAM = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS"; //$NON-NLS-1$
	public final static String FILE_NAME_PARAM = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME"; //$NON-NLS-1$
	public final static String PLAYLIST_ID_PARAM = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID"; //$NON-NLS-1$
	public final static String MAX_AGE_PARAM = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS"; //$NON-NLS-1$
	public final static String FILES_RES_ID_PARAM = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID"; //$NON-NLS-1$
	public final static String TITLES_RES_ID_PARAM = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID"; //$NON-NLS-1$
	public final static String DESCRIPTIONS_RES_ID_PARAM = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
	public final static String TRACK_TYPES_RES_ID_PARAM = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID"; //$NON-NLS-1$
	public final static String SAVE_AFTER_EXPANDING_PARAM = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; //$NON-NLS-1$

	private final static String LOAD_ACTION = PREFIX + "PlaylistManager.action.LOAD"; //$NON-NLS-1$
	private final static String EXPAND_ACTION = PREFIX + "PlaylistManager.action.EXPAND"; //$NON-NLS-1$
	private final static String SAVE_ACTION = PREFIX + "PlaylistManager.action.SAVE"; //$NON-NLS-1$
	private final static String CANCEL_ACTION = PREFIX + "PlaylistManager.action.CANCEL"; //$NON-NLS-1$

	/**
	 * Static, so it outlives each service instance; it is set by setCurrentPlaylist,
	 * broadcastLoaded and broadcastExpanded, and is the input of the EXPAND and SAVE jobs.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Replaced on the worker thread by loadPlaylist and savePlaylist, and read on the main thread
	 * by onStartCommand and onDestroy to cancel whichever loader is current.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and never cleared in this class, so any later LOAD or EXPAND handled
	 * by this instance also ends as cancelled.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1598932066_91c083f610_PlaylistManager()
	{
		super("Audioplayer_1598932066_91c083f610_PlaylistManager"); //$NON-NLS-1$
	}

	/**
	 * A max age of 0 switches off the staleness check in loadPlaylist, so this intent loads the
	 * file however old it is; intents without the extra get the one-day default instead.
	 */
	static Intent createLoadIntent(Context context, String path)
	{
		Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1598932066_91c083f610_PlaylistManager.class);
		intent.putExtra(FILE_NAME_PARAM, path);
		intent.putExtra(MAX_AGE_PARAM, 0L);
		return intent;
	}

	/**
	 * Returns the read playlist, or null when the open failed or was cancelled, or the file is
	 * stale, missing or unreadable; the last three store their own status, while a failed or
	 * cancelled open leaves LOADING in place.
	 */
	private Playlist loadPlaylist(String path, long maxAgeMillisecs)
	{
		PlaylistStatus status;
		Playlist result = null;

		loader = new Playlist.PlaylistLoader();

		if(loader != null) {
			try {
				// Taken before open, so the time spent opening does not count toward the file's
				// age.
				long now = System.currentTimeMillis();

				loader.open(this, path);

				if(loader.hasFailed() || loader.isCancelled()) {
					result = null;
				}
				else {
					long diff = now - loader.timestamp;

					// With the one-day default of 86400000 ms, a timestamp 90000000 ms in the past
					// gives diff 90000000 and is stale; a timestamp later than now gives a
					// negative diff and is stale too.
					if(maxAgeMillisecs > 0L && (diff < 0L || diff > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						result = null;
					}
					else {
						result = loader.read(this);
						setStatus(PlaylistStatus.FRESH);

						// AudioService gets the playlist before onHandleIntent checks for a
						// cancel, so it receives it even when the job is then reported as
						// CANCELLED_LOADING.
						AudioService.onPlaylistLoaded(result);
					}
				}
			}
			catch(FileNotFoundException e) {
				// Caught before IOException because FileNotFoundException is its subclass; the
				// other order would not compile.
				status = PlaylistStatus.NOT_FOUND;
				result = null;

				setStatus(status);
			}
			catch(IOException e) {
				e.printStackTrace();

				status = PlaylistStatus.ERROR_LOADING;
				result = null;

				setStatus(status);
			}
		}

		return result;
	}

	/**
	 * Reads the value stored by storeStatus, so it shows the last step of any instance even after
	 * the service has stopped; with nothing stored it returns UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctxWrapper)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = ctxWrapper.getSharedPreferences(PREF_NAME, MODE_PRIVATE);

		if(settings != null && settings.contains(STATUS)) {
			result = PlaylistStatus.valueOf(settings.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	public static String getPrefix()
	{
		return PREFIX + "PlaylistManager."; //$NON-NLS-1$
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty name fails before any loader is made; otherwise the
	 * loader field is replaced by one wrapping the playlist, so a cancel arriving during the save
	 * targets this loader, while onDestroy leaves it alone as long as the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		if(playlist == null || fileName == null || "".equals(fileName)) { //$NON-NLS-1$
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);

			loader = new Playlist.PlaylistLoader(playlist);

			if(loader != null) {
				try {
					loader.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(fileName);
				}
				catch(IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);

					broadcastError(fileName, null);
				}
			}
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Needed by every broadcast method; they are only reached from onHandleIntent, which runs
		// after onCreate.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// Cancel the loader unless we are only saving.
		if(status != PlaylistStatus.SAVING) {
			if(loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if(expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time; each branch first stores an
	 * in-progress status so the static helpers see it before any work starts.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null) {
			final String action = intent.getAction();

			if(LOAD_ACTION.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String path = intent.getStringExtra(FILE_NAME_PARAM);
				// Default to one day in milliseconds.
				final long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_PARAM, 86400000L);
				final Playlist playlist;

				if(path == null || "".equals(path)) { //$NON-NLS-1$
					playlist = null;
					setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(path, null);
				}
				else {
					playlist = loadPlaylist(path, maxAgeMillisecs);

					// A cancel that arrived while loading wins over the result, which is reported
					// as CANCELLED_LOADING.
					if(cancelled ||
								(loader != null && loader.isCancelled()) ||
									(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(path, null);
					}
					else {
						// Without a cancel, a null result carries the status loadPlaylist left:
						// STALE, NOT_FOUND, ERROR_LOADING, or still LOADING after a failed open.
						if(playlist == null) {
							final Intent retIntent = new Intent();
							retIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
							retIntent.addCategory(Intent.CATEGORY_DEFAULT);
							retIntent.putExtra(ACTION_PARAM, status.name());
							retIntent.putExtra(FILE_NAME_PARAM, path);
							broadcaster.sendBroadcast(retIntent);
						}
						else {
							broadcastLoaded(path, playlist);
						}
					}
				}
			}
			else if(EXPAND_ACTION.equals(action)) {
				// Rebuilds the current playlist from four string array resources whose ids come
				// from the intent, keeping its id, name, description, author, artwork and
				// category.
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist oldPlaylist = Audioplayer_1598932066_91c083f610_PlaylistManager.currentPlaylist;
				Playlist newPlaylist = null;
				final String playlistId;
				final int filesResId;
				final int titlesResId;
				final int descrsResId;
				final int trackTypesResId;
				final String path;
				final boolean saveAfterExpanding;

				if(oldPlaylist == null) {
					playlistId = null;
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, playlistId);
				}
				else {
					playlistId = oldPlaylist.id;
					filesResId = intent.getIntExtra(FILES_RES_ID_PARAM, 0);
					titlesResId = intent.getIntExtra(TITLES_RES_ID_PARAM, 0);
					descrsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_PARAM, 0);
					trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_PARAM, 0);
					path = intent.getStringExtra(FILE_NAME_PARAM);
					// An empty path turns saving off; a missing path leaves it to the flag, and
					// savePlaylist then rejects the null name with ERROR_SAVING.
					saveAfterExpanding = !"".equals(path) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_PARAM, false); //$NON-NLS-1$

					// A cancel seen here returns before any resources are read; one arriving while
					// expand runs is caught by the expander check below.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					else {
						if(oldPlaylist != null) {
							final Resources res = getResources();

							if(res != null) {
								expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);

								if(expander != null) {
									final String[] paths = res.getStringArray(filesResId);
									final String[] titles = res.getStringArray(titlesResId);
									final String[] descrs = res.getStringArray(descrsResId);
									final String[] trackTypes = res.getStringArray(trackTypesResId);

									expander.description = oldPlaylist.description;
									expander.author = oldPlaylist.author;
									expander.artwork = oldPlaylist.artwork;
									expander.category = oldPlaylist.category;
									newPlaylist = expander.expand(paths, titles, descrs, trackTypes).build();
								}
							}
						}
					}

					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						if(newPlaylist == null) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
						else {
							setStatus(PlaylistStatus.EXPANDED);
							// Receives the new playlist, which is also passed on through broadcastExpanded.
							AudioService.onPlaylistExpanded(newPlaylist);
							broadcastExpanded(newPlaylist);

							// Saving runs after the expanded broadcast, and its SAVING then SAVED
							// or ERROR_SAVING status replaces EXPANDED.
							if(saveAfterExpanding) {
								savePlaylist(newPlaylist, path);
							}
						}
					}
				}
			}
			else if(SAVE_ACTION.equals(action)) {
				// Saves whatever playlist is current now; with none loaded or expanded,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(Audioplayer_1598932066_91c083f610_PlaylistManager.currentPlaylist, intent.getStringExtra(FILE_NAME_PARAM));
			}
			else if(CANCEL_ACTION.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread when the intent arrives, ahead of the worker queue, so a cancel
		// reaches a job already in progress; the intent is still passed on and later reaches
		// onHandleIntent, where it does nothing.
		if(intent != null
					&& CANCEL_ACTION.equals(intent.getAction())) {

			cancelled = true;

			if(loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if(expander != null) {
				expander.cancel();
			}

			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Keeps the field and the stored copy in step; storeStatus uses commit, which writes
	 * synchronously, so getStatus elsewhere sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		storeStatus(STATUS, status);
	}

	private void broadcastSaved(String path)
	{
		Intent retIntent = new Intent();
		retIntent.setAction(PLAYLIST_SAVED_ACTION);
		retIntent.addCategory(Intent.CATEGORY_DEFAULT);
		retIntent.putExtra(FILE_NAME_PARAM, path);
		broadcaster.sendBroadcast(retIntent);
	}

	static boolean isExpanding(ContextWrapper ctxWrapper)
	{
		return getStatus(ctxWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper ctxWrapper)
	{
		// EXPANDING counts as both loading and saving in these helpers.
		final PlaylistStatus status = getStatus(ctxWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper ctxWrapper)
	{
		final PlaylistStatus status = getStatus(ctxWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	private void storeStatus(String extra, PlaylistStatus status)
	{
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if(editor != null) {
				editor.putString(extra, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastLoaded(String path, Playlist playlist)
	{
		if(playlist != null) {
			Intent retIntent = new Intent();
			retIntent.setAction(PLAYLIST_LOADED_ACTION);
			retIntent.addCategory(Intent.CATEGORY_DEFAULT);

			// Published as current before the broadcast, so a receiver calling getCurrentPlaylist
			// gets this playlist.
			currentPlaylist = playlist;

			retIntent.putExtra(FILE_NAME_PARAM, path);
			retIntent.putExtra(PLAYLIST_ID_PARAM, playlist.id);
			broadcaster.sendBroadcast(retIntent);
		}
	}

	/**
	 * Sends the status field's name as ACTION_PARAM, so callers must set the failure status first;
	 * the file name and id extras are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent retIntent = new Intent();
		retIntent.setAction(BROADCAST_ERROR_ACTION);
		retIntent.addCategory(Intent.CATEGORY_DEFAULT);
		retIntent.putExtra(ACTION_PARAM, status.name());
		if(fileName != null) {
			retIntent.putExtra(FILE_NAME_PARAM, fileName);
		}
		if(playlistId != null) {
			retIntent.putExtra(PLAYLIST_ID_PARAM, playlistId);
		}

		broadcaster.sendBroadcast(retIntent);
	}

	private void broadcastExpanded(Playlist playlist)
	{
		if(playlist != null) {
			Intent retIntent = new Intent();
			retIntent.setAction(PLAYLIST_EXPANDED_ACTION);
			retIntent.addCategory(Intent.CATEGORY_DEFAULT);

			// Made current here as well, so a following SAVE intent writes the expanded playlist.
			currentPlaylist = playlist;

			retIntent.putExtra(PLAYLIST_ID_PARAM, playlist.id);
			broadcaster.sendBroadcast(retIntent);
		}
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
}
