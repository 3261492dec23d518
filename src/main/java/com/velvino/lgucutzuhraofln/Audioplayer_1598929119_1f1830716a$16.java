/*
 * Forwards a download result for one audio item to the owning activity. A successful download goes
 * to handleDownload, while only HTTP and I/O errors leave their message in downloadErrorMessage;
 * other error codes are ignored.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598929119_1f1830716a$16 implements Downloader.DownloadListener {

    final AudioplayerActivity owner;

    final AudioItem audioItem;

    Audioplayer_1598929119_1f1830716a$16(AudioplayerActivity owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onDownloaded(Download download) {
        owner.handleDownload(audioItem, download);
    }

    @Override
    public final void onError(String message, int errorCode) {
        if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO) {
            owner.downloadErrorMessage = message;
        }
    }
}
