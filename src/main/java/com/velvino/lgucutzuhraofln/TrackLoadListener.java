package com.velvino.lgucutzuhraofln;

import com.velvino.lgucutzuhraofln.Downloader.DownloadListener;

/**
 * Callback for success or failure of track info.
 */
final class TrackLoadListener implements DownloadListener {
    final AudioplayerActivity player;
    final AudioItem item;
    
    TrackLoadListener(AudioplayerActivity player,
                      AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public void onDownloaded(Download trackInfo) {
        player.handleDownload(item,trackInfo);
    }

    /**
     * Keeps the message for the status codes -3 and -1.
     *
     * @param info Message
     * @param what Status code of info
     */
    @Override
    public void onError(String info,int what) {
        // Only codes -3 and -1 store their message; every other code is ignored.
        if (what == -3 ||
            what == -1) {
            // Set on the player directly, with no thread switch, so it takes effect on whatever
            // thread calls onStatus.
            player.downloadErrorMessage = info;
        }
    }

}
