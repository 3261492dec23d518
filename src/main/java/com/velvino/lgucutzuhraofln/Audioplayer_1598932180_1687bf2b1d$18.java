package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598932180_1687bf2b1d$18 implements Runnable {
  final Audioplayer_1598932180_1687bf2b1d activity;
  final AudioItem item;

  Audioplayer_1598932180_1687bf2b1d$18(Audioplayer_1598932180_1687bf2b1d activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    Audioplayer_1598932180_1687bf2b1d.resetTrackDisplay(this.activity);
    // Unlike the track info listener, this prepares the dialog before the info fields are filled.
    Audioplayer_1598932180_1687bf2b1d.prepareDialog(this.activity);
    this.activity.infoTitle = item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoDescription = item.description;
    Audioplayer_1598932180_1687bf2b1d.refreshTrackView(this.activity);
    this.activity.infoReady = true;
    this.activity.showDialog(2);
  }
}
