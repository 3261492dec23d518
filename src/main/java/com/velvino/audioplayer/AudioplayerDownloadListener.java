/*
 * Passes download results for one audio item to the activity: a finished download goes to
 * handleDownload, and an error only records its message.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

final class AudioplayerDownloadListener implements Downloader.DownloadListener {

    final AudioplayerActivity owner;
    final AudioItem audioItem;

    AudioplayerDownloadListener(AudioplayerActivity activity, AudioItem audioItem) {
        owner = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onDownloaded(Download download) {
        owner.handleDownload(audioItem, download);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only ERROR_HTTP and ERROR_IO are recorded; other codes leave downloadErrorMessage as it
        // was.
        if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO) {
            owner.downloadErrorMessage = message;
        }
    }
}
