package com.velvino.lgucutzuhraofln;

/**
 * Fallback used when no metadata is available: shows the info dialog with only the item's title
 * and URL.
 */
final class Audioplayer_1598932245_2f6fda80d0$18 implements Runnable {

final AudioItem item;

final AudioplayerActivity activity;

Audioplayer_1598932245_2f6fda80d0$18(AudioplayerActivity audioplayer_1598932245_2f6fda80d0, AudioItem audioItem) {
    this.activity = audioplayer_1598932245_2f6fda80d0;
    this.item = audioItem;
}

@Override
public void run() {
    this.activity.removeDialog(3);
    this.activity.clearTrackInfo();
    this.activity.prepareDialog();
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.url;
    this.activity.applyTrackInfo();
    // Set only after the fields are filled in, matching the order in the metadata path.
    this.activity.infoReady = true;
    this.activity.showDialog(2);
}
}
