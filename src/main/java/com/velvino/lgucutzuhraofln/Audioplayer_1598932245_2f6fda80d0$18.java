/*
 * Fallback for one audio item that shows the track-info dialog with only the item's title and URL,
 * every other field empty.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598932245_2f6fda80d0$18 implements Runnable {

final AudioItem item;

final AudioplayerActivity activity;

Audioplayer_1598932245_2f6fda80d0$18(AudioplayerActivity activity, AudioItem audioItem) {
    this.activity = activity;
    this.item = audioItem;
}

@Override
public void run() {
    this.activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
    this.activity.clearTrackInfo();
    // prepareDialog runs here before the fields are set, whereas the track-info callback calls it
    // after filling them.
    this.activity.prepareDialog();
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.url;
    this.activity.applyTrackInfo();
    this.activity.infoReady = true;
    this.activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
}
}
