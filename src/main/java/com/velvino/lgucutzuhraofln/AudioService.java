package com.velvino.lgucutzuhraofln;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * The app's audio playback service. PLAY plays a track of the audio cache archive
 * AUDIO_CACHE_FILE from its local file. It keeps the current playlist, which PlaylistManager hands
 * over when it loads or expands one.
 */
public class AudioService extends Service {

    public static final String ACTION_PLAY = "com.velvino.lgucutzuhraofln.AudioService.action.PLAY";
    public static final String EXTRA_URL = "com.velvino.lgucutzuhraofln.AudioService.extra.URL";
    /** The audio cache archive that the app downloads its tracks into. */
    public static final String AUDIO_CACHE_FILE = "audio.cache";

    /**
     * This is written through the static callbacks from PlaylistManager's worker thread. It is
     * volatile so that other threads see the latest list.
     */
    private static volatile Playlist playlist;
    MediaPlayer player;

    public static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    public static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            AudioCacheMap cache = AudioCacheService.getCache(AUDIO_CACHE_FILE);
            String url = intent.getStringExtra(EXTRA_URL);
            // A track that is not cached is ignored. The activity downloads such a track first and
            // passes this same intent as the download's completion PendingIntent.
            if (cache != null && cache.isCached(url)) {
                play(cache.getPath(url));
            }
        }
        // The service is not restarted after being killed, but the null check above still guards
        // against a null intent.
        return START_NOT_STICKY;
    }

    private void play(String path) {
        // Only one player is kept, so the previous one is released before a new track starts.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed prepare the player is released and cleared, so that onDestroy does
            // not release it again.
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
