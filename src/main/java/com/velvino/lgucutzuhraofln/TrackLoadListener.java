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
    public void onDownloaded(Download download) {
        player.handleDownload(item,download);
    }

    /**
     * Keeps the message for the status codes -3 and -1.
     *
     * @param message Message
     * @param errorCode Status code of message
     */
    @Override
    public void onError(String message,int errorCode) {
        // Only codes -3 and -1 store their message; every other code is ignored.
        if (errorCode == Downloader.ERROR_HTTP ||
            errorCode == Downloader.ERROR_IO) {
            // Set on the player directly, with no thread switch, so it takes effect on whatever
            // thread calls onError.
            player.downloadErrorMessage = message;
        }
    }

}
