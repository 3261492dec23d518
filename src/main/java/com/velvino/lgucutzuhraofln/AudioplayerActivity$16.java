/*
 * Download callback tied to one player activity and one audio item; a finished download goes to
 * the activity's handleDownload together with that item.
 */
package com.velvino.lgucutzuhraofln;

final class AudioplayerActivity$16
  implements Downloader.DownloadListener
{
  final AudioplayerActivity owner;
  final AudioItem item;

  AudioplayerActivity$16(AudioplayerActivity owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onDownloaded(Download download)
  {
    this.owner.handleDownload(this.item, download);
  }

  @Override
  public final void onError(String message, int errorCode)
  {
    // Only HTTP and I/O errors record their message on the activity; any other code leaves the
    // stored message unchanged.
    if ((errorCode == Downloader.ERROR_HTTP) || (errorCode == Downloader.ERROR_IO))
      this.owner.downloadErrorMessage = message;
  }
}
