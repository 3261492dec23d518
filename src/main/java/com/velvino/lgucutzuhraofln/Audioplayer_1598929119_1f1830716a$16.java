package com.velvino.lgucutzuhraofln;

/**
 * Listener for a metadata fetch of one track; results are applied to the owning screen.
 */
final class Audioplayer_1598929119_1f1830716a$16 implements Downloader.DownloadListener {

    final AudioplayerActivity this$0;

    final AudioItem audioItem;

    Audioplayer_1598929119_1f1830716a$16(AudioplayerActivity this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.audioItem = audioItem;
    }

    @Override
    public final void onDownloaded(Download metadata) {
        this$0.handleDownload(audioItem, metadata);
    }

    @Override
    public final void onError(String msg, int code) {
        // Only error codes -3 and -1 keep their message in loadError; other codes are dropped
        // silently.
        if (code == -3 || code == -1) {
            this$0.downloadErrorMessage = msg;
        }
    }
}
