package com.velvino.audioplayer;

final class TrackDownloadListener implements Downloader.DownloadListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    TrackDownloadListener(AudioplayerActivity activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onDownloadComplete(Download dl) {
        outer.onTrackDownloaded(item, dl);
    }

    @Override
    public final void onDownloadError(String error, int httpresponse) {
        // Only codes -3 and -1 record the message on the activity; every other error code is
        // ignored.
        if (httpresponse == -3 || httpresponse == -1) {
            outer.downloadError = error;
        }
    }
}
