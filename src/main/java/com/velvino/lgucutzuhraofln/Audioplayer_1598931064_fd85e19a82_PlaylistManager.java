/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through LocalBroadcastManager. A load reads a playlist file, can reject
 * one older than a max age, and stores the result in the static current playlist. An expand builds
 * a new playlist from that current one plus four string-array resources. A save writes the current
 * playlist to a file. Every status change is kept in a field and also in private
 * SharedPreferences, so the static helpers can report progress without a service instance, and a
 * cancel request sets flags that the worker checks while it runs.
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

public class Audioplayer_1598931064_fd85e19a82_PlaylistManager
  extends IntentService
{
  public static final String ACTION_PREFIX = "com.velvino.lgucutzuhraofln.Audioplayer_1598931064_fd85e19a82.PlaylistManager.";
  public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
  public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
  public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  /**
   * Extra keys use a shorter prefix than ACTION_PREFIX, so senders and receivers should use these
   * constants rather than building keys from the prefix.
   */
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_FILENAME = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_FILES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_MAX_AGE_MILLISECS = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
  public static final String EXTRA_PLAYLIST_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  public static final String EXTRA_STATUS = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS";
  public static final String EXTRA_TITLES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  /**
   * The last status is stored in this preference file under the key "STATUS", written by
   * persistStatus and read by readStatus.
   */
  private static final String PREF_NAME = "com.velvino.lgucutzuhraofln.Audioplayer_1598931064_fd85e19a82.PlaylistManager";
  /**
   * Static, so a playlist set by one LOAD or EXPAND request becomes the input to later EXPAND and
   * SAVE requests and to getCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Written in onStartCommand on the main thread and read in onHandleIntent on the worker thread,
   * hence volatile.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager localBroadcastManager;
  private volatile Playlist.PlaylistLoader loader;
  /**
   * In-memory copy of the persisted status, read when building the status extra of error and
   * not-loaded broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1598931064_fd85e19a82_PlaylistManager()
  {
    super("Audioplayer_1598931064_fd85e19a82_PlaylistManager");
  }
  
  /**
   * A max age of 0 turns off the staleness check, since loadPlaylist checks age only when maxAge >
   * 0; without this extra onHandleIntent would apply its one-day default.
   */
  static Intent createLoadIntent(Context context, String playlistFilename)
  {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598931064_fd85e19a82_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, playlistFilename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  
  /**
   * Returns null when the file is missing, unreadable, stale, cancelled or failed, and sets the
   * matching status for each case except cancelled or failed.
   */
  private Playlist loadPlaylist(String fileName, long maxAge)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.loader != null)
    {
      PlaylistStatus status;
      try
      {
        // The current time is taken before open, so age counts from the start of loading: now
        // 10,000 and timestamp 4,000 give age 6,000, which is stale for a maxAge of 5,000.
        long age = System.currentTimeMillis();
        this.loader.open(this, fileName);
        // A cancelled or failed loader returns null without calling setStatus, so the status stays
        // at LOADING as set by onHandleIntent.
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          age -= this.loader.timestamp;
          // a positive max age rejects playlists older than it (or dated in the future)
          if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.read(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        // This catch comes before the IOException catch because FileNotFoundException is its
        // subclass, so a missing file is reported as NOT_FOUND rather than ERROR_LOADING.
        status = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        status = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(status);
    }
    return playlist;
  }
  
  /**
   * Works from any component. The stored string must be a constant name for valueOf to accept it,
   * and persistStatus always writes name().
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return PlaylistStatus.UNKNOWN;
  }
  
  public static String getActionPrefix()
  {
    return ACTION_PREFIX;
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * A null playlist, or a null or empty file name, skips straight to ERROR_SAVING and an error
   * broadcast, as does an IOException from save. Only a successful save returns early with SAVED.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(fileName);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  /**
   * commit writes synchronously, so the new status can be read from preferences as soon as this
   * returns.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    persistStatus("STATUS", status);
  }
  
  private void broadcastSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, fileName);
    this.localBroadcastManager.sendBroadcast(intent);
  }
  
  private void persistStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }
  
  /**
   * The current status name tells receivers which step failed. The file name and playlist id are
   * added only when they are non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, this.status.name());
    if (fileName != null) {
      intent.putExtra(EXTRA_FILENAME, fileName);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    this.localBroadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * These helpers read the persisted status, so they report the last recorded state even when no
   * request is running.
   */
  static boolean isExpanding(ContextWrapper context)
  {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Includes EXPANDING because an expand request can end with a save when
   * EXTRA_SAVE_AFTER_EXPANDING is set.
   */
  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  /**
   * Unless a save is in progress, a pending or running loader is marked cancelled through its
   * state field, and an active expander is cancelled.
   */
  @Override
  public void onDestroy()
  {
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning()))) {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        // Defaults to one day (86,400,000 ms) when the extra is absent.
        long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        if ((fileName == null) || ("".equals(fileName)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
          return;
        }
        Playlist playlist = loadPlaylist(fileName, maxAge);
        // Checked after loading, because a cancel can arrive while the file is read.
        // CANCELLED_LOADING then replaces whatever status loadPlaylist set, even FRESH.
        if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        if (playlist != null)
        {
          Intent broadcast = new Intent();
          broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          // The current playlist is replaced only on success, so a failed load keeps the previous
          // one.
          currentPlaylist = playlist;
          broadcast.putExtra(EXTRA_FILENAME, fileName);
          broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          this.localBroadcastManager.sendBroadcast(broadcast);
          return;
        }
        // The status extra lets receivers tell STALE, NOT_FOUND, ERROR_LOADING and a still-LOADING
        // status apart.
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, this.status.name());
        broadcast.putExtra(EXTRA_FILENAME, fileName);
        this.localBroadcastManager.sendBroadcast(broadcast);
        return;
      }
      if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist basePlaylist = currentPlaylist;
        if (basePlaylist != null)
        {
          String playlistId = basePlaylist.id;
          // Each id defaults to 0, which is not a valid resource id, so getStringArray would
          // throw; senders need to supply all four ids.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String fileName = intent.getStringExtra(EXTRA_FILENAME);
          // A missing file name passes the empty-string test, and savePlaylist then rejects it
          // with ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          Playlist expandedPlaylist;
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            expandedPlaylist = null;
            broadcastError(null, basePlaylist.id);
            return;
          }
          else if (basePlaylist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // Kept in a field so that onStartCommand and onDestroy can cancel it while expand
              // runs.
              this.expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                this.expander.name = basePlaylist.name;
                this.expander.description = basePlaylist.description;
                this.expander.author = basePlaylist.author;
                this.expander.artwork = basePlaylist.artwork;
                expandedPlaylist = this.expander.expand(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                expandedPlaylist = null;
              }
            }
            else
            {
              expandedPlaylist = null;
            }
          }
          else
          {
            expandedPlaylist = null;
          }
          // A cancel that arrives during expansion wins over any result that was built.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // The service is told about the expanded playlist, whose id listeners receive.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // The expanded playlist becomes current, so later SAVE and EXPAND requests use it.
              currentPlaylist = expandedPlaylist;
              broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              this.localBroadcastManager.sendBroadcast(broadcast);
            }
            if (saveAfterExpanding)
            {
              // Runs after the EXPANDED broadcast, so listeners get that broadcast first and then
              // either a SAVED or an error broadcast.
              savePlaylist(expandedPlaylist, fileName);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        // Reached when there is no current playlist, so the error broadcast carries neither a file
        // name nor an id.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if (ACTION_SAVE.equals(action))
      {
        // SAVE always writes the current static playlist. The intent only supplies the file name.
        setStatus(PlaylistStatus.SAVING);
        Playlist playlist = currentPlaylist;
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist, fileName);
        return;
      }
      // CANCEL needs nothing here: it is handled in onStartCommand, where it takes effect before
      // any queued work starts.
    }
  }
  
  /**
   * Runs on the main thread before the intent is queued, so CANCEL takes effect while earlier work
   * is still running. The CANCEL intent is still passed to super, and onHandleIntent ignores it.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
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
