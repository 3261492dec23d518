package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

/**
 * Sends a finished download on to the activity for the item it was created with.
 */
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
    public final void onError(String message, int code) {
        // Only codes -3 and -1 change the stored message; all other codes are ignored.
        if (code == -3 || code == -1) {
            owner.downloadErrorMessage = message;
        }
    }
}
