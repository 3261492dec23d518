/*
 * Drives AudioplayerActivity under Robolectric against a local AudioServer, with ServiceHost
 * running the services the activity starts. setUp clears shared static state, binds
 * AudioCacheService and gives every media source a 1000 ms duration. Each test then saves a
 * playlist file or leaves it out, starts the activity and waits in startAndList until the list
 * shows the expected rows. The tap test follows a download into the cache and then playback, and
 * the long-press tests wait for either the info dialog or the failure toast.
 */
package com.velvino.lgucutzuhraofln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioServer server;
    private ServiceHost host;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        server = new AudioServer();
        host = new ServiceHost();
        // setLoadedPlaylist(null) empties the static playlist, so the activity has to read the
        // saved file or build a new playlist.
        AudioCacheService.registerCache(AudioService.AUDIO_CACHE_FILE, null);
        PlaylistManager.setLoadedPlaylist(null);
        // From here on, binds to AudioCacheService get the binder of the instance kept here, and
        // await skips their intents instead of starting them.
        cache = host.allowBinding(AudioCacheService.class);
        // MediaInfo(1000, 0) gives any data source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // Closing the server also releases a held slow response.
        server.close();
        host.close();
    }

    /** Saves a playlist of the given server paths, as a run before this one would have. */
    private void savePlaylist(String... paths) throws Exception {
        Playlist playlist = new Playlist("saved", "Saved");
        for (String path : paths) {
            playlist.tracks.add(new AudioItem(server.url(path), "Title " + path, "About " + path, "audio/mpeg"));
        }
        // Written to PLAYLIST_FILE, the file the activity opens with on start.
        new Playlist.PlaylistLoader(playlist).save(app, AudioplayerActivity.PLAYLIST_FILE);
    }

    private RecyclerView startAndList(int tracks) {
        AudioplayerActivity activity = Robolectric.buildActivity(AudioplayerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.tracks);
        // The rows appear only after started services have run, so await drives them; the test
        // fails if the count is not reached within ten seconds.
        assertTrue(host.await(() -> list.getChildCount() == tracks));
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheSavedPlaylist() throws Exception {
        savePlaylist("/one.mp3", "/two.mp3");

        RecyclerView list = startAndList(2);

        assertEquals("Title /two.mp3", text(list, 1, R.id.track_title));
        assertEquals("About /two.mp3", text(list, 1, R.id.track_description));
    }

    @Test
    public void firstStartExpandsTheTrackArraysAndSaves() {
        // With no saved file, the rows come from the resource arrays, one row per title.
        String[] titles = app.getResources().getStringArray(R.array.playlist_titles);

        RecyclerView list = startAndList(titles.length);

        assertEquals(titles[0], text(list, 0, R.id.track_title));
        // Saving is awaited as its own condition rather than assumed done once the rows show.
        assertTrue(host.await(() -> new File(app.getFilesDir(), AudioplayerActivity.PLAYLIST_FILE).exists()));
    }

    @Test
    public void tapDownloadsThenPlaysAndPlaysACachedTrackAtOnce() throws Exception {
        savePlaylist("/one.mp3");
        RecyclerView list = startAndList(1);
        String url = server.url("/one.mp3");

        list.getChildAt(0).performClick();

        // A player exists only once the track has been handled; the next lines check that it plays
        // the cached file rather than the URL.
        assertTrue(host.await(() -> host.service(AudioService.class).player != null));
        String path = cache.getPath(url);
        assertTrue(new File(path).exists());
        ShadowMediaPlayer player = shadowOf(host.service(AudioService.class).player);
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        assertTrue(player.isReallyPlaying());

        // The track is cached now, so the tap leads straight to an ACTION_PLAY start for its URL,
        // read here before any await could consume it.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.ACTION_PLAY, next.getAction());
        assertEquals(url, next.getStringExtra(AudioService.EXTRA_URL));
    }

    /** The track info dialog, once it is shown. */
    private static AlertDialog infoDialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // ProgressDialog is itself an AlertDialog, so it is excluded to tell the waiting dialog
        // apart from the info dialog.
        return latest instanceof AlertDialog && !(latest instanceof ProgressDialog) ? (AlertDialog) latest : null;
    }

    /** Long-presses the first track and waits for its info or the toast. */
    private AlertDialog longPress(RecyclerView list) {
        list.getChildAt(0).performLongClick();
        // The progress dialog is already showing when performLongClick returns.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(host.await(() -> infoDialog() != null || ShadowToast.getLatestToast() != null));
        return infoDialog();
    }

    @Test
    public void longPressShowsTheTagsOfTheTrack() throws Exception {
        savePlaylist("/one.mp3");
        RecyclerView list = startAndList(1);
        // Metadata is keyed by path, so these tags reach the dialog only if the track is read from
        // this cache file.
        String file = new File(app.getCacheDir(), "track_info").getPath();
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Some Artist");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Some Album");

        AlertDialog dialog = longPress(list);

        assertTrue(dialog.isShowing());
        assertEquals("Title /one.mp3", shadowOf(dialog).getTitle().toString());
        // The message holds artist, album and URL, one per line.
        assertEquals("Some Artist\nSome Album\n" + server.url("/one.mp3"), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void longPressWithoutTagsShowsTheTrackAlone() throws Exception {
        savePlaylist("/one.mp3");
        RecyclerView list = startAndList(1);

        AlertDialog dialog = longPress(list);

        assertEquals("Title /one.mp3", shadowOf(dialog).getTitle().toString());
        assertEquals(server.url("/one.mp3"), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void longPressOnAMissingTrackTellsItFailed() throws Exception {
        // A .ogg path is neither .mp3 nor .html, so the server answers 404.
        savePlaylist("/missing.ogg");
        RecyclerView list = startAndList(1);

        assertNull(longPress(list));
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        // The activity keeps the download error text, which must include the 404 status.
        assertTrue(((AudioplayerActivity) list.getContext()).downloadErrorMessage.contains("404"));
    }
}
