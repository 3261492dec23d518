package com.velvino.lgucutzuhraofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.velvino.lgucutzuhraofln.Playlist.PlaylistExpander;
import com.velvino.lgucutzuhraofln.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving Playlists
 * in a background thread.
 */
public class Audioplayer_1598932123_9256803b5d_PlaylistManager extends IntentService {
  /** Shared preference files and actions. */
  private static final String SHARED_PREFS_FILE_KEY = "com.velvino.lgucutzuhraofln.Audioplayer_1598932123_9256803b5d.PlaylistManager";
  /**
   * Every action and broadcast name is built from this prefix, so changing it changes every Intent
   * action the service matches and every broadcast receivers filter on.
   */
  private static final String ACTION_PREFIX =       "com.velvino.lgucutzuhraofln.Audioplayer_1598932123_9256803b5d.PlaylistManager.";
  protected static final String ACTION_LOAD =       ACTION_PREFIX + "action.LOAD";
  protected static final String ACTION_EXPAND =     ACTION_PREFIX + "action.EXPAND";
  private static final String ACTION_SAVE =         ACTION_PREFIX + "action.SAVE";
  private static final String ACTION_CANCEL =       ACTION_PREFIX + "action.CANCEL";

  /** Statuses, saved in shared preferences. */
  private static final String PREF_STATUS =         "STATUS";

  /** Local Broadcasts. */
  private static final String BROADCAST_PREFIX =    ACTION_PREFIX + "broadcast.";
  /**
   * Receivers of this broadcast read the playlist itself from getSharedPlaylist(); the intent
   * carries only the file name and playlist id.
   */
  protected static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
  protected static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED =    BROADCAST_PREFIX + "PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR =             BROADCAST_PREFIX + "ERROR";
  /** Local Broadcast intra-application message argument keys. */
  private static final String EXTRA_PREFIX =        "com.velvino.lgucutzuhraofln.PlaylistManager.extra.";
  /**
   * Extras use a prefix different from ACTION_PREFIX, so senders must use these constants rather
   * than rebuilding the key from the action prefix.
   */
  public static final String EXTRA_PLAYLIST_ID =    EXTRA_PREFIX + "PLAYLIST_ID";
  public static final String EXTRA_STATUS =         EXTRA_PREFIX + "STATUS";
  public static final String EXTRA_FILENAME =       EXTRA_PREFIX + "FILENAME";
  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID =  EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING =  EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
  public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";


  /**
   * Keep last local Broadcast playlist as the "shared" playlist.
   */
  private static Playlist sharedPlaylist;
  /**
   * Current operational status, persisted into shared preferences when it changes.
   * This allows the status to be queried through the shared preferences.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * To broadcast playlist loaded, expanded and saved messages.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * Keep references to the currently operating expander and loader so they can be
   * cancelled.
   * The loader is not stopped if a playlist is being saved.
   */
  private volatile PlaylistLoader playlistLoader;
  /**
   * Volatile because onStartCommand() runs on the main thread while onHandleIntent() runs on the
   * worker thread, and a cancel request must see the current loader and expander.
   */
  private volatile PlaylistExpander playlistExpander;
  /**
   * Set once by a cancel request and never reset in the shown code; each handler checks it before
   * or after its work.
   */
  private volatile boolean cancelled;

  /**
   * Constructor.
   * Sets IntentService name (used for debugging).
   */
  public Audioplayer_1598932123_9256803b5d_PlaylistManager() {
    super("Audioplayer_1598932123_9256803b5d_PlaylistManager");
  }

  /**
   * Create an Intent that loads the playlist from the given file.
   */
  static Intent createLoadIntent(Context context, String fileName) {
    Intent intent = new Intent(ACTION_LOAD, null, context,
        Audioplayer_1598932123_9256803b5d_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, fileName);
    // use "0" to bypass the stale playlist check
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS,
        0L);
    return intent;
  }

  /**
   * Set up the local broadcast manager.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    // Broadcasts stay local to the application
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * Clean up when destroyed.
   * Cancel if loader or expander are processing.
   */
  @Override
  public void onDestroy() {
    // A loader that is saving is left running so a cancel or destroy does not cut off a file
    // write.
    if(status != PlaylistStatus.SAVING) {
      if(playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending()))
        playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
    }
    if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
      playlistExpander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // The system may redeliver a null intent; there is nothing to do in that case.
    if(intent == null)
      return;
    final String action = intent.getAction();
    if(ACTION_LOAD.equals(action)) {
      // Load a playlist (from the given file)
      setStatus(PlaylistStatus.LOADING);
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      // defaults to one day
      final long maxAgeMillisec =
          intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
              86400000L);
      // An empty or absent file name fails at once with ERROR_LOADING, before any loader is
      // created.
      if(filename == null || "".equals(filename)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      // load is done in this method
      Playlist playlist = loadPlaylist(filename, maxAgeMillisec);
      // Cancellation is checked after loading, so even a playlist that finished loading is dropped
      // and reported as CANCELLED_LOADING.
      if(cancelled || (playlistLoader != null && playlistLoader.isCancelled())
           || (playlistExpander != null && playlistExpander.isCancelled())
          ) {
        // the operation was cancelled
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      // A null playlist here means loadPlaylist() already set NOT_FOUND, STALE or ERROR_LOADING,
      // and that status is what goes out in EXTRA_STATUS.
      if(playlist != null) {
        // after loading broadcast its success
        if(playlist != null) {
          // Broadcast result.
          Intent loadedIntent = new Intent();
          loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
          loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Note that the status set by loadPlaylist() stays the same.
          sharedPlaylist = playlist;
          loadedIntent.putExtra(EXTRA_FILENAME, filename);
          loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          broadcastManager.sendBroadcast(loadedIntent);
        }
      } else {
        // else if load failed due to file not found or error loading
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(notLoadedIntent);
      }
      return;
    } else if(ACTION_EXPAND.equals(action)) {
      // Expand the shared playlist using the given resource arrays
      setStatus(PlaylistStatus.EXPANDING);
      Playlist playlist = null;
      // Expansion works on a snapshot of the shared playlist; a concurrent setSharedPlaylist()
      // does not change which playlist is expanded.
      final Playlist oldPlaylist = sharedPlaylist;
      if(oldPlaylist == null) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      final String oldPlaylistId = oldPlaylist.id;

      // A missing extra gives resource id 0, which getStringArray() cannot resolve and rejects
      // with Resources.NotFoundException.
      final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
      final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
      final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
      final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      // A null file name passes this check, but savePlaylist() then rejects it with ERROR_SAVING.
      final boolean saveAfterExpanding = (!"".equals(filename)) &&
         intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
      if(cancelled) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, oldPlaylist.id);
        return;
      } else if(oldPlaylist != null) {
        Resources resources = getResources();
        if(resources != null) {
          // Create playlist expander and do the expansion.
          playlistExpander = new PlaylistExpander(oldPlaylist.id,
              oldPlaylist.name);
          if(playlistExpander != null) {
            final String[] files = resources.getStringArray(filesResId);
            final String[] titles = resources.getStringArray(titlesResId);
            final String[] descriptions = resources.getStringArray(descriptionsResId);
            final String[] trackTypes = resources.getStringArray(trackTypesResId);
            playlistExpander.description = oldPlaylist.description;
            playlistExpander.artwork = oldPlaylist.artwork;
            playlistExpander.category = oldPlaylist.category;
            playlistExpander.author = oldPlaylist.author;
            playlist =
                playlistExpander.expand(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // Checked after expanding, so a run cancelled part way through is reported as
      // CANCELLED_EXPANDING instead of being published.
      if(playlistExpander != null && playlistExpander.isCancelled()) {
        // the operation was cancelled
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, oldPlaylistId);
        return;
      }
      // after expansion broadcast its success
      if(playlist != null) {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService is told about the expanded playlist before it becomes the shared playlist.
        AudioService.onPlaylistExpanded(playlist);
        if(playlist != null) {
          // Broadcast result.
          Intent expandedIntent = new Intent();
          expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
          expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          sharedPlaylist = playlist;
          expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          broadcastManager.sendBroadcast(expandedIntent);
        }
        // The expanded playlist is published before it is saved, so a save failure leaves it as
        // the shared playlist with status ERROR_SAVING.
        if(saveAfterExpanding) {
          // start save
          savePlaylist(playlist, filename);
        }
      } else {
        // else if expand failed due to error expanding
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, oldPlaylistId);
        return;
      }
      return;
    } else if(ACTION_SAVE.equals(action)) {
      // Save the shared playlist
      setStatus(PlaylistStatus.SAVING);
      // Saves whatever playlist is shared at the moment; if none has been loaded or expanded yet,
      // savePlaylist() reports ERROR_SAVING.
      savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      return;
    } else if(ACTION_CANCEL.equals(action)) {
      // Cancelling is handled in onStartCommand()
      return;
    }
  }

  /**
   * Handle canceling expanding and loading - but NOT saving.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if(intent != null) {
      // Cancel must be handled here rather than in onHandleIntent(), because that method would run
      // only after every earlier queued intent has finished.
      if(ACTION_CANCEL.equals(intent.getAction())) {
        // cancel loading and expanding but not saving
        cancelled = true;
        if(playlistLoader != null)
          playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
        if(playlistExpander != null)
          playlistExpander.cancel();
        // After stopSelf(), onDestroy() stops any loader or expander still running.
        stopSelf();
      }
    }
    // The super call still queues the cancel intent, which onHandleIntent() ignores.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Load the playlist from the given file.
   * Playlists older than maxAgeMillis are reported as stale and not loaded.
   *
   * @return The loaded playlist, or null.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;
    playlistLoader = new PlaylistLoader();
    if(playlistLoader != null) {
      try {
        // The time is taken before the file is opened, so a slow open cannot make the age look
        // larger.
        final long now = System.currentTimeMillis();
        playlistLoader.open(this, filename);
        final long lastModifiedMillisec = playlistLoader.timestamp;
        if(!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
          final long age = now - lastModifiedMillisec;
          // A negative age, from a modification time in the future, counts as stale. Example:
          // maxAgeMillis 86400000 with a file modified 90000000 ms ago gives STALE.
          if(maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
            // the playlist file is fresh enough (or no age check was asked for)
            playlist = playlistLoader.read(this);
            setStatus(PlaylistStatus.FRESH);
          } else {
            // the playlist file is too old
            setStatus(PlaylistStatus.STALE);
            // A stale playlist returns null without calling AudioService.onPlaylistLoaded().
            return playlist;
          }
          AudioService.onPlaylistLoaded(playlist);
        }
      } catch(FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch(IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Save playlist to file with given name.
   * @param playlist
   * @param filename
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if(playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // The loader field is replaced by one holding the playlist to save, so a later cancel acts on
    // this saver while the status is SAVING.
    playlistLoader = new PlaylistLoader(playlist); // a playlist loader can save too
    if(playlistLoader == null)
      return;
    else
      try {
        // write it to the given file
        playlistLoader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      } catch(IOException e) {
        // Playlist file write failed.
        e.printStackTrace();
      }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  private void setStatus(PlaylistStatus status) {
    this.status = status;
    // Every status change is written synchronously so other components can read it through
    // readStatus().
    saveStatus(PREF_STATUS, status);
  }

  /**
   * Broadcast that the playlist has been saved to the given filename.
   * @param filename
   */
  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }


  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILE_KEY, MODE_PRIVATE);
    if(prefs == null)
      return;
    SharedPreferences.Editor editor = prefs.edit();
    if(editor == null)
      return;
    editor.putString(key, status.name());
    // commit() writes synchronously, so readStatus() called right after sees the new value.
    editor.commit();
  }

  /**
   * Broadcast an error with the current status.
   * @param filename can be null
   * @param playlistId can be null
   */
  private void broadcastError(String filename, final String playlistId) {
    Intent errorIntent = new Intent();
    errorIntent.setAction(BROADCAST_ERROR);
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    errorIntent.putExtra(EXTRA_STATUS, status.name());
    if(filename != null)
      errorIntent.putExtra(EXTRA_FILENAME, filename);
    if(playlistId != null)
      errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    broadcastManager.sendBroadcast(errorIntent);
  }

  static public String getActionPrefix() {
    return ACTION_PREFIX;
  }

  /**
   * Get status of Playlist Manager.
   * @return PlaylistStatus
   */
  static PlaylistStatus readStatus(ContextWrapper cc) {
    PlaylistStatus value = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = cc.getSharedPreferences(SHARED_PREFS_FILE_KEY,
        Context.MODE_PRIVATE);
    // valueOf() throws if the stored name no longer matches a PlaylistStatus constant, for example
    // after a constant is renamed.
    if(sharedPreferences != null && sharedPreferences.contains(PREF_STATUS))
      value = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS,
          PlaylistStatus.UNKNOWN.name()));
    return value;
  }

  /**
   * Get the last loaded or expanded playlist.
   */
  static Playlist getSharedPlaylist() {
    return sharedPlaylist;
  }

  static void setSharedPlaylist(Playlist sharedPlaylist) {
    Audioplayer_1598932123_9256803b5d_PlaylistManager.sharedPlaylist = sharedPlaylist;
  }

  /**
   * Check whether the PlaylistManager is currently expanding playlist.
   * @return boolean
   */
  static boolean isExpanding(ContextWrapper cc) {
    return readStatus(cc) == PlaylistStatus.EXPANDING;
  }

  /**
   * Check whether the PlaylistManager is currently loading or expanding a playlist.
   * @return boolean
   */
  static boolean isLoading(ContextWrapper cc) {
    PlaylistStatus status = readStatus(cc);
    // EXPANDING counts as loading as well, so callers waiting on isLoading() also wait for an
    // expansion to finish.
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Check whether the PlaylistManager is busy.
   * Busy=while saving or expanding a playlist.
   * @return boolean
   */
  static boolean isBusy(ContextWrapper cc) {
    PlaylistStatus status = readStatus(cc);
    // Both SAVING and EXPANDING count as busy; LOADING does not.
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

}
