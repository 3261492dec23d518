/*
 * Runs playlist loading, expanding and saving as queued background jobs, one intent at a time on
 * the service's worker thread. Each job records its progress through setStatus, which writes both
 * a field and private shared preferences, so static helpers such as getStatus and
 * isLoadingOrExpanding can query it from any context. Results go out as local broadcasts, and a
 * loaded or expanded playlist becomes the static current playlist that SAVE and EXPAND work from.
 * Cancel requests bypass the queue: onStartCommand flags and cancels the loader and expander, then
 * stops the service.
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
 * An {@link IntentService} subclass for loading, saving
 * and expanding playlists in a background thread.
 */
public class Audioplayer_1598929177_4e196e16e9_PlaylistManager extends IntentService {

	/**
	 * Configuration defaults.
	 */
	private static final long MAX_AGE_MILLISECS 	= 86400000L;
	
	/**
	 * Initial value of the in-memory status; getStatus returns UNKNOWN itself when nothing has
	 * been stored.
	 */
	private static final PlaylistStatus DEFAULT_STATUS = PlaylistStatus.UNKNOWN;
	
	/**
	 * Shared preferences name and status key.
	 */
	private static final String PREFS = "com.velvino.lgucutzuhraofln.Audioplayer_1598929177_4e196e16e9.PlaylistManager";
	/**
	 * Key under which setStatus stores the enum constant's name; getStatus parses it back with
	 * valueOf.
	 */
	private static final String STATUS = "STATUS";
	
	/**
	 * Intent actions.
	 */
	private static final String ACTION_PREFIX = "com.velvino.lgucutzuhraofln.Audioplayer_1598929177_4e196e16e9.PlaylistManager.";
	/**
	 * CANCEL is acted on in onStartCommand; LOAD, SAVE and EXPAND are handled in onHandleIntent.
	 */
	private static final String ACTION_LOAD 	 = ACTION_PREFIX+"action.LOAD";
	private static final String ACTION_SAVE 	 = ACTION_PREFIX+"action.SAVE";
	private static final String ACTION_EXPAND  = ACTION_PREFIX+"action.EXPAND";
	private static final String ACTION_CANCEL  = ACTION_PREFIX+"action.CANCEL";
	
	/**
	 * Result broadcasts go through LocalBroadcastManager, so they reach only receivers registered
	 * in this app's process.
	 */
	private static final String BROADCAST_PREFIX = ACTION_PREFIX+"broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX+"PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX+"PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX+"PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX+"PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX+"ERROR";
		
	/**
	 * Intent extra field labels.
	 */
	private static final String EXTRA_PREFIX = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.";
	
	/**
	 * The same extra keys label both request intents and result broadcasts (filename, status,
	 * playlist id).
	 */
	private static final String EXTRA_FILENAME = EXTRA_PREFIX+"FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX+"MAX_AGE_MILLISECS";
	/**
	 * Resource ids of four string arrays that EXPAND reads; each defaults to 0 when the extra is
	 * absent.
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX+"FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX+"TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX+"DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX+"TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = EXTRA_PREFIX+"STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX+"PLAYLIST_ID";
		
	/**
	 * Creates an Intent to load the specified Playlist.
	 * 
	 * @param context		Context
	 * @param filename	Name of the playlist file
	 * @return			Intent for starting this service
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = null;
		
		intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598929177_4e196e16e9_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so this intent reads the
		// file however old it is; without the extra, onHandleIntent would apply MAX_AGE_MILLISECS.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/**
	 * Loads a named playlist.
	 * 
	 * @param filename	Name of the playlist file
	 * @param maxAgeMillisecs max allowable playlist age
	 * @return			Playlist or null if it couldn't be loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Returns null and leaves a status behind when the file is missing, unreadable or stale;
		// it returns null without changing the status when the loader reports cancelled or failed
		// after open.
		Playlist playlist = null;
		
			this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				// now is taken before open, so the time spent opening is not counted in the
				// playlist's age.
				long now = System.currentTimeMillis();
				this.loader.open(this, filename);
				if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
					// Example: with a limit of 86400000 and a timestamp 90000000 ms before now,
					// the age 90000000 exceeds the limit, so the playlist is STALE and never read;
					// a timestamp later than now gives a negative age and is stale as well.
					long maxAge = now - this.loader.timestamp;
					if (maxAgeMillisecs > 0 && (maxAge < 0 || maxAge > maxAgeMillisecs)) {
						// stale playlist
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = this.loader.read(this);
						
						setStatus(PlaylistStatus.FRESH);
						// AudioService learns of the playlist here, before onHandleIntent
						// broadcasts it and makes it current.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// Bad filename?
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// Some other problem?
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}
		
		return playlist;
	}
	
	/**
	 * Returns current playlist status from shared preferences.
	 * 
	 * @param context	context
	 * @return			current status or UNKNOWN if not set or there's a problem
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFS, MODE_PRIVATE);
		
		if (settings != null) {
			if (settings.contains(STATUS)) {
				String statusName = settings.getString(STATUS, DEFAULT_STATUS.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Sets the "current" playlist.
	 * 
	 * @param playlist playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Shared static state, read by SAVE as the playlist to write and by EXPAND as the playlist
		// to expand.
		currentPlaylist = playlist;
	}

	/**
	 * Saves a playlist.
	 * 
	 * @param playlist	Playlist to save
	 * @param filename	Name of the playlist file
	 */
	private void savePlaylist(Playlist playlist, String filename)  {
		// A null playlist or a null or empty filename skips saving entirely and falls through to
		// the error branch below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			// While status is SAVING, onDestroy does not flag the loader as cancelled.
			setStatus(PlaylistStatus.SAVING);
			// A new loader wraps the playlist for writing and replaces any loader left from an
			// earlier load.
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader != null) {
				    	try {
					        this.loader.save(this, filename);
				            setStatus(PlaylistStatus.SAVED);
				            broadcastPlaylistSaved(filename);
				    	}
				    	catch (IOException e) {
							e.printStackTrace();
				    	}
			}
		}
		
		// Status is not SAVED here when the inputs were rejected or save threw IOException, which
		// leaves it at SAVING.
		if (this.status != PlaylistStatus.SAVED) {
			// Something dodgy in the above steps
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, (String)null);
		}
	}
	
	/**
	 * Each change is persisted with commit, which writes synchronously, so getStatus elsewhere
	 * sees it once setStatus returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS, this.status);
	}
	
	/**
	 * Broadcast playlist saved action.
	 * 
	 * @param filename
	 */
	private void broadcastPlaylistSaved(String filename) {
		// Send a broadcast back.
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcaster.sendBroadcast(intent);		
	}
	
	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcast ERROR action.
	 * 
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId) {
		// Send a broadcast back.
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status tells receivers which step failed, for example ERROR_SAVING or
		// CANCELLED_EXPANDING.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcaster.sendBroadcast(intent);		
	}
	
	/**
	 * Returns most-recently-loaded Playlist.
	 * 
	 * @return	Playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
		
	}
	
	/**
	 * Queries whether a playlist is being expanded.
	 */ 
	static boolean isExpanding(ContextWrapper context) {
			return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Queries state of playlist loading or expanding threads.
	 */ 
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		// Reads the persisted status, so it answers from any context without a reference to the
		// service.
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/****************************************************************************************
	 **  
	 ** Constructor, Implementation and LifeCycle stuff
	 **
	 ****************************************************************************************/
	
	public Audioplayer_1598929177_4e196e16e9_PlaylistManager() {
		// The name labels the IntentService worker thread.
		super("Audioplayer_1598929177_4e196e16e9_PlaylistManager");
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Every result path sends through the broadcaster, and onCreate runs before any intent is
		// delivered.
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Cancel loader
		if (this.status != PlaylistStatus.SAVING && this.loader != null) {
			// Unless a save is in progress, a loader that is still pending or running is flagged
			// CANCELLED.
			if (this.loader.isPending() || this.loader.isRunning()) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
				     	
    	// Cancel expander
    	if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
    		this.expander.cancel();		
    	}
    	
		super.onDestroy();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before any checks, so isLoadingOrExpanding reports true for
				// the whole job.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// MAX_AGE_MILLISECS is 86400000 ms, which is 24 hours; createLoadIntent always
				// supplies 0 instead.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);

				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked before the result, so a playlist read before CANCEL
					// arrived is reported as CANCELLED_LOADING instead of loaded; otherwise a null
					// playlist goes out as NOT_LOADED with whatever status loadPlaylist left, such
					// as STALE or NOT_FOUND.
					if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, (String)null);
					}
					else if (playlist != null) {
						broadcastPlaylistLoaded(playlist, filename);
					}
					else {
						// Something dodgy in the above steps
						broadcastPlaylistNotLoaded(filename);

					}
				}
				else {
					// A null or empty filename never reaches the loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, (String)null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;
				// The id is captured before expansion, so error broadcasts name the playlist being
				// expanded even though success replaces currentPlaylist.
				String playlistId = currentPlaylist != null 
					? currentPlaylist.id
					: (String) null;
				if (currentPlaylist != null) {
			        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			        String filename = intent.getStringExtra(EXTRA_FILENAME);
			        // An empty filename forces saving off; a null or non-empty one defers to the
			        // SAVE_AFTER_EXPANDING extra, which defaults to false.
			        boolean saveAfterExpanding = "".equals(filename) 
			        	? false
			        	: intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			        	
				    // A CANCEL that arrived before this point ends the job before any expander is
				    // built.
				    if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String)null, playlistId);
						return;
				    }
				    else if (currentPlaylist != null) {
				    	Resources resources = getResources();
				    	if (resources != null) {
		    				// The expander starts from the current playlist's id and name, and the
		    				// following lines copy its category, author, artwork and description
		    				// into the expanded playlist.
		    				this.expander = new Playlist.PlaylistExpander(currentPlaylist.id,  currentPlaylist.name);
		    				if (this.expander != null) {
		    					String[] files = resources.getStringArray(filesResId);
					    		String[] titles = resources.getStringArray(titlesResId);
					    		String[] descriptions = resources.getStringArray(descriptionsResId);
					    		String[] trackTypes = resources.getStringArray(trackTypesResId);
		    					this.expander.category = currentPlaylist.category;
		    					this.expander.author = currentPlaylist.author;
		    					this.expander.artwork = currentPlaylist.artwork;
		    					this.expander.description = currentPlaylist.description;

			   					playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
		    					
		    				}
				    	}
					}
				    
			    	// This is checked before the result, so a cancel during expansion wins even if
			    	// a playlist was built.
			    	if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String)null, playlistId);
			    	}
			    	else if (playlist != null) {
		            	setStatus(PlaylistStatus.EXPANDED);
						// AudioService is given the expanded playlist; broadcastPlaylistExpanded makes it current just after.
						AudioService.onPlaylistExpanded(playlist);	
						broadcastPlaylistExpanded(playlist, playlistId);
						// Saving runs after the expanded broadcast, so status moves from EXPANDED
						// to SAVED or ERROR_SAVING, and receivers get a separate saved or error
						// broadcast.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
			    	}
				    else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String)null, playlistId);
				    }
				}
				else {
					// With no current playlist there is no id to report, so the broadcast carries
					// neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String)null, (String)null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whichever playlist is current, which is the last one loaded, expanded or
				// set; the filename extra only chooses the destination.
				Playlist playlist = currentPlaylist;
				
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand()
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onStartCommand(Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// CANCEL is handled here on the main thread because onHandleIntent takes intents one
			// at a time and would reach a queued CANCEL only after the running job finished.
			if (ACTION_CANCEL.equals(action)) {
	    		// Cancel loader
				this.cancelled = true;
				if (this.loader != null) {
					// Flagging the loader and expander lets the running job see isCancelled and
					// report CANCELLED_LOADING or CANCELLED_EXPANDING.
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
	        	
	        	// Cancel expander
	        	if (this.expander != null) {
	        		this.expander.cancel();		
	        	}

	        	// stopSelf leads to onDestroy, which cancels the loader and expander again if they
	        	// are still pending or running.
	        	stopSelf();
			}
		}
		// The CANCEL intent is still passed to super and queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	
	/**
	 * Broadcast playlist loaded
	 * 
	 * @param playlist
	 * @param filename
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			// Send a broadcast back.
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The loaded playlist becomes current before receivers hear of it, so
			// getCurrentPlaylist returns this one to them.
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			this.broadcaster.sendBroadcast(intent);		
		}
	}
	
	/**
	 * Broadcast playlist not loaded.
	 * 
	 * @param filename
	 */
	private void broadcastPlaylistNotLoaded(String filename) {
		// Send a broadcast back.
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This carries the status loadPlaylist left, which is still LOADING when the loader
		// reported failure without throwing.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcaster.sendBroadcast(intent);		
	}
	
	/**
	 * Broadcast playlist expanded.
	 * 
	 * @param playlist
	 * @param playlistId
	 */
	private void broadcastPlaylistExpanded(Playlist playlist, String playlistId) {
		if (playlist != null) {
			// Send a broadcast back.
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			// Only the id is sent; the playlist itself is reachable through getCurrentPlaylist,
			// which was set just above.
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			this.broadcaster.sendBroadcast(intent);		
		}
	}
	
	/****************************************************************************************
	 **  
	 ** PRIVATE STUFF
	 **
	 ****************************************************************************************/
    
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Like the loader above, this field is volatile because onStartCommand and onDestroy run on
     * the main thread while onHandleIntent uses it on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;
 	/**
 	 * Set by CANCEL and checked by later LOAD and EXPAND jobs in the same service instance.
 	 */
 	private volatile boolean cancelled;

    /**
     * In-memory copy of the status; setStatus keeps it and the stored preference equal.
     */
    private volatile PlaylistStatus status = DEFAULT_STATUS;
    
	private LocalBroadcastManager broadcaster;
	
	private static Playlist currentPlaylist;

}
