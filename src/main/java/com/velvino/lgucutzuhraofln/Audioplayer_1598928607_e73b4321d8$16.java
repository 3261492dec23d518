/*
 * Passes the result of one download for one audio item to the activity. A finished download goes
 * to handleDownload; error text is kept for later display only for HTTP and I/O errors, and other
 * error codes are ignored.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598928607_e73b4321d8$16
    implements Downloader.DownloadListener
{
    final AudioplayerActivity activity;
    final AudioItem item;

    @Override
    public final void onDownloaded(Download download)
    {
        activity.handleDownload(item, download);
    }

    @Override
    public final void onError(String message, int errorCode)
    {
        if(errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO)
            activity.downloadErrorMessage = message;
    }

    Audioplayer_1598928607_e73b4321d8$16(AudioplayerActivity activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
