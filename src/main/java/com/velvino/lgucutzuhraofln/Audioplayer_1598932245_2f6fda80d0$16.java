package com.velvino.lgucutzuhraofln;

/**
 * Receives download callbacks for one audio item on behalf of the activity.
 */
final class Audioplayer_1598932245_2f6fda80d0$16 implements Downloader.DownloadListener {

final AudioItem item;

final Audioplayer_1598932245_2f6fda80d0 activity;

Audioplayer_1598932245_2f6fda80d0$16(Audioplayer_1598932245_2f6fda80d0 audioplayer_1598932245_2f6fda80d0, AudioItem audioItem) {
    this.activity = audioplayer_1598932245_2f6fda80d0;
    this.item = audioItem;
}

@Override
public void onDownloadComplete(TrackInfo2 trackInfo2) {
    Audioplayer_1598932245_2f6fda80d0.access$3300(this.activity, this.item, trackInfo2);
}

@Override
public void onDownloadStatus(String str, int i) {
    // Only the status codes -3 and -1 update the message shown to the user; all other codes are
    // ignored.
    if (i == -3 || i == -1) {
        this.activity.downloadMessage = str;
    }
}
}
