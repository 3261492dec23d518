package com.velvino.lgucutzuhraofln;

final class TrackInfoCallback
  implements TrackInfoListener
{
  final Audioplayer_1598931465_b28a1f5370 owner;
  final AudioItem item;
  
  TrackInfoCallback(Audioplayer_1598931465_b28a1f5370 paramAudioplayerMain, AudioItem paramAudioItem)
  {
    this.owner = paramAudioplayerMain;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfoLoaded(TrackInfo paramTrackInfo)
  {
    // Called when track info arrives: clears dialog 3, fills the share fields and shows dialog 2.
    this.owner.removeDialog(3);
    this.owner.clearTrackInfoListener();
    this.owner.shareTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.owner.shareArtist = paramTrackInfo.artist;
      this.owner.shareAlbum = paramTrackInfo.album;
      this.owner.shareYear = paramTrackInfo.year;
    }
    else
    {
      // Without track info the fields are set to empty strings rather than null, so the share
      // intent is still built.
      this.owner.shareArtist = "";
      this.owner.shareAlbum = "";
      this.owner.shareYear = "";
    }
    this.owner.shareUrl = "";
    this.owner.shareComment = this.item.comment;
    this.owner.updateShareIntent();
    // Set before the dependent state is refreshed, because that refresh may read it.
    this.owner.trackInfoKnown = true;
    this.owner.updateTrackInfoDependencies();
    this.owner.showDialog(2);
  }
}
