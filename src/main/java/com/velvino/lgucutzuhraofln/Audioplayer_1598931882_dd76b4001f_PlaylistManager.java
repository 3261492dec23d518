/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through LocalBroadcastManager. Each step records a PlaylistStatus both
 * in a field and in private SharedPreferences, so other components can poll it with readStatus and
 * the is* helpers. The static currentPlaylist links the actions: a successful load or expand
 * stores the result there, and a later expand or save reads its input from it. Cancel requests are
 * handled in onStartCommand on the main thread, so they can reach a request that is already
 * running.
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

public class Audioplayer_1598931882_dd76b4001f_PlaylistManager extends IntentService
{
	private LocalBroadcastManager broadcaster;
	/**
	 * These are volatile because onStartCommand and onDestroy write them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expandTask;
	private volatile Playlist.PlaylistLoader fileTask;
	private volatile boolean cancelled;

	/**
	 * This mirrors the stored preference, and the broadcast builders read it, so callers must call
	 * setStatus before they broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * This is static, so it outlives any one service instance; only the loaded and expanded intent
	 * builders and setCurrentPlaylist assign it.
	 */
	private static Playlist currentPlaylist;

	private static final String BASE_NAME = "com.velvino.lgucutzuhraofln.Audioplayer_1598931882_dd76b4001f.PlaylistManager";

	private static final String ACTION_PREFIX = BASE_NAME + ".action.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";

	private static final String BROADCAST_PREFIX = BASE_NAME + ".broadcast.";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

	// Extras use a shorter prefix than actions and broadcasts
	private static final String EXTRA_PREFIX = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String STATUS_EXTRA_PREFIX = EXTRA_PREFIX;
	private static final String EXTRA_STATUS = STATUS_EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = STATUS_EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String PREFS_NAME = BASE_NAME;
	private static final String STATUS_KEY = "STATUS";

	public Audioplayer_1598931882_dd76b4001f_PlaylistManager()
	{
		super("Audioplayer_1598931882_dd76b4001f_PlaylistManager");
	}

	public static String getActionPrefix()
	{
		// BASE_NAME plus a dot is the common start of both ACTION_PREFIX and BROADCAST_PREFIX, so
		// this prefix matches every action and broadcast name.
		return BASE_NAME + ".";
	}

	static Intent createLoadIntent(Context c, String fileName)
	{
		Intent intent = new Intent(Audioplayer_1598931882_dd76b4001f_PlaylistManager.ACTION_LOAD, null, c, Audioplayer_1598931882_dd76b4001f_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, fileName);

		// A max age of 0 turns off the staleness check in loadPlaylist, which applies only to
		// positive values; an intent without this extra gets 86400000 ms instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; otherwise it converts the enum name
	 * written by storeStatus back into a constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences myPrefs = ctxWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(myPrefs != null && myPrefs.contains(STATUS_KEY))
		{
			status = PlaylistStatus.valueOf(myPrefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper ctxWrapper)
	{
		PlaylistStatus status = readStatus(ctxWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper)
	{
		PlaylistStatus status = readStatus(ctxWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctxWrapper)
	{
		PlaylistStatus status = readStatus(ctxWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		Audioplayer_1598931882_dd76b4001f_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty file name, skips straight to ERROR_SAVING, as does an
	 * IOException from save; only a completed save reaches SAVED and the saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		if(playlist != null && fileName != null && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			fileTask = new Playlist.PlaylistLoader(playlist);
			if(fileTask != null)
			{
				try
				{
					fileTask.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(fileName);
					return;
				}
				catch(IOException ioex)
				{
					ioex.printStackTrace();
				}
			}
		}
		// The status is set before broadcastError so that the error intent carries ERROR_SAVING.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	private void setStatus(PlaylistStatus state)
	{
		this.status = state;
		// The preference is written on every change, so the stored value always follows the field.
		storeStatus(STATUS_KEY, state);
	}

	private void broadcastError(String fileName, String id)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field at send time, so the intent carries whatever the caller
		// last set.
		intent.putExtra(EXTRA_STATUS, status.name());
		if(fileName != null)
			intent.putExtra(EXTRA_FILENAME, fileName);
		if(id != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastSaved(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(intent);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// All sends go through this instance, so no broadcast can happen before onCreate.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left running; a pending or running loader is marked cancelled
		// unless the status is SAVING, while the expander is cancelled either way.
		if(status != PlaylistStatus.SAVING)
		{
			if(fileTask != null && (fileTask.isPending() || fileTask.isRunning()))
			{
				fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if(expandTask != null && (expandTask.isPending() || expandTask.isRunning()))
		{
			expandTask.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent the default is one day (86400000 ms); createLoadIntent
				// always passes 0 instead.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
																86400000L);
				if(fileName != null && !"".equals(fileName))
				{
					Playlist playlist = loadPlaylist(fileName, maxAge);
					// Cancellation is checked only after loadPlaylist returns, so a playlist that
					// was read in full is still dropped and reported as CANCELLED_LOADING.
					if(cancelled || (fileTask != null && fileTask.isCancelled()) || (expandTask != null && expandTask.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
						return;
					}
					// getPlaylistLoadedIntent also stores the playlist as current; on null the
					// not-loaded intent carries the status loadPlaylist left, such as STALE or
					// NOT_FOUND.
					if(playlist != null)
					{
						Intent loadedIntent = getPlaylistLoadedIntent(fileName,
																playlist);
						if(loadedIntent != null)
						{
							broadcaster.sendBroadcast(loadedIntent);
						}
					}
					else
					{
						Intent notLoadedIntent = getPlaylistNotLoadedIntent(fileName);
						broadcaster.sendBroadcast(notLoadedIntent);
					}
				}
				else
				{
					// This branch covers a missing or empty file name.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			}
			else if(ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist source;

				Playlist playlist = null;

				boolean saveAfter = false;

				String fileName = null;

				String currentId = null;

				// Expansion works on currentPlaylist, so an earlier load or expand must have
				// succeeded in this process.
				source = currentPlaylist;

				// Each id should name a string array resource; the four arrays go to expand in the
				// order files, titles, descriptions, track types.
				int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

				int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
												0);
				if(source != null)
				{
					currentId = source.id;
					fileName = intent.getStringExtra(EXTRA_FILENAME);
					// Saving afterwards needs both the flag and a name other than ""; a null name
					// still passes here, and savePlaylist then reports ERROR_SAVING.
					saveAfter = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancelled expansion still falls through to the checks below
					if(cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					}
					else if(source != null)
					{
						Resources resources = getResources();
						if(resources != null)
						{
							// The expander takes its id and name from the source, and the next
							// lines copy the remaining metadata so the result keeps it.
							expandTask = new Playlist.PlaylistExpander(source.id, source.name);
							if(expandTask != null)
							{
								String[] files = resources.getStringArray(filesId);
								String[] titles = resources.getStringArray(titlesId);
								String[] descriptions = resources.getStringArray(descriptionsId);
								String[] trackTypes = resources.getStringArray(trackTypesId);
								Playlist.PlaylistExpander expander = expandTask;
								expander.description = source.description;
								expander.artwork = source.artwork;
								expander.author = source.author;
								expander.category = source.category;
								playlist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// A cancel that came in while expand ran is caught here; the error carries the
				// source id.
				if(expandTask != null && expandTask.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentId);
					return;
				}
				if(playlist != null)
				{
					// The steps run in this order: EXPANDED is stored, AudioService is told, and
					// the broadcast builder makes the result current; a save that follows then
					// replaces EXPANDED with its own status.
					setStatus(PlaylistStatus.EXPANDED);
					// The listener is given the expanded playlist.
					AudioService.onPlaylistExpanded(playlist);
					Intent expandedIntent = getPlaylistExpandedIntent(source,
																playlist);
					if(expandedIntent != null)
					{
						broadcaster.sendBroadcast(expandedIntent);
					}
					if(saveAfter)
					{
						savePlaylist(playlist, fileName);
					}

				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, currentId);
				}
			}
			else if(ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Saving always writes the current playlist, whichever one the last load or expand
				// left.
				Playlist playlist = currentPlaylist;

				savePlaylist(playlist, fileName);
			}
			else if(ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}

	private void storeStatus(String key, PlaylistStatus status)
	{
		SharedPreferences myPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(myPrefs != null)
		{
			SharedPreferences.Editor editor = myPrefs.edit();
			if(editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call straight after sees the new
				// value.
				editor.commit();
			}
		}
	}

	/**
	 * This runs on the main thread before the intent is queued, so a cancel reaches work already
	 * running in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action))
			{

				boolean option = true;

				// Only this line sets cancelled, and it stays true for the rest of this service
				// instance.
				cancelled = option;
				if(fileTask != null)
					fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if(expandTask != null)
					expandTask.cancel();

				// super.onStartCommand still queues the cancel intent, and onHandleIntent treats
				// it as a no-op.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns null on cancel or failure, on a stale file, on a missing file and on an IOException;
	 * each of these except cancel or failure sets its own status, and cancel or failure leaves
	 * LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis)
	{
		Playlist playlist = null;

		fileTask = new Playlist.PlaylistLoader();
		if(fileTask != null)
		{
			try
			{
				final long now = System.currentTimeMillis();
				fileTask.open(this, fileName);
				if(fileTask.isCancelled() || fileTask.hasFailed())
				{
					return playlist;
				}
				// For example, with now at 1000000 and timestamp at 900000 the age is 100000 ms,
				// which is fresh under a one-day limit; a timestamp in the future gives a negative
				// age and counts as stale.
				final long age = now - fileTask.timestamp;
				if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
				{
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				// The timestamp is taken before open, so the time spent opening does not count
				// toward the age.
				playlist = fileTask.read(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);

			}
			catch(FileNotFoundException fnfEx)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException ioEx)
			{
				ioEx.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	private Intent getPlaylistNotLoadedIntent(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The intent carries the status left by loadPlaylist, so receivers can tell STALE from
		// NOT_FOUND or ERROR_LOADING.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, fileName);
		return intent;
	}

	private Intent getPlaylistLoadedIntent(String fileName, Playlist playlist)
	{
		Intent intent = null;

		if(playlist != null)
		{
			intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// Building this intent also makes the loaded playlist current, which expand and save
			// then rely on.
			currentPlaylist = playlist;

			intent.putExtra(EXTRA_FILENAME, fileName);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		}
		return intent;
	}

	private Intent getPlaylistExpandedIntent(Playlist source, Playlist expanded)
	{
		Intent intent = null;
		if(expanded != null)
		{
			intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// As with loading, the side effect is that the expanded playlist becomes current; the
			// intent carries only its id.
			currentPlaylist = expanded;

			intent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

		}

		return intent;
	}
}
