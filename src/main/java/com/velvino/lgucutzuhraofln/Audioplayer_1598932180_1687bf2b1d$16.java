/*
 * Download callback tied to one activity and one audio item: a finished download goes to
 * handleDownload, and some failures are recorded on the activity.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598932180_1687bf2b1d$16 implements Downloader.DownloadListener {
  final AudioplayerActivity activity;
  final AudioItem item;

  Audioplayer_1598932180_1687bf2b1d$16(AudioplayerActivity activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onDownloaded(Download download) {
    this.activity.handleDownload(item, download);
  }

  @Override
  public final void onError(String message, int errorCode) {
    // Any other error code is ignored, so the previously stored message stays in place.
    if ((errorCode == Downloader.ERROR_HTTP) || (errorCode == Downloader.ERROR_IO)) {
      this.activity.downloadErrorMessage = message;
    }
  }
}
