/*
 * Fills the activity's track info fields from the tags read for one item, then shows the info
 * dialog. It removes the loading dialog and resets the fields, then copies artist and album, uses
 * trackInfo.year for the genre line and adds the item's description. infoReady is set before
 * prepareDialog so that the rebuilt dialog has content, and a null trackInfo leaves the tag lines
 * empty.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598931465_b28a1f5370$17
  implements TrackInfoListener
{
  final AudioplayerActivity owner;
  final AudioItem item;
  
  Audioplayer_1598931465_b28a1f5370$17(AudioplayerActivity owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
    this.owner.clearTrackInfo();
    this.owner.infoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.owner.infoArtist = trackInfo.artist;
      this.owner.infoAlbum = trackInfo.album;
      this.owner.infoGenre = trackInfo.year;
    }
    else
    {
      this.owner.infoArtist = "";
      this.owner.infoAlbum = "";
      this.owner.infoGenre = "";
    }
    this.owner.infoComment = "";
    this.owner.infoDescription = this.item.description;
    this.owner.applyTrackInfo();
    this.owner.infoReady = true;
    this.owner.prepareDialog();
    this.owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
  }
}
