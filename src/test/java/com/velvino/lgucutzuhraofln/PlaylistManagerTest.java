/*
 * Tests PlaylistManager's save, load, expand and cancel handling by feeding intents straight to
 * onHandleIntent on the test thread and checking the local broadcasts, the static loaded playlist
 * and the stored status. ServiceHost creates the one service instance and records the five
 * broadcast actions. handle clears that record, runs one intent, idles the main looper so queued
 * broadcasts arrive, and returns a copy. Save works from the static loaded playlist and load fills
 * it, so tests set it to null in between to prove the data came from the file.
 */
package com.velvino.lgucutzuhraofln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    private ServiceHost host;
    private ServiceController<PlaylistManager> controller;
    private PlaylistManager service;

    @Before
    public void startService() {
        host = new ServiceHost(PlaylistManager.BROADCAST_ERROR, PlaylistManager.BROADCAST_PLAYLIST_EXPANDED,
                PlaylistManager.BROADCAST_PLAYLIST_LOADED, PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        // Created once per test and destroyed by host.close in stopService.
        controller = host.controller(PlaylistManager.class);
        service = controller.get();
        // The loaded playlist is static, so it is cleared to keep earlier tests from leaking into
        // this one.
        PlaylistManager.setLoadedPlaylist(null);
    }

    @After
    public void stopService() {
        host.close();
    }

    /** Runs one intent through the service and returns the broadcasts it sent. */
    private List<Intent> handle(Intent intent) {
        // Cleared first so only this intent's broadcasts are counted.
        host.broadcasts.clear();
        service.onHandleIntent(intent);
        // LocalBroadcastManager delivers through the main looper, so broadcasts are recorded only
        // after this idle.
        ShadowLooper.idleMainLooper();
        // A copy, so the next handle call clearing host.broadcasts leaves this result intact.
        return new ArrayList<Intent>(host.broadcasts);
    }

    private static Intent intent(String action, String fileName) {
        return new Intent(action).putExtra(PlaylistManager.EXTRA_FILENAME, fileName);
    }

    private static Playlist twoTracks() {
        Playlist playlist = new Playlist("mix", "Mix");
        // The author is set so the round trip checks a field beyond id and tracks.
        playlist.author = "someone";
        playlist.tracks.add(new AudioItem("http://127.0.0.1/a.mp3", "A", "first", "audio/mpeg"));
        playlist.tracks.add(new AudioItem("http://127.0.0.1/b.mp3", "B", "second", "audio/mpeg"));
        return playlist;
    }

    @Test
    public void savedPlaylistLoadsBack() {
        PlaylistManager.setLoadedPlaylist(twoTracks());
        assertEquals(PlaylistManager.BROADCAST_PLAYLIST_SAVED,
                handle(intent(PlaylistManager.ACTION_SAVE, "mix.json")).get(0).getAction());
        // Cleared so the playlist asserted below can only have come from mix.json.
        PlaylistManager.setLoadedPlaylist(null);

        Intent loaded = handle(PlaylistManager.buildLoadIntent(service, "mix.json")).get(0);

        assertEquals(PlaylistManager.BROADCAST_PLAYLIST_LOADED, loaded.getAction());
        assertEquals("mix", loaded.getStringExtra(PlaylistManager.EXTRA_PLAYLIST_ID));
        Playlist playlist = PlaylistManager.getLoadedPlaylist();
        assertEquals("someone", playlist.author);
        assertEquals(2, playlist.tracks.size());
        assertEquals("http://127.0.0.1/b.mp3", playlist.tracks.get(1).url);
        assertEquals("second", playlist.tracks.get(1).description);
        // The status of the last load stays readable through readStatus after it finishes.
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(service));
    }

    @Test
    public void missingOrStaleFileIsNotLoaded() {
        Intent missing = handle(PlaylistManager.buildLoadIntent(service, "none.json")).get(0);
        assertEquals(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED, missing.getAction());
        assertEquals("NOT_FOUND", missing.getStringExtra(PlaylistManager.EXTRA_STATUS));
        assertEquals(PlaylistStatus.NOT_FOUND, PlaylistManager.readStatus(service));

        PlaylistManager.setLoadedPlaylist(twoTracks());
        handle(intent(PlaylistManager.ACTION_SAVE, "old.json"));
        PlaylistManager.setLoadedPlaylist(null);
        // One day is 86,400,000 ms; backdating the file by two days makes the next load report
        // STALE.
        long day = 24L * 60 * 60 * 1000;
        new File(service.getFilesDir(), "old.json").setLastModified(System.currentTimeMillis() - 2 * day);

        Intent stale = handle(intent(PlaylistManager.ACTION_LOAD, "old.json")).get(0);

        assertEquals(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED, stale.getAction());
        assertEquals("STALE", stale.getStringExtra(PlaylistManager.EXTRA_STATUS));
        // A stale file leaves the static playlist empty rather than loading the old data.
        assertNull(PlaylistManager.getLoadedPlaylist());
    }

    @Test
    public void expandsFromTheTrackArraysAndSaves() {
        // Expanding needs a base playlist; this one has an id and no tracks, and the arrays add
        // one track per title.
        PlaylistManager.setLoadedPlaylist(new Playlist("sample", "Sample"));
        Intent expand = intent(PlaylistManager.ACTION_EXPAND, "sample.json")
                .putExtra(PlaylistManager.EXTRA_FILES_RES_ID, R.array.playlist_files)
                .putExtra(PlaylistManager.EXTRA_TITLES_RES_ID, R.array.playlist_titles)
                .putExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.playlist_descriptions)
                .putExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.playlist_track_types)
                .putExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);

        // Two broadcasts arrive in order, expanded and then saved, because the save flag was set.
        List<Intent> sent = handle(expand);

        assertEquals(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED, sent.get(0).getAction());
        assertEquals(PlaylistManager.BROADCAST_PLAYLIST_SAVED, sent.get(1).getAction());
        String[] titles = service.getResources().getStringArray(R.array.playlist_titles);
        assertEquals(titles.length, PlaylistManager.getLoadedPlaylist().tracks.size());

        PlaylistManager.setLoadedPlaylist(null);
        handle(PlaylistManager.buildLoadIntent(service, "sample.json"));
        Playlist loaded = PlaylistManager.getLoadedPlaylist();
        assertEquals("sample", loaded.id);
        // Reading index 2 assumes the resource arrays hold at least three titles.
        assertEquals(titles[2], loaded.tracks.get(2).title);
    }

    @Test
    public void expandWithoutBaseAndSaveWithoutNameFail() {
        // No base playlist is loaded and no extras are given, which ends in ERROR_EXPANDING.
        Intent expandError = handle(new Intent(PlaylistManager.ACTION_EXPAND)).get(0);
        assertEquals(PlaylistManager.BROADCAST_ERROR, expandError.getAction());
        assertEquals("ERROR_EXPANDING", expandError.getStringExtra(PlaylistManager.EXTRA_STATUS));

        PlaylistManager.setLoadedPlaylist(twoTracks());
        // An empty file name makes the save fail with ERROR_SAVING.
        Intent saveError = handle(intent(PlaylistManager.ACTION_SAVE, "")).get(0);
        assertEquals(PlaylistManager.BROADCAST_ERROR, saveError.getAction());
        assertEquals(PlaylistStatus.ERROR_SAVING, PlaylistManager.readStatus(service));
    }

    @Test
    public void cancelStopsTheNextLoadAndExpand() {
        PlaylistManager.setLoadedPlaylist(twoTracks());
        handle(intent(PlaylistManager.ACTION_SAVE, "mix.json"));
        PlaylistManager.setLoadedPlaylist(null);
        // The cancel goes through startCommand, the way a start would arrive, rather than through
        // onHandleIntent directly.
        controller.withIntent(new Intent(PlaylistManager.ACTION_CANCEL)).startCommand(0, 1);

        Intent cancelled = handle(PlaylistManager.buildLoadIntent(service, "mix.json")).get(0);

        assertEquals(PlaylistManager.BROADCAST_ERROR, cancelled.getAction());
        assertEquals("CANCELLED_LOADING", cancelled.getStringExtra(PlaylistManager.EXTRA_STATUS));
        assertNull(PlaylistManager.getLoadedPlaylist());

        PlaylistManager.setLoadedPlaylist(twoTracks());
        // The cancel still applies to this expand: there is a single CANCELLED_EXPANDING
        // broadcast, and neither expanded nor saved is sent.
        List<Intent> expand = handle(new Intent(PlaylistManager.ACTION_EXPAND));
        assertEquals(1, expand.size());
        assertEquals("CANCELLED_EXPANDING", expand.get(0).getStringExtra(PlaylistManager.EXTRA_STATUS));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, PlaylistManager.readStatus(service));
    }
}
