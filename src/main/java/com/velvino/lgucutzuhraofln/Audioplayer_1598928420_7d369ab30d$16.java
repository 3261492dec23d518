package com.velvino.lgucutzuhraofln;

/**
 * Callback listener to be invoked when an InfoFetcher load method completes.
 */
final
class
Audioplayer_1598928420_7d369ab30d$16
implements Downloader.DownloadListener
{
    final AudioplayerActivity owner;
    final AudioItem item;

    /**
     * Constructor for this listener.
     */
    Audioplayer_1598928420_7d369ab30d$16(AudioplayerActivity owner,
            AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Specifies the code to be called when a load is successful.
     *
     * @param download the fetched file for this track
     */
    @Override
    public final void onDownloaded(Download download) {
        owner.handleDownload(item, download);
    }

    /**
     * Specifies the code to be called when the info fetcher encounters
     * an error when fetching track information.
     *
     * @param message the message reported with the error
     * @param errorCode the code of the error encountered
     */
    @Override
    public final void onError(String message, int errorCode) {
        // Only these error codes keep the reported message.
        if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO)
        {
            owner.downloadErrorMessage = message;
        }
    }
}
