package com.velvino.lgucutzuhraofln;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.velvino.lgucutzuhraofln.CacheItem.CacheItemStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound service that owns the audio cache currently in use. It starts downloads and archive saves
 * and loads as separate services, and tracks their results through local broadcasts.
 */
public class AudioCacheService extends Service implements AudioCacheControl
{
    // the internal maximum cache size
    static int defaultCacheSize() { return 1024; }
    // static mapping of cache keys to associated persistent audio caches
    private static Map<String,AudioCacheMap> cacheMaps;
    // the locally accessible message manager
    LocalBroadcastManager localBroadcastManager;
    // local broadcast receiver for audio cache events
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    // the notification builder
    private NotificationCompat.Builder notificationBuilder;
    // the notification manager
    private NotificationManager notificationManager;
    // the path to the currently tracked cache archive
    private String currentFilename = "";
    // a cache archive file name queued for loading once the pending save operation has finished
    private String queuedFilename = "";
    // a filename for a pending cache archive save operation
    private String savingFilename;
    // a filename for a pending cache archive load operation
    private String loadingFilename;
    // a deletion listener, used for monitoring locally cached audio files
    private AudioCacheMap.DeletionListener deletionListener = new AudioCacheMap.DeletionListener()
    {
        // Forwards the result of a file removal reported by an AudioCacheMap. Success is broadcast
        // as DELETED and failure as ERROR, with the key passed as the associated URI.
        @Override
        public void onDeletion(String key, String path, boolean success)
        {
            if (success) {
                notifyDeleted(key, path);
            }
            else
            {
                String errorMessage = getString(R.string.unable_to_delete_file, path);
                notifyErrorMessage(key, errorMessage);
            }
        }
    };
    // the persistent audio cache mapping audio file names to locally cached audio files
    private AudioCacheMap cache = new AudioCacheMap(defaultCacheSize(), deletionListener);
    // last recorded time of any change to the cache
    private long lastChangeTime;
    // last recorded time that cache contents have been successfully saved to an archive
    private long lastSaveTime;
    // a status change listener used to update the status of relevant cache items in case
    // the audio cache for a certain view is not currently in focus
    private AudioCacheControl.StatusListener cacheStatusListener = new AudioCacheControl.StatusListener()
    {
        // Attached to whichever cache is current. Every status change counts as an unsaved change
        // through lastChangeTime, which is what isChanged and saveIfChanged compare against.
        @Override
        public void onStatusChanged(String uri, CacheItem.CacheItemStatus status)
        {
            // record the time of the change
            lastChangeTime = System.currentTimeMillis();

            // Broadcast to local receivers first, then to the bound listener, so that views
            // without a direct listener still see the change.
            Intent intent = new Intent();
            intent.setAction("com.velvino.lgucutzuhraofln.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.velvino.lgucutzuhraofln.extra.STATUS", status.name());
            intent.putExtra("com.velvino.lgucutzuhraofln.extra.FILE", uri);

            // This uses the outer service's broadcast manager, which is only set in onCreate, so
            // status changes must not arrive before the service is created.
            localBroadcastManager.sendBroadcast(intent);

            // notify status listener of change, if there is one registered at the moment
            if (listener != null) {
                listener.onStatusChanged(uri, status);
            }
        }
    };
    // number of currently active downloads
    private int activeDownloads;
    // the set of pending URIs for which file download tasks have been registered for
    private Set<String> pendingDownloads;
    // a status listener used for monitoring cache file download activity
    private AudioCacheControl.StatusListener listener;

    // getNotificationBuilder - prepare a notification to be displayed while audio downloads are in progress
    private NotificationCompat.Builder getNotificationBuilder()
    {
        // The builder is built once and reused. Later progress updates only change its text and
        // progress bar and post it again under the same notification id.
        if (notificationBuilder == null)
        {
            // The channel id must match the NotificationChannel created in onCreate, or the
            // notification has no channel on Android O and later.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        // Because the builder is shared, any setProgress or setContentText applied to it carries
        // over into the next build.
        return notificationBuilder;
    }

    // showDownloadNotification - show the notification for downloading audio files
    private void showDownloadNotification(Notification notification)
    {
        // increase the number of currently executing downloads
        activeDownloads++;
        // set the service to run in the foreground
        startForeground(R.id.audio_download_notification, notification);
    }

    // registerCache - cache a persistent audio cache under the given file name
    public static void registerCache(String filename, AudioCacheMap cache)
    {
        // An empty or null name is ignored entirely, so no cache can be registered under "".
        if (filename != null && filename.length() > 0)
        {
            // The map is created on first registration. getCache treats a null map as "nothing
            // registered".
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null)
            {
                // Passing a null cache removes the entry, because a ConcurrentHashMap cannot store
                // a null value.
                if (cache != null) {
                    cacheMaps.put(filename, cache);
                }
                else
                {   // when a null was explicitly put into the registry, remove it
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    // getCache - retrieve the cache for the given file name from the audio cache storage
    public static AudioCacheMap getCache(String filename)
    {
        // Returns null for an empty name, for an unregistered name, and when nothing has been
        // registered yet.
        if (filename != null && filename.length() > 0) {
            if (cacheMaps != null) {
                return cacheMaps.get(filename);
            }
        }
        return null;
    }

    // markNotFound - put an entry into the preferences telling that a certain file name wasn't found
    private static void markNotFound(Context context, String filename)
    {
        // Writes the flag "notfound_<filename>" to the "AudioCacheService" preferences. mergeCache
        // reads the same key to skip archives already known to be gone. Once set, nothing shown
        // here clears the flag.
        if (filename != null && filename.length() > 0)
        {
            SharedPreferences preferences =  context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);

            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();

                if (editor != null)
                {
                    editor.putBoolean("notfound_" + filename, true);
                    // apply() writes asynchronously, so a mergeCache call made right after may
                    // still read the old value from memory until the write settles.
                    editor.apply();
                }
            }
        }
    }

    // startSaving - save the given audio cache under the given file name
    private void startSaving(String filename, AudioCacheMap cache)
    {
        if (filename != null && filename.length() > 0 && cache != null)
        {
            // Only one save per file name is started while it is pending. savingFilename is
            // cleared again when a SAVED, CANCELLED or ERROR result for that name arrives.
            if(!filename.equals(savingFilename))
            {
                Intent intent = new Intent(this, AudioCacheSaver.class);

                // register the cache under the given file name
                AudioCacheService.registerCache(filename, cache);

                intent.putExtra("com.velvino.lgucutzuhraofln.extra.FILENAME", filename);
                savingFilename = filename;

                // On Android O and later this starts the saver as a foreground service. On older
                // versions it is a plain startService.
                ContextCompat.startForegroundService(this, intent);
            }
        }
    }

    // setCurrentFile - start tracking the cache associated with the given file name, or load
    // such a cache archive if none was registered under that name
    private void setCurrentFile(String filename, boolean registerOld)
    {
        // retrieve the cache for the given file name, if one exists already
        AudioCacheMap registeredCache = AudioCacheService.getCache(filename);

        if (registeredCache == null)
        {
            // create the internal cache instance
            cache = new AudioCacheMap(defaultCacheSize(), deletionListener);
            // set status change listener
            cache.statusChangeListener = cacheStatusListener;

            // register the cache instance
            registerCache(filename, cache);

            loadFile(filename);
        }
        else
        {
            // set the appropriate deletion listener
            registeredCache.deletionListener = deletionListener;
            // set status change listener
            registeredCache.statusChangeListener = cacheStatusListener;

            // go through the entries in the current cache, and add any previously non-existent ones
            // to the registered cache
            if (registerOld && cache != null && registeredCache != cache) {
                registeredCache.mergeFrom(cache);
            }
            cache = registeredCache;
        }

        // set the current file name
        currentFilename = filename;
    }

    // saveCache - save the audio cache under the given file name
    private void saveCache(String filename)
    {
        startSaving(filename, cache);
    }

    // isChanged - tells whether or not the tracked cache has been changed since it was last saved
    private boolean isChanged()
    {
        // A change is unsaved when it was recorded after the last confirmed save. Both times are
        // zero on start, so nothing counts as changed until a status change happens.
        return lastChangeTime > lastSaveTime;
    }

    // saveIfChanged - save the currently tracked cache if it was changed
    private void saveIfChanged()
    {
        if (isChanged())
        {
            // start saving the current cache
            startSaving(currentFilename, cache);
        }
    }

    // loadFile - load the cache archive associated with the given file name
    final void loadFile(String filename)
    {
        if (filename != null && filename.length() > 0)
        {
            // While a load for this name is outstanding, another request for it is dropped.
            // loadingFilename is cleared by LOADED for the current file, by CANCELLED, or by
            // FILE_NOT_FOUND and ERROR for non-merge loads.
            if(!filename.equals(loadingFilename))
            {
                Intent intent = new Intent(this, AudioCacheLoader.class);

                intent.putExtra("com.velvino.lgucutzuhraofln.extra.FILENAME", filename);
                loadingFilename = filename;

                startService(intent);

                // remove the filename from the queue, if it is currently there
                if (filename.equals(queuedFilename)) {
                    queuedFilename = "";
                }
            }
        }
    }

    // notifyDownloaded - notify the app that an audio file was downloaded from the web
    final void notifyDownloaded(String fromURI, String toPath)
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.velvino.lgucutzuhraofln.AudioCache.broadcast.DOWNLOADED");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.velvino.lgucutzuhraofln.extra.FROM_URI", fromURI);
        resultIntent.putExtra("com.velvino.lgucutzuhraofln.extra.TO_PATH", toPath);

        localBroadcastManager.sendBroadcast(resultIntent);
    }

    // notifyDeleted - notify the app that an audio file was deleted from the cache
    final void notifyDeleted(String fromURI, String toPath)
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.velvino.lgucutzuhraofln.AudioCache.broadcast.DELETED");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.velvino.lgucutzuhraofln.extra.FROM_URI", fromURI);
        resultIntent.putExtra("com.velvino.lgucutzuhraofln.extra.TO_PATH", toPath);

        localBroadcastManager.sendBroadcast(resultIntent);
    }

    // notifyLoaded - notify the app that an audio cache archive has been loaded
    final void notifyLoaded(String filename)
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.velvino.lgucutzuhraofln.AudioCache.broadcast.LOADED");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.velvino.lgucutzuhraofln.extra.FILENAME", filename);

        localBroadcastManager.sendBroadcast(resultIntent);
    }

    // notifyAlreadyInCache - notify the app that a web file specified for loading was already
    // cached and up to date
    private void notifyAlreadyInCache(String fromURI, String toPath)
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.velvino.lgucutzuhraofln.AudioCache.broadcast.ALREADY_IN_CACHE");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.velvino.lgucutzuhraofln.extra.FROM_URI", fromURI);
        resultIntent.putExtra("com.velvino.lgucutzuhraofln.extra.TO_PATH", toPath);

        localBroadcastManager.sendBroadcast(resultIntent);
    }

    // notifyErrorMessage - notify the app that an error has occurred in any/all interactions,
    // providing an error message with it
    final void notifyErrorMessage(String associatedUri, String errorMessage)
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.velvino.lgucutzuhraofln.AudioCache.broadcast.ERROR");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.velvino.lgucutzuhraofln.extra.ERROR_MESSAGE", errorMessage);
        resultIntent.putExtra("com.velvino.lgucutzuhraofln.extra.FILE", associatedUri);

        localBroadcastManager.sendBroadcast(resultIntent);
    }

    // notifyError - notify the app that an error has occurred in any/all interactions
    final void notifyError()
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.velvino.lgucutzuhraofln.AudioCache.broadcast.ERROR");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The generic error carries an empty FILE extra, so receivers can tell that no specific
        // URI is involved.
        resultIntent.putExtra("com.velvino.lgucutzuhraofln.extra.FILE", "");

        localBroadcastManager.sendBroadcast(resultIntent);
    }

    // notifyCancelled - notify the app that an operation has been cancelled
    final void notifyCancelled(String filename)
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.velvino.lgucutzuhraofln.AudioCache.broadcast.CANCELLED");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.velvino.lgucutzuhraofln.extra.FILENAME", filename);

        localBroadcastManager.sendBroadcast(resultIntent);
    }

    // mergeCache - load and merge another cache archive with the current one
    public final void mergeCache(String filename)
    {
        // The filename must not be null, because length() is called on it directly.
        if (filename.length() > 0)
        {   // make sure the file wasn't flagged as not found previously
            boolean invalidCache = false;

            if (filename.length() > 0)
            {
                SharedPreferences preferences = getSharedPreferences("AudioCacheService", MODE_PRIVATE);

                if (preferences != null) {
                    // Archives flagged by markNotFound are not loaded again. Merging an archive
                    // also sets this flag, so each archive is merged at most once.
                    invalidCache = preferences.getBoolean("notfound_" + filename, false);
                }
            }

            // check if loading the archive with the given name makes any sense at all
            if (!invalidCache && !filename.equals(currentFilename))
            {   // only start loading the archive with the given name if it is not the one
                // currently in use
                Intent intent = new Intent(this, AudioCacheLoader.class);

                intent.putExtra("com.velvino.lgucutzuhraofln.extra.FILENAME", filename);
                // This flag makes the LOADED handler merge the current cache into the loaded one
                // and delete the archive, rather than switching files.
                intent.putExtra("com.velvino.lgucutzuhraofln.extra.MERGE_AND_DELETE", true);

                startService(intent);

            }
        }
    }

    // selectFile - select the given cache archive for use, loading it into the cache only if
    // it isn't known yet
    public final void selectFile(String filename)
    {
        // The filename must not be null. An empty name is ignored.
        if (filename.length() > 0)
        {
            if(cache != null)
            {
                // Selecting the file already current does nothing.
                if (!filename.equals(currentFilename))
                {   // if there is a currently active cache file, store the cache contents into
                    // its archive
                    if (currentFilename != null && currentFilename.length() > 0)
                    {   // register the current cache archive
                        AudioCacheService.registerCache(currentFilename, cache);
                        // save the contents to the archive
                        saveCache(currentFilename);
                    }
                    else
                    {   // set the current file name and merge the current cache into it
                        setCurrentFile(filename, true);
                        return;
                    }
                }
                else { return; }
            }
            // set the current file name without merging the current cache into it
            setCurrentFile(filename, false);
        }
    }

    // isPending - tells whether or not the given audio URI is currently pending download
    final boolean isPending(String fromUri)
    {
        // A null set means no pending downloads. The set is cleared back to null whenever it
        // empties.
        return pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri);
    }

    // addPendingDownload - add the given URI to the set of pending downloads
    private void addPendingDownload(String uri)
    {
        if (pendingDownloads == null) {
            // Created lazily, and dropped back to null by the result handlers once empty.
            pendingDownloads = new ArraySet<>();
        }

        pendingDownloads.add(uri);
    }

    // setProgress - set the download progress for a given URI
    public final void setProgress(String uri, int progress)
    {
        if (cache != null) {
            cache.setProgress(uri, progress);
        }
    }

    // setProgress - set the download progress for a given URI and status
    public final void setProgress(String uri, int progress, CacheItemStatus status)
    {
        if (cache != null) {
            cache.setProgress(uri, progress, status);
        }
    }

    // setStatus - set the download status for a given URI
    public final void setStatus(String uri, CacheItemStatus status)
    {
        if (cache != null) {
            cache.setStatus(uri, status);
        }
    }

    // setComplete - set the download flag for a given URI
    public final void setComplete(String uri, boolean finished)
    {
        if (cache != null) {
            cache.setComplete(uri, finished);
        }
    }

    // startDownload - begin a download for the specified URI, unless it is already cached
    public final boolean startDownload(String fromURI, boolean overwrite, boolean autoplay, PendingIntent completedIntent)
    {   // make sure there's nothing pending for the given URI
        // A URI that is already downloading reports success without starting a second download or
        // showing another notification.
        if (isPending(fromURI)) {
            return true;
        }

        if (cache != null)
        {
            if (fromURI != null && fromURI.length() > 0)
            {
                if (!overwrite)
                {   // check if the given URI is already in the cache
                    if (cache.isCached(fromURI))
                    {   // retrieve the local path
                        String localPath = cache.getPath(fromURI);

                        // A cache entry alone is not enough. The local file must still exist,
                        // otherwise the item is downloaded again.
                        if (new File(localPath).exists())
                        {   // an entry exists and is not out of date, so download not needed,
                            // but set the status to READY so it can just be played right away
                            cache.setStatus(fromURI, CacheItemStatus.READY);

                            // cache already exists, so return
                            notifyAlreadyInCache(fromURI, localPath);
                            return true;
                        }
                    }
                }

                // check if the device is on-line or not
                if (!NetworkUtils.isNetworkAvailable())
                {   // device is apparently off-line
                    return false;
                }

                // set the status to queued
                cache.setStatus(fromURI, CacheItemStatus.QUEUED);

                File destinationDirectory = new File(cache.getDirectory());

                // The cache directory may not exist yet. mkdirs is a no-op when it does, and its
                // result is not checked.
                destinationDirectory.mkdirs();

                String localPath = cache.generateTempPath(fromURI);
                // The temporary path is stored on the item before it is read back. The TO_PATH
                // extra below comes from cache.getPath after setTempPath, not from localPath
                // directly.
                cache.setTempPath(fromURI, localPath);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.velvino.lgucutzuhraofln.extra.FROM_URI", fromURI);
                intent.putExtra("com.velvino.lgucutzuhraofln.extra.TO_PATH", cache.getPath(fromURI));
                intent.putExtra("com.velvino.lgucutzuhraofln.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.velvino.lgucutzuhraofln.extra.AUTOPLAY", autoplay);
                // The archive name tags the download, so the result receivers can tell whether it
                // belongs to the cache that is current when the result arrives.
                intent.putExtra("com.velvino.lgucutzuhraofln.extra.AUDIO_CACHE_FILENAME", currentFilename);
                intent.putExtra("com.velvino.lgucutzuhraofln.extra.TIMESTAMP", System.currentTimeMillis());

                if (completedIntent != null) {
                    intent.putExtra("com.velvino.lgucutzuhraofln.extra.AUTOPLAY_INTENT", completedIntent);
                }

                // indicate that the file should not be overwritten
                intent.putExtra("com.velvino.lgucutzuhraofln.extra.OVERWRITE", false);

                // exclude results that a recognized as html to clients using this action to
                // download files
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                // An HTML response, such as an error or login page, is rejected rather than stored
                // as audio.
                unacceptableMimeTypes.add("text/html");

                intent.putStringArrayListExtra("com.velvino.lgucutzuhraofln.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

                // show a progress notification when starting an audio download
                showDownloadNotification(getNotificationBuilder().setContentText("").build());
                startService(intent);

                // register the given URI as pending download
                addPendingDownload(fromURI);

                return true;
            }
        }

        // This is reached when there is no cache or the URI is empty.
        return false;
    }

    // download - convenience function for starting the download for an uncached item that is
    // not meant to be played upon completion
    public final boolean download(String fromURI)
    {
        return startDownload(fromURI, false, false, null);
    }
    // cancelDownload - cancel the currently in progress download for the given URI
    public final void cancelDownload(String fromURI)
    {
        if (cache != null)
        {   // make sure the given download is in progress
            if (fromURI != null && fromURI.length() > 0)
            {   // make sure the status tells that the item is actually still downloading
                CacheItemStatus status = cache.getStatus(fromURI);

                // A cancel is only sent for items still queued or downloading. Finished, failed or
                // idle items are left alone.
                if (status == CacheItemStatus.QUEUED || status == CacheItemStatus.DOWNLOADING)
                {   // cancel the download for the given URI
                    Intent intent = new Intent("com.velvino.lgucutzuhraofln.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                    intent.putExtra("com.velvino.lgucutzuhraofln.extra.FROM_URI", fromURI);
                    // The timestamp and archive name go along with the cancel, matching the extras
                    // on the download request.
                    intent.putExtra("com.velvino.lgucutzuhraofln.extra.TIMESTAMP", System.currentTimeMillis());
                    intent.putExtra("com.velvino.lgucutzuhraofln.extra.AUDIO_CACHE_FILENAME", currentFilename);
                    startService(intent);
                }
            }
        }
    }

    // deleteItem - delete the item for the given URI
    public final boolean deleteItem(String fromURI)
    {
        if (cache != null)
        {
            if (fromURI != null && fromURI.length() > 0)
            {
                // Deletion is refused while off-line. The item stays cached and false is returned.
                if(NetworkUtils.isNetworkAvailable())
                {
                    if (cache.isCached(fromURI))
                    {   // retrieve the existing entry for the given URI
                        final String key = fromURI;
                        final String path = cache.getPath(fromURI);

                        // if the path exists, setup a new file deleter to delete the local file
                        if (path != null && path.length() > 0)
                        {
                            File file = new File(path);

                            if (file.exists())
                            {
                                // The file is deleted through FileDeleter, and the item is only
                                // reset once deletion succeeds. On failure the item keeps its
                                // state and an ERROR is broadcast.
                                FileDeleter deleter = new FileDeleter(new FileDeleter.DeleteCallback()
                                {
                                    @Override
                                    public void onDeleteResult(boolean success)
                                    {
                                        if (success)
                                        {   // indicate that there is no complete file associated with the
                                            // tracked URI
                                            cache.setComplete(key, false);
                                            // return the item status to READY
                                            cache.setStatus(key, CacheItemStatus.READY);

                                            // notify listeners
                                            notifyDeleted(key, path);
                                        }
                                        else
                                        {
                                            String errorMessage = getString(R.string.unable_to_delete_file, path);
                                            notifyErrorMessage(key, errorMessage);
                                        }
                                    }
                                });

                                deleter.execute(path);
                            }
                            else
                            {   // no file to delete, change the item status so it is possible to
                                // download again
                                // indicate that there is no complete file associated with the
                                // tracked URI
                                cache.setComplete(fromURI, false);
                                // return the item status to READY
                                cache.setStatus(fromURI, CacheItemStatus.READY);
                            }
                        }

                        // a file deletion has been initiated for the item with the given key
                        return true;
                    }
                }
            }
        }

        // the item should not be deleted because the cache is unassigned,
        // or the given key is null or empty, or the device is off-line
        return false;
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new binder that wraps this service instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true makes the system call onRebind for later binds instead of onBind.
        return true;
    }

    // onCreate - create the service
    @Override
    public void onCreate()
    {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only on Android O and later. Earlier versions use the
        // builder settings alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            // Low importance with lights, vibration, badge and lock screen hidden keeps the
            // progress notification silent.
            serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

            serviceChannel.setShowBadge(false);

            serviceChannel.enableLights(false);
            serviceChannel.enableVibration(false);

            notificationManager.createNotificationChannel(serviceChannel);
        }

        // create the cache if there is none yet
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(defaultCacheSize(), deletionListener);
        }

        // set the status change listener for the cache
        cache.statusChangeListener = cacheStatusListener;

        // register a broadcast receiver that will receive messages from the file downloader
        // tasks scheduled during this service's lifetime
        if (downloaderReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.velvino.lgucutzuhraofln.FileDownloader.broadcast.DOWNLOADED");

            intentFilter.addAction("com.velvino.lgucutzuhraofln.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.velvino.lgucutzuhraofln.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.velvino.lgucutzuhraofln.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.velvino.lgucutzuhraofln.FileDownloader.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // create the file downloader receiver
            downloaderReceiver = new FileDownloaderReceiver();

            // Each receiver is created and registered at most once per service instance, and is
            // unregistered in onDestroy.
            if (downloaderReceiver != null)
            {   // register the file downloader receiver
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }

        // register a broadcast receiver that will receive audio cache saved messages from the
        // audio cache saver tasks scheduled during this service's lifetime
        if (saverReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.velvino.lgucutzuhraofln.AudioCacheSaver.broadcast.SAVED");

            intentFilter.addAction("com.velvino.lgucutzuhraofln.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.velvino.lgucutzuhraofln.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // create the audio cache saver receiver
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null)
            {   // register the audio cache saver receiver
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
                // No save can be in progress for a freshly registered receiver, so the guard in
                // startSaving starts from an empty name.
                savingFilename = "";
            }
        }

        // register a broadcast receiver that will receive audio cache loaded messages from the
        // audio cache loader tasks scheduled during this service's lifetime
        if (loaderReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.velvino.lgucutzuhraofln.AudioCacheLoader.broadcast.LOADED");

            intentFilter.addAction("com.velvino.lgucutzuhraofln.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.velvino.lgucutzuhraofln.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.velvino.lgucutzuhraofln.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // create the audio cache loader receiver
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null)
            {   // register the audio cache loader receiver
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
                // This resets the duplicate-load guard in the same way for a freshly registered
                // loader receiver.
                loadingFilename = "";
            }
        }

        if (updaterReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.velvino.lgucutzuhraofln.AudioCacheUpdater.broadcast.SAVED");

            filter.addAction("com.velvino.lgucutzuhraofln.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.velvino.lgucutzuhraofln.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();

            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    // onDestroy - finish and clean up all remaining activity
    @Override
    public void onDestroy()
    {
        // The receivers are removed before the final save, so no result broadcast can touch the
        // cache while it is being released.
        if (downloaderReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }

        if (loaderReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }

        if (updaterReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // save the current cache contents
        saveIfChanged();

        // release the cache instance
        if (cache != null)
        {
            // The listeners are detached because the cache may stay in the static registry and
            // outlive this service.
            cache.statusChangeListener = null;
            cache.deletionListener = null;
        }

        cache = null;

        super.onDestroy();
    }


    // onTaskRemoved - deal with the task being removed by the task manager
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
    }


    // onStartCommand - deal with commands the service receives
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId)
    {   // check the start intent's action
        // startIntent and its action must not be null. A null action throws here. The service may
        // be started again after being killed, but START_NOT_STICKY below means it is not
        // restarted with a null intent.
        String action = startIntent.getAction();
        if (action.equals("com.velvino.lgucutzuhraofln.AudioCache.action.START"))
        {
        }
        else
        if (action.equals("com.velvino.lgucutzuhraofln.AudioCache.action.SAVE_CACHE"))
        {   // retrieve the file name
            String filename = startIntent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FILENAME");
            // check the file name
            if (filename == null || filename.length() == 0)
            {   // check if the current file name length is greater than zero
                if (currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                }
            }
            // get the only-if-changed flag
            boolean onlyIfChanged = startIntent.getBooleanExtra("com.velvino.lgucutzuhraofln.extra.ONLY_IF_CHANGED", false);

            if (!onlyIfChanged)
            {   // save the cache contents into the given archive
                saveCache(filename);
            }
            else
            {   // check if the tracked cache was changed
                // The save is skipped when nothing changed since the last confirmed save.
                if (isChanged())
                {   // save the cache contents into the given archive
                    saveCache(filename);
                }
            }
        }
        else
        if (action.equals("com.velvino.lgucutzuhraofln.AudioCache.action.LOAD_CACHE"))
        {   // retrieve the file name
            String filename = startIntent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FILENAME");
            // check the file name
            if (filename == null || filename.length() == 0)
            {   // check if the current file name length is greater than zero
                if (currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                }
            }

            loadFile(filename);
        }
        else
        if (action.equals("com.velvino.lgucutzuhraofln.AudioCache.action.SET_ITEM"))
        {
        }
        else
        if (action.equals("com.velvino.lgucutzuhraofln.AudioCache.action.DOWNLOAD"))
        {   // retrieve the web file details
            String fromURI = startIntent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FROM_URI");
            boolean overwrite = startIntent.getBooleanExtra("com.velvino.lgucutzuhraofln.extra.OVERWRITE", false);
            boolean autoplay = startIntent.getBooleanExtra("com.velvino.lgucutzuhraofln.extra.AUTOPLAY", false);

            // The PendingIntent is optional and only used when the download finishes with autoplay
            // set.
            PendingIntent intent = startIntent.getParcelableExtra("com.velvino.lgucutzuhraofln.extra.AUTOPLAY_INTENT");

            // start the download process
            startDownload(fromURI, overwrite, autoplay, intent);
        }
        else
        if (action.equals("com.velvino.lgucutzuhraofln.AudioCache.action.DELETE"))
        {   // retrieve the from URI
            String fromURI = startIntent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FROM_URI");
            // delete the file with the given URI
            deleteItem(fromURI);
        }

        // indicate that the command was handled
        return Service.START_NOT_STICKY;
    }

    // getDirectory - get the path to the directory of this audio cache
    public final String getDirectory()
    {
        if (cache != null) {
            return cache.getDirectory();
        }
        return "";
    }

    // getItem - retrieve the cache item associated with the given URI
    public final CacheItem getItem(String key)
    {
        if (cache != null) {
            return cache.getItem(key);
        }
        // Callers get an empty item rather than null when there is no cache, for example after
        // onDestroy.
        return CacheItem.empty();
    }

    // isTracked - tells whether or not the given file name is tracked by this cache
    public final boolean isTracked(String fileName)
    {
        if (cache != null) {
            return cache.isTracked(fileName);
        }
        return false;
    }

    // isCached - tells whether or not the given file name is already cached by this cache
    public final boolean isCached(String fileName)
    {
        if (cache != null) {
            return cache.isCached(fileName);
        }
        return false;
    }

    // getPath - retrieve the item path associated with the given file name
    public final String getPath(String fileName)
    {
        if (cache != null) {
            return cache.getPath(fileName);
        }
        return "";
    }

    // getFileName - retrieve the file name associated with the given key
    public final String getFileName(String key)
    {
        if (cache != null) {
            return cache.getFileName(key);
        }
        return "";
    }

    /**
     * Handles broadcasts from FileDownloader. A result applies to the current cache when its
     * archive name matches currentFilename, or when the current cache already tracks the URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            String fileName = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.AUDIO_CACHE_FILENAME");

            // This is evaluated once per broadcast, against the file that is current when the
            // result arrives, not the one current when the download was requested.
            boolean isCurrentCacheFile =
                fileName != null && fileName.equals(currentFilename);

            if ("com.velvino.lgucutzuhraofln.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {   // retrieve the downloaded file details
                String fromURI = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FROM_URI");
                // check that both from and to URIs are valid
                if (fromURI != null && fromURI.length() > 0)
                {   // make sure this is the cache that is associated with the current file name,
                    // if it is not, check whether this is the cache that was created for the file name
                    // but couldn't be loaded yet
                    if (isCurrentCacheFile || cache.isTracked(fromURI))
                    {   // retrieve the local file path
                        String localPath = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.TO_PATH");
                        // set the status to DOWNLOADING
                        cache.setStatus(fromURI, CacheItemStatus.DOWNLOADING);

                        // add the URI to the set of pending downloads
                        addPendingDownload(fromURI);

                        // notify listeners that the audio file is being downloaded
                        Intent resultIntent = new Intent();
                        resultIntent.setAction("com.velvino.lgucutzuhraofln.AudioCache.broadcast.DOWNLOADING");
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        resultIntent.putExtra("com.velvino.lgucutzuhraofln.extra.FROM_URI", fromURI);
                        resultIntent.putExtra("com.velvino.lgucutzuhraofln.extra.TO_PATH", localPath);

                        localBroadcastManager.sendBroadcast(resultIntent);
                    }
                }
            }

            if ("com.velvino.lgucutzuhraofln.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {   // retrieve the downloaded file details
                String fromURI = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FROM_URI");
                // check that both from and to URIs are valid
                if (fromURI != null && fromURI.length() > 0)
                {   // make sure this is the cache that is associated with the current file name,
                    // if it is not, check whether this is the cache that was created for the file name
                    // but couldn't be loaded yet
                    if (isCurrentCacheFile || cache.isTracked(fromURI))
                    {   // retrieve the local file path
                        String localPath = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.TO_PATH");
                        // indicate that there is a complete file associated with the tracked URI
                        cache.setComplete(fromURI, true);
                        // set the status to DOWNLOADED
                        cache.setStatus(fromURI, CacheItemStatus.DOWNLOADED);

                        // check the appropriate flag to determine whether the downloaded file should
                        // be played or not
                        boolean autoplay = intent.getBooleanExtra("com.velvino.lgucutzuhraofln.extra.AUTOPLAY", false);
                        if (autoplay)
                        {   // retrieve the pending intent
                            PendingIntent pendingIntent = intent.getParcelableExtra("com.velvino.lgucutzuhraofln.extra.AUTOPLAY_INTENT");

                            if (pendingIntent != null)
                            {
                                // A cancelled PendingIntent is ignored. Autoplay then simply does
                                // not happen.
                                try
                                {
                                    pendingIntent.send();
                                }
                                catch (PendingIntent.CanceledException e)
                                {

                                }
                            }
                        }

                        // notify listeners that the audio file was downloaded
                        notifyDownloaded(fromURI, localPath);

                        // check if the file downloaded in the receiver relates to the current file name,
                        // or if it is a pending download
                        boolean isPendingDownload = isCurrentCacheFile || isPending(fromURI);

                        // remove the URI from the set of pending downloads
                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(fromURI);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        if (isPendingDownload)
                        {   // decrease the number of currently running downloads
                            activeDownloads--;
                            // The counter is clamped at zero, because results can outnumber the
                            // notifications counted. The cache is saved and the notification
                            // removed only when the last download ends.
                            if (activeDownloads <= 0)
                            {   // set the number of currently active downloads to zero
                                activeDownloads = 0;
                                // save the cache if it was changed
                                saveIfChanged();
                                // stop the service from being in the foreground
                                stopForeground(true);
                            }
                        }
                    }

                    // check if the file downloaded in the receiver relates to a different cache
                    // to which this cache is supposed to be updating
                    if (!isCurrentCacheFile)
                    {   // retrieve the local path, and start updating the cache it associates to
                        String localPath = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.TO_PATH");

                        // don't bother with the case where the cached entry is empty
                        if (fileName != null && !fileName.isEmpty() &&
                            fromURI != null && !fromURI.isEmpty() &&
                            localPath != null && !localPath.isEmpty())
                        {
                            Intent serviceIntent = new Intent("com.velvino.lgucutzuhraofln.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);

                            if (intent != null)
                            {   // preserve any and all details in the intent for this update operation
                                // All extras, including AUTOPLAY and AUTOPLAY_INTENT, are copied,
                                // so the updater's SAVED broadcast can trigger autoplay itself.
                                serviceIntent.putExtras(intent.getExtras());
                            }

                            // add any additional details required for the updater broadcast receiver
                            serviceIntent.putExtra("com.velvino.lgucutzuhraofln.extra.AUDIO_CACHE_FILENAME", fileName);
                            serviceIntent.putExtra("com.velvino.lgucutzuhraofln.extra.KEY", fromURI);
                            serviceIntent.putExtra("com.velvino.lgucutzuhraofln.extra.PATH", localPath);

                            ContextCompat.startForegroundService(AudioCacheService.this, serviceIntent);
                        }
                    }
                }
            }

            if ("com.velvino.lgucutzuhraofln.FileDownloader.broadcast.PROGRESS".equals(action))
            {   // retrieve the downloaded file details
                String fromURI = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FROM_URI");
                // check that both URIs are valid
                if (fromURI != null && fromURI.length() > 0)
                {   // make sure this is the cache that is associated with the current file name,
                    // if it is not, check whether this is the cache that was created for the file name
                    // but couldn't be loaded yet
                    if (isCurrentCacheFile || cache.isTracked(fromURI))
                    {   // retrieve the downloaded and total number of bytes
                        long progressBytes = intent.getLongExtra("com.velvino.lgucutzuhraofln.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.velvino.lgucutzuhraofln.extra.TOTAL_BYTES", 0);

                        // retrieve the local file path
                        String localPath = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.TO_PATH");

                        String progressName = "";

                        // get the file name
                        if (localPath != null)
                        {
                            // The file name follows the last '/' or, failing that, the last '\\'.
                            // For example, "/data/cache/a1.mp3" gives "a1.mp3". A path with no
                            // separator is used as it stands.
                            int nameIndex = localPath.lastIndexOf('/');
                            if (nameIndex < 0) {
                                nameIndex = localPath.lastIndexOf('\\');
                            }
                            if (nameIndex >= 0) {
                                progressName =  localPath.substring(nameIndex + 1);
                            }
                            else
                            {
                                progressName =  localPath;
                            }
                        }

                        // update the notification progress bar
                        Notification notification = getNotificationBuilder()
                                .setContentText(progressName)
                                .setProgress((int)totalBytes, (int)progressBytes, false)
                                .build();

                        // Posted under the same id used for startForeground, so this updates the
                        // foreground notification in place.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }

            if ("com.velvino.lgucutzuhraofln.FileDownloader.broadcast.CANCELLED".equals(action))
            {   // retrieve the downloaded file details
                String fromURI = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FROM_URI");
                // check that both from and to URIs are valid
                if (fromURI != null && fromURI.length() > 0)
                {   // make sure this is the cache that is associated with the current file name,
                    // if it is not, check whether this is the cache that was created for the file name
                    // but couldn't be loaded yet
                    if (isCurrentCacheFile || cache.isTracked(fromURI))
                    {   // set the status to CANCELLED
                        cache.setStatus(fromURI, CacheItemStatus.CANCELLED);

                        // check if the file downloaded in the receiver relates to the current file name,
                        // or if it is a pending download
                        boolean isPendingDownload = isCurrentCacheFile || isPending(fromURI);

                        if (isPendingDownload)
                        {   // remove the URI from the set of pending donwloads
                            if (pendingDownloads != null)
                            {
                                pendingDownloads.remove(fromURI);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            // decrease the number of currently running downloads
                            activeDownloads--;
                            if (activeDownloads <= 0)
                            {   // set the number of currently active downloads to zero
                                activeDownloads = 0;
                                // save the cache if it was changed
                                saveIfChanged();
                                // stop the service from being in the foreground
                                stopForeground(true);
                            }
                        }
                    }
                }
            }

            if ("com.velvino.lgucutzuhraofln.FileDownloader.broadcast.ERROR".equals(action))
            {   // retrieve the downloaded file details
                String fromURI = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FROM_URI");
                // check that both from and to URIs are valid
                if (fromURI != null && fromURI.length() > 0)
                {   // make sure this is the cache that is associated with the current file name,
                    // if it is not, check whether this is the cache that was created for the file name
                    // but couldn't be loaded yet
                    if (isCurrentCacheFile || cache.isTracked(fromURI))
                    {   // set the status to ERROR
                        cache.setStatus(fromURI, CacheItemStatus.ERROR);

                        // a fairly detailed error message should be supplied, notify the client
                        String errorMessage = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            notifyErrorMessage(fromURI, errorMessage);
                        }
                        else
                        {
                            notifyError();
                        }

                        // check if the file downloaded in the receiver relates to the current file name,
                        // or if it is a pending download
                        boolean isPendingDownload = isCurrentCacheFile || isPending(fromURI);

                        if (isPendingDownload)
                        {   // remove the URI from the set of pending donwloads
                            if (pendingDownloads != null)
                            {
                                pendingDownloads.remove(fromURI);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            // decrease the number of currently running downloads
                            activeDownloads--;
                            if (activeDownloads <= 0)
                            {   // set the number of currently active downloads to zero
                                activeDownloads = 0;
                                // save the cache if it was changed
                                saveIfChanged();
                                // stop the service from being in the foreground
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles results from AudioCacheUpdater for downloads that belonged to an archive other than
     * the current one.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.velvino.lgucutzuhraofln.AudioCacheUpdater.broadcast.SAVED".equals(action))
            {   // retrieve the key and check it
                String key = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.KEY");

                if (key != null && key.length() > 0)
                {   // retrieve the path
                    String path = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.PATH");

                    // check the appropriate flag to determine whether the downloaded file should
                    // be played or not
                    boolean autoplay = intent.getBooleanExtra("com.velvino.lgucutzuhraofln.extra.AUTOPLAY", false);
                    if (autoplay)
                    {
                        PendingIntent pendingIntent = intent.getParcelableExtra("com.velvino.lgucutzuhraofln.extra.AUTOPLAY_INTENT");

                        if (pendingIntent != null)
                        {
                            try
                            {
                                pendingIntent.send();
                            }
                            catch (PendingIntent.CanceledException e)
                            {

                            }
                        }
                    }

                    // check if the given URI is in the set of pending download, i.e. if there
                    // is an active download that blocks the service from terminating
                    boolean isPendingDownload = isPending(key);

                    if (isPendingDownload)
                    {   // remove the key from the set of pending downloads
                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // notify listeners that the audio file was downloaded
                        notifyDownloaded(key, path);

                        // decrease the number of currently running downloads
                        activeDownloads--;
                        if (activeDownloads <= 0)
                        {   // set the number of currently active downloads to zero
                            activeDownloads = 0;
                            // save the cache if it was changed
                            saveIfChanged();
                            // stop the service from being in the foreground
                            stopForeground(true);
                        }
                    }
                    else
                    {   // notify listeners that the audio file was downloaded
                        notifyDownloaded(key, path);
                    }
                }
            }
            else
            if ("com.velvino.lgucutzuhraofln.AudioCacheUpdater.broadcast.CANCELLED".equals(action))
            {   // retrieve the key and check it
                String key = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.KEY");

                // Cancelled and failed updates only release pending keys. No notice is broadcast
                // for them.
                if (key != null && key.length() > 0 && isPending(key))
                {   // remove the key from the set of pending downloads
                    if (pendingDownloads != null)
                    {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    // decrease the number of currently running downloads
                    activeDownloads--;
                    if (activeDownloads <= 0)
                    {   // set the number of currently active downloads to zero
                        activeDownloads = 0;
                        // save the cache if it was changed
                        saveIfChanged();
                        // stop the service from being in the foreground
                        stopForeground(true);
                    }
                }
            }
            else
            if ("com.velvino.lgucutzuhraofln.AudioCacheUpdater.broadcast.ERROR".equals(action))
            {   // retrieve the key and check it
                String key = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.KEY");

                if (key != null && key.length() > 0 && isPending(key))
                {   // remove the key from the set of pending downloads
                    if (pendingDownloads != null)
                    {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    // decrease the number of currently running downloads
                    activeDownloads--;
                    if (activeDownloads <= 0)
                    {   // set the number of currently active downloads to zero
                        activeDownloads = 0;
                        // save the cache if it was changed
                        saveIfChanged();
                        // stop the service from being in the foreground
                        stopForeground(true);
                    }
                }
            }
        }
    }

    // AudioCacheSaverReceiver - handle results from the background process that writes the audio
    // cache contents into its archive
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.velvino.lgucutzuhraofln.AudioCacheSaver.broadcast.SAVED".equals(action))
            {   // retrieve the saved file name
                String filename = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FILENAME");
                // check if it's the file that was supposed to be saved
                if (filename != null && filename.equals(savingFilename))
                {   // set the time of the last successful archive, this is used to check
                    // if the cache should be saved before the service exits
                    lastSaveTime = System.currentTimeMillis();
                    // notify the app that the cache was saved
                    Intent resultIntent = new Intent();
                    resultIntent.setAction("com.velvino.lgucutzuhraofln.AudioCache.broadcast.SAVED");
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    resultIntent.putExtra("com.velvino.lgucutzuhraofln.extra.FILENAME", filename);

                    localBroadcastManager.sendBroadcast(resultIntent);

                    // Clearing this before loading the queued file allows a new save of the same
                    // name to start.
                    savingFilename = "";
                    // check if the queued filename has a length greater than zero, and load it,
                    // if so
                    if (queuedFilename != null && queuedFilename.length() > 0)
                    {
                        // The queued load runs only after the save ends, whether it succeeded, was
                        // cancelled or failed, so the archive is never read while it is still
                        // being written.
                        loadFile(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
            else
            if ("com.velvino.lgucutzuhraofln.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {   // retrieve the save file name
                String filename = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FILENAME");
                // check if it's the file that was supposed to be saved
                if (filename != null && filename.equals(savingFilename))
                {   // notify the app that saving the cache was cancelled
                    notifyCancelled(filename);
                    savingFilename = "";
                    // check if the queued filename has a length greater than zero, and load it,
                    // if so
                    if (queuedFilename != null && queuedFilename.length() > 0)
                    {
                        loadFile(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
            else
            if ("com.velvino.lgucutzuhraofln.AudioCacheSaver.broadcast.ERROR".equals(action))
            {   // retrieve the save file name
                String filename = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FILENAME");
                // check if it's the file that was supposed to be saved
                if (filename != null && filename.equals(savingFilename))
                {   // notify the app that saving the cache failed
                    notifyError();
                    savingFilename = "";
                    // check if the queued filename has a length greater than zero, and load it,
                    // if so
                    if (queuedFilename != null && queuedFilename.length() > 0)
                    {
                        loadFile(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
        }
    }

    // AudioCacheLoaderReceiver - handle results from the background process that loads the audio
    // cache contents from its archive
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.velvino.lgucutzuhraofln.AudioCacheLoader.broadcast.LOADED".equals(action))
            {   // retrieve the loaded file name
                String filename = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FILENAME");

                // check if it's the file that was supposed to be loaded
                if (filename != null && filename.length() > 0)
                {
                    // retrieve the flag that tells whether the merge the cache with the current one
                    // and delete the archive or not
                    boolean mergeAndDeleteArchive = intent.getBooleanExtra("com.velvino.lgucutzuhraofln.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDeleteArchive)
                    {   // make sure the given cache archive is not the one currently in use
                        boolean didMerge = false;

                        // The current file's archive is never merged into itself or deleted.
                        if (filename.length() > 0 && !filename.equals(currentFilename))
                        {   // get the cache that was loaded
                            AudioCacheMap registeredCache = getCache(filename);

                            if (registeredCache != null)
                            {   // set the appropriate deletion and status listener
                                registeredCache.deletionListener = deletionListener;
                                registeredCache.statusChangeListener = cacheStatusListener;

                                // merge the current cache with the one associated with the newly loaded
                                // archive
                                if (registeredCache != cache && cache != null) {
                                    registeredCache.mergeFrom(cache);
                                }
                                // make the newly loaded cache the new use cache
                                cache = registeredCache;

                                // register the now actively tracked cache under the current file name
                                AudioCacheService.registerCache(currentFilename, cache);

                                // delete the archive file after merging
                                File archiveFile = getFileStreamPath(filename);

                                String archivePath = archiveFile.getAbsolutePath();
                                if (archiveFile.exists())
                                {   // launch a file deleter to delete the cache archive file
                                    FileDeleter deleter = new FileDeleter(new FileDeleter.DeleteCallback()
                                    {
                                        @Override
                                        public void onDeleteResult(boolean success)
                                        {

                                        }
                                    });

                                    // launch the deletion of the cache archive file
                                    deleter.execute(archivePath);
                                }

                                // flag the file name as not found
                                markNotFound(AudioCacheService.this, filename);

                                didMerge = true;
                            }
                        }

                        // if the merge and remove tasks were actually performed, unregister the
                        // given cache archive from the cache registry
                        if (didMerge)
                        {   // remove the cache archive from the registry
                            // The merged archive's own registry entry is dropped. Its contents now
                            // live under the current name.
                            if (filename.length() > 0 && cacheMaps != null) {
                                cacheMaps.remove(filename);
                            }

                            // Marks the merged state as unsaved, so the next saveIfChanged writes
                            // it out.
                            lastChangeTime = System.currentTimeMillis();
                            // notify the app that the cache archive was loaded
                            notifyLoaded(filename);
                        }
                    }
                    else
                    {   // only set the current file in case the file name matches the current file name
                        // Loads for a file that is no longer current are ignored, so a slow load
                        // cannot replace a newer selection.
                        if (filename.equals(currentFilename))
                        {   // set the current file name and merge the current cache into it
                            // The registered cache for this name already exists, so this switches
                            // to it and merges in the entries gathered while loading.
                            setCurrentFile(filename, true);

                            // check if the file name to be loaded was queued
                            if (filename.equals(queuedFilename)) {
                                queuedFilename = "";
                            }

                            lastChangeTime = System.currentTimeMillis();

                            // notify the app that the cache archive was loaded
                            notifyLoaded(filename);

                            // wipe the loading file name
                            loadingFilename = "";
                        }
                    }
                }
            }
            else
            if ("com.velvino.lgucutzuhraofln.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {   // retrieve the loaded file name
                String filename = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FILENAME");
                // check if it's the file that was supposed to be loaded
                if (filename != null && filename.equals(loadingFilename))
                {   // notify the app that loading the cache archive was cancelled
                    notifyCancelled(filename);
                    // wipe the loading file name
                    loadingFilename = "";
                }
            }
            else
            if ("com.velvino.lgucutzuhraofln.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action))
            {   // retrieve the loaded file name
                String filename = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FILENAME");
                // get the flag that tells whether the corresponding audio cache entry should be
                // merged into the audio cache in use currently, or not
                boolean mergeAndRemove = intent.getBooleanExtra("com.velvino.lgucutzuhraofln.extra.MERGE_AND_DELETE", false);
                // A missing archive for a merge is only flagged. No error is broadcast, because
                // the current cache is unaffected.
                if (mergeAndRemove)
                {   // flag the file name as not found
                    markNotFound(AudioCacheService.this, filename);
                }
                else
                {   // check if it's the file that was supposed to be loaded
                    if (filename != null && filename.equals(loadingFilename))
                    {   // notify the app that loading the cache archive failed
                        notifyError();
                        loadingFilename = "";
                    }
                }
            }
            else
            if ("com.velvino.lgucutzuhraofln.AudioCacheLoader.broadcast.ERROR".equals(action))
            {   // retrieve the loaded file name
                String filename = intent.getStringExtra("com.velvino.lgucutzuhraofln.extra.FILENAME");
                // get the flag that tells whether the corresponding audio cache entry should be
                // merged into the audio cache in use currently, or not
                boolean mergeAndRemove = intent.getBooleanExtra("com.velvino.lgucutzuhraofln.extra.MERGE_AND_DELETE", false);
                // Errors during a merge load are silent. Non-merge errors are reported only for
                // the file being loaded.
                if (!mergeAndRemove)
                {   // check if it's the file that was supposed to be loaded
                    if (filename != null && filename.equals(loadingFilename))
                    {   // notify the app that loading the cache archive failed
                        notifyError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }
}
