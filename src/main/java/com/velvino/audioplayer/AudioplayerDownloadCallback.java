/*
 * Relays download results for one audio item back to the activity: a finished download goes to
 * handleDownload with that item, and HTTP or IO errors leave their message in the activity's
 * downloadErrorMessage field.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

final class AudioplayerDownloadCallback implements Downloader.DownloadListener {
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerDownloadCallback(final AudioplayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onError(final String message, final int errorCode) {
        // only these two codes keep the message
        if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO) {
            owner.downloadErrorMessage = message;
        }
    }

    @Override
    public final void onDownloaded(final Download download) {
        owner.handleDownload(this.item, download);
    }
}
