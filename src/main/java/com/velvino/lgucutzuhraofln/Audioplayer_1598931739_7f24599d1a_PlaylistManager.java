/*
 * Runs load, expand and save requests for a playlist one at a time on the IntentService worker
 * thread, choosing the work by the intent action. A load reads a named file. An expand builds a
 * larger playlist from four string-array resources given by ID. A save writes the static current
 * playlist to a file. Each step records its progress through setStatus and ends with a local
 * broadcast. The static currentPlaylist is what load and expand publish and what expand and save
 * read, so an expand or save needs an earlier load or setCurrentPlaylist call. A CANCEL intent is
 * acted on in onStartCommand on the main thread, outside the worker queue.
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
 * For loading, expanding and saving the Playlist in the background.
 * Sends broadcasts upon completion of loading, expanding or saving.
 */

public class Audioplayer_1598931739_7f24599d1a_PlaylistManager extends IntentService
{
	/**
	 * Shared by every instance of the service and by other components through the static getter
	 * and setter; a successful load or expand replaces it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Holds the same value that setStatus writes to preferences; volatile because onDestroy on the
	 * main thread reads it while the worker thread sets it. broadcastError and the not-loaded
	 * broadcast send this field, so it must be set before they are called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent in onStartCommand and read by the worker thread in the load and
	 * expand branches.
	 */
	private volatile boolean cancelled;
	/**
	 * The loader and expander in use are kept in fields so that onStartCommand and onDestroy can
	 * cancel them from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1598931739_7f24599d1a_PlaylistManager()
	{
		super("Audioplayer_1598931739_7f24599d1a_PlaylistManager");
	}

	/**
	 * Builds a LOAD intent with a max age of 0, which loadPlaylist treats as no age limit, so the
	 * file is read however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent("com.velvino.lgucutzuhraofln.Audioplayer_1598931739_7f24599d1a.PlaylistManager.action.LOAD", null, context, Audioplayer_1598931739_7f24599d1a_PlaylistManager.class);
		intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

		return intent;
	}

	/**
	 * Opens the file, then reads it only if its timestamp is recent enough. Returns null when the
	 * file is stale, missing or unreadable, or when the loader reports cancellation or failure; in
	 * that last case no status is set here, so the caller's LOADING stays.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader == null)
			return playlist;

		try
		{
			// now is taken before open, so age is measured from the start of the request. With
			// maxAgeMillis 86400000 and a timestamp two hours old, age is 7200000 and the file is
			// read; a timestamp later than now gives a negative age and counts as stale unless
			// maxAgeMillis is 0 or less.
			long now = System.currentTimeMillis();
			loader.open(this, filename);
			if (!loader.isCancelled() && !loader.hasFailed())
			{
				long age = now - loader.timestamp;
				if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis))
				{
					// FRESH is recorded and AudioService receives the playlist here, before
					// onHandleIntent runs its cancellation check.
					playlist = loader.read(this);
					setStatus(PlaylistStatus.FRESH);

					// Hand the loaded playlist to AudioService
					AudioService.onPlaylistLoaded(playlist);
				}
				else
					setStatus(PlaylistStatus.STALE);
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

		return playlist;
	}

	/* returns the last status saved in the preferences */

	static PlaylistStatus getStatus(ContextWrapper ctx)
	{
		// Reads the status persisted by setStatus, so any component with a context can query it
		// without a service instance. Returns UNKNOWN when no status was ever saved; a stored
		// string that names no constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = ctx.getSharedPreferences("com.velvino.lgucutzuhraofln.Audioplayer_1598931739_7f24599d1a.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			String statusCSV = "STATUS";
			if (prefs.contains(statusCSV))
			{
				String statusStr = prefs.getString(statusCSV, PlaylistStatus.UNKNOWN.name());
				playlistStatus = PlaylistStatus.valueOf(statusStr);
			}
		}

		return playlistStatus;
	}

	public static String getKeyPrefix()
	{
		return "com.velvino.lgucutzuhraofln.Audioplayer_1598931739_7f24599d1a.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast, before any loader is made. Otherwise the status goes to SAVING, then to SAVED
	 * with a saved broadcast, or to ERROR_SAVING with an error broadcast if the write throws
	 * IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// The loader is kept in the field while saving; onDestroy leaves it alone as long as the
		// status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
			return;

		try
		{
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the field and the preferences together, so the instance and the static queries
	 * agree. commit writes synchronously, before the caller goes on to broadcast.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatusPref("STATUS", status);
	}

	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598931739_7f24599d1a.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatusPref(String key, PlaylistStatus value)
	{
		SharedPreferences prefs = getSharedPreferences("com.velvino.lgucutzuhraofln.Audioplayer_1598931739_7f24599d1a.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Always carries the current status name; filename and playlist ID are added only when
	 * non-null, so receivers must treat both as optional.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598931739_7f24599d1a.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * These read the persisted status, not the field, so they reflect the last step recorded by
	 * any instance, including one that has since been destroyed.
	 */
	static boolean isExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = getStatus(ctx);

		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = getStatus(ctx);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = getStatus(ctx);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Every broadcast method uses this manager, and intents are handled only after onCreate
		// has run.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A running save is not cancelled when the service is destroyed; a pending or running load
		// is marked cancelled, and an active expander is cancelled.
		if (status != PlaylistStatus.SAVING)
			if (loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;

		final String action = intent.getAction();

		if ("com.velvino.lgucutzuhraofln.Audioplayer_1598931739_7f24599d1a.PlaylistManager.action.LOAD".equals(action))
		{
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME");
			// Without the extra the limit is 86400000 ms, which is 24 hours; with the 0 set by
			// createLoadIntent any age is accepted.
			final long maxAgeMillis = intent.getLongExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

			// Test for cancellation of playlist load
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
			{
				// Any of the three cancellation signals takes precedence over a loaded playlist,
				// which is then dropped without a loaded broadcast or a change to currentPlaylist.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			else if (playlist == null)
			{
				// The status sent here tells why the load failed: STALE, NOT_FOUND, ERROR_LOADING,
				// or LOADING when the loader stopped without setting one.
				final Intent intent1 = new Intent();
				intent1.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598931739_7f24599d1a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				intent1.addCategory(Intent.CATEGORY_DEFAULT);

				// Send the status of the failed load
				intent1.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS", status.name());
				intent1.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", filename);
				broadcastManager.sendBroadcast(intent1);
				return;
			}

			if (playlist != null)
			{
				final Intent intent1 = new Intent();
				intent1.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598931739_7f24599d1a.PlaylistManager.broadcast.PLAYLIST_LOADED");
				intent1.addCategory(Intent.CATEGORY_DEFAULT);

				// Save in static context for retrieval by other activities
				currentPlaylist = playlist;
				intent1.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", filename);
				intent1.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
				broadcastManager.sendBroadcast(intent1);
			}
		}

		else if ("com.velvino.lgucutzuhraofln.Audioplayer_1598931739_7f24599d1a.PlaylistManager.action.EXPAND".equals(action))
		{
			// Expand works on currentPlaylist, so it needs an earlier load or setCurrentPlaylist;
			// with none it ends as ERROR_EXPANDING.
			setStatus(PlaylistStatus.EXPANDING);

			final Playlist playlist = currentPlaylist;
			if (playlist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = playlist.id;

			// The four IDs must name string-array resources; each defaults to 0 when its extra is
			// missing.
			final int resFilesId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID", 0);
			final int resTitlesId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID", 0);
			final int resDescriptionsId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			final int resTrackTypesId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			final String filename = intent.getStringExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME");
			// An empty filename turns saving off; a null filename still reads the flag, and
			// savePlaylist then reports ERROR_SAVING.
			final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

			Playlist expandedPlaylist = null;
			if (cancelled)
			{
				// Reported here once; the checks below are skipped
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			}
			else if (playlist != null)
			{
				final Resources resources = getResources();
				if (resources != null)
				{
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
					if (expander != null)
					{
						final String[] files = resources.getStringArray(resFilesId);
						final String[] titles = resources.getStringArray(resTitlesId);
						final String[] descriptions = resources.getStringArray(resDescriptionsId);
						final String[] trackTypes = resources.getStringArray(resTrackTypesId);

						final Playlist.PlaylistExpander playlistExpander = expander;
						// The expander takes its ID and name from the constructor and the
						// remaining metadata copied here, so the expanded playlist keeps the
						// original's description, artwork, author and category.
						playlistExpander.description = playlist.description;
						playlistExpander.artwork = playlist.artwork;
						playlistExpander.author = playlist.author;
						playlistExpander.category = playlist.category;

						expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
					}
				}
			}

			// Test for cancellation of expanding of playlist
			if (expander != null && expander.isCancelled())
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			else if (expandedPlaylist == null)
			{
				// Reached when resources were unavailable or build returned null.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			if (expandedPlaylist != null)
			{
				setStatus(PlaylistStatus.EXPANDED);

				// Hand the expanded playlist to AudioService
				AudioService.onPlaylistExpanded(expandedPlaylist);
			}

			// The expanded playlist replaces currentPlaylist, so a following SAVE writes the
			// expanded version.
			if (expandedPlaylist != null)
			{
				final Intent intent1 = new Intent();
				intent1.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598931739_7f24599d1a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				intent1.addCategory(Intent.CATEGORY_DEFAULT);

				final Playlist newPlaylist = expandedPlaylist;

				// Save in static context for retrieval by other activities
				currentPlaylist = newPlaylist;
				intent1.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
				broadcastManager.sendBroadcast(intent1);
			}

			// Saving runs after the expanded broadcast, so receivers see EXPANDED before SAVED or
			// a save error.
			if (saveAfterExpanding)
				savePlaylist(expandedPlaylist, filename);
		}

		else if ("com.velvino.lgucutzuhraofln.Audioplayer_1598931739_7f24599d1a.PlaylistManager.action.SAVE".equals(action))
		{
			// savePlaylist sets SAVING again and checks the playlist and filename itself.
			setStatus(PlaylistStatus.SAVING);

			final Playlist playlist = currentPlaylist;
			final String filename = intent.getStringExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME");

			savePlaylist(playlist, filename);
		}

		else if ("com.velvino.lgucutzuhraofln.Audioplayer_1598931739_7f24599d1a.PlaylistManager.action.CANCEL".equals(action))
		{
			// Cancellation is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			// onStartCommand runs on the main thread as each intent arrives, before it is queued,
			// so a CANCEL reaches the loader and expander while an earlier request is still
			// running on the worker thread. The superclass still queues the CANCEL intent, and
			// onHandleIntent then ignores it.
			if ("com.velvino.lgucutzuhraofln.Audioplayer_1598931739_7f24599d1a.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

				if (expander != null)
					expander.cancel();

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
