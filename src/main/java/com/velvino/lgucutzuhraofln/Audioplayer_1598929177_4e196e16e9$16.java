package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598929177_4e196e16e9$16 implements Downloader.DownloadListener {
    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1598929177_4e196e16e9$16(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDownloaded(Download trackinfo2) {
        activity.handleDownload(item, trackinfo2);
    }

    @Override
    public final void onError(String findfile, int check) {
        // Only codes -3 and -1 record the path as failed; other error codes are ignored.
        if ((check == -3) || (check == -1)) {
            activity.downloadErrorMessage = findfile;
        }
    }
}
