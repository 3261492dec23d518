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
 * IntentService that runs load, expand and save requests one at a time on a worker thread; every
 * status change is also written to shared preferences so other components can poll it through
 * readStatus.
 */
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
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_FILENAME = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_FILES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_MAX_AGE_MILLISECS = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
  public static final String EXTRA_PLAYLIST_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  public static final String EXTRA_STATUS = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS";
  public static final String EXTRA_TITLES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String PREF_NAME = "com.velvino.lgucutzuhraofln.Audioplayer_1598931064_fd85e19a82.PlaylistManager";
  /**
   * Static so the playlist outlives each service instance; LOAD and EXPAND replace it, SAVE writes
   * whatever it holds at that moment.
   */
  private static Playlist currentPlaylist;
  /**
   * Set on the main thread by onStartCommand and read on the worker thread, hence volatile; it is
   * never reset, so a cancel lasts for the rest of this instance.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager localBroadcastManager;
  private volatile Playlist.PlaylistLoader loader;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1598931064_fd85e19a82_PlaylistManager()
  {
    super("Audioplayer_1598931064_fd85e19a82_PlaylistManager");
  }
  
  /**
   * The max age of 0 turns off the staleness check, so a playlist of any age is accepted.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent(ACTION_LOAD, null, paramContext, Audioplayer_1598931064_fd85e19a82_PlaylistManager.class);
    localIntent.putExtra(EXTRA_FILENAME, paramString);
    localIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return localIntent;
  }
  
  /**
   * Returns null when the file is missing, unreadable, stale, cancelled or has a load error; each
   * of these except cancel and load error also records a status.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist localPlaylist = null;
    if (this.loader != null)
    {
      PlaylistStatus localStatus;
      try
      {
        long l = System.currentTimeMillis();
        this.loader.open(this, paramString);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // Age in milliseconds: read at 10,000 with lastModified 4,000 gives 6,000, which passes
          // a max age of 86,400,000.
          l -= this.loader.timestamp;
          // a positive max age rejects playlists older than it (or dated in the future)
          if ((paramLong > 0L) && ((l < 0L) || (l > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          // Only the next portion is loaded here, not the whole playlist.
          localPlaylist = this.loader.read(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        // A cancelled or failed load returns null without changing status, so the caller's cancel
        // check decides what gets reported.
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        // FileNotFoundException must be caught before IOException, its supertype, or this status
        // could never be set.
        localStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localStatus);
    }
    return localPlaylist;
  }
  
  /**
   * Reads the status persisted by any instance; an unset key gives UNKNOWN, and a stored name not
   * in PlaylistStatus makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      return PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return PlaylistStatus.UNKNOWN;
  }
  
  public static String getActionPrefix()
  {
    return ACTION_PREFIX;
  }
  
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
  
  /**
   * A null playlist or a null or empty filename skips the write and goes straight to ERROR_SAVING.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    // The error broadcast carries the status name, so it is read after ERROR_SAVING has been set.
    broadcastError(paramString, null);
  }
  
  /**
   * Status lives both in memory and in preferences; commit writes synchronously, so a reader on
   * another thread sees the new value as soon as this returns.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    persistStatus("STATUS", paramPlaylistStatus);
  }
  
  private void broadcastSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra(EXTRA_FILENAME, paramString);
    this.localBroadcastManager.sendBroadcast(localIntent);
  }
  
  private void persistStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }
  
  /**
   * Either extra is left out when null, so receivers must allow for a missing filename or playlist
   * id.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(BROADCAST_ERROR);
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra(EXTRA_STATUS, this.status.name());
    if (paramString1 != null) {
      localIntent.putExtra(EXTRA_FILENAME, paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra(EXTRA_PLAYLIST_ID, paramString2);
    }
    this.localBroadcastManager.sendBroadcast(localIntent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A save in progress is left running when the service is destroyed, so the file is not left
    // half-written by this path.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning()))) {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str1 = paramIntent.getAction();
      if (ACTION_LOAD.equals(str1))
      {
        setStatus(PlaylistStatus.LOADING);
        String str2 = paramIntent.getStringExtra(EXTRA_FILENAME);
        // Without the extra the max age is one day (86,400,000 ms); createLoadIntent always passes
        // 0, which turns the check off.
        long l = paramIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        if ((str2 == null) || ("".equals(str2)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(str2, null);
          return;
        }
        Playlist localPlaylist3 = loadPlaylist(str2, l);
        // Cancellation is checked only after the load returns, so a cancelled load reports
        // CANCELLED_LOADING even if it produced a playlist.
        if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(str2, null);
          return;
        }
        if (localPlaylist3 != null)
        {
          Intent localIntent2 = new Intent();
          localIntent2.setAction(BROADCAST_PLAYLIST_LOADED);
          localIntent2.addCategory(Intent.CATEGORY_DEFAULT);
          currentPlaylist = localPlaylist3;
          localIntent2.putExtra(EXTRA_FILENAME, str2);
          localIntent2.putExtra(EXTRA_PLAYLIST_ID, localPlaylist3.id);
          this.localBroadcastManager.sendBroadcast(localIntent2);
          return;
        }
        Intent localIntent1 = new Intent();
        localIntent1.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        localIntent1.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent1.putExtra(EXTRA_STATUS, this.status.name());
        localIntent1.putExtra(EXTRA_FILENAME, str2);
        this.localBroadcastManager.sendBroadcast(localIntent1);
        return;
      }
      if (ACTION_EXPAND.equals(str1))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist localPlaylist1 = currentPlaylist;
        if (localPlaylist1 != null)
        {
          String str3 = localPlaylist1.id;
          int i = paramIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int j = paramIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int k = paramIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int m = paramIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String str4 = paramIntent.getStringExtra(EXTRA_FILENAME);
          // Only an empty filename turns saving off; a null filename still lets
          // SAVE_AFTER_EXPANDING through, and savePlaylist then reports ERROR_SAVING.
          boolean bool = "".equals(str4);
          int i1 = 0;
          if (!bool)
          {
            boolean bool2 = paramIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            i1 = 0;
            if (bool2) {
              i1 = 1;
            }
          }
          Playlist localPlaylist2;
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            localPlaylist2 = null;
            broadcastError(null, localPlaylist1.id);
            return;
          }
          else if (localPlaylist1 != null)
          {
            Resources localResources = getResources();
            if (localResources != null)
            {
              this.expander = new Playlist.PlaylistExpander(localPlaylist1.id, localPlaylist1.name);
              if (this.expander != null)
              {
                // A missing resource id arrives as 0, and getStringArray(0) throws
                // Resources.NotFoundException.
                String[] arrayOfString1 = localResources.getStringArray(i);
                String[] arrayOfString2 = localResources.getStringArray(j);
                String[] arrayOfString3 = localResources.getStringArray(k);
                String[] arrayOfString4 = localResources.getStringArray(m);
                this.expander.name = localPlaylist1.name;
                this.expander.description = localPlaylist1.description;
                this.expander.author = localPlaylist1.author;
                this.expander.artwork = localPlaylist1.artwork;
                // getResult() is taken right away, so the expansion finishes on this worker thread
                // before the code goes on.
                localPlaylist2 = this.expander.expand(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
              }
              else
              {
                localPlaylist2 = null;
              }
            }
            else
            {
              localPlaylist2 = null;
            }
          }
          else
          {
            localPlaylist2 = null;
          }
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, str3);
            return;
          }
          if (localPlaylist2 != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // The service is told about the expanded playlist, whose id listeners receive.
            AudioService.onPlaylistExpanded(localPlaylist2);
            if (localPlaylist2 != null)
            {
              Intent localIntent = new Intent();
              localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              localIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = localPlaylist2;
              localIntent.putExtra(EXTRA_PLAYLIST_ID, localPlaylist2.id);
              this.localBroadcastManager.sendBroadcast(localIntent);
            }
            if (i1 != 0)
            {
              savePlaylist(localPlaylist2, str4);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, str3);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if (ACTION_SAVE.equals(str1))
      {
        setStatus(PlaylistStatus.SAVING);
        Playlist localPlaylist4 = currentPlaylist;
        String str5 = paramIntent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(localPlaylist4, str5);
        return;
      }
      // Its result is ignored; cancellation is handled in onStartCommand, where it takes effect
      // before any queued work starts.
      ACTION_CANCEL.equals(str1);
    }
  }
  
  /**
   * Runs on the main thread, so CANCEL can stop a load or expansion that is blocking the worker
   * thread.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if ((paramIntent != null) && (ACTION_CANCEL.equals(paramIntent.getAction())))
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
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
