/*
 * Shows the track info dialog with only the item's title and URL, setting artist, album, genre and
 * comment to empty strings. Unlike the listener, it calls prepareDialog before setting the fields
 * and before infoReady is raised.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598882184_b4b6b586f2$18
  implements Runnable
{
  final AudioplayerActivity activity;
  final AudioItem item;
  
  Audioplayer_1598882184_b4b6b586f2$18(AudioplayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  public final void run()
  {
    this.activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
    this.activity.clearTrackInfo();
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
