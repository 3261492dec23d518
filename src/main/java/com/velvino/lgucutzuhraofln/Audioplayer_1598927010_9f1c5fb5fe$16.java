package com.velvino.lgucutzuhraofln;

/**
 * Download callback for one audio item; it hands a finished download back to the player.
 */
final class Audioplayer_1598927010_9f1c5fb5fe$16
        implements Downloader.DownloadListener {

    Audioplayer_1598927010_9f1c5fb5fe$16(AudioplayerActivity audioPlayer,
                                                                        AudioItem audioItem) {
        this.this$0 = audioPlayer;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onDownloaded(Download download) {
        this.this$0.handleDownload(this.val$audioItem,
                download);
    }

    @Override
    public final void onError(String errorMessage,
                                   int code) {
        // Only the codes -3 and -1 keep the message.
        if ((-3 == code)
                || (-1 ==
                code)) {
            this.this$0.downloadErrorMessage = errorMessage;
        }
    }

    final AudioplayerActivity this$0;
    final AudioItem val$audioItem;

}
