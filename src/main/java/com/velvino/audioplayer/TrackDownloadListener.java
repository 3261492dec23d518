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
    public final void onDownloaded(Download dl) {
        outer.handleDownload(item, dl);
    }

    @Override
    public final void onError(String error, int httpresponse) {
        // Only codes -3 and -1 record the message on the activity; every other error code is
        // ignored.
        if (httpresponse == -3 || httpresponse == -1) {
            outer.downloadErrorMessage = error;
        }
    }
}
