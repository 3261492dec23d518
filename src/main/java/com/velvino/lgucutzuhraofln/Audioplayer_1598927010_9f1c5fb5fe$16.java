/*
 * Download listener bound to one activity and audio item: a finished download goes to the
 * activity's handleDownload with that item, and HTTP or IO errors store their message in the
 * activity's downloadErrorMessage.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598927010_9f1c5fb5fe$16
        implements Downloader.DownloadListener {

    Audioplayer_1598927010_9f1c5fb5fe$16(AudioplayerActivity audioPlayer,
                                                                        AudioItem audioItem) {
        this.owner = audioPlayer;
        this.item = audioItem;
    }

    @Override
    public final void onDownloaded(Download download) {
        this.owner.handleDownload(this.item,
                download);
    }

    @Override
    public final void onError(String message,
                                   int errorCode) {
        // Only the codes -3 and -1 keep the message.
        if ((Downloader.ERROR_HTTP == errorCode)
                || (Downloader.ERROR_IO ==
                errorCode)) {
            // Any other error code is dropped without a trace, and the stored message is
            // overwritten by each later matching error.
            this.owner.downloadErrorMessage = message;
        }
    }

    final AudioplayerActivity owner;
    final AudioItem item;

}
