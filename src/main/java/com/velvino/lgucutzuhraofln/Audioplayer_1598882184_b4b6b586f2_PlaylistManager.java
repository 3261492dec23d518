/*
 * An IntentService that loads, expands and saves one shared playlist on its worker thread,
 * handling one intent at a time. The playlist is held in a static field that other components can
 * read or set. Each status change is kept in a volatile field and also written to private
 * SharedPreferences, so callers can query it through getStatus. Outcomes are reported as local
 * broadcasts. CANCEL is handled in onStartCommand on the main thread, so it can flag the loader or
 * expander while onHandleIntent is still running.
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

public class Audioplayer_1598882184_b4b6b586f2_PlaylistManager extends IntentService {

	/**
	 * Static and shared by every caller: broadcastPlaylistLoaded, broadcastPlaylistExpanded and
	 * setCurrentPlaylist write it, and SAVE and EXPAND read it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * These fields are volatile because onHandleIntent writes them on the worker thread, while
	 * onStartCommand and onDestroy read them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * PREFS_NAME is both the preferences file name and the prefix of every action and broadcast
	 * string; the extras use a shorter prefix.
	 */
	private static final String PREFS_NAME = "com.velvino.lgucutzuhraofln.Audioplayer_1598882184_b4b6b586f2.PlaylistManager";
	private static final String PLAYLIST_LOADED_BROADCAST_ACTION = PREFS_NAME + ".broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = PREFS_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_SAVED_BROADCAST_ACTION = PREFS_NAME + ".broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = PREFS_NAME + ".broadcast.PLAYLIST_EXPANDED";
	private static final String ERROR_BROADCAST_ACTION = PREFS_NAME + ".broadcast.ERROR";
	private static final String LOAD_ACTION = PREFS_NAME + ".action.LOAD";
	private static final String SAVE_ACTION = PREFS_NAME + ".action.SAVE";
	private static final String EXPAND_ACTION = PREFS_NAME + ".action.EXPAND";
	private static final String CANCEL_ACTION = PREFS_NAME + ".action.CANCEL";
	private static final String STATUS_EXTRA = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS";
	private static final String PLAYLIST_ID_EXTRA = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID";
	private static final String FILES_RES_ID_EXTRA = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID";
	private static final String TITLES_RES_ID_EXTRA = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID_EXTRA = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String TRACK_TYPES_RES_ID_EXTRA = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String FILENAME_EXTRA = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
	private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String MAX_AGE_MILLISECS_EXTRA = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String STATUS_PREF = "STATUS";

	public static String getPrefix() {
		return PREFS_NAME + '.';
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist. If the extra were missing,
	 * onHandleIntent would fall back to 86400000 ms, which is one day.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1598882184_b4b6b586f2_PlaylistManager.class);
		intent.putExtra(FILENAME_EXTRA, filename);
		intent.putExtra(MAX_AGE_MILLISECS_EXTRA, (long)0);
		
		return intent;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored. Enum valueOf throws IllegalArgumentException
	 * if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
				
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null && prefs.contains(STATUS_PREF)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Lets a caller install the playlist that a later SAVE or EXPAND intent will act on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1598882184_b4b6b586f2_PlaylistManager.currentPlaylist = playlist;
	}

	public Audioplayer_1598882184_b4b6b586f2_PlaylistManager() {
		super("Audioplayer_1598882184_b4b6b586f2_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);		
	}
		
	@Override
	public void onDestroy() {
		// While saving, the loader field holds the saver set by savePlaylist, so an unfinished
		// save is not flagged as cancelled; a pending or running expander is always cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (CANCEL_ACTION.equals(action)) {
				cancelled = true;
				
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}
				
				stopSelf();
			}
		}
		
		// CANCEL intents are still passed to super, so they are also queued, and onHandleIntent
		// ignores them.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
						
			if (LOAD_ACTION.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(FILENAME_EXTRA);
				final long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 86400000L);
				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) { 
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation is checked only after loading ends. A playlist that was read is
					// then dropped, and CANCELLED_LOADING overwrites whatever status loadPlaylist
					// set, such as FRESH.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, (String)null);
						return;
					}

					// A null playlist means the file was stale, not found or failed with an I/O
					// error, or the loader failed or was cancelled. The NOT_LOADED broadcast
					// carries the status that loadPlaylist left, which is still LOADING after a
					// loader failure.
					if (playlist != null) {
						broadcastPlaylistLoaded(playlist, filename);
					}
					else {
						broadcastPlaylistNotLoaded(filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, (String)null);
				}
			}
			else if (EXPAND_ACTION.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Works on a local copy of the static field, so a concurrent setCurrentPlaylist
				// cannot swap the playlist partway through expanding.
				final Playlist currentPlaylist = Audioplayer_1598882184_b4b6b586f2_PlaylistManager.currentPlaylist;
				String playlistId = null;
				
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.id;
					// Each resource id defaults to 0, so callers must supply all four for
					// getStringArray to resolve them.
					final int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
					final int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
					final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
					final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
					final String filename = intent.getStringExtra(FILENAME_EXTRA); 
					// A null filename gives !"".equals(null) == true, so with the flag set
					// saveAfter is true, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
					
					// Returns before building the expander if a CANCEL has already arrived.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String)null, currentPlaylist.id);
						playlist = null;
						return;
					}
					else if (currentPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
							
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								expander.author = currentPlaylist.author;
								expander.artwork = currentPlaylist.artwork;
								expander.description = currentPlaylist.description;
								expander.category = currentPlaylist.category;
								
								// Builds a new playlist from the four resource arrays, with the
								// author, artwork, description and category copied from the
								// current playlist.
								playlist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancel that arrives during expansion throws the built playlist away.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String)null, playlistId);
						return;
					}

					// Order: the status becomes EXPANDED, AudioService is told, then the broadcast
					// publishes the playlist as current. The optional save then moves the status
					// through SAVING to SAVED or ERROR_SAVING.
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(playlist);
						if (saveAfter) {
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String)null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String)null, (String)null);
				}
			}
			else if (SAVE_ACTION.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the static current playlist; a null playlist or an empty filename results
				// in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME_EXTRA));
			}
			else if (CANCEL_ACTION.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Example: a maxAge of 86400000 with a stored timestamp 90000000 ms before the start gives an
	 * age of 90000000 > 86400000, so the status becomes STALE and null is returned. A negative
	 * age, meaning a timestamp in the future, is also STALE.
	 */
	private Playlist loadPlaylist(final String playlistFilename, final long maxAgeMillis) {
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				final long loadPlaylistWithMaxAgeStarted = System.currentTimeMillis();
				loader.open(this, playlistFilename);
				
				// If the loader failed or was cancelled, this returns null without setting a
				// failure status, so the status remains LOADING.
				if (!loader.hasFailed() && !loader.isCancelled()) {
					final long age = loadPlaylistWithMaxAgeStarted - loader.timestamp;
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}

					playlist = loader.read(this);
					setStatus(PlaylistStatus.FRESH);
					
					// AudioService is notified before onHandleIntent broadcasts the load.
					AudioService.onPlaylistLoaded(playlist);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null) {
			if (filename != null && !"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);
				// Storing the saver in the loader field lets a CANCEL in onStartCommand flag it
				// too.
				loader = new Playlist.PlaylistLoader(playlist);
				if (loader == null) {
					return;
				}
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(filename);
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Reached on a null playlist, a null or empty filename, or an IOException; a successful
		// save returns earlier.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, (String)null);
	}
	
	/**
	 * The field feeds the STATUS_EXTRA of broadcasts, and the preference feeds getStatus for other
	 * components. commit writes synchronously.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;

		putStatus(STATUS_PREF, status);
	}

	// Broadcast helpers

	private void broadcastPlaylistLoaded(final Playlist playlist, final String filename) {
		if (playlist == null) {
			return;
		}
		
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The playlist is published as current before sending, so receivers that call
		// getCurrentPlaylist see it.
		currentPlaylist = playlist;
		
		intent.putExtra(FILENAME_EXTRA, filename);
		intent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistNotLoaded(final String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(STATUS_EXTRA, status.name());
		intent.putExtra(FILENAME_EXTRA, filename);
		
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(FILENAME_EXTRA, filename);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(final Playlist playlist) {
		if (playlist == null) {
			return;
		}
		
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		currentPlaylist = playlist;
		
		intent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR_BROADCAST_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(STATUS_EXTRA, status.name());
		
		// Filename and playlist id are added only when they are non-null, so receivers must allow
		// for either one being absent.
		if (filename != null) {
			intent.putExtra(FILENAME_EXTRA, filename);
		}
		if (playlistId != null) {
			intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}
		
		broadcastManager.sendBroadcast(intent);
	}

	private void putStatus(final String key, final PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			
			if (prefsEditor != null) {
				prefsEditor.putString(key, value.name());
				prefsEditor.commit();
			}
		}
	}
}
