/*
 * Fills the activity's track info fields once track info arrives, then shows the info dialog. The
 * title and description always come from the item; artist, album and genre come from trackInfo, or
 * are set to empty strings when it is null.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598882184_b4b6b586f2$17
  implements TrackInfoListener
{
  final AudioplayerActivity activity;
  final AudioItem item;
  
  Audioplayer_1598882184_b4b6b586f2$17(AudioplayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
    this.activity.clearTrackInfo();
    this.activity.infoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoGenre = trackInfo.genre;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.url;
    this.activity.applyTrackInfo();
    // Marked ready only after every field has been applied, and before the dialog is prepared and
    // shown.
    this.activity.infoReady = true;
    this.activity.prepareDialog();
    this.activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
  }
}
