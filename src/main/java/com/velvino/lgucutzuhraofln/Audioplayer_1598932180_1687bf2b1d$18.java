/*
 * Runnable that shows the track info dialog for an item without fetched details; only the title
 * and description come from the item, and the other fields are blank.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598932180_1687bf2b1d$18 implements Runnable {
  final AudioplayerActivity activity;
  final AudioItem item;

  Audioplayer_1598932180_1687bf2b1d$18(AudioplayerActivity activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
    this.activity.clearTrackInfo();
    // Unlike the listener above, this prepares the dialog before the fields are filled and before
    // infoReady is set.
    this.activity.prepareDialog();
    this.activity.infoTitle = item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoDescription = item.description;
    this.activity.applyTrackInfo();
    this.activity.infoReady = true;
    this.activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
  }
}
