/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, handling one
 * intent at a time, with each request picked by its action string. Each step records a
 * PlaylistStatus in the volatile field and also in SharedPreferences, so the static is* helpers
 * can query progress from any context. Results go out as local broadcasts carrying filename,
 * playlist id or status extras. A loaded or expanded playlist is kept in a static field shared
 * across the process. A CANCEL intent is intercepted in onStartCommand on the main thread, which
 * flags the loader or expander that the worker thread is using.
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

public class Audioplayer_1598881986_58c908c3d6_PlaylistManager extends IntentService {
   
   /**
    * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast read
    * it to tell receivers why a request ended.
    */
   private volatile PlaylistStatus status;

   /**
    * Static, so it outlives each service instance, which IntentService stops once its queue
    * drains; set after a successful load or expand and read by EXPAND and SAVE.
    */
   private static Playlist currentPlaylist;

/**
 * Volatile because onStartCommand and onDestroy cancel these from the main thread while
 * onHandleIntent uses them on the worker thread.
 */
private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;
   /**
    * Set only by a CANCEL intent and never cleared in this class, so it also affects later intents
    * handled by the same instance.
    */
   private volatile boolean cancelled;
   private LocalBroadcastManager broadcastManager;
   
   public Audioplayer_1598881986_58c908c3d6_PlaylistManager()
   {
      super("Audioplayer_1598881986_58c908c3d6_PlaylistManager");
      this.status = PlaylistStatus.UNKNOWN;
   }
   
   /**
    * Builds a LOAD intent for this service; its max age of 0 turns off the age check in
    * loadPlaylist, so the file is accepted whatever its timestamp.
    */
   static Intent createLoadIntent(Context context, String filename)
   {
      Intent intent = new Intent("com.velvino.lgucutzuhraofln.Audioplayer_1598881986_58c908c3d6.PlaylistManager.action.LOAD", null, context, Audioplayer_1598881986_58c908c3d6_PlaylistManager.class);
      intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", filename);
      intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
      return intent;
   }
   
   /**
    * Opens the file, compares its timestamp with maxAge, and only then reads it. Returns null for
    * a stale file, a missing file, an IO error, or a loader that reports cancelled or failed, and
    * the reason is left in status. Example: with maxAge 86400000, a file stamped 90000000 ms
    * before now gives STALE and null.
    */
   private Playlist loadPlaylist(String filename, long maxAge)
   {
      Playlist playlist = null;
      this.loader = new Playlist.PlaylistLoader();
      try {
         if (this.loader != null) {
            // The time is sampled before open, so time spent opening is not counted in age.
            long now = System.currentTimeMillis();
            this.loader.open(this, filename);
            if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
               long age = now - this.loader.timestamp;
               // A positive maxAge rejects files older than it, or dated in the future
               if (maxAge > 0L && (age < 0L || age > maxAge)) {
                  this.setStatus(PlaylistStatus.STALE);
               } else {
                  playlist = this.loader.read(this);
                  this.setStatus(PlaylistStatus.FRESH);
                  // The service is told of the playlist here, before onHandleIntent makes it
                  // current and broadcasts it.
                  AudioService.onPlaylistLoaded(playlist);
               }
            }
         }
      } catch (FileNotFoundException e) {
         this.setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
         e.printStackTrace();
         this.setStatus(PlaylistStatus.ERROR_LOADING);
      }
      return playlist;
   }
   
   /**
    * Reads the persisted status rather than the field, so it works from any component, even after
    * this service is destroyed; returns UNKNOWN when nothing is stored. The stored string is a
    * constant name written by saveStatus and parsed back with valueOf.
    */
   static PlaylistStatus getStatus(ContextWrapper wrapper)
   {
      PlaylistStatus result = PlaylistStatus.UNKNOWN;
      SharedPreferences prefs = wrapper.getSharedPreferences("com.velvino.lgucutzuhraofln.Audioplayer_1598881986_58c908c3d6.PlaylistManager", Context.MODE_PRIVATE);
      if (prefs != null && prefs.contains("STATUS")) {
         result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
      return result;
   }
   
   /**
    * The trailing dot lets broadcast names be appended directly, e.g. the prefix followed by
    * broadcast.ERROR.
    */
   public static String getKeyPrefix() {
    return "com.velvino.lgucutzuhraofln.Audioplayer_1598881986_58c908c3d6.PlaylistManager.";
}
   
   static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
}

/**
 * Writes the playlist through a PlaylistLoader that wraps it. A null playlist, a null or empty
 * filename, or an IOException each ends in ERROR_SAVING and an error broadcast. Success gives
 * SAVED and a PLAYLIST_SAVED broadcast, and the return after it skips the error path.
 */
private void savePlaylist(Playlist playlistToSave, String filename)
   {
      if (playlistToSave != null && filename != null && !"".equals(filename)) {
         this.setStatus(PlaylistStatus.SAVING);
         this.loader = new Playlist.PlaylistLoader(playlistToSave);
         if (this.loader == null) {
            return;
         }
         try {
            this.loader.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(filename);
            return;
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
      this.setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(filename, null);
   }
   
   /**
    * Every status change is persisted at once, so getStatus callers see it immediately.
    */
   private void setStatus(PlaylistStatus newStatus)
   {
      this.status = newStatus;
      this.saveStatus("STATUS", newStatus);
   }
   
   private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(getKeyPrefix() + "broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
}
   
   private void saveStatus(String key, PlaylistStatus status)
   {
      SharedPreferences sharedPreferences = this.getSharedPreferences("com.velvino.lgucutzuhraofln.Audioplayer_1598881986_58c908c3d6.PlaylistManager", Context.MODE_PRIVATE);
      if (sharedPreferences != null) {
         SharedPreferences.Editor editor = sharedPreferences.edit();
         if (editor != null) {
            editor.putString(key, status.name());
            // commit writes synchronously on the calling thread, here the worker thread, so the
            // status is stored before any broadcast that follows.
            editor.commit();
         }
      }
   }
   
   /**
    * Reports a failure with the current status name; filename and playlist id are added only when
    * non-null, so receivers must treat both as optional.
    */
   private void broadcastError(String filename, String playlistId)
   {
      Intent intent = new Intent();
      intent.setAction(getKeyPrefix() + "broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS", this.status.name());
      if (filename != null)
      {
         intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", filename);
      }
      if (playlistId != null)
      {
         intent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }
      this.broadcastManager.sendBroadcast(intent);
   }
   
   static Playlist getCurrentPlaylist() {
    return currentPlaylist;
}
   
   static boolean isExpanding(ContextWrapper wrapper) {
    return Audioplayer_1598881986_58c908c3d6_PlaylistManager.getStatus(wrapper) == PlaylistStatus.EXPANDING;
}
   
   /**
    * Like the other is* helpers, each call rereads SharedPreferences.
    */
   static boolean isLoadingOrExpanding(ContextWrapper wrapper)
   {
      PlaylistStatus s = Audioplayer_1598881986_58c908c3d6_PlaylistManager.getStatus(wrapper);
      return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
   }
   
   static boolean isSavingOrExpanding(ContextWrapper wrapper)
   {
      PlaylistStatus s = Audioplayer_1598881986_58c908c3d6_PlaylistManager.getStatus(wrapper);
      return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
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
      // A loader used for saving is left running, so destroying the service does not stop a save;
      // loads and expansions that are pending or running are cancelled.
      if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
         this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
         this.expander.cancel();
      }
      super.onDestroy();
   }
   
   @Override
protected void onHandleIntent(Intent intent)
   {
      if (intent == null)
      {
         return;
      }
      String action = intent.getAction();
      String playlistFileName;
      if ("com.velvino.lgucutzuhraofln.Audioplayer_1598881986_58c908c3d6.PlaylistManager.action.LOAD".equals(action))
      {
         this.setStatus(PlaylistStatus.LOADING);
         playlistFileName = intent.getStringExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME");
         // When the extra is absent, maxAge defaults to 24 * 60 * 60 * 1000 = 86400000 ms, one
         // day; createLoadIntent always supplies 0 instead.
         final long maxAge = intent.getLongExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
         if (playlistFileName != null && !"".equals(playlistFileName))
         {
            final Playlist loadedPlaylist = this.loadPlaylist(playlistFileName, maxAge);
            // Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING even if
            // a playlist was read, and the current playlist is left unchanged.
            if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled())
            {
               this.setStatus(PlaylistStatus.CANCELLED_LOADING);
               this.broadcastError(playlistFileName, null);
            }
            else if (loadedPlaylist != null)
            {
               if (loadedPlaylist != null)
               {
                  Intent otherIntent = new Intent();
                  otherIntent.setAction(getKeyPrefix() + "broadcast.PLAYLIST_LOADED");
                  otherIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  // The playlist becomes current before the broadcast is sent, so receivers
                  // calling getCurrentPlaylist see it.
                  Audioplayer_1598881986_58c908c3d6_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
                  otherIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", playlistFileName);
                  otherIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
                  this.broadcastManager.sendBroadcast(otherIntent);
               }
            }
            else
            {
               // Here the load was not cancelled but failed. The status extra says why: STALE,
               // NOT_FOUND or ERROR_LOADING, or still LOADING if the loader failed without
               // throwing.
               Intent secondIntent = new Intent();
               secondIntent.setAction(getKeyPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
               secondIntent.addCategory(Intent.CATEGORY_DEFAULT);
               secondIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS", this.status.name());
               secondIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME", playlistFileName);
               this.broadcastManager.sendBroadcast(secondIntent);
            }
         } else {
            // A null or empty filename fails without creating a loader.
            this.setStatus(PlaylistStatus.ERROR_LOADING);
            this.broadcastError(playlistFileName, null);
         }
      } else if ("com.velvino.lgucutzuhraofln.Audioplayer_1598881986_58c908c3d6.PlaylistManager.action.EXPAND".equals(action)) {
         this.setStatus(PlaylistStatus.EXPANDING);
         // EXPAND needs a current playlist from an earlier load or expand; without one it ends in
         // ERROR_EXPANDING with no id.
         Playlist playlist = getCurrentPlaylist();
         if (playlist != null) {
            final String playlistId = playlist.id;
            // The four resource ids name string arrays read from the app's resources and passed to
            // the expander; each defaults to 0 when its extra is absent.
            final int filesResourceId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesResourceId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsResourceId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResourceId = intent.getIntExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String filename = intent.getStringExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME");
            // The save flag is read only when the filename is not empty; savePlaylist still
            // rejects a null filename.
            final boolean saveAfterExpanding = ( !"".equals(filename) ? intent.getBooleanExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false);
            Playlist expandedPlaylist;
            if (this.cancelled) {
              this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              this.broadcastError(null, playlist.id);
              expandedPlaylist = null;
              return;
            } else if (playlist != null) {
              final Resources res = this.getResources();
              if (res != null) {
                 // The new expander keeps the current playlist's id and name and copies its
                 // description, artwork, author and category, so only the track arrays change.
                 this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                 if (this.expander != null) {
                    final String[] files = res.getStringArray(filesResourceId);
                    final String[] fileTitles = res.getStringArray(titlesResourceId);
                    final String[] fileDescriptions = res.getStringArray(descriptionsResourceId);
                    final String[] trackTypes = res.getStringArray(trackTypesResourceId);
                    this.expander.description = playlist.description;
                    this.expander.artwork = playlist.artwork;
                    this.expander.author = playlist.author;
                    this.expander.category = playlist.category;
                    expandedPlaylist = this.expander.expand(files, fileTitles, fileDescriptions, trackTypes).build();
                 } else {
                    expandedPlaylist = null;
                 }
              } else {
                 expandedPlaylist = null;
              }
            } else {
              expandedPlaylist = null;
            }
            // A cancel that arrives during expand takes precedence over a built result, so a
            // cancelled expansion is neither made current nor saved.
            if (this.expander != null && this.expander.isCancelled()) {
               this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               this.broadcastError(null, playlistId);
            } else if (expandedPlaylist != null) {
               this.setStatus(PlaylistStatus.EXPANDED);
               // The expanded playlist is passed here, and becomes current just below.
               AudioService.onPlaylistExpanded(expandedPlaylist);
               if (expandedPlaylist != null) {
                   Intent otherIntent = new Intent();
                   otherIntent.setAction(getKeyPrefix() + "broadcast.PLAYLIST_EXPANDED");
                   otherIntent.addCategory(Intent.CATEGORY_DEFAULT);
                   Audioplayer_1598881986_58c908c3d6_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                   otherIntent.putExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                   this.broadcastManager.sendBroadcast(otherIntent);
               }
               // The save runs after the expanded playlist is current and broadcast, and moves
               // status from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
               if (saveAfterExpanding) {
                   this.savePlaylist(expandedPlaylist, filename);
               }
            } else {
               this.setStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError(null, playlistId);
            }
         } else {
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.broadcastError(null, null);
         }
      } else if ("com.velvino.lgucutzuhraofln.Audioplayer_1598881986_58c908c3d6.PlaylistManager.action.SAVE".equals(action)) {
         // SAVE writes whatever playlist is current; if none exists, savePlaylist reports
         // ERROR_SAVING.
         this.setStatus(PlaylistStatus.SAVING);
         final Playlist playlistToSave = Audioplayer_1598881986_58c908c3d6_PlaylistManager.getCurrentPlaylist();
         final String filename2 = intent.getStringExtra("com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME");
         this.savePlaylist(playlistToSave, filename2);
      } else if ("com.velvino.lgucutzuhraofln.Audioplayer_1598881986_58c908c3d6.PlaylistManager.action.CANCEL".equals(action)) {
          // Cancellation is handled in onStartCommand
      }
      return;
   }
   
   @Override
public int onStartCommand(Intent intent, int flags, int startId)
   {
      // IntentService runs intents one at a time on a worker thread, so a queued CANCEL would only
      // run after the work it is meant to stop; it is acted on here on the main thread instead.
      // stopSelf asks the service to stop. The intent is still passed to super, and onHandleIntent
      // ignores it.
      if (intent != null && "com.velvino.lgucutzuhraofln.Audioplayer_1598881986_58c908c3d6.PlaylistManager.action.CANCEL".equals(intent.getAction()))
      {
          this.cancelled = true;
          if (this.loader != null)
              this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
          if (this.expander != null)
              this.expander.cancel();
          stopSelf();
      }
      return super.onStartCommand(intent, flags, startId);
   }
}
