package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

/**
 * Download callbacks of the player activity for a specific audio item.
 */
final class AudioplayerActivity$16 implements Downloader.DownloadListener {

    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDownloaded(final Download download) {
        activity.handleDownload(item, download);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Keep the message for the codes -3 and -1.
        if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO) {
            activity.downloadErrorMessage = message;
        }
    }
}
