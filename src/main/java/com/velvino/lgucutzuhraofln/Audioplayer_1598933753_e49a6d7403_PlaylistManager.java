/*
 * Runs playlist loading, expansion and saving as queued jobs on a background worker thread. It
 * reports each step through a status that is saved to SharedPreferences and through in-app
 * broadcasts. onHandleIntent picks a branch by action: load goes through loadPlaylist, expand
 * builds a new playlist from four string-array resources using the metadata of the static
 * lastPlaylist and can then save it, and save writes lastPlaylist through savePlaylist. Cancel
 * requests are handled in onStartCommand on the main thread, which sets the volatile cancelled
 * flag and stops the current loader or expander, and the worker thread checks this afterwards.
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

public class Audioplayer_1598933753_e49a6d7403_PlaylistManager extends IntentService {
	public static final String PACKAGE_NAME =
		"com.velvino.lgucutzuhraofln.Audioplayer_1598933753_e49a6d7403";

	/**
	 * Every action and broadcast name starts with this prefix, so receivers can filter on it.
	 */
	public static final String ACTION_PREFIX = PACKAGE_NAME + ".PlaylistManager.";

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Name of the private SharedPreferences file where setStatus saves the status under
	 * STATUS_KEY.
	 */
	public static final String PREFERENCES = "com.velvino.lgucutzuhraofln.Audioplayer_1598933753_e49a6d7403.PlaylistManager";

	public static final String STATUS_KEY = "STATUS";

	public static final String EXTRA_STATUS = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS";

	/**
	 * A long value; zero or a negative value turns off the age check in loadPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS =
		"com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_FILENAME = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";

	/**
	 * These four extras each name a string-array resource; the four arrays are passed together to
	 * the expander.
	 */
	public static final String EXTRA_FILES_RES_ID =
		"com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID =
		"com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Only honoured when the filename extra is not the empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_PLAYLIST_ID =
		"com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID";

	public static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

	public static final String ACTION_BROADCAST_PLAYLIST_LOADED =
		ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";

	public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED =
		ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

	public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED =
		ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	public static final String ACTION_BROADCAST_PLAYLIST_SAVED =
		ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";

	public static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, used when a load intent carries no max-age extra.
	 */
	static final long MAX_AGE = 1000 * 60 * 60 * 24;//24 hours
	
	/**
	 * Kept in step with the saved value by setStatus; volatile because onDestroy reads it on the
	 * main thread while jobs run on the worker thread.
	 */
	private volatile PlaylistStatus status;   

	/**
	 * Holds whichever loader the last load or save created, so cancellation can reach it from
	 * other threads.
	 */
	private volatile Playlist.PlaylistLoader playlistIo;
   
	private volatile Playlist.PlaylistExpander expander;
   
	/**
	 * Set only by a cancel request and never cleared, so later load and expand jobs on this
	 * instance report cancellation.
	 */
	private volatile boolean cancelled;
   
	private LocalBroadcastManager broadcastManager;
   
	public Audioplayer_1598933753_e49a6d7403_PlaylistManager() {
		// The name passed to IntentService names its worker thread; the UNKNOWN status is not
		// saved until the first setStatus call.
		super("Audioplayer_1598933753_e49a6d7403_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	} 

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	} 

	/**
	 * Sends max age 0, so the age check is off and a file with any timestamp is read.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
			ACTION_LOAD,
			null,
			context,
			Audioplayer_1598933753_e49a6d7403_PlaylistManager.class
		);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	} 

	/**
	 * Every change of state goes through here, so callers of readStatus in other components see
	 * the same status the service holds.
	 */
	private void setStatus(PlaylistStatus _status) {
		status = _status;
		storeStatus(STATUS_KEY, status); 
	} 

	/**
	 * Returns UNKNOWN when no status has been saved; a saved string that names no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(
			PREFERENCES,
			Context.MODE_PRIVATE
		);
		if (preferences != null) {
			if (preferences.contains(STATUS_KEY)) {
				status = PlaylistStatus.valueOf(
					preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name())
				);
			} 
		} 
		return status;
	} 

	/**
	 * These checks read the saved status rather than the field, so they work from any
	 * ContextWrapper without the service instance.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	} 

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	} 

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	} 
   
	/**
	 * The status name tells receivers which phase failed (for example ERROR_LOADING or
	 * CANCELLED_EXPANDING); the filename and id are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		} 
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		} 
		broadcastManager.sendBroadcast(intent);
	} 

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	} 
   
	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts from this service stay inside the app process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	} 

	@Override
	public void onDestroy() {
		// While saving, the loader is left alone so a write in progress is not marked cancelled;
		// the expander is cancelled in any state.
		if (status != PlaylistStatus.SAVING) {
			if (playlistIo != null) {
				if (playlistIo.isRunning() || playlistIo.isPending()) {
					playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
	
	//Most recently loaded or expanded playlist.
   private static Playlist lastPlaylist = null;
	
	//Handles load, expand and save requests.
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to MAX_AGE when the extra is missing.
			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE);  
			if ((filename == null) || ("".equals(filename))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			} 
			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			// Checked after loading, so a cancel that arrives during the read throws away even a
			// playlist that was read successfully.
			if (cancelled ||
				(playlistIo != null && playlistIo.isCancelled()) ||
				(expander != null && expander.isCancelled())) { 
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			} 
			// The status at this point shows why loading failed: STALE, NOT_FOUND, ERROR_LOADING,
			// or still LOADING if the loader reported a failure without throwing.
			if (playlist == null) {
				Intent outboundIntent = new Intent();
				outboundIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
				outboundIntent.addCategory(Intent.CATEGORY_DEFAULT);
				outboundIntent.putExtra(EXTRA_STATUS, status.name());
				outboundIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(outboundIntent);
			} else {  
				if (playlist != null) {
					Intent outboundIntent = new Intent();
					outboundIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
					outboundIntent.addCategory(Intent.CATEGORY_DEFAULT);
					//Actually set the static lastPlaylist var here
					lastPlaylist = playlist;
					outboundIntent.putExtra(EXTRA_FILENAME, filename);
					outboundIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(outboundIntent); 
				} 
			}
			
			return; 
		} 
		
		if (ACTION_EXPAND.equals(action)) {  
			setStatus(PlaylistStatus.EXPANDING);
			// Copied to a local so that a call to setLastPlaylist from another thread cannot swap
			// the playlist in the middle of expansion.
			final Playlist playlist = lastPlaylist; 
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistId = playlist.id; 
			Playlist expandedPlaylist = null;
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this check; the later savePlaylist call then reports
			// ERROR_SAVING.
			boolean saveAfterExpanding = (!("".equals(filename))) && (intent.getBooleanExtra(
				EXTRA_SAVE_AFTER_EXPANDING,
				false
			)); 
			// A cancel received before expansion starts skips reading the resources.
			if (cancelled) { 
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else if (playlist != null) { 
				Resources resources = getResources();
				if (resources != null) { 
					// The new expander keeps the source id and name, and the lines below copy the
					// rest of the metadata, so the built playlist keeps them.
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
					if (expander != null) { 
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);
						expander.description = playlist.description;
						expander.artwork = playlist.artwork;
						expander.author = playlist.author;
						expander.category = playlist.category;
						expandedPlaylist =
							expander.expand(
								files,
								titles,
								descriptions,
								trackTypes).build();
					} 
				} 
			} 
			// Cancellation takes priority over any result: a cancel during expand reports
			// CANCELLED_EXPANDING even if build returned a playlist.
			if ((expander != null) && (expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			} 
			if (expandedPlaylist != null) {
				// AudioService is told before the broadcast; lastPlaylist is then replaced, so a
				// later save writes the expanded version.
				setStatus(PlaylistStatus.EXPANDED);
				// Receives expandedPlaylist.
				AudioService.onPlaylistExpanded(expandedPlaylist);
				
				if (expandedPlaylist != null) {  
					Intent outboundIntent = new Intent();
					outboundIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
					outboundIntent.addCategory(Intent.CATEGORY_DEFAULT);
					//Actually set the static lastPlaylist var here
					lastPlaylist = expandedPlaylist;
					outboundIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(outboundIntent);
				} 
				// Saving runs on the same worker thread, moving the status to SAVING and then to
				// SAVED or ERROR_SAVING.
				if (saveAfterExpanding) {
					savePlaylist(expandedPlaylist, filename);
				} 
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			} 
			
			return;
		} 
		
		if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// If nothing has been loaded or expanded, this is null and savePlaylist reports
			// ERROR_SAVING.
			Playlist playlist = lastPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
			return;
		} 
		
		// Cancelling is handled in onStartCommand.
		if (ACTION_CANCEL.equals(action)) {
			
		} 
	} 
   
	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches the running job at
	 * once instead of waiting behind it; super still queues the intent for onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
	//Cancel requests are handled here rather than in onHandleIntent.
		if (intent != null) { 
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true; 
				if ((playlistIo != null) && (playlistIo != null)) { 
					playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				} 
				if (expander != null) {
					expander.cancel();
				} 	            
				// Stopping the service leads to onDestroy, which repeats the loader and expander
				// cancellation.
				stopSelf();
			} 
		} 
		return super.onStartCommand(intent, flags, startId);
	} 
   
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		// Stored in the field before opening, so a cancel can set its state while the open or read
		// is running.
		playlistIo = new Playlist.PlaylistLoader();
		if (playlistIo != null) {
			try { 
				// The time is taken before open, so age is measured from when the request started.
				long now = System.currentTimeMillis();
				playlistIo.open(this, filename);

				if (playlistIo.isCancelled()) {  
					playlist = null;
				} else {
					if (playlistIo.hasFailed()) {
						playlist = null;
					} else {
						// Example: with a max age of 86,400,000 and a file stamped 90,000,000 ms
						// before now, the age is over the limit and the result is STALE; with a
						// max age of 0 the file is always read.
						long assetLastModified = playlistIo.timestamp;
						long age = now - assetLastModified;
						//A positive max age rejects files older than it or dated in the future.
						if (!((maxAgeMillisecs > 0) &&
							((age < 0) || (age > maxAgeMillisecs)))) {
							// FRESH is set only after a successful read, and AudioService receives
							// the playlist before the result is broadcast.
							playlist = playlistIo.read(this);
							setStatus(PlaylistStatus.FRESH);
							AudioService.onPlaylistLoaded(playlist);
						} else {
							setStatus(PlaylistStatus.STALE);
							playlist = null;
						} 
					}
				} 
			} catch (FileNotFoundException fnfe) {
				// A missing file gets NOT_FOUND, separate from other I/O errors, which give
				// ERROR_LOADING.
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				playlist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		} 
		return playlist; 
	} 

	/**
	 * Lets other components in the process read or replace the shared playlist that expand and
	 * save use.
	 */
	static Playlist getLastPlaylist() {
		return lastPlaylist;
	} 

	static void setLastPlaylist(Playlist playlist) {
		lastPlaylist = playlist;
	} 
   
	private void savePlaylist(Playlist playlist, String filename) { 
		// Example: a null playlist, or a null or empty filename, gives ERROR_SAVING without
		// touching the file.
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		} 
		setStatus(PlaylistStatus.SAVING);
		// Replaces the loader field, and because the status is now SAVING, onDestroy leaves this
		// loader alone.
		playlistIo = new Playlist.PlaylistLoader(playlist); 
		if (playlistIo == null) {
			return;
		} 
		try {
			playlistIo.save(this, filename);
			// On success the method returns here; any IOException falls through to the
			// ERROR_SAVING path below.
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);  
			return;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} 
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	} 
	
	private void storeStatus(final String key, final PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(
			PREFERENCES,
			Context.MODE_PRIVATE
		);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) { 
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is saved before any broadcast
				// that follows it.
				editor.commit();
			} 
		} 
	} 
}
