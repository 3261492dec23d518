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
 * IntentService that loads, expands and saves the shared current playlist one intent at a time on
 * a worker thread; its status is mirrored into shared preferences so other components can query
 * it.
 */
public class AudioplayerPlaylistManager extends IntentService
{
  /**
   * Static, so the playlist outlives a single service instance and is read by later EXPAND and
   * SAVE intents.
   */
  private static Playlist currentPlaylist;
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistExpander playlistExpander;
  /**
   * Set from onStartCommand on the main thread and read on the worker thread, hence volatile.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public AudioplayerPlaylistManager()
  {
    super("Audioplayer_1598927080_cabad97813_PlaylistManager");
  }

  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.action.LOAD", null, paramContext, AudioplayerPlaylistManager.class);
    localIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", paramString);
    // A max age of zero turns off the staleness check in loadPlaylist; without this extra the LOAD
    // handler would fall back to one day.
    localIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  /**
   * Returns null on any failure, cancellation or stale file, having recorded the matching status
   * first.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.playlistLoader = new Playlist.PlaylistLoader();
    Playlist localPlaylist = null;
    if (this.playlistLoader != null)
    {
      PlaylistStatus localPlaylistStatus;
      try
      {
        long l = System.currentTimeMillis();
        this.playlistLoader.open(this, paramString);
        if ((!this.playlistLoader.isCancelled()) && (!this.playlistLoader.hasFailed()))
        {
          // Age of the file in milliseconds; for example, saved 90000 ms before the load started
          // gives l = 90000, rejected when the max age is 60000.
          l -= this.playlistLoader.timestamp;
          // a positive max age rejects playlists saved too long ago or in the future
          if ((paramLong > 0L) && ((l < 0L) || (l > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.playlistLoader.read(this);
          setStatus(PlaylistStatus.FRESH);
          // The audio service is told before the LOADED broadcast goes out from onHandleIntent.
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        // Reached with null when the loader was cancelled or failed without throwing; the status
        // stays LOADING in that case.
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        localPlaylistStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localPlaylistStatus);
    }
    return localPlaylist;
  }

  /**
   * Reads the persisted status, so it reflects the last setStatus call of any instance; UNKNOWN
   * when nothing was ever stored.
   */
  static PlaylistStatus getStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager", MODE_PRIVATE);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return localPlaylistStatus;
  }

  public static String getPrefsName()
  {
    // This name ends with a dot and so differs from the preferences file the status is kept in.
    return "com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }

  /**
   * A null playlist or a null or empty file name is reported as ERROR_SAVING, the same as an IO
   * failure.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.playlistLoader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.playlistLoader == null)
        return;
      try
      {
        this.playlistLoader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        sendPlaylistSavedBroadcast(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendErrorBroadcast(paramString, null);
  }

  /**
   * Keeps the in-memory field and the stored value in step; the error broadcasts read the field.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    putStatus("STATUS", paramPlaylistStatus);
  }

  private void sendPlaylistSavedBroadcast(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void putStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager", MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit writes synchronously, so getStatus from another component sees the new value at
        // once.
        localEditor.commit();
      }
    }
  }

  private void sendErrorBroadcast(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null)
      localIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", paramString1);
    if (paramString2 != null)
      localIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    // Reads the persisted status, not this instance's field.
    return getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    // EXPANDING counts as loading as well.
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A save in progress is left to finish so the file is not cut short when the service is
    // destroyed.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null) && ((this.playlistLoader.isPending()) || (this.playlistLoader.isRunning())))
      this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.playlistExpander != null) && ((this.playlistExpander.isRunning()) || (this.playlistExpander.isPending())))
      this.playlistExpander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    // The system may redeliver a null intent; nothing is done then.
    if (paramIntent == null)
      return;
    String str = paramIntent.getAction();
    if ("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.action.LOAD".equals(str))
    {
      setStatus(PlaylistStatus.LOADING);
      String str1 = paramIntent.getStringExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME");
      // A missing max-age extra means one day; createLoadIntent always passes 0, which disables
      // the age check.
      long l = paramIntent.getLongExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((str1 == null) || ("".equals(str1)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(str1, null);
        return;
      }
      Playlist localPlaylist1 = loadPlaylist(str1, l);
      // Cancellation wins over a successful load, so no LOADED broadcast is sent after CANCEL
      // arrived.
      if ((this.cancelled) || ((this.playlistLoader != null) && (this.playlistLoader.isCancelled())) || ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        sendErrorBroadcast(str1, null);
        return;
      }
      if (localPlaylist1 != null)
      {
        Intent localIntent2 = new Intent();
        localIntent2.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.broadcast.PLAYLIST_LOADED");
        localIntent2.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = localPlaylist1;
        localIntent2.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", str1);
        localIntent2.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", localPlaylist1.id);
        this.broadcastManager.sendBroadcast(localIntent2);
        return;
      }
      Intent localIntent1 = new Intent();
      localIntent1.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntent1.addCategory(Intent.CATEGORY_DEFAULT);
      // Carries the status left by loadPlaylist, such as STALE or NOT_FOUND, so receivers can tell
      // why.
      localIntent1.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS", this.status.name());
      localIntent1.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", str1);
      this.broadcastManager.sendBroadcast(localIntent1);
      return;
    }
    if ("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.action.EXPAND".equals(str))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expanding works from the playlist kept by an earlier LOAD or setCurrentPlaylist.
      Playlist localPlaylist = currentPlaylist;
      if (localPlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, null);
        return;
      }
      String str1 = localPlaylist.id;
      // Resource id 0 is not a valid string-array id, so getStringArray would throw when an extra
      // is missing.
      int i = paramIntent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID", 0);
      int j = paramIntent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID", 0);
      int k = paramIntent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int m = paramIntent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String str2 = paramIntent.getStringExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME");
      boolean bool = false;
      // A missing FILENAME is null and passes this check; savePlaylist then reports ERROR_SAVING.
      if ((!"".equals(str2)) && (paramIntent.getBooleanExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
        bool = true;
      Playlist localPlaylist2 = null;
      // A CANCEL received earlier keeps later EXPAND intents in this instance from running.
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, localPlaylist.id);
        return;
      }
      else if (localPlaylist != null)
      {
        Resources localResources = getResources();
        if (localResources != null)
        {
          this.playlistExpander = new Playlist.PlaylistExpander(localPlaylist.id, localPlaylist.name);
          if (this.playlistExpander != null)
          {
            String[] arrayOfString1 = localResources.getStringArray(i);
            String[] arrayOfString2 = localResources.getStringArray(j);
            String[] arrayOfString3 = localResources.getStringArray(k);
            String[] arrayOfString4 = localResources.getStringArray(m);
            Playlist.PlaylistExpander localPlaylistExpander = this.playlistExpander;
            localPlaylistExpander.author = localPlaylist.author;
            localPlaylistExpander.description = localPlaylist.description;
            localPlaylistExpander.category = localPlaylist.category;
            localPlaylistExpander.artwork = localPlaylist.artwork;
            localPlaylist2 = localPlaylistExpander.expand(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
          }
        }
      }
      // Checked after build so a cancel arriving during expansion discards the result.
      if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, str1);
        return;
      }
      if (localPlaylist2 != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // The audio service receives the expanded playlist.
        AudioService.onPlaylistExpanded(localPlaylist2);
        Intent localIntent5 = new Intent();
        localIntent5.setAction("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        localIntent5.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = localPlaylist2;
        localIntent5.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
        this.broadcastManager.sendBroadcast(localIntent5);
        if (bool)
          savePlaylist(localPlaylist2, str2);
        return;
      }
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      sendErrorBroadcast(null, str1);
      return;
    }
    if ("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.action.SAVE".equals(str))
    {
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME"));
      return;
    }
    // Handled in onStartCommand because queued intents wait behind the running one; reaching here
    // does nothing.
    if ("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.action.CANCEL".equals(str))
    {
      // cancellation is handled in onStartCommand
    }
  }

  /**
   * Runs on the main thread as soon as an intent arrives, before it is queued, so a CANCEL can
   * stop the work in progress.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if ((paramIntent != null) && ("com.velvino.lgucutzuhraofln.Audioplayer_1598927080_cabad97813.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistLoader != null)
        this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.playlistExpander != null)
        this.playlistExpander.cancel();
      // The CANCEL intent is still queued below, so onHandleIntent sees it too.
      stopSelf();
    }
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
