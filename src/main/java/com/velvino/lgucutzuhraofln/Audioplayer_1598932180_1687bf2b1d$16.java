package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598932180_1687bf2b1d$16 implements Downloader.DownloadListener {
  final Audioplayer_1598932180_1687bf2b1d activity;
  final AudioItem item;

  Audioplayer_1598932180_1687bf2b1d$16(Audioplayer_1598932180_1687bf2b1d activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onDownload(Download download) {
    Audioplayer_1598932180_1687bf2b1d.applyDownload(this.activity, item, download);
  }

  @Override
  public final void onStatus(String message, int code) {
    // Only status codes -3 and -1 are stored as the download error; every other code is ignored.
    if ((code == -3) || (code == -1)) {
      // The last such message is kept, overwriting any earlier error.
      this.activity.downloadError = message;
    }
  }
}
