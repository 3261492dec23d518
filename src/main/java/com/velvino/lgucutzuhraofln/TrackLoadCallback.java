/*
 * Download listener for one AudioItem: a finished download goes with that item to the activity's
 * handleDownload, and HTTP or I/O error messages are stored on the activity.
 */
package com.velvino.lgucutzuhraofln;

final class TrackLoadCallback implements Downloader.DownloadListener {
    final AudioplayerActivity audioPlayer;
    final AudioItem item;

    TrackLoadCallback(AudioplayerActivity activity, AudioItem item) {
        audioPlayer = activity;
        this.item = item;
    }

    @Override
    public final void onDownloaded(Download download)
    {
        audioPlayer.handleDownload(item, download);
    }

    @Override
    public final void onError(String message, int errorCode)
    {
        // Other error codes are ignored, leaving downloadErrorMessage as it was.
        if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO)
            audioPlayer.downloadErrorMessage = message;
    }
}
