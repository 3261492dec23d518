package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598931465_b28a1f5370$17
  implements TrackInfoListener
{
  final AudioplayerActivity owner;
  final AudioItem item;
  
  Audioplayer_1598931465_b28a1f5370$17(AudioplayerActivity paramAudioplayerMain, AudioItem paramAudioItem)
  {
    this.owner = paramAudioplayerMain;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    // Called when track info arrives: clears dialog 3, fills the share fields and shows dialog 2.
    this.owner.removeDialog(3);
    this.owner.clearTrackInfo();
    this.owner.infoTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.owner.infoArtist = paramTrackInfo.artist;
      this.owner.infoAlbum = paramTrackInfo.album;
      this.owner.infoGenre = paramTrackInfo.year;
    }
    else
    {
      // Without track info the fields are set to empty strings rather than null, so the share
      // intent is still built.
      this.owner.infoArtist = "";
      this.owner.infoAlbum = "";
      this.owner.infoGenre = "";
    }
    this.owner.infoComment = "";
    this.owner.infoDescription = this.item.description;
    this.owner.applyTrackInfo();
    // Set before the dependent state is refreshed, because that refresh may read it.
    this.owner.infoReady = true;
    this.owner.prepareDialog();
    this.owner.showDialog(2);
  }
}
