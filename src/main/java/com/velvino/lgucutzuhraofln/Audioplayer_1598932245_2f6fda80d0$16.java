package com.velvino.lgucutzuhraofln;

/**
 * Receives download callbacks for one audio item on behalf of the activity.
 */
final class Audioplayer_1598932245_2f6fda80d0$16 implements Downloader.DownloadListener {

final AudioItem item;

final AudioplayerActivity activity;

Audioplayer_1598932245_2f6fda80d0$16(AudioplayerActivity audioplayer_1598932245_2f6fda80d0, AudioItem audioItem) {
    this.activity = audioplayer_1598932245_2f6fda80d0;
    this.item = audioItem;
}

@Override
public void onDownloaded(Download trackInfo2) {
    this.activity.handleDownload(this.item, trackInfo2);
}

@Override
public void onError(String str, int i) {
    // Only the status codes -3 and -1 update the message shown to the user; all other codes are
    // ignored.
    if (i == -3 || i == -1) {
        this.activity.downloadErrorMessage = str;
    }
}
}
