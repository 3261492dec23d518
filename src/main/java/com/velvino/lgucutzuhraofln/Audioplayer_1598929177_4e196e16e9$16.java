/*
 * Forwards a finished download, with the item it was started for, to the activity's
 * handleDownload. On error, only the HTTP and IO codes store the message on the activity; any
 * other code is ignored.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598929177_4e196e16e9$16 implements Downloader.DownloadListener {
    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1598929177_4e196e16e9$16(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDownloaded(Download download) {
        activity.handleDownload(item, download);
    }

    @Override
    public final void onError(String message, int errorCode) {
        if ((errorCode == Downloader.ERROR_HTTP) || (errorCode == Downloader.ERROR_IO)) {
            activity.downloadErrorMessage = message;
        }
    }
}
