package com.velvino.lgucutzuhraofln;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's audio playback service. It keeps the current playlist, which PlaylistManager hands
 * over when it loads or expands one.
 */
public class AudioService extends Service {

    private static volatile Playlist playlist;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
