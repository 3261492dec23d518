/*
 * Listens for one AudioItem's download. A finished download is passed with that item to the owning
 * activity's handleDownload, and HTTP or I/O errors only record their message there.
 */
package com.velvino.lgucutzuhraofln;

final class ItemLoadCallback
  implements Downloader.DownloadListener
{
  final AudioplayerActivity owner;
  final AudioItem item;
  
  ItemLoadCallback(AudioplayerActivity owner, AudioItem item)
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
    // Other error codes are dropped without informing the activity.
    if ((errorCode == Downloader.ERROR_HTTP) || (errorCode == Downloader.ERROR_IO)) {
      this.owner.downloadErrorMessage = message;
    }
  }
}
