/*
 * Runs playlist load, expand and save requests as a background IntentService, one intent at a time
 * on its worker thread, and reports each outcome through local broadcasts. onHandleIntent
 * dispatches on the intent action: loading goes through loadPlaylist, saving through savePlaylist,
 * and expansion builds a new playlist from four string-array resources. Each step records a
 * PlaylistStatus both in a volatile field and in private shared preferences, so the static
 * readStatus helpers let other components follow progress. The static currentPlaylist is shared
 * across the process: load and expand broadcasts set it, while save and expand read it. Cancel
 * requests are acted on in onStartCommand, on the main thread, so they reach an operation that is
 * already running.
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

public class Audioplayer_1598932010_afab411dc1_PlaylistManager extends IntentService {

    // IntentService can perform, for example, ACTION_LOAD. These parameters
    // indicate which action to perform.
    public static final String ACTION_LOAD = "com.velvino.lgucutzuhraofln.Audioplayer_1598932010_afab411dc1" + "" +
        ".PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.velvino.lgucutzuhraofln.Audioplayer_1598932010_afab411dc1" +
        ".PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.velvino.lgucutzuhraofln.Audioplayer_1598932010_afab411dc1" +
        ".PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.velvino.lgucutzuhraofln.Audioplayer_1598932010_afab411dc1" +
        ".PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions are sent through LocalBroadcastManager, so only receivers registered in
     * this app's process get them.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.velvino.lgucutzuhraofln.Audioplayer_1598932010_" +
        "afab411dc1.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.velvino.lgucutzuhraofln" + "" +
        ".Audioplayer_1598932010_afab411dc1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.velvino.lgucutzuhraofln" + "" +
        ".Audioplayer_1598932010_afab411dc1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.velvino.lgucutzuhraofln" + "" +
        ".Audioplayer_1598932010_afab411dc1.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.velvino.lgucutzuhraofln" + "" +
        ".Audioplayer_1598932010_afab411dc1.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_PREFIX = "com.velvino.lgucutzuhraofln" + "" +
        ".PlaylistManager.";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    /**
     * Process-wide playlist: sendLoadedBroadcast and sendExpandedBroadcast set it, and the SAVE
     * and EXPAND actions read it, so a save or expand needs a prior successful load or expand.
     */
    private static Playlist currentPlaylist = null;

    // Flag to indicate that the process has been cancelled
    private volatile boolean cancelled;

    /**
     * Replaced by every load and every save; kept in a field so onStartCommand and onDestroy, on
     * the main thread, can cancel the operation in progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Read by onDestroy on the main thread, hence volatile; setStatus keeps it in step with the
     * stored preference.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1598932010_afab411dc1_PlaylistManager() {
        super("Audioplayer_1598932010_afab411dc1_PlaylistManager");
    }

    /**
     * Same string as the shared preferences file name used by readStatus and writeStatus, plus a
     * trailing dot.
     */
    public static String getPrefix() {
        return "com.velvino.lgucutzuhraofln.Audioplayer_1598932010_afab411dc1.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist){currentPlaylist = playlist; };

    static Playlist getCurrentPlaylist(){return currentPlaylist;};

    /*
     * Create and populate an 'Intent' for a call to this PlaylistManager which will result in
     * loading of the playlist in the file with the specified name.
     * @param context A reference to an Android context, for example an Activity;
     * @param filename Name of a file containing the playlist to be loaded;
     * @return The 'Intent';
     */
    static Intent createLoadIntent(Context context, String filename){
        // Explicit intent aimed at this service; it only takes effect once the caller starts the
        // service with it.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1598932010_afab411dc1_PlaylistManager.class);
        // Set the playlist file name
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 disables the age check, so the playlist is always loaded
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Opens the same preferences file as writeStatus, so any context in the app sees the status
     * the worker last committed. With no STATUS key the result is UNKNOWN; a stored name that
     * matches no constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context){
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences =
          context.getSharedPreferences("com.velvino.lgucutzuhraofln.Audioplayer_1598932010_afab411dc1.PlaylistManager",
            Context.MODE_PRIVATE);
        if(preferences != null && preferences.contains("STATUS")){
          status =
            PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context){
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context){
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context){
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained here because it needs a context; every send method below relies on it being set
        // before onHandleIntent runs.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Unless a save is in progress, cancel a pending or running loader
        if(status != PlaylistStatus.SAVING &&
          loader != null &&
          (loader.isPending() || loader.isRunning())){
          // While saving, the loader field holds the loader writing the file, so the status check
          // keeps a save from being flagged as cancelled; the loader is flagged through its state
          // field, not a method.
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Cancel a pending or running expansion
        if(expander != null &&
          (expander.isPending() || expander.isRunning())){
          expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Load playlist
                // Update the status of the playlist manager, writing it to the shared preferences
                setStatus(PlaylistStatus.LOADING);
                // Get the extras
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default of 86,400,000 ms (24 hours) applies only when the extra is absent;
                // createLoadIntent always puts 0, which skips the age check.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                if(filename == null || "".equals(filename)){
                  setStatus(PlaylistStatus.ERROR_LOADING);
                  sendErrorBroadcast(filename, null);
                  return;
                }
                Playlist playlist_1 = loadPlaylist(filename, maxAgeMillis);
                // expander is an instance field, so it can still hold the expander of an earlier
                // EXPAND intent handled by this service instance; if that one was cancelled, this
                // load is reported as cancelled too.
                if(cancelled ||
                   // Check whether the load operation was cancelled
                  (loader != null && loader.isCancelled()) ||
                  // Check whether an expand operation was cancelled
                  (expander != null && expander.isCancelled())){
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                // Broadcast only if the playlist was successfully loaded
                if(playlist_1 != null){
                  sendLoadedBroadcast(playlist_1, filename);
                  return;
                }
                // If this point is reached, no playlist was loaded; report it with the current status
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status here is whatever loadPlaylist last set: STALE, NOT_FOUND or
                // ERROR_LOADING; if open left the loader failed or cancelled without throwing, no
                // status was set and LOADING is reported.
                notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                localBroadcastManager.sendBroadcast(notLoadedIntent);
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING if no current playlist exists
                // yet.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Save the currently loaded playlist with the specified name
                Playlist playlist = getCurrentPlaylist();
                savePlaylist(playlist, filename);
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Get the current playlist so its ID is known
                Playlist playlist = getCurrentPlaylist();
                // Kept apart from playlist so the later error broadcasts can carry the ID.
                String playlistId = null;
                if(playlist != null){
                    playlistId = playlist.id;
                }
                else{
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                // Missing extras default to 0; Resources.getStringArray throws
                // Resources.NotFoundException for an ID that names no array, so callers must
                // supply all four IDs.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty filename disables saving; a missing (null) filename passes this
                // test, and savePlaylist then rejects it with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist playlist_expanded = null;
                // The cancelled flag is checked once before the expansion starts; a cancel that
                // comes later is caught through the expander below.
                if(cancelled){
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlist.id);
                    return;
                }
                // Expand the current playlist with the tracks from the given resource arrays
                else if(playlist != null){
                    Resources res = getResources();
                    if(res != null) {
                        // Stored in the field before expand runs so a cancel from onStartCommand
                        // or onDestroy can reach this expander; the playlist's metadata is copied
                        // onto it so the built playlist keeps it.
                        this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (this.expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            this.expander.description = playlist.description;
                            this.expander.artwork = playlist.artwork;
                            this.expander.author = playlist.author;
                            this.expander.category = playlist.category;
                            // Expand the currently playing playlist
                            playlist_expanded = this.expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel that arrives during expansion discards the result even if a playlist
                // was built.
                if(expander != null && expander.isCancelled()){

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                    return;
                }
                if(playlist_expanded != null){
                    // EXPANDED is recorded before AudioService is notified and the broadcast is
                    // sent, so receivers reading the status see it.
                    setStatus(PlaylistStatus.EXPANDED);
                    // Receives playlist_expanded.
                    AudioService.onPlaylistExpanded(playlist_expanded);
                    // Broadcast only if the playlist was successfully expanded
                    if(playlist_expanded != null){
                      sendExpandedBroadcast(playlist_expanded);
                    }
                    // Check whether the expanded playlist should be saved
                    if(saveAfterExpanding){
                        // Runs on the same worker thread; the status moves on to SAVING and then
                        // SAVED or ERROR_SAVING, replacing EXPANDED.
                        savePlaylist(playlist_expanded, filename);
                    }
                    return;
                }
                // If this point is reached, there was an error expanding the playlist
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, playlistId);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // onStartCommand has already set the flags and stopped the service before this
                // queued intent arrives, so nothing is left to do.
                return;
            }
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId){
        // onStartCommand runs on the main thread as soon as the intent is delivered, while
        // onHandleIntent may be busy with an earlier intent on the worker thread.
        if(intent != null){
            String action = intent.getAction();
            if(ACTION_CANCEL.equals(action)) {
              // Setting the 'cancelled' flag to true tells a running operation to stop as soon as possible.
              cancelled = true;
              if(loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
              if(expander != null) expander.cancel();
              stopSelf();
            }
        }
        // The super call still queues the intent, so a CANCEL also reaches onHandleIntent, where
        // it is ignored.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis){
      Playlist playlist = null;
      // Assigned to the field before open so a cancel arriving during open can flag this loader.
      loader = new Playlist.PlaylistLoader();
      if(loader != null){
        try {
          // Time is taken before open, so the time spent opening does not count toward the
          // playlist's age.
          long now_millis = System.currentTimeMillis();
          loader.open(this, filename);
          // Proceed only if loading was neither cancelled nor failed
          if(!loader.isCancelled() && !loader.hasFailed()){
            long lastModified_millis = loader.timestamp;
            // Example: now 1,000,000 and timestamp 900,000 give an offset of 100,000 ms, well
            // within the 86,400,000 default.
            long offset_millis = (now_millis - lastModified_millis);
            // If a maximum age is specified, reject a playlist that is older than that age.
            if(maxAgeMillis > 0 && (offset_millis < 0 || offset_millis > maxAgeMillis)){
              setStatus(PlaylistStatus.STALE);
              return playlist;
            }
            playlist = loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is notified before onHandleIntent sends the loaded broadcast.
            AudioService.onPlaylistLoaded(playlist);
          }
        } catch (FileNotFoundException e) {
          // FileNotFoundException is a subclass of IOException, so it has to be caught first to
          // get its own NOT_FOUND status.
          setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      return playlist;
    }

    /**
     * Writes the given playlist to filename and reports SAVED or ERROR_SAVING with a broadcast; a
     * null playlist or a null or empty filename is rejected before any loader is made.
     */
    private void savePlaylist(Playlist playlist, String filename){
      if(playlist == null ||
          filename == null ||
          "".equals(filename)){
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
        return;
      }
      setStatus(PlaylistStatus.SAVING);
      // Replaces the loader field, so onDestroy sees this saving loader and, with status SAVING,
      // does not cancel it.
      loader = new Playlist.PlaylistLoader(playlist);
      if(loader == null){
        return;
      }
      try {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        sendSavedBroadcast(filename);
        return;
      } catch (IOException e) {
          e.printStackTrace();
      }
      // Reached only when save threw an IOException.
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendErrorBroadcast(filename, null);
    }

    /*
     * Update the status of the playlist manager and store it in the shared preferences.
     */
    private void setStatus(PlaylistStatus status){
      this.status = status;
      // The key matches the one readStatus looks up.
      writeStatus("STATUS", status);
    }

    /**
     * commit writes synchronously, so the new status is stored before the broadcast that follows
     * is sent and receivers calling readStatus see it.
     */
    private void writeStatus(String name, PlaylistStatus status){
      SharedPreferences preferences =
        getSharedPreferences("com.velvino.lgucutzuhraofln.Audioplayer_1598932010_afab411dc1.PlaylistManager",
          Context.MODE_PRIVATE);
      if(preferences != null){
        SharedPreferences.Editor editor = preferences.edit();
        if(editor != null){
          editor.putString(name, status.name());
          editor.commit();
        }
      }
    }

    private void sendLoadedBroadcast(Playlist playlist, String filename){
      if(playlist != null){
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current playlist is set before the broadcast goes out, so receivers calling
        // getCurrentPlaylist get the new playlist.
        Audioplayer_1598932010_afab411dc1_PlaylistManager.setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
      }
    }

    private void sendExpandedBroadcast(Playlist playlist){
      if(playlist != null){
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // As in sendLoadedBroadcast, the expanded playlist becomes current before receivers are
        // told.
        Audioplayer_1598932010_afab411dc1_PlaylistManager.setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
      }
    }

    private void sendSavedBroadcast(String filename){
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

  /**
   * EXTRA_STATUS comes from the status field, so every caller sets its error status before calling
   * this.
   */
  private void sendErrorBroadcast(String filename, String playListId){
      Intent intent = new Intent();
      intent.setAction(BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Put the status of the playlist manager
      intent.putExtra(EXTRA_STATUS, status.name());
      // Put the path of the file being loaded/saved if any.
      if(filename != null){
        intent.putExtra(EXTRA_FILENAME, filename);
      }
      if(playListId != null){
        intent.putExtra(EXTRA_PLAYLIST_ID, playListId);
      }
      localBroadcastManager.sendBroadcast(intent);
    }
}
