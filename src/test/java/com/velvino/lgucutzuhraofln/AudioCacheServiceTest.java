/*
 * Robolectric tests for the audio cache service, run against a local AudioServer. ServiceHost
 * starts the service and collects the cache's local broadcasts. Before each test, setUp calls
 * registerCache with null for main.cache and other.cache. The tests then drive downloads, cancels,
 * deletes and archive save, load and merge, through intents or direct calls. They wait on item
 * status or on broadcasts. Tests that act as a new process call registerCache with null again and
 * restart the service, so only what was written to disk carries over.
 */
package com.velvino.lgucutzuhraofln;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velvino.lgucutzuhraofln.CacheItem.CacheItemStatus;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * The prefix of the cache's action and broadcast names. The tests build intents and match
     * broadcasts from these strings by hand, so they must agree with the service's names.
     */
    private static final String CACHE = "com.velvino.lgucutzuhraofln.AudioCache.";
    private static final String EXTRA = "com.velvino.lgucutzuhraofln.extra.";
    private static final String DOWNLOADED = CACHE + "broadcast.DOWNLOADED";
    private static final String ERROR = CACHE + "broadcast.ERROR";
    private static final String LOADED = CACHE + "broadcast.LOADED";

    private AudioServer server;
    private ServiceHost host;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        server = new AudioServer();
        // ServiceHost is given every broadcast action that a test waits for or reads back through
        // received.
        host = new ServiceHost(DOWNLOADED, ERROR, LOADED, CACHE + "broadcast.ALREADY_IN_CACHE",
                CACHE + "broadcast.DELETED", CACHE + "broadcast.SAVED");
        // These run before the service is created, for both archive names the tests use.
        AudioCacheService.registerCache("main.cache", null);
        AudioCacheService.registerCache("other.cache", null);
        service = host.service(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        server.close();
        host.close();
    }

    /**
     * Returns await's result for the check that the item for url has reached DOWNLOADED.
     */
    private boolean downloaded(String url) {
        return host.await(() -> service.getItem(url).status == CacheItemStatus.DOWNLOADED);
    }

    @Test
    public void downloadsIntoTheCacheFolderOnce() throws Exception {
        String url = server.url("/one.mp3");
        // Sends an explicit DOWNLOAD intent, so this path goes through the service's intent
        // handling rather than a direct download call.
        host.start(new Intent(CACHE + "action.DOWNLOAD", null, service, AudioCacheService.class)
                .putExtra(EXTRA + "FROM_URI", url));

        assertTrue(host.awaitBroadcast(DOWNLOADED));
        assertTrue(service.isCached(url));
        File file = new File(service.getPath(url));
        assertEquals(new File(service.getDirectory()), file.getParentFile());
        // AUDIO is the body the server sends, and the cached file must match it byte for byte.
        assertArrayEquals(AudioServer.AUDIO, Files.readAllBytes(file.toPath()));
        // The DOWNLOADED broadcast reports the same path that getPath returns.
        assertEquals(file.getPath(), host.received(DOWNLOADED).getStringExtra(EXTRA + "TO_PATH"));

        // A second download of a cached URL still returns true. It answers with ALREADY_IN_CACHE
        // and the same path instead of fetching again.
        assertTrue(service.download(url));
        assertTrue(host.awaitBroadcast(CACHE + "broadcast.ALREADY_IN_CACHE"));
        Intent again = host.received(CACHE + "broadcast.ALREADY_IN_CACHE");
        assertEquals(file.getPath(), again.getStringExtra(EXTRA + "TO_PATH"));
        // By then, the service must also have left the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void htmlPageOrMissingFileEndsInError() {
        // Both downloads must end as ERROR, and the error message must name the rejected type
        // text/html.
        String page = server.url("/page.html");
        String missing = server.url("/missing.ogg");
        service.download(page);
        service.download(missing);

        assertTrue(host.await(() -> service.getItem(page).status == CacheItemStatus.ERROR
                && service.getItem(missing).status == CacheItemStatus.ERROR));
        // A failed download leaves neither a cache entry nor a file at the path the URL maps to.
        assertFalse(service.isCached(page));
        assertFalse(new File(service.getPath(page)).exists());
        assertTrue(host.received(ERROR).getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
    }

    @Test
    public void cancelStopsARunningDownload() {
        String url = server.url("/slow.mp3");
        service.download(url);
        // The cancel must find the download already DOWNLOADING, so it hits a running transfer
        // rather than a queued one.
        assertTrue(host.await(() -> service.getItem(url).status == CacheItemStatus.DOWNLOADING));

        service.cancelDownload(url);
        host.await(() -> true);
        // The order matters: the cancel goes first, then the slow response is released, so the
        // cancel lands while the transfer is unfinished.
        server.releaseSlow.countDown();

        assertTrue(host.await(() -> service.getItem(url).status == CacheItemStatus.CANCELLED));
        // A cancelled download leaves no cache entry and no partial file.
        assertFalse(service.isCached(url));
        assertFalse(new File(service.getPath(url)).exists());
    }

    @Test
    public void deleteRemovesTheFile() {
        String url = server.url("/two.mp3");
        service.download(url);
        assertTrue(downloaded(url));
        String path = service.getPath(url);

        // deleteItem returning true does not mean the file is gone yet. The checks below run only
        // after DELETED has been broadcast.
        assertTrue(service.deleteItem(url));

        assertTrue(host.awaitBroadcast(CACHE + "broadcast.DELETED"));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(url));
        // After a delete, the item reads as READY, the status a new CacheItem starts with.
        assertEquals(CacheItemStatus.READY, service.getItem(url).status);
    }

    @Test
    public void savedArchiveLoadsIntoAFreshService() {
        String url = server.url("/three.mp3");
        // The download is made with main.cache selected, and the reloaded service selects the same
        // archive to find the URL.
        service.selectFile("main.cache");
        service.download(url);
        assertTrue(downloaded(url));
        host.start(new Intent(CACHE + "action.SAVE_CACHE", null, service, AudioCacheService.class));
        assertTrue(host.awaitBroadcast(CACHE + "broadcast.SAVED"));

        // a new process: nothing registered, a new service
        AudioCacheService.registerCache("main.cache", null);
        AudioCacheService fresh = host.restart(AudioCacheService.class);
        // The restarted service does not know the URL until the archive is loaded back.
        assertFalse(fresh.isCached(url));
        host.start(new Intent(CACHE + "action.LOAD_CACHE", null, fresh, AudioCacheService.class)
                .putExtra(EXTRA + "FILENAME", "main.cache"));
        // getCache stays null until LOAD_CACHE has read the file, so the test polls it before
        // selecting the archive.
        assertTrue(host.await(() -> AudioCacheService.getCache("main.cache") != null));
        fresh.selectFile("main.cache");

        // The loaded archive restores the entry, and its path still points at the file downloaded
        // before the restart.
        assertTrue(fresh.isCached(url));
        assertTrue(new File(fresh.getPath(url)).exists());
    }

    @Test
    public void mergeTakesInAnotherArchiveAndDeletesIt() throws Exception {
        String url = server.url("/four.mp3");
        service.selectFile("other.cache");
        service.download(url);
        assertTrue(downloaded(url));
        // Writes other.cache's archive to disk directly with AudioCacheSaver, without going
        // through SAVE_CACHE.
        AudioCacheSaver.write(service, "other.cache", AudioCacheService.getCache("other.cache"));
        AudioCacheService.registerCache("other.cache", null);
        AudioCacheService.registerCache("main.cache", null);
        AudioCacheService fresh = host.restart(AudioCacheService.class);
        // The broadcasts are cleared so the awaits that follow see only what the fresh service
        // sends.
        host.broadcasts.clear();
        fresh.selectFile("main.cache");
        // main.cache was not written in this test, so selecting it ends in ERROR. The list is
        // cleared again so this error is not read as part of the merge.
        assertTrue(host.awaitBroadcast(ERROR));
        host.broadcasts.clear();

        // The merge must send LOADED, make the URL cached in the selected archive, and remove
        // other.cache's file. The removal is polled because it may come after LOADED.
        fresh.mergeCache("other.cache");

        assertTrue(host.awaitBroadcast(LOADED));
        assertTrue(fresh.isCached(url));
        assertTrue(host.await(() -> !fresh.getFileStreamPath("other.cache").exists()));
    }

    @Test
    public void offlineRefusesDownloadAndDelete() {
        String url = server.url("/five.mp3");
        service.download(url);
        assertTrue(downloaded(url));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetworkInfo returns null, which is the offline case.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // When offline, download and deleteItem both return false, and the file cached earlier
        // stays on disk.
        assertFalse(service.download(server.url("/six.mp3")));
        assertFalse(service.deleteItem(url));
        assertTrue(new File(service.getPath(url)).exists());
    }
}
