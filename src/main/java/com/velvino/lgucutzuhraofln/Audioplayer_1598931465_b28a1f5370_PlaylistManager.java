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

import static com.velvino.lgucutzuhraofln.PlaylistStatus.*;

/**
 * Runs one intent at a time on a single worker thread; the status of each step is written to
 * shared preferences so other components can read it through readStatus without binding.
 */
public class Audioplayer_1598931465_b28a1f5370_PlaylistManager extends IntentService {

    // IntentService can perform e.g. ACTION_LOAD with file name
    private static final String ACTION_LOAD =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598931465_b28a1f5370.PlaylistManager.action.LOAD";
    private static final String EXTRA_FILENAME =
            "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
        "com.velvino.lgucutzuhraofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String ACTION_EXPAND =
        "com.velvino.lgucutzuhraofln.Audioplayer_1598931465_b28a1f5370.PlaylistManager.action.EXPAND";
    private static final String EXTRA_FILES_RES_ID =
        "com.velvino.lgucutzuhraofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
        "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.velvino.lgucutzuhraofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.velvino.lgucutzuhraofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.velvino.lgucutzuhraofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // IntentService can perform e.g. ACTION_CANCEL
    private static final String ACTION_CANCEL =
        "com.velvino.lgucutzuhraofln.Audioplayer_1598931465_b28a1f5370.PlaylistManager.action.CANCEL";

    // IntentService can perform e.g. ACTION_SAVE with file name
    private static final String ACTION_SAVE =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598931465_b28a1f5370.PlaylistManager.action.SAVE";
    private static final String PREFS_NAME =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598931465_b28a1f5370.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    // Results of the actions are broadcast
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598931465_b28a1f5370.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598931465_b28a1f5370.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.velvino.lgucutzuhraofln.Audioplayer_1598931465_b28a1f5370.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598931465_b28a1f5370.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.velvino.lgucutzuhraofln.Audioplayer_1598931465_b28a1f5370.PlaylistManager.broadcast.ERROR";
    
    // Result status/error is broadcast with result of Intent
    private static final String EXTRA_STATUS =
            "com.velvino.lgucutzuhraofln.PlaylistManager.extra.STATUS";

    // Playlist ID sent with the broadcasts
    private static final String EXTRA_PLAYLIST_ID =
            "com.velvino.lgucutzuhraofln.PlaylistManager.extra.PLAYLIST_ID";

    // Running operations, cancelled on destroy
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;

    // Status of the last operation, also persisted
    private volatile PlaylistStatus status = UNKNOWN;
    
    // Requests cancel of current operation
    private volatile boolean cancelled;
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    /**
     * The string only names the worker thread; it has no effect on which intents are delivered.
     */
    public Audioplayer_1598931465_b28a1f5370_PlaylistManager() {
        
        // Name of the worker thread
        super("Audioplayer_1598931465_b28a1f5370_PlaylistManager");
    }
    

    /**
     * Creates an Intent that loads the playlist from the given file.
     *
     * @param context Context
     * @param filename Filename of the playlist
     */
    static Intent createLoadIntent(Context context,String filename) {
        // The action selects the branch in onHandleIntent, and the explicit class sends the intent
        // only to this service.
        Intent intent = new Intent(ACTION_LOAD, null,context,
                Audioplayer_1598931465_b28a1f5370_PlaylistManager.class);
        
        intent.putExtra(EXTRA_FILENAME,filename);
        // Passing 0 makes loadPlaylist skip the age check; without this extra the handler would
        // fall back to a one-day limit.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS,0L);// No age check
        
        return intent;
    }

    /**
     * Helper function to load playlist from a file.
     *
     * @param filename Filename of the playlist
     * @param maxAgeMillisecs Maximum age of the saved playlist; 0 or less disables the check
     * @return the loaded playlist, or null
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Stays null on every early return, so callers treat null as not loaded and read the
        // reason from status.
        Playlist playlist = null;
        PlaylistStatus status;
        // Assigned to the field before loading so onDestroy and onStartCommand can cancel this
        // loader while it runs.
        loader = new PlaylistLoader();
        if (loader != null) {
            try {

                // Use maxAgeMillisecs to determine if playlist is too old
                long timeCache = System.currentTimeMillis();
                // The time is taken before loading so that time spent reading the file does not
                // count toward the playlist's age.
                loader.open(this,filename);
                if (loader.isCancelled() ||
                    loader.hasFailed()) {

                    // Stop if the loader was cancelled or aborted
                    return playlist;
                }

                // A max age of 0 or less disables the age check
                if (maxAgeMillisecs > 0L) {
                    // A timestamp in the future gives a negative age, which is also treated as
                    // stale. Example: with a limit of 86400000 ms, an age of 90000000 ms is stale
                    // and an age of 1000 ms is accepted.
                    long age = timeCache - loader.timestamp;
                    if (age < 0L ||
                        age > maxAgeMillisecs) {
                        // Saved playlist is too old
                        setStatus(STALE);
                        return playlist;
                    }
                }
                // Build the playlist from the loaded file
                playlist = loader.read(this);
                // FRESH is persisted before the static AudioService call, so a status read from
                // that call already sees the load as finished.
                setStatus(FRESH);

                AudioService.onPlaylistLoaded(playlist);
                return playlist;
                
            } catch (FileNotFoundException e) {
                // Only the local variable is set here; setStatus below persists it once for both
                // exception cases.
                status = NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                status = ERROR_LOADING;
            }
            // This line is reached only after an exception, because every successful or early path
            // above has already returned.
            setStatus(status);
        }
        return playlist;
    }

    /**
     * Helper function to read persisted status.
     *
     * @return status Status of last Playlist operation
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when the key has never been written; a stored name that no longer
        // matches an enum constant makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
            PREFS_NAME, MODE_PRIVATE);
        if (prefs != null &&
            prefs.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
                    UNKNOWN.name()));
        }
        return status;
    }


    /**
     * Obtain the prefix of this service's action and broadcast names.
     *
     * @return name prefix
     */
    public static String getActionPrefix() {
        // This must match the start of every ACTION_ and BROADCAST_ constant, so receivers can
        // match on the prefix; the EXTRA_ keys use a different prefix.
        return "com.velvino.lgucutzuhraofln.Audioplayer_1598931465_b28a1f5370.PlaylistManager.";
    }

    /**
     * Set the playlist shared by the service.
     */
    static void setCurrentPlaylist(Playlist list) {
        // The field is static, so the playlist outlives this service instance and is shared with
        // getCurrentPlaylist callers in the same process.
        currentPlaylist = list;
    }

    /**
     * Save playlist to the given file.
     */
    private void savePlaylist(Playlist list, String filename) {
        // A null playlist or a null or empty filename is rejected before any loader is created,
        // and this case is reported as ERROR_SAVING.
        if (list == null ||
            filename == null ||
            "".equals(filename)) {
            setStatus(ERROR_SAVING);
            broadcastError(filename,null);
            return;
        }
                
        setStatus(SAVING);
        // The field is reused for saving. Because status is SAVING during the save, onDestroy does
        // not cancel this loader.
        loader = new PlaylistLoader(list);
        if (loader != null) {
            try {
                loader.save(this,filename);
                setStatus(SAVED);
            
                // Broadcast that save was successful
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_SAVING);
                broadcastError(filename,null);
            }
        }
    }

    /**
     * Update class variable and persist new status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // Persisted on every change, so the stored value always reflects the last step taken, not
        // only the final result.
        saveStatus(KEY_STATUS,status);
    }

    /**
     * Broadcast that the playlist has been saved to file system.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME,filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Helper function to persist status of operation.
     *
     * @param key Key name to save
     * @param status Status of last Playlist operation
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE
        );
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            // Must check, the call to edit() can return a null?!
            if (prefsEdit != null) {
                prefsEdit.putString(key,status.name());
                // commit() writes synchronously on the worker thread, so the status is on disk
                // before the broadcasts that follow.
                prefsEdit.commit();
            }
        }
    }

    /**
     * Broadcast error with the current status.
     */
    private void broadcastError(String filename,String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status set just before this call, which tells receivers which operation
        // failed and why.
        intent.putExtra(EXTRA_STATUS,status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME,filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID,playlistId);
        }
        broadcastManager.sendBroadcast(intent);
        
    }
    
    /**
     * Get the current playlist.
     *
     * @return Playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

     /**
     * Check to see if playlist is expanding.
     *
     * @return true if expanding, otherwise false
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus stat =
            Audioplayer_1598931465_b28a1f5370_PlaylistManager.readStatus(context);
        // This reads the persisted status, not the field, so callers outside the service see the
        // same answer.
        return (stat == EXPANDING);
    }

    /**
     * Check to see if playlist is loading or expanding.
     *
     * @return true if loading or expanding, otherwise false
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat =
            Audioplayer_1598931465_b28a1f5370_PlaylistManager.readStatus(context);
        return (stat == LOADING) ||
               (stat == EXPANDING);
    }
    
    /**
     * Check to see if playlist is saving or expanding.
     *
     * @return true if saving or expanding, otherwise false
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat =
            Audioplayer_1598931465_b28a1f5370_PlaylistManager.readStatus(context);
        return (stat == SAVING) ||
               (stat == EXPANDING);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Local broadcasts for operation results
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {

        // Cancel a running loader unless a save is in progress
        if (status != SAVING &&
            loader != null &&
            (loader.isRunning() ||
             loader.isPending())) {
            // Cancel loader process
            loader.state = PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null &&
            (expander.isRunning() ||
             expander.isPending())) {
            // Cancel expander process
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles the load, expand and save actions on the worker thread and
     * broadcasts their results.
     * 
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Let UIs and other listeners know that we are busy loading
                setStatus(LOADING);
                
                // Default maximum age is one day
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86400000 ms (24 × 60 × 60 × 1000) applies only when the extra is
                // absent; createLoadIntent always passes 0.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,86400000L);
                if (filename == null ||
                    "".equals(filename)) {
                    // No filename given
                    setStatus(ERROR_LOADING);
                    broadcastError(filename,null);
                } else {
                    // Got a filename, load playlist 
                    Playlist playlist = loadPlaylist(filename,maxAgeMillisecs);

                    // Cancellation is checked before the null result, so a cancelled load is
                    // reported as CANCELLED_LOADING, not as not loaded.
                    if (cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename,null);
                    } else if (playlist == null) {
                        
                        // Broadcast that Playlist could not be loaded
                        Intent unloadIntent = new Intent();
                        unloadIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        unloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here status holds the reason set in loadPlaylist: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        unloadIntent.putExtra(EXTRA_STATUS,status.name());
                        unloadIntent.putExtra(EXTRA_FILENAME, filename);
                        
                        broadcastManager.sendBroadcast(unloadIntent);
                        
                    } else {
                        if (playlist != null) {
                            // Broadcast that Playlist loaded
                            Intent loadIntent = new Intent();
                            loadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only on a successful load, so a
                            // failed load keeps the previous one.
                            currentPlaylist = playlist;
                            
                            loadIntent.putExtra(EXTRA_FILENAME, filename);
                            loadIntent.putExtra(EXTRA_PLAYLIST_ID,playlist.id);
                            broadcastManager.sendBroadcast(loadIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {

                // Let UIs and other listeners know that we are busy expanding
                setStatus(EXPANDING);

                // Expansion works on the playlist from the last load or setCurrentPlaylist; there
                // is no filename to load from.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null,null);
                    return;
                }
                // Copied before expanding so that error broadcasts name the source playlist even
                // when expansion fails.
                String playlistId = playlist.id;

                // A missing extra gives 0, and getStringArray(0) throws
                // Resources.NotFoundException, which is not caught here.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename still passes this test; savePlaylist then rejects it with
                // ERROR_SAVING.
                boolean save = (!"".equals(filename)&&
                                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false));
                Playlist expanded;
                // The cancelled flag is set by onStartCommand on the main thread and never
                // cleared, so after one cancel this instance refuses every later expansion.
                if (cancelled) {
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null,playlist.id);
                    expanded = null;
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new PlaylistExpander(playlist.id,playlist.name);
                        if (expander != null) {
                            String[] filteredURLs =
                                resources.getStringArray(filesResId);
                            String[] titles =
                                resources.getStringArray(titlesResId);
                            String[] descriptions =
                                resources.getStringArray(descriptionsResId);
                            String[] trackTypes =
                                resources.getStringArray(trackTypesResId);

                            // Carry the playlist's settings over to the expander
                            expander.description = playlist.description;
                            expander.artwork = playlist.artwork;
                            expander.author = playlist.author;
                            expander.category = playlist.category;
                            
                            // Build the expanded playlist from the string arrays
                            expanded =
                                expander.expand(filteredURLs,
                                     titles,
                                     descriptions,
                                     trackTypes).build();
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }
                } else {
                    expanded = null;
                }
                // This also catches a cancel that arrives during expand(), even when it returned a
                // result.
                if (expander != null &&
                    expander.isCancelled()) {
                        
                    // Expanding playlist has been cancelled
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null,playlistId);
                } else if (expanded != null) {
                    setStatus(EXPANDED);

                    // This receives the expanded playlist.
                    AudioService.onPlaylistExpanded(expanded);
                            
                    // Broadcast that Playlist expanded and store new Playlist object
                    if (expanded != null) {
                        Intent expandIntent = new Intent();
                        expandIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the shared one before the broadcast, so
                        // receivers reading getCurrentPlaylist get the new version.
                        currentPlaylist = expanded;
                        
                        expandIntent.putExtra(EXTRA_PLAYLIST_ID,expanded.id);
                        broadcastManager.sendBroadcast(expandIntent);
                    } 
                    if (save) {
                        // The save runs after EXPANDED is broadcast, so its own SAVED or error
                        // broadcast follows.
                        savePlaylist(expanded,filename);
                    }
                } else {
                           
                    // Encountered an error while expanding
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null,playlistId);
                }
                
            } else if (ACTION_SAVE.equals(action)) {
                // Set the status and handle the save
                setStatus(SAVING);
                
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the shared playlist holds when this intent is handled, which may
                // be the result of an earlier expand.
                savePlaylist(currentPlaylist,filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            } 
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel sets the cancelled flag and stops the running operations
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Handled here on the main thread because onHandleIntent runs queued intents one
                // at a time, so a cancel would otherwise wait behind the running operation.
                cancelled = true;
                if (loader != null) {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels the running operations.
                stopSelf();
            }
        }
        
        // The cancel intent is still queued and reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
