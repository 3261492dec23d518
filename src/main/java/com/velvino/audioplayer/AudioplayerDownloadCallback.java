package com.velvino.audioplayer;

final class AudioplayerDownloadCallback implements Downloader.DownloadListener {
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerDownloadCallback(final AudioplayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onDownloadStatus(final String url, final int status) {
        // only these two status codes keep the URL
        if (status == -3 || status == -1) {
            owner.pendingDownloadUrl = url;
        }
    }

    @Override
    public final void onDownloadFinished(final Download download) {
        // The callback keeps the item so the activity knows which track the download belongs to.
        owner.onTrackDownloaded(this.item, download);
    }
}
