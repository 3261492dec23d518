/*
 * Download listener bound to one audio item; it passes a finished download and that item to the
 * activity, and keeps HTTP or I/O error messages on the activity.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598932245_2f6fda80d0$16 implements Downloader.DownloadListener {

final AudioItem item;

final AudioplayerActivity activity;

Audioplayer_1598932245_2f6fda80d0$16(AudioplayerActivity activity, AudioItem audioItem) {
    this.activity = activity;
    this.item = audioItem;
}

@Override
public void onDownloaded(Download download) {
    this.activity.handleDownload(this.item, download);
}

@Override
public void onError(String message, int errorCode) {
    // Other error codes leave downloadErrorMessage unchanged.
    if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO) {
        this.activity.downloadErrorMessage = message;
    }
}
}
