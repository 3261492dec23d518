/*
 * Download callback bound to one activity and audio item; a finished download goes to the
 * activity's handleDownload for that item.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

final class TrackDownloadListener implements Downloader.DownloadListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    TrackDownloadListener(AudioplayerActivity activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onDownloaded(Download download) {
        outer.handleDownload(item, download);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only HTTP and IO errors keep their message; other codes are ignored, and no error path
        // calls handleDownload.
        if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO) {
            outer.downloadErrorMessage = message;
        }
    }
}
