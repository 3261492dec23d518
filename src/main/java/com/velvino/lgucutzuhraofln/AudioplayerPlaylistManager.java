/*
 * IntentService that loads, expands and saves playlists one request at a time on its worker
 * thread, reporting results through local broadcasts. LOAD reads a playlist file and can reject it
 * by age. EXPAND builds a fuller playlist from the current one plus four string-array resources
 * and can save it afterwards, and SAVE writes the current playlist. The loaded or expanded
 * playlist is held in a static field that other code reads and that EXPAND and SAVE take as input,
 * so a LOAD or setCurrentPlaylist must come first. Each status change is also stored in private
 * shared preferences for the static query helpers, and CANCEL is caught on the main thread to stop
 * the running loader or expander.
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

public class AudioplayerPlaylistManager extends IntentService
{
  /**
   * Shared by all instances and by callers of the static accessors; it changes only after a
   * successful LOAD or EXPAND, or through setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * The volatile fields are written on the worker thread and read or cancelled from the main
   * thread in onStartCommand and onDestroy.
   */
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistExpander playlistExpander;
  /**
   * Set by CANCEL and never reset on this instance, so any later LOAD or EXPAND it handles ends as
   * cancelled.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * In-memory copy of the last status; setStatus keeps it equal to the value stored in
   * preferences.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public AudioplayerPlaylistManager()
  {
    super("Audioplayer_1598927080_cabad97813_PlaylistManager");
  }

  /**
   * Builds a LOAD request for the given file; its max age of 0 fails the maxAge > 0 test in
   * loadPlaylist, so a playlist of any age is accepted.
   */
  static Intent createLoadIntent(Context context, String playlistFilename)
  {
    Intent intent = new Intent("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.action.LOAD", null, context, AudioplayerPlaylistManager.class);
    intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", playlistFilename);
    intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Opens and reads the file through a new PlaylistLoader and returns the playlist. It returns
   * null when the playlist is stale, missing or unreadable, or when the open fails or is
   * cancelled. On success the status becomes FRESH and AudioService is told before the caller
   * sends its broadcast.
   */
  private Playlist loadPlaylist(String fileName, long maxAge)
  {
    this.playlistLoader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.playlistLoader != null)
    {
      PlaylistStatus status;
      try
      {
        // Start time of the load; after open it becomes the file's age by subtracting the saved
        // timestamp.
        long age = System.currentTimeMillis();
        this.playlistLoader.open(this, fileName);
        // A failed or cancelled open returns null without reading and without changing the status.
        if ((!this.playlistLoader.isCancelled()) && (!this.playlistLoader.hasFailed()))
        {
          // Age of the file in milliseconds; for example, saved 90000 ms before the load started
          // gives age = 90000, rejected when the max age is 60000.
          age -= this.playlistLoader.timestamp;
          // a positive max age rejects playlists saved too long ago or in the future
          if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.playlistLoader.read(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        // Caught before the general IOException because it is a subclass, so a missing file gets
        // NOT_FOUND instead of ERROR_LOADING.
        status = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        status = PlaylistStatus.ERROR_LOADING;
      }
      // Reached only from the two catch blocks, and each of them assigns status.
      setStatus(status);
    }
    return playlist;
  }

  /**
   * Reads the status stored by putStatus so code holding only a context can check progress; it is
   * UNKNOWN when nothing was stored yet.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager", MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS")))
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return status;
  }

  public static String getPrefsName()
  {
    return "com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Writes the playlist through a new PlaylistLoader and broadcasts PLAYLIST_SAVED. A null
   * playlist, a null or empty name, or an IOException ends in ERROR_SAVING plus an error
   * broadcast.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (this.playlistLoader == null)
        return;
      try
      {
        this.playlistLoader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        sendPlaylistSavedBroadcast(fileName);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendErrorBroadcast(fileName, null);
  }

  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    putStatus("STATUS", status);
  }

  private void sendPlaylistSavedBroadcast(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void putStatus(String key, PlaylistStatus status)
  {
    // Same preferences file that getStatus reads.
    SharedPreferences prefs = getSharedPreferences("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager", MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        // commit writes synchronously, so a getStatus call made right after sees the new value.
        editor.commit();
      }
    }
  }

  /**
   * Error broadcast that carries the current status name as the reason; the file name and playlist
   * ID are added only when non-null, so receivers must cope with their absence.
   */
  private void sendErrorBroadcast(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null)
      intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", fileName);
    if (playlistId != null)
      intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper context)
  {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING counts as loading here and also counts as saving in isSavingOrExpanding.
   */
  static boolean isLoading(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast depends on this; onCreate runs before any request reaches onHandleIntent.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // The loader is not touched while the status is SAVING, so a save in progress is not marked
    // cancelled; a pending or running load or expansion is cancelled when the service goes away.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null) && ((this.playlistLoader.isPending()) || (this.playlistLoader.isRunning())))
      this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.playlistExpander != null) && ((this.playlistExpander.isRunning()) || (this.playlistExpander.isPending())))
      this.playlistExpander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null)
      return;
    String action = intent.getAction();
    if ("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME");
      // This default applies only when the extra is absent; createLoadIntent always sends 0, which
      // skips the age check.
      long maxAge = intent.getLongExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(fileName, null);
        return;
      }
      Playlist playlist = loadPlaylist(fileName, maxAge);
      // A cancel during the load overrides its result: even a playlist that was read is neither
      // stored nor broadcast as loaded, and the request ends as CANCELLED_LOADING.
      if ((this.cancelled) || ((this.playlistLoader != null) && (this.playlistLoader.isCancelled())) || ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        sendErrorBroadcast(fileName, null);
        return;
      }
      if (playlist != null)
      {
        Intent broadcast = new Intent();
        broadcast.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.broadcast.PLAYLIST_LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Stored before the broadcast so receivers calling getCurrentPlaylist see the new
        // playlist.
        currentPlaylist = playlist;
        broadcast.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", fileName);
        broadcast.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        this.broadcastManager.sendBroadcast(broadcast);
        return;
      }
      // Here status holds the reason set by loadPlaylist, such as STALE, NOT_FOUND or
      // ERROR_LOADING, or it is still LOADING if the open failed without an exception.
      Intent broadcast = new Intent();
      broadcast.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      broadcast.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS", this.status.name());
      broadcast.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", fileName);
      this.broadcastManager.sendBroadcast(broadcast);
      return;
    }
    if ("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist basePlaylist = currentPlaylist;
      if (basePlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, null);
        return;
      }
      String playlistId = basePlaylist.id;
      // A missing ID extra reads as 0, which is not a valid resource, so getStringArray below
      // would throw Resources.NotFoundException.
      int filesResId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME");
      boolean saveAfterExpanding = false;
      // Because "".equals(null) is false, a null file name with the flag set still asks for a
      // save, which savePlaylist then rejects with ERROR_SAVING.
      if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
        saveAfterExpanding = true;
      Playlist expandedPlaylist = null;
      // A CANCEL received before the work starts skips the expansion entirely.
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, basePlaylist.id);
        return;
      }
      else if (basePlaylist != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          // The expander takes the base playlist's ID, name, author, description, category and
          // artwork, while the track data comes from the four resource arrays.
          this.playlistExpander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
          if (this.playlistExpander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            this.playlistExpander.author = basePlaylist.author;
            this.playlistExpander.description = basePlaylist.description;
            this.playlistExpander.category = basePlaylist.category;
            this.playlistExpander.artwork = basePlaylist.artwork;
            expandedPlaylist = this.playlistExpander.expand(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // Cancellation during expand is checked before the result is used, so a playlist built after
      // a cancel is not published.
      if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // The audio service receives the expanded playlist.
        AudioService.onPlaylistExpanded(expandedPlaylist);
        Intent broadcast = new Intent();
        broadcast.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Stored before the broadcast so receivers see it through getCurrentPlaylist.
        currentPlaylist = expandedPlaylist;
        broadcast.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
        this.broadcastManager.sendBroadcast(broadcast);
        // The save runs after the EXPANDED broadcast and moves the status on to SAVING, then SAVED
        // or ERROR_SAVING.
        if (saveAfterExpanding)
          savePlaylist(expandedPlaylist, fileName);
        return;
      }
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      sendErrorBroadcast(null, playlistId);
      return;
    }
    if ("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // Writes whatever currentPlaylist holds; if it is null, savePlaylist reports ERROR_SAVING.
      savePlaylist(currentPlaylist, intent.getStringExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME"));
      return;
    }
    if ("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.action.CANCEL".equals(action))
    {
      // cancellation is handled in onStartCommand
    }
  }

  /**
   * Runs on the main thread before the request is queued, so a CANCEL takes effect while the
   * worker is still busy instead of waiting its turn.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistLoader != null)
        this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.playlistExpander != null)
        this.playlistExpander.cancel();
      stopSelf();
    }
    // The CANCEL intent still goes to super and is queued, and onHandleIntent does nothing with
    // it.
    return super.onStartCommand(intent, flags, startId);
  }
}
