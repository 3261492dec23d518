/*
 * Runs playlist work in an IntentService: LOAD, EXPAND and SAVE intents are handled one at a time
 * on its worker thread in onHandleIntent, and each result goes out as a local broadcast. Each step
 * is recorded as a PlaylistStatus, both in a field and in private SharedPreferences, so the static
 * isLoading, isSaving and isExpanding checks can read it from any context. A load reads a file
 * through Playlist.PlaylistLoader, and an expand rebuilds the loaded playlist from four
 * string-array resources through Playlist.PlaylistExpander. Either result becomes the static
 * loadedPlaylist, which EXPAND and SAVE then read. A CANCEL intent is acted on in onStartCommand,
 * before it is queued, so it can mark the running loader and expander cancelled.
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
 * An {@link IntentService} that loads, expands and saves playlists on a
 * separate handler thread and reports the results by local broadcasts.
 */
public class Audioplayer_1598928482_f57cfb24bc_PlaylistManager extends IntentService
{
	private static final String ACTION_PREFIX = "com.velvino.lgucutzuhraofln.Audioplayer_1598928482_f57cfb24bc.PlaylistManager.";
	
	/**
	 * Name of the private preferences file that stores the last status under the key "STATUS";
	 * saveStatus writes it and readStatus reads it.
	 */
	private static final String PREFERENCES_NAME = "com.velvino.lgucutzuhraofln.Audioplayer_1598928482_f57cfb24bc.PlaylistManager";
	
	private static final String EXTRA_PREFIX = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.";
	
	public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	
	public static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

	public static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	
	public static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	
	public static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	public static final String ACTION_ERROR = BROADCAST_PREFIX + "ERROR";
	
	/**
	 * Static, so it is shared across service instances and callers. It is set by a successful load
	 * or expand and by setLoadedPlaylist, and it is the input of EXPAND and SAVE.
	 */
	private static Playlist loadedPlaylist;
	
	/**
	 * Written by onStartCommand on the main thread and read on the worker thread. It is never
	 * reset, so after a CANCEL every later LOAD or EXPAND in the same instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * The latest loader, kept so onStartCommand and onDestroy can cancel it from another thread;
	 * savePlaylist replaces it with a saving loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * The last status passed to setStatus; broadcastError and the not-loaded broadcast send its
	 * name, so setStatus must be called before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Assigned in onCreate, which runs before any intent is handled; every broadcast goes through
	 * it.
	 */
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1598928482_f57cfb24bc_PlaylistManager()
	{
		super("Audioplayer_1598928482_f57cfb24bc_PlaylistManager");
	}
	
	/**
	 * Builds an explicit LOAD intent with a maximum age of 0, which turns off the age check in
	 * loadPlaylist. An intent without this extra would get the default of one day (86400000 ms)
	 * from onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent service = new Intent(ACTION_LOAD, null, context, Audioplayer_1598928482_f57cfb24bc_PlaylistManager.class);
		service.putExtra(EXTRA_FILENAME, filename);
		service.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return service;
	}
	
	/**
	 * 
	 * @param filename - The name of the file to load.
	 * @param maxAgeMillisecs - The maximum age of file that is allowed to be loaded.
	 * @return the loaded playlist, or null if it could not be loaded or is too old.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null)
		{
			try
			{
				// The time is taken before the file is opened, so age is measured from the start
				// of the load.
				long now = System.currentTimeMillis();
				
				loader.open(this, filename);
				
				// If the open was cancelled or failed, the result stays null and the status is
				// left unchanged.
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					// Example: with a maximum age of 3600000 and a timestamp 5000000 ms before
					// now, age 5000000 is over the limit, so STALE is set and null is returned. A
					// timestamp in the future gives a negative age and is also STALE.
					long age = now - loader.timestamp;

					// A maximum age of zero or less skips the age check entirely.
					if (maxAgeMillisecs > 0L)
					{
						if ((age < 0L) || (age > maxAgeMillisecs))
						{
							setStatus(PlaylistStatus.STALE);
							return playlist;
						}
					}
					
					// Only after the read succeeds is the status FRESH and AudioService told about
					// the new playlist.
					playlist = loader.read(this);
					
					setStatus(PlaylistStatus.FRESH);
					
					AudioService.onPlaylistLoaded(playlist);
				}
				
			}			
			catch (FileNotFoundException ex)
			{
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to get its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored. valueOf throws IllegalArgumentException if the
	 * stored text is not the name of a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if (preferences != null)
		{
			if (preferences.contains("STATUS"))
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	/**
	 * Lets callers supply the playlist that later EXPAND and SAVE intents operate on.
	 */
	static void setLoadedPlaylist(Playlist audioPlaylist)
	{
		loadedPlaylist = audioPlaylist;
	}
	
	/**
	 * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast
	 * without writing anything. Otherwise a loader wrapping the playlist writes it, and the result
	 * is SAVED with a saved broadcast or ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist == null) || (filename == null) || ("".equals(filename)))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null)
			{
				try
				{
					loader.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					broadcastSaved(filename);
				}
				catch (IOException ex)
				{
					ex.printStackTrace();

					setStatus(PlaylistStatus.ERROR_SAVING);

					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Updates the field and then persists the status, so the static status checks see the same
	 * step.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		saveStatus("STATUS", status);
	}
	
	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();

		intent.setAction(ACTION_PLAYLIST_SAVED);

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}
	
	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously, which is acceptable here because this runs on the
				// worker thread.
				editor.commit();
			}
		}
	}

	/**
	 * The current status name is always included; the filename and playlist id are added only when
	 * they are non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();

		intent.setAction(ACTION_ERROR);

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here, and isSaving counts it too.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = readStatus(context);
		
		return ((playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = readStatus(context);
		
		return ((playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// A pending or running loader is marked cancelled unless a save is in progress; the
		// expander is cancelled whenever it is pending or running.
		if ((Audioplayer_1598928482_f57cfb24bc_PlaylistManager.this.status != PlaylistStatus.SAVING) && (loader != null))
		{
			if ((loader.isPending()) || (loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if ((expander != null) && ((expander.isPending()) || (expander.isRunning())))
			expander.cancel();
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Without the extra, only files up to one day old are accepted.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if ((filename == null) || ("".equals(filename)))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Cancellation is checked before the result, so a CANCEL wins even if a
					// playlist was read. An expander cancelled by an earlier EXPAND also counts
					// here.
					if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();

							broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);

							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							loadedPlaylist = playlist;
							
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// The status sent here tells receivers why loading failed, for example
						// STALE, NOT_FOUND or ERROR_LOADING.
						Intent broadcastIntent = new Intent();
						
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);

						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				String playlistId = null;
				
				// EXPAND needs a playlist already loaded or set; without one it ends with
				// ERROR_EXPANDING.
				Playlist audioPlaylist = Audioplayer_1598928482_f57cfb24bc_PlaylistManager.loadedPlaylist;
				
				if (audioPlaylist != null)
				{
					playlistId = audioPlaylist.id;
					
					// All four resource ids must be supplied, because they are passed to
					// getStringArray unchecked and default to 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// A null filename passes this test, so a requested save then fails in
					// savePlaylist with ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					Playlist playlist = null;

					// A CANCEL that arrived earlier stops the expand before any resources are
					// read.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						playlist = null;
						
						broadcastError(null, audioPlaylist.id);
						return;
					}
					else if (audioPlaylist != null)
					{
						Resources resources = getResources();

						if (resources != null)
						{
							// The expander copies the name, author, description and category of
							// the loaded playlist and builds a new playlist from the four arrays.
							expander = new Playlist.PlaylistExpander(playlistId, audioPlaylist.name);

							if (expander != null)
							{
								final String files[] = resources.getStringArray(filesResId);

								final String titles[] = resources.getStringArray(titlesResId);

								final String descriptions[] = resources.getStringArray(descriptionsResId);

								final String trackTypes[] = resources.getStringArray(trackTypesResId);

								expander.name = audioPlaylist.name;
								expander.author = audioPlaylist.author;
								expander.description = audioPlaylist.description;
								expander.category = audioPlaylist.category;
								playlist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// The expander can be cancelled from onStartCommand or onDestroy while expand
					// runs, which is checked here.
					if ((expander != null) && (expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						// The service is told about the expanded playlist, which loadedPlaylist below becomes.
						AudioService.onPlaylistExpanded(playlist);
						
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();

							broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);

							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The expanded playlist replaces the loaded one, so a later SAVE
							// writes the expanded version.
							loadedPlaylist = playlist;

							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							broadcastManager.sendBroadcast(broadcastIntent);
						}

						// The save runs after the expanded broadcast, moving the status through
						// SAVING to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				
				// A SAVE always uses the static loadedPlaylist and fails with ERROR_SAVING when
				// none is set.
				savePlaylist(Audioplayer_1598928482_f57cfb24bc_PlaylistManager.loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent reaches the worker queue, so a CANCEL takes effect
	 * while a job is still running rather than after it. The CANCEL intent is still passed to
	 * super, and onHandleIntent ignores it. stopSelf without a start id asks the service to stop
	 * even if other intents were started.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action))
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
