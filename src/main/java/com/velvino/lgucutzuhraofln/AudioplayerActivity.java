/*
 * onCreate lays out a two-column track list, binds AudioCacheService and asks PlaylistManager to
 * load the saved playlist. The playlist broadcasts then either fill the list or, when no playlist
 * was saved, ask PlaylistManager to build one from resource arrays. A tap goes through the cache:
 * a cached track starts AudioService at once, and any other starts a download whose pending intent
 * starts AudioService afterwards. A long press downloads the track to a scratch file and reads its
 * tags on the download thread. Listener and runnable objects then fill the public info fields
 * before the dialog is rebuilt.
 */
package com.velvino.lgucutzuhraofln;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The player: shows the playlist's tracks in a grid. A tap plays a track, a long press shows its
 * details (dialog 2) after fetching its file and reading its tags (dialog 3 meanwhile).
 */
public class AudioplayerActivity extends Activity {

    /**
     * Name of the playlist file that PlaylistManager loads from and saves to.
     */
    static final String PLAYLIST_FILE = "playlist.json";
    public static final int DIALOG_TRACK_INFO = 2;
    public static final int DIALOG_LOADING = 3;

    public String infoTitle;
    public String infoArtist;
    public String infoAlbum;
    public String infoGenre;
    public String infoComment;
    public String infoDescription;
    /** The track info dialog's fields are filled in. */
    public boolean infoReady;
    /** The message of the last failed track download, for codes -3 and -1. */
    public String downloadErrorMessage;
    /**
     * The dialog message, joined from the info fields by applyTrackInfo.
     */
    private String infoText;

    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private final TrackAdapter adapter = new TrackAdapter();
    private final FallbackManager fallbackManager = new FallbackManager();
    /**
     * Null until the service connects and again after it disconnects; play does nothing while it
     * is null.
     */
    private AudioCacheControl audioCache;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // This is an unchecked cast that holds only if AudioCacheService returns a
            // ServiceBinder from onBind. Selecting audio.cache right after connecting makes later
            // queries use the archive that AudioService plays from.
            audioCache = ((ServiceBinder<AudioCacheService>) binder).getService();
            audioCache.selectFile(AudioService.AUDIO_CACHE_FILE);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCache = null;
        }
    };

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // NOT_LOADED builds the default playlist; LOADED and EXPANDED both show whatever
            // PlaylistManager now holds.
            if (PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(intent.getAction())) {
                expandPlaylist();
            } else {
                showPlaylist(PlaylistManager.getLoadedPlaylist());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        RecyclerView list = findViewById(R.id.tracks);
        list.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        list.setAdapter(adapter);
        fallbackManager.loadNextFallbackNetwork(this, findViewById(android.R.id.content));

        IntentFilter filter = new IntentFilter(PlaylistManager.BROADCAST_PLAYLIST_LOADED);
        filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
        // The playlist broadcasts can carry the default category, and a filter matches an intent
        // only if it lists each of the intent's categories.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        // Binding is asynchronous, so the playlist can arrive and be tapped before audioCache is
        // set.
        startService(PlaylistManager.buildLoadIntent(this, PLAYLIST_FILE));
    }

    /** First start: the playlist is made from the track arrays and saved for the next start. */
    private void expandPlaylist() {
        PlaylistManager.setLoadedPlaylist(new Playlist("default", getString(R.string.app_name)));
        // The four resource arrays describe the tracks. The result is saved to PLAYLIST_FILE and
        // comes back as an EXPANDED broadcast, which showPlaylist handles.
        startService(new Intent(PlaylistManager.ACTION_EXPAND, null, this, PlaylistManager.class)
                .putExtra(PlaylistManager.EXTRA_FILES_RES_ID, R.array.playlist_files)
                .putExtra(PlaylistManager.EXTRA_TITLES_RES_ID, R.array.playlist_titles)
                .putExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.playlist_descriptions)
                .putExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.playlist_track_types)
                .putExtra(PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE)
                .putExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true));
    }

    private void showPlaylist(Playlist playlist) {
        // A null playlist empties the list and keeps the old title.
        tracks.clear();
        if (playlist != null) {
            setTitle(playlist.name);
            tracks.addAll(playlist.tracks);
        }
        adapter.notifyDataSetChanged();
    }

    /** Plays a cached track at once; any other is downloaded into the cache and then played. */
    void play(AudioItem item) {
        // Taps made before the cache service connects are dropped.
        if (audioCache == null) {
            return;
        }
        Intent play = new Intent(AudioService.ACTION_PLAY, null, this, AudioService.class)
                .putExtra(AudioService.EXTRA_URL, item.url);
        if (audioCache.isCached(item.url)) {
            startService(play);
        } else {
            // The call passes overwrite false and autoplay true. The request code is the URL's
            // hash, so different tracks keep separate pending intents. FLAG_UPDATE_CURRENT
            // refreshes the extras when the same code is used again, which includes two URLs with
            // equal hashes.
            audioCache.startDownload(item.url, false, true, PendingIntent.getService(this, item.url.hashCode(),
                    play, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    void loadTrackInfo(AudioItem item) {
        // The loading dialog stays open until one of the info listeners or runnables removes it.
        showDialog(DIALOG_LOADING);
        // Reset so that only this download's error message is kept.
        downloadErrorMessage = null;
        // Every long press downloads into the same track_info file in the cache folder.
        new Downloader(item.url, new File(getCacheDir(), "track_info"), new TrackDownloadListener(this, item)).start();
    }

    /** Reads the tags of a downloaded track, on the download thread, and shows them. */
    public void handleDownload(final AudioItem item, Download download) {
        // A download with no file goes to the error runnable instead of the tag reader.
        if (download.file == null) {
            runOnUiThread(new TrackInfoErrorRunnable(this));
            return;
        }
        final TrackInfo info = new TrackInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource and extractMetadata can throw RuntimeException for unreadable files;
            // fields set before the failure keep their values.
            retriever.setDataSource(download.file.getPath());
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        } catch (RuntimeException e) {
            // not a file with tags
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing held
            }
        }
        // If all five tags are null, the item goes to ShowTrackInfoRunnable. If any tag is set,
        // the info goes to TrackInfoCallback. Both paths run on the UI thread because they show
        // dialogs.
        if (info.title == null && info.artist == null && info.album == null && info.genre == null && info.year == null) {
            runOnUiThread(new ShowTrackInfoRunnable(this, item));
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new TrackInfoCallback(AudioplayerActivity.this, item).onTrackInfo(info);
                }
            });
        }
    }

    public void clearTrackInfo() {
        infoReady = false;
        // Empty strings rather than null, so applyTrackInfo skips any field that is not filled in
        // later.
        infoTitle = infoArtist = infoAlbum = infoGenre = infoComment = infoDescription = "";
        infoText = "";
    }

    public void applyTrackInfo() {
        StringBuilder text = new StringBuilder();
        // The title is left out here because it becomes the dialog title. Example: artist A, an
        // empty album and genre G give the text A, a newline, then G.
        for (String field : new String[] {infoArtist, infoAlbum, infoGenre, infoComment, infoDescription}) {
            if (field != null && field.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(field);
            }
        }
        infoText = text.toString();
    }

    /** The next showDialog(2) builds the dialog anew from the fields. */
    public void prepareDialog() {
        // The Activity keeps a built dialog for each id; removing it forces a new build with the
        // current title and text.
        removeDialog(DIALOG_TRACK_INFO);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_LOADING) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.loading_track_info));
            progress.setIndeterminate(true);
            return progress;
        }
        // Without infoReady the method returns null, and showDialog then shows nothing.
        if (id == DIALOG_TRACK_INFO && infoReady) {
            return new AlertDialog.Builder(this).setTitle(infoTitle).setMessage(infoText)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lifecycle calls are forwarded so the ad networks managed by FallbackManager can
        // follow the activity.
        FallbackManager.onResume(this);
    }

    @Override
    protected void onPause() {
        FallbackManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        FallbackManager.onDestroy(this);
        // Undoes the receiver registration and the binding made in onCreate, before
        // super.onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        unbindService(cacheConnection);
        super.onDestroy();
    }

    private final class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
        @Override
        public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TrackHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TrackHolder holder, int position) {
            // The holder keeps the item so that its click listeners, set once in the constructor,
            // act on the current row after recycling.
            holder.item = tracks.get(position);
            holder.title.setText(holder.item.title);
            holder.description.setText(holder.item.description);
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }

    private final class TrackHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        AudioItem item;

        TrackHolder(View view) {
            super(view);
            title = view.findViewById(R.id.track_title);
            description = view.findViewById(R.id.track_description);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(item);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    loadTrackInfo(item);
                    // Returning true consumes the long press, so no click fires as well.
                    return true;
                }
            });
        }
    }
}
