/*
 * IntentService that loads, expands and saves a playlist on its worker thread and reports each
 * outcome through local broadcasts. The current playlist is kept in a static field, so it outlives
 * any one service instance. Work intents run one at a time in onHandleIntent. A cancel intent is
 * acted on earlier, in onStartCommand, by setting a flag and cancelling any live loader or
 * expander so the queued work notices. Every state change goes through setStatus, which also
 * persists the status so static helpers can read it without a service instance. Expanding needs a
 * current playlist, which a successful load or setCurrentPlaylist provides.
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

public class Audioplayer_1598929575_07de519b17_PlaylistManager extends IntentService {

	/**
	 * Created in onCreate; every broadcast goes through it.
	 */
	private LocalBroadcastManager broadcaster;
	/**
	 * Static, so it is shared across instances; it is replaced after each successful load and each
	 * successful expand.
	 */
	private static com.velvino.lgucutzuhraofln.Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand cancels it on the main thread while the worker thread uses
	 * it; a new loader is created for every load and every save.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Kept across intents, so a later load also checks whether an earlier expand was cancelled.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Last value passed to setStatus; error and not-loaded broadcasts send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true in this class, so every later intent this instance handles sees it.
	 */
	private volatile boolean cancelled;
	
	private static final String STATUS_KEY = "STATUS";
	private static final String PACKAGE_NAME = "com.velvino.lgucutzuhraofln.Audioplayer_1598929575_07de519b17";
	private static final String ACTION_PREFIX = PACKAGE_NAME + ".PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.";
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RESOURCE_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RESOURCE_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RESOURCE_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RESOURCE_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	public static String getActionPrefix() { return ACTION_PREFIX; }
	static com.velvino.lgucutzuhraofln.Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(final Playlist playlist) { currentPlaylist = playlist; }

	/**
	 * IntentService requires a name for its worker thread; the class's simple name is used.
	 */
	public Audioplayer_1598929575_07de519b17_PlaylistManager() { super(Audioplayer_1598929575_07de519b17_PlaylistManager.class.getSimpleName()); }
	
	/**
	 * Builds a load intent for the given file name; an intent without the max age extra would
	 * instead get the one-day default in onHandleIntent.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598929575_07de519b17_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the staleness check
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Runs on the worker thread and dispatches on the action; a CANCEL intent also reaches here
	 * after onStartCommand and does nothing.
	 */
	@Override
    protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set before the name is validated, so isLoadingOrExpanding reports true for the
				// whole load.
				setStatus(PlaylistStatus.LOADING);
				final String playlistName = intent.getStringExtra(EXTRA_FILENAME);
				// 86,400,000 ms is 24 × 60 × 60 × 1000.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // one day
				if (playlistName != null && !"".equals(playlistName)) {
					final Playlist playlist = loadPlaylist(playlistName, maxAgeMillisecs);
					// Three cancellation sources are checked: the service flag, the loader's own
					// state and any expander left from an earlier expand; each one gives
					// CANCELLED_LOADING and an error broadcast carrying the file name.
					if (!cancelled) {
						if (loader == null || !loader.isCancelled()) {
							if (expander == null || !expander.isCancelled()) {
								// A null playlist means loadPlaylist left STALE, NOT_FOUND,
								// ERROR_LOADING, or LOADING when the loader reported failure, and
								// that status is sent with the NOT_LOADED broadcast.
								if (playlist != null) {
									if (playlist != null) {
										final Intent broadcastIntent = new Intent();
										broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							            // Made current before the broadcast so receivers calling
							            // getCurrentPlaylist see the new playlist.
							            setCurrentPlaylist(playlist);
							            broadcastIntent.putExtra(EXTRA_FILENAME, playlistName);
							            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							            broadcaster.sendBroadcast(broadcastIntent);
									}
								} else {
									final Intent broadcastIntent = new Intent();
									broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						            broadcastIntent.putExtra(EXTRA_FILENAME, playlistName);	
						            broadcaster.sendBroadcast(broadcastIntent);
								}
							} else { // Expander was cancelled
								setStatus(PlaylistStatus.CANCELLED_LOADING);
								broadcastError(playlistName, null);
							}
						} else { // Loader was cancelled
							setStatus(PlaylistStatus.CANCELLED_LOADING);
							broadcastError(playlistName, null);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistName, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist unexpandedPlaylist = getCurrentPlaylist();
				if (unexpandedPlaylist != null) {
					final String unexpandedPlaylistId = unexpandedPlaylist.id;
					// The four arrays are read from resources by these ids, so the intent has to
					// supply all four.
					final int resourceFilesId = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
					final int resourceTitlesId = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
					final int resourceDescriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
					final int resourceTrackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only the empty string disables saving here; a null filename still reads the
					// flag, and savePlaylist then rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename))
						? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
						: false;
					Playlist expandedPlaylist = null;
					if (!cancelled) {
						if (unexpandedPlaylist != null) { // Redundant
							final Resources resources = this.getResources();
							if (resources != null) {
								// A fresh expander is built from the current playlist's id and
								// name, and the remaining metadata is copied onto it before
								// expanding.
								expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.name);
								if (expander != null) {
									final String[] playlistFiles = resources.getStringArray(resourceFilesId);
									final String[] playlistTitles = resources.getStringArray(resourceTitlesId);
									final String[] playlistDescriptions = resources.getStringArray(resourceDescriptionsId);
									final String[] playlistTrackTypes = resources.getStringArray(resourceTrackTypesId);
									
									expander.description = unexpandedPlaylist.description;
									expander.artwork = unexpandedPlaylist.artwork;
									expander.author = unexpandedPlaylist.author;
									expander.category = unexpandedPlaylist.category;
									
									expandedPlaylist = expander.expand(playlistFiles, playlistTitles, playlistDescriptions, playlistTrackTypes).build();
								}
							}
						}
					} else {
						// A cancel that arrives before expansion starts reports
						// CANCELLED_EXPANDING with the playlist id and returns early, skipping the
						// checks below.
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.id);
						return;
					}
					
					// Checked after expand returns because a cancel from onStartCommand can land
					// while expand is running.
					if (expander != null && expander.isCancelled()) { // Expander was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
					} else {
						if (expandedPlaylist != null) {	
							setStatus(PlaylistStatus.EXPANDED);
							
							// Passed the expanded playlist, before it becomes the current playlist below.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							
							if (expandedPlaylist != null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					            setCurrentPlaylist(expandedPlaylist);
					            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					            broadcaster.sendBroadcast(broadcastIntent);
							}
							
							// Saving happens after the EXPANDED broadcast, so receivers get that
							// broadcast before any SAVED or save-error broadcast.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							// Reached when no playlist was built, including when resources were
							// unavailable.
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, unexpandedPlaylistId);
						}
					}
				} else {
					// With no current playlist there is no name or id to report, so the error
					// broadcast carries only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again and itself rejects a null current playlist or a
				// missing file name.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand
			}
        }
    }
	
	/**
	 * Opens the named playlist, checks its timestamp against maxAgeMillisecs and reads it only
	 * when fresh. It returns null for stale, missing, failed or cancelled loads and leaves the
	 * reason in status. The new loader is stored in the field first so a cancel can reach it.
	 */
	private Playlist loadPlaylist(final String playlistName, final long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			PlaylistStatus catchStatus = null;
			try {
				// Taken before open, so the time spent opening does not add to the age.
				final long currentTimeMillis = System.currentTimeMillis();
				loader.open(this, playlistName);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long elapsedTimeMillisecs = currentTimeMillis - loader.timestamp;
					// With a one-day limit, a playlist saved 25 hours ago gives 90,000,000 >
					// 86,400,000 and is stale. A timestamp in the future gives a negative elapsed
					// time and is stale too. A limit of 0 or less skips the check.
					if ((maxAgeMillisecs > 0L) && (elapsedTimeMillisecs < 0 || elapsedTimeMillisecs > maxAgeMillisecs)) { // Cached playlist is stale
						setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
				}
			} catch (final FileNotFoundException e) {
				catchStatus = PlaylistStatus.NOT_FOUND;
			} catch (final IOException e) {
				e.printStackTrace();
				catchStatus = PlaylistStatus.ERROR_LOADING;
			}
			// Applied after the try so both catch branches share one status update.
			if (catchStatus != null) { setStatus(catchStatus); }
		}
		return loadedPlaylist;
	}
	
	/**
	 * Writes the playlist to filename through a new loader and broadcasts SAVED, or an error with
	 * the file name. A null playlist, or a null or empty name, goes straight to ERROR_SAVING. The
	 * parameter hides the static field of the same name.
	 */
	private void savePlaylist(final Playlist currentPlaylist, final String filename) {
		if (currentPlaylist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(currentPlaylist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (final IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * The only place status changes: it updates the volatile field and persists the name for
	 * readStatus.
	 */
	private void setStatus(final PlaylistStatus status) { this.status = status; saveStatus(STATUS_KEY, status); }
	
	private void saveStatus(final String key, final PlaylistStatus playlistStatus) {
		final SharedPreferences prefs = getSharedPreferences(PACKAGE_NAME + ".PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) { 
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, playlistStatus.name());
				// commit writes synchronously, so a readStatus call after setStatus returns sees
				// the new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the status persisted by setStatus and returns UNKNOWN when the key has never been
	 * written.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(PACKAGE_NAME + ".PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_KEY)) {
				playlistStatus = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return playlistStatus;
	}
	
	/**
	 * Runs on the main thread before the intent is queued, which lets a cancel reach work already
	 * running in onHandleIntent. It flags the service, marks the loader cancelled, cancels the
	 * expander and stops the service. The intent still goes to super and later reaches
	 * onHandleIntent as a no-op.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int id) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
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
		return super.onStartCommand(intent, flags, id);
	}
	
	/**
	 * A pending or running loader is cancelled only when the status is not SAVING, so an
	 * in-progress save is left alone; a running or pending expander is always cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * These helpers read the persisted status rather than the field, so they need only a context,
	 * not a service instance.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus playlistStatus = readStatus(context);
		return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Every error broadcast carries the current status name so receivers can tell which stage
	 * failed; the file name and playlist id are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
	}
}
