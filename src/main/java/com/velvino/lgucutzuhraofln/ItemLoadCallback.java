package com.velvino.lgucutzuhraofln;

final class ItemLoadCallback
  implements Downloader.DownloadListener
{
  final AudioplayerActivity owner;
  final AudioItem item;
  
  ItemLoadCallback(AudioplayerActivity paramAudioplayerMain, AudioItem paramAudioItem)
  {
    this.owner = paramAudioplayerMain;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onDownloaded(Download paramFetchedTrackInfo)
  {
    this.owner.handleDownload(this.item, paramFetchedTrackInfo);
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only status codes -3 and -1 keep the message; every other status is ignored.
    if ((paramInt == -3) || (paramInt == -1)) {
      this.owner.downloadErrorMessage = paramString;
    }
  }
}
