/*
 * Passes a finished download for the captured item to the activity. On an HTTP or I/O error code
 * it stores the message in the activity, and ignores any other code.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598882184_b4b6b586f2$16
  implements Downloader.DownloadListener
{
  final AudioplayerActivity activity;
  final AudioItem item;
  
  Audioplayer_1598882184_b4b6b586f2$16(AudioplayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  public final void onDownloaded(Download download)
  {
    this.activity.handleDownload(this.item, download);
  }
  
  public final void onError(String message, int errorCode)
  {
    if ((errorCode == Downloader.ERROR_HTTP) || (errorCode == Downloader.ERROR_IO)) {
      this.activity.downloadErrorMessage = message;
    }
  }
}
