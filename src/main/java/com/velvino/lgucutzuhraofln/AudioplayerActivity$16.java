package com.velvino.lgucutzuhraofln;

final class AudioplayerActivity$16
  implements Downloader.DownloadListener
{
  final AudioplayerActivity this$0;
  final AudioItem val$a;

  AudioplayerActivity$16(AudioplayerActivity paramAudioplayerActivity, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayerActivity;
    this.val$a = paramAudioItem;
  }

  @Override
  public final void onDownloaded(Download paramTrackInfo2)
  {
    // Passes the fetched info to the activity for the item this listener was created with.
    this.this$0.handleDownload(this.val$a, paramTrackInfo2);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only error codes -3 and -1 are recorded for display; other codes are ignored.
    if ((paramInt == -3) || (paramInt == -1))
      this.this$0.downloadErrorMessage = paramString;
  }
}
