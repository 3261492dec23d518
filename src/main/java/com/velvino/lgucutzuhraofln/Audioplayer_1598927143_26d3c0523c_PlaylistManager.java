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
import com.velvino.lgucutzuhraofln.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists in a separate thread. Also provides
 * singleton-style access to the current playlist. Note that all communication
 * with this class is done via Intents. When the playlist loading, playlist
 * expanding, and playlist saving processes complete, a message is broadcast
 * indicating success or failure. The current status is set with
 * {@link #setStatus(PlaylistStatus)} and thereby stored in the
 * SharedPreferences file. The user interface may then consult the status
 * before attempting to load, expand, or save a new playlist, or stop the
 * service.
 * 
 * @see Playlist
 * @see PlaylistLoader
 * @see PlaylistExpander
 * @see AudioService
 */
public class Audioplayer_1598927143_26d3c0523c_PlaylistManager extends IntentService {

  /**
   * Broadcast actions that are sent when the respective action has finished;
   * they are appended to the action prefix
   */
  private static final String SAVED = "broadcast.PLAYLIST_SAVED";
  /**
   * Each broadcast action is sent as getActionPrefix() plus one of these suffixes, so receivers
   * must filter on the full prefixed string.
   */
  private static final String ERROR = "broadcast.ERROR";
  private static final String EXPANDED = "broadcast.PLAYLIST_EXPANDED";
  private static final String LOADED = "broadcast.PLAYLIST_LOADED";
  private static final String NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";

  /*
   * Action strings, without the fully-qualified prefix
   */
  private static final String SAVE = "action.SAVE";
  /**
   * Incoming actions are matched in onHandleIntent and onStartCommand against getActionPrefix()
   * plus these suffixes; an unprefixed action matches nothing and is ignored.
   */
  private static final String EXPAND = "action.EXPAND";
  private static final String LOAD = "action.LOAD";
  private static final String CANCEL = "action.CANCEL";

  /**
   * Used for cancelling ongoing operations
   */
  private volatile boolean cancelled;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread and cancel the loader or
   * expander that onHandleIntent is using on the worker thread.
   */
  private volatile PlaylistLoader loader;
  private volatile PlaylistExpander expander;

  /**
   * For broadcasting messages
   */
  private LocalBroadcastManager broadcastManager;

  /**
   * Current status; UNKNOWN until it is set
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Static, so every instance of the service and every caller sees the same playlist; it is
   * replaced only after a successful load or expand.
   */
  private static Playlist currentPlaylist;

  /**
   * Constructor
   */
  public Audioplayer_1598927143_26d3c0523c_PlaylistManager() {
    super("Audioplayer_1598927143_26d3c0523c_PlaylistManager");
  }

  /**
   * @param context
   * @param filename
   * @return an input Intent that can be then executed with
   *         {@link Context#startService(Intent)}; the action used is
   *         <code>LOAD</code>, the <code>filename</code> parameter is set to
   *         the passed value and the maximum age is set to 0
   */
  static Intent createLoadIntent(Context context, String filename) {
    // Setting the maximum age to 0 turns off the staleness check in loadPlaylist, so a load
    // started through this intent never ends as STALE.
    Intent result = new Intent(getActionPrefix() + LOAD, null, context,
        Audioplayer_1598927143_26d3c0523c_PlaylistManager.class);
    result.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", filename);
    result.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return result;
  }

  /**
   * Loads a playlist from the passed filename and sets status
   * 
   * @param filename
   * @param maxAgeMillisecs
   * @return the loaded playlist, or null if it was not loaded
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

    // The loader is kept in a field, not a local, so a CANCEL arriving in onStartCommand can mark
    // it cancelled while load() is still running.
    loader = new PlaylistLoader();
    Playlist playlist = null;
    if (loader != null) {
      try {
        // The time is taken before load() runs, so the age is measured from the start of loading,
        // not from when it finished.
        long now = System.currentTimeMillis();
        loader.open(this, filename);
        if (!loader.isCancelled() && !loader.hasFailed()) {
          // Example: a playlist stamped 90000000 ms ago with the default maximum of 86400000 ms is
          // older than one day, so it becomes STALE and null is returned.
          long recency = (now - loader.timestamp);
          // A negative recency means the stored timestamp lies in the future; that is also treated
          // as STALE, but only when a positive maximum age is given.
          if (maxAgeMillisecs > 0 && (recency < 0 || recency > maxAgeMillisecs)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = loader.read(this);
            PlaylistStatus status = PlaylistStatus.FRESH;
            setStatus(status);
            AudioService.onPlaylistLoaded(playlist);
          }
        }
      } catch (FileNotFoundException e) {
        // FileNotFoundException is caught before IOException, so a missing file is reported as
        // NOT_FOUND and not as ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    // Null is returned on cancellation, failure, staleness, or exception; the caller tells these
    // apart from the status that was set.
    return (playlist);
  }

  /**
   * @param context
   * @return the status stored in shared preferences, or UNKNOWN if none is
   *         stored
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    // This must be the same preferences file name that putStatus writes to, or the stored status
    // would never be found.
    String key = "com.velvino.lgucutzuhraofln.Audioplayer_1598927143_26d3c0523c.PlaylistManager";
    SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
    if (sp != null) {
      key = "STATUS";
      if (sp.contains(key)) {
        String valueOf = PlaylistStatus.UNKNOWN.name();
        String value = sp.getString(key, valueOf);
        // valueOf throws if the stored name is not a PlaylistStatus constant, so only enum names
        // may ever be written under this key.
        result = PlaylistStatus.valueOf(value);
      }
    }
    return (result);
  }

  public static String getActionPrefix() {

    final String result = "com.velvino.lgucutzuhraofln.Audioplayer_1598927143_26d3c0523c.PlaylistManager.";
    return (result);
  }

  /**
   * @param playlist
   *          the playlist to set
   */
  static void setCurrentPlaylist(Playlist playlist) {

    Audioplayer_1598927143_26d3c0523c_PlaylistManager.currentPlaylist = playlist;
  }

  /**
   * @return the current playlist
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Saves a playlist to the passed filename, sets status, and broadcasts
   * appropriate message
   * 
   * @param playlist
   * @param filename
   */
  private void savePlaylist(Playlist playlist, String filename) {

    // An empty filename is rejected as well as null, and the error broadcast then carries no
    // filename extra when the filename is null.
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      // A new loader wrapping the playlist replaces the field, so a later CANCEL or onDestroy acts
      // on the save rather than on an earlier load.
      loader = new PlaylistLoader(playlist);
      if (loader != null) {
        try {
          loader.save(this, filename);
          PlaylistStatus status = PlaylistStatus.SAVED;
          setStatus(status);
          this.broadcastPlaylistSaved(filename);
        } catch (IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          this.broadcastError(filename, null);
        }
      }
    }
  }

  /**
   * Sets and saves the <code>status</code> property
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    // The status is written to shared preferences on every change, so the static isLoading,
    // isSaving and isExpanding checks can read it without a running instance.
    this.putStatus("STATUS", status);
  }

  /**
   * Constructs and sends a broadcast message to indicate that playlist saving
   * has completed
   * 
   * @param filename
   */
  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    String action = getActionPrefix() + SAVED;
    intent.setAction(action);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    String key = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
    String extra = filename;
    intent.putExtra(key, extra);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Puts a status value in shared preferences
   * 
   * @param key
   * @param value
   *          status value, stored by name
   */
  private void putStatus(String key, PlaylistStatus value) {

    SharedPreferences sp = this.getSharedPreferences("com.velvino.lgucutzuhraofln.Audioplayer_1598927143_26d3c0523c.PlaylistManager",
        MODE_PRIVATE);
    if (sp != null) {
      SharedPreferences.Editor editor = sp.edit();
      if (editor != null) {
        editor.putString(key, value.name());
        // commit() writes synchronously, so the status is on disk before the matching broadcast
        // goes out and a receiver reading it sees the new value.
        editor.commit();
      }
    }
  }

  /**
   * Sends message indicating that an error occurred when loading or saving a
   * playlist, or expanding a playlist
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    String action = getActionPrefix() + ERROR;
    intent.setAction(action);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    String key = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS";
    // The extra carries the status that was just set, so callers must call setStatus before
    // broadcastError.
    String status = this.status.name();
    intent.putExtra(key, status);
    if (filename != null) {
      key = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
      intent.putExtra(key, filename);
    }
    if (playlistId != null) {
      key = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID";
      intent.putExtra(key, playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent != null) {
      final String action = intent.getAction();
      if ((getActionPrefix() + LOAD).equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String key = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
        final String filename = intent.getStringExtra(key);
        key = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
        // one day
        final long defaultMaxAgeMillisecs = 86400000L;
        final long maxAgeMillisecs = intent.getLongExtra(key, defaultMaxAgeMillisecs);
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          this.broadcastError(filename, null);
        } else {
          final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

          // The cancel flags are checked after loading because a CANCEL can arrive during load();
          // cancellation wins over a playlist that was still returned.
          boolean isLoading = (loader != null) && (loader.isCancelled());
          boolean isExpanding = (expander != null) && (expander.isCancelled());
          boolean isAbandoned = cancelled || isLoading || isExpanding;
          if (isAbandoned) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            String playlistId = null;
            this.broadcastError(filename, playlistId);
          } else if (playlist != null) {

            // send playlist loaded message with playlist id to main thread
            if (playlist != null) {
              final Intent broadcast = new Intent();
              String action2 = getActionPrefix() + LOADED;
              broadcast.setAction(action2);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // The current playlist is set before the broadcast is sent, so receivers that call
              // getCurrentPlaylist see the new one.
              setCurrentPlaylist(playlist);
              String key2 = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
              broadcast.putExtra(key2, filename);
              key2 = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID";
              broadcast.putExtra(key2, currentPlaylist.id);
              broadcastManager.sendBroadcast(broadcast);
            }
          } else {
            Intent intent3 = new Intent();
            String action3 = getActionPrefix() + NOT_LOADED;
            intent3.setAction(action3);
            intent3.addCategory(Intent.CATEGORY_DEFAULT);
            // This reports why no playlist came back, such as STALE, NOT_FOUND or ERROR_LOADING,
            // as set inside loadPlaylist.
            String status = this.status.name();
            String key3 = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS";
            intent3.putExtra(key3, status);
            String key2 = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
            intent3.putExtra(key2, filename);
            broadcastManager.sendBroadcast(intent3);
          }
        }
      } else if ((getActionPrefix() + EXPAND).equals(action)) {
        Playlist playlist = null;
        setStatus(PlaylistStatus.EXPANDING);
        String playlistId = null;
        Playlist current = getCurrentPlaylist();
        if (current != null) {
          playlistId = current.id;

          // gets data used for expanding track list
          String key = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID";
          // A missing extra gives resource id 0, and getStringArray then throws
          // Resources.NotFoundException, so all four ids must be supplied.
          final int trackFilesResId = intent.getIntExtra(key, 0);
          final int defaultResId = 0;
          key = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID";
          final int trackTitlesResId = intent.getIntExtra(key, defaultResId);
          final int descrResId = 0;
          key = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
          final int trackDescriptionsResId = intent.getIntExtra(key, descrResId);
          final int typesResId = 0;
          key = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
          final int trackTypesResId = intent.getIntExtra(key, typesResId);

          // whether to write playlist to file after expanding
          key = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
          final String filename = intent.getStringExtra(key);

          final boolean save;
          // An empty filename turns saving off no matter what the flag says; a missing (null)
          // filename still passes to savePlaylist, which rejects it with ERROR_SAVING.
          if ("".equals(filename)) {
            save = false;
          } else {
            key = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
            save = intent.getBooleanExtra(key, false);
          }
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            this.broadcastError(null, playlistId);
            return;
          } else if (current != null) {
            final Resources resources = this.getResources();
            if (resources != null) {
              expander = new PlaylistExpander(current.id, current.name);
              if (expander != null) {
                final String[] trackFiles = resources.getStringArray(trackFilesResId);
                final String[] trackTitles = resources.getStringArray(trackTitlesResId);
                final String[] trackDescriptions = resources
                    .getStringArray(trackDescriptionsResId);
                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                // set playlist properties that couldn't be set in constructor
                expander.description = current.description;
                expander.artwork = current.artwork;
                expander.author = current.author;
                expander.category = current.category;
                playlist = expander.expand(trackFiles, trackTitles, trackDescriptions,
                    trackTypes).build();
              }
            }
          }
          // The expander may be cancelled from the main thread during expand(), so cancellation is
          // checked before the result is used.
          if ((expander != null) && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            this.broadcastError(null, playlistId);
          } else if (playlist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // This receives the newly built, expanded playlist.
            AudioService.onPlaylistExpanded(playlist);
            if (playlist != null) {
              Intent broadcast = new Intent();
              String action2 = getActionPrefix() + EXPANDED;
              broadcast.setAction(action2);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);

              // note that playlist ID may be different than passed ID
              setCurrentPlaylist(playlist);
              String key2 = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID";
              broadcast.putExtra(key2, playlist.id);
              broadcastManager.sendBroadcast(broadcast);
            }
            if (save) {
              this.savePlaylist(playlist, filename);
            }
          } else {
            PlaylistStatus status = PlaylistStatus.ERROR_EXPANDING;
            setStatus(status);
            this.broadcastError(null, playlistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          this.broadcastError(null, null);
        }
      } else if ((getActionPrefix() + SAVE).equals(action)) {
        // SAVE always saves the static current playlist; if none exists, savePlaylist reports
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        String key = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
        String filename = intent.getStringExtra(key);
        savePlaylist(getCurrentPlaylist(), filename);
      } else if ((getActionPrefix() + CANCEL).equals(action)) {
        // Handled in onStartCommand()
      }
    }
  }

  /**
   * @param context
   * @return whether the playlist is currently being expanded
   */
  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.EXPANDING;
    return (getStatus(context) == status);
  }

  /**
   * @param context
   * @return whether a playlist is currently being loaded
   */
  static boolean isLoading(ContextWrapper context) {
    final PlaylistStatus status = getStatus(context);
    PlaylistStatus status2 = PlaylistStatus.LOADING;
    // EXPANDING counts as loading here and also as saving in isSaving, so the UI treats an expand
    // as blocking both.
    return ((status == status2) || (status == PlaylistStatus.EXPANDING));
  }

  /**
   * @param context
   * @return whether a playlist is currently being saved
   */
  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    PlaylistStatus status2 = PlaylistStatus.SAVING;
    return ((status == status2) || (status == PlaylistStatus.EXPANDING));
  }

  /**
   * Sets up <code>broadcastManager</code>
   */
  @Override
  public void onCreate() {

    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * Cancels loading and expansion processes when service is destroyed
   */
  @Override
  public void onDestroy() {
    PlaylistStatus status = PlaylistStatus.SAVING;
    // A save in progress is left running so the file is not cut off partway; only a running load
    // is cancelled.
    if ((this.status != status) && (loader != null)) {
      boolean isLoading = loader.isPending();
      boolean isSaving = loader.isRunning();
      if (isLoading || isSaving) {
        loader.state = LoaderState.CANCELLED;
      }
    }
    if (expander != null) {
      boolean isPending = expander.isPending();
      boolean isExpanding = expander.isRunning();
      if (isPending || isExpanding) {
        expander.cancel();
      }
    }
    super.onDestroy();
  }

  /**
   * This is responsible for breaking out of service when the
   * <code>CANCEL</code> action is passed in the Intent: this method then sets
   * the <code>cancelled</code> flag and cancels loader, then expander, then
   * calls {@link #stopSelf()}
   * 
   * @param intent
   * @param flags
   * @param startId
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      // CANCEL is handled here on the main thread because the worker thread is busy with the
      // current intent; the CANCEL intent is still queued afterwards and does nothing in
      // onHandleIntent.
      if ((getActionPrefix() + CANCEL).equals(action)) {
        // Once set, this flag is never cleared, so until the service is recreated every later load
        // or expand in this instance reports as cancelled.
        cancelled = true;
        if (loader != null) {
          loader.state = LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        this.stopSelf();
      }
    }
    int result = super.onStartCommand(intent, flags, startId);
    return result;
  }

}
