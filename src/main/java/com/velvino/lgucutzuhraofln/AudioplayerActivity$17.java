/*
 * Track-info callback that closes the loading dialog, resets the activity's info fields, and fills
 * them from the item and the TrackInfo it receives. It then applies the fields, marks the info
 * ready and opens the track info dialog.
 */
package com.velvino.lgucutzuhraofln;

final class AudioplayerActivity$17
  implements TrackInfoListener
{
  final AudioplayerActivity owner;
  final AudioItem item;

  AudioplayerActivity$17(AudioplayerActivity owner, AudioItem item)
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
    // A null TrackInfo still opens the dialog, showing only the item's title and URL with a blank
    // artist, album and genre.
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
    this.owner.infoDescription = this.item.url;
    this.owner.applyTrackInfo();
    this.owner.infoReady = true;
    this.owner.prepareDialog();
    this.owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
  }
}
