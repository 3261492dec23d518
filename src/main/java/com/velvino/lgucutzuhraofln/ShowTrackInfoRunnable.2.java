package com.velvino.lgucutzuhraofln;

final class ShowTrackInfoRunnable
  implements Runnable
{
  final Audioplayer_1598931465_b28a1f5370 owner;
  final AudioItem item;
  
  ShowTrackInfoRunnable(Audioplayer_1598931465_b28a1f5370 paramAudioplayerMain, AudioItem paramAudioItem)
  {
    this.owner = paramAudioplayerMain;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    // Shows dialog 2 with only the title and comment, clearing the artist, album and year.
    this.owner.removeDialog(3);
    this.owner.clearTrackInfoListener();
    // Runs here before trackInfoKnown is set, unlike in TrackInfoCallback, so it sees the old
    // flag.
    this.owner.updateTrackInfoDependencies();
    this.owner.shareTitle = this.item.title;
    this.owner.shareArtist = "";
    this.owner.shareAlbum = "";
    this.owner.shareYear = "";
    this.owner.shareUrl = "";
    this.owner.shareComment = this.item.comment;
    this.owner.updateShareIntent();
    this.owner.trackInfoKnown = true;
    this.owner.showDialog(2);
  }
}
