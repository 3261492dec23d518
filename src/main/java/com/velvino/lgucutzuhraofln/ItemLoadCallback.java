package com.velvino.lgucutzuhraofln;

final class ItemLoadCallback
  implements InfoFetcher.LoadListener
{
  final Audioplayer_1598931465_b28a1f5370 owner;
  final AudioItem item;
  
  ItemLoadCallback(Audioplayer_1598931465_b28a1f5370 paramAudioplayerMain, AudioItem paramAudioItem)
  {
    this.owner = paramAudioplayerMain;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onResult(FetchedTrackInfo paramFetchedTrackInfo)
  {
    this.owner.onItemLoaded(this.item, paramFetchedTrackInfo);
  }
  
  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // Only status codes -3 and -1 keep the message; every other status is ignored.
    if ((paramInt == -3) || (paramInt == -1)) {
      this.owner.fetchErrorMessage = paramString;
    }
  }
}
