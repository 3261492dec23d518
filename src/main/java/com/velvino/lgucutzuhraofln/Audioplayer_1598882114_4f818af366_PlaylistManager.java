/*
 * Runs playlist jobs on the IntentService worker thread. LOAD reads a playlist file, EXPAND builds
 * a larger playlist from the current one plus string-array resources, and SAVE writes the current
 * playlist to a file. Each job moves through PlaylistStatus values via setStatus, which keeps the
 * value in a field and in private SharedPreferences, so the static is* helpers can read it without
 * a service instance. The static currentPlaylist is set after a successful load or expansion and
 * is the input to EXPAND and SAVE. Results go out as local broadcasts, and CANCEL is caught in
 * onStartCommand on the main thread.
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

public class Audioplayer_1598882114_4f818af366_PlaylistManager
  extends IntentService
{
  /**
   * These fields are volatile because onStartCommand and onDestroy run on the main thread while
   * onHandleIntent runs on the worker thread, and both sides read or write them.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Static, so it outlives each service instance: IntentService stops itself when its queue
   * empties, and a later EXPAND or SAVE still finds the playlist set earlier.
   */
  private static Playlist currentPlaylist;
  
  public Audioplayer_1598882114_4f818af366_PlaylistManager()
  {
    super("Audioplayer_1598882114_4f818af366_PlaylistManager");
  }
  
  /**
   * Sets a max age of 0, which makes loadPlaylist skip the age check, so the file is read whatever
   * its timestamp. Without this extra, onHandleIntent would default to 86400000 ms.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.velvino.lgucutzuhraofln.Audioplayer_1598882114_4f818af366.PlaylistManager.action.LOAD", null, context, Audioplayer_1598882114_4f818af366_PlaylistManager.class);
    intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns null when the file is missing, unreadable or stale, or when the loader was cancelled
   * or failed. In the last two cases no status is set here, so the status stays LOADING from the
   * caller.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null)
    {
      PlaylistStatus failureStatus;
      try
      {
        // Captured before open, so the age is measured from the start of the load.
        long now = System.currentTimeMillis();
        this.loader.open(this, fileName);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          long age = now - this.loader.timestamp;
          // a negative age means the stored timestamp lies in the future
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          // On success the playlist goes to AudioService first; the caller then stores it as
          // current and broadcasts it.
          playlist = this.loader.read(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException notFoundException)
      {
        // A missing file maps to NOT_FOUND without a stack trace; other I/O errors are printed and
        // map to ERROR_LOADING.
        failureStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        failureStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(failureStatus);
    }
    return playlist;
  }
  
  /**
   * Reads the status stored by putStatus, or UNKNOWN when nothing is stored yet. A stored string
   * that matches no enum constant makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.velvino.lgucutzuhraofln.Audioplayer_1598882114_4f818af366.PlaylistManager", MODE_PRIVATE);
    if ((sharedPreferences != null) && (sharedPreferences.contains("STATUS"))) {
      playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return playlistStatus;
  }
  
  public static String getActionPrefix()
  {
    return "com.velvino.lgucutzuhraofln.Audioplayer_1598882114_4f818af366.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * Needs a playlist and a non-empty file name. If either is missing, or save throws IOException,
   * the status becomes ERROR_SAVING and an error is broadcast carrying the file name.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      // While this save loader runs the status is SAVING, which onDestroy checks so that it leaves
      // this loader uncancelled.
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        Intent savedIntent = new Intent();
        savedIntent.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598882114_4f818af366.PlaylistManager.broadcast.PLAYLIST_SAVED");
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(savedIntent);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  /**
   * Every status change goes through here, so the field and the stored copy stay equal.
   * broadcastError reads the field, so callers must set the status before broadcasting.
   */
  private void setStatus(PlaylistStatus playlistStatus)
  {
    this.status = playlistStatus;
    putStatus("STATUS", playlistStatus);
  }
  
  private void broadcastError(String fileName, String playlistId)
  {
    Intent errorIntent = new Intent();
    errorIntent.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598882114_4f818af366.PlaylistManager.broadcast.ERROR");
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    errorIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      errorIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      errorIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(errorIntent);
  }
  
  private void putStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences sharedPreferences = getSharedPreferences("com.velvino.lgucutzuhraofln.Audioplayer_1598882114_4f818af366.PlaylistManager", MODE_PRIVATE);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        // commit writes synchronously, so the new status is stored before the job's next step and
        // is visible to getStatus callers.
        editor.commit();
      }
    }
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Returns true for SAVING and also for EXPANDING.
   */
  static boolean isSaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  /**
   * Cancels only work that is running or pending: the loader, unless a save is in progress, and
   * the expander.
   */
  public void onDestroy()
  {
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending()))) {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  /**
   * IntentService hands intents to this method one at a time on a single worker thread, so LOAD,
   * EXPAND and SAVE never overlap within one service instance.
   */
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.velvino.lgucutzuhraofln.Audioplayer_1598882114_4f818af366.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME");
      // When the extra is absent, the max age is 86400000 ms, which is 24 hours.
      long maxAgeMillis = intent.getLongExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
      // Checked after loadPlaylist returns, so a CANCEL that arrived during the load is reported
      // as CANCELLED_LOADING even if a playlist was read. An expander left from an earlier EXPAND
      // is checked too.
      if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      // Null here carries its reason in the status extra, as set by loadPlaylist.
      if (loadedPlaylist == null)
      {
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598882114_4f818af366.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notLoadedIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS", this.status.name());
        notLoadedIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(notLoadedIntent);
        return;
      }
      Intent loadedIntent = new Intent();
      loadedIntent.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598882114_4f818af366.PlaylistManager.broadcast.PLAYLIST_LOADED");
      loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // Stored as current before the broadcast, so receivers that call getCurrentPlaylist see the
      // new playlist.
      setCurrentPlaylist(loadedPlaylist);
      loadedIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", fileName);
      loadedIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
      this.broadcastManager.sendBroadcast(loadedIntent);
    }
    else if ("com.velvino.lgucutzuhraofln.Audioplayer_1598882114_4f818af366.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expansion starts from the playlist last loaded or expanded; when there is none, it fails
      // at once with ERROR_EXPANDING.
      Playlist sourcePlaylist = currentPlaylist;
      if (sourcePlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = sourcePlaylist.id;
      // Each of the four IDs must name a string array resource; each defaults to 0 when its extra
      // is absent.
      int filesResId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME");
      boolean saveAfterExpanding = false;
      // A null file name passes this test, and savePlaylist then rejects it with ERROR_SAVING.
      if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Playlist expandedPlaylist = null;
      // A CANCEL seen before expansion starts ends the job here.
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, sourcePlaylist.id);
        return;
      }
      else if (sourcePlaylist != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
          if (this.expander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            Playlist.PlaylistExpander playlistExpander = this.expander;
            // The expanded playlist keeps the source's id and name through the constructor, and
            // its author, artwork, description and category through these copies.
            playlistExpander.author = sourcePlaylist.author;
            playlistExpander.artwork = sourcePlaylist.artwork;
            playlistExpander.description = sourcePlaylist.description;
            playlistExpander.category = sourcePlaylist.category;
            expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // Checked after expand returns, because a CANCEL that arrives mid-expansion cancels the
      // expander from the main thread.
      if ((this.expander != null) && (this.expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // The service receives the expanded playlist, as listeners do.
        AudioService.onPlaylistExpanded(expandedPlaylist);
        Intent expandedIntent = new Intent();
        expandedIntent.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598882114_4f818af366.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Stored as current before the broadcast, as in LOAD.
        setCurrentPlaylist(expandedPlaylist);
        expandedIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
        this.broadcastManager.sendBroadcast(expandedIntent);
        // The save runs after the EXPANDED broadcast, so receivers hear of the expansion before
        // the save's own SAVED or error broadcast.
        if (saveAfterExpanding) {
          savePlaylist(expandedPlaylist, fileName);
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
    }
    else if ("com.velvino.lgucutzuhraofln.Audioplayer_1598882114_4f818af366.PlaylistManager.action.SAVE".equals(action))
    {
      // Saves whatever playlist is current; when there is none, savePlaylist sets ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME"));
    }
    else if ("com.velvino.lgucutzuhraofln.Audioplayer_1598882114_4f818af366.PlaylistManager.action.CANCEL".equals(action))
    {
      // cancellation is handled in onStartCommand
    }
  }
  
  /**
   * Runs on the main thread before the intent reaches the worker queue, so CANCEL takes effect
   * while a job is still running instead of waiting behind it. super still queues the CANCEL
   * intent, and onHandleIntent does nothing with it.
   */
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.velvino.lgucutzuhraofln.Audioplayer_1598882114_4f818af366.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
