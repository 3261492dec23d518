/*
 * Track info callback that replaces the loading dialog with the track info dialog, filling the
 * activity's info fields from the received info and from the item.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598932180_1687bf2b1d$17 implements TrackInfoListener {
  final AudioplayerActivity activity;
  final AudioItem item;

  Audioplayer_1598932180_1687bf2b1d$17(AudioplayerActivity activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
    this.activity.clearTrackInfo();
    this.activity.infoTitle = item.title;
    // A null result still leads to the dialog, with artist, album and genre left empty.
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
    this.activity.infoDescription = item.description;
    this.activity.applyTrackInfo();
    // The ready flag is set before the dialog is prepared and shown.
    this.activity.infoReady = true;
    this.activity.prepareDialog();
    this.activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
  }
}
