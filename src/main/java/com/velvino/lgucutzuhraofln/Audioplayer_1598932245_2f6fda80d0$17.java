/*
 * Track-info callback for one audio item that closes the loading dialog, fills the activity's info
 * fields from the result and shows the track-info dialog.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598932245_2f6fda80d0$17 implements TrackInfoListener {

final AudioItem item;

final AudioplayerActivity activity;

Audioplayer_1598932245_2f6fda80d0$17(AudioplayerActivity activity, AudioItem audioItem) {
    this.activity = activity;
    this.item = audioItem;
}

@Override
public void onTrackInfo(TrackInfo trackInfo) {
    this.activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
    this.activity.clearTrackInfo();
    this.activity.infoTitle = this.item.title;
    // A null result still shows the dialog, with artist, album and genre left empty; the title
    // comes from the item and the description from its URL.
    if (trackInfo != null) {
        this.activity.infoArtist = trackInfo.artist;
        this.activity.infoAlbum = trackInfo.album;
        this.activity.infoGenre = trackInfo.genre;
    } else {
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
    }
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.url;
    this.activity.applyTrackInfo();
    // infoReady is set after applyTrackInfo and before prepareDialog and showDialog run.
    this.activity.infoReady = true;
    this.activity.prepareDialog();
    this.activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
}
}
