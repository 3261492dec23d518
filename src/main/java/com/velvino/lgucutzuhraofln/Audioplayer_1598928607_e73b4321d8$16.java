package com.velvino.lgucutzuhraofln;

/**
 * Download callback for one item; hands the finished download back to the activity.
 */
final class Audioplayer_1598928607_e73b4321d8$16
    implements Downloader.DownloadListener
{
    final Audioplayer_1598928607_e73b4321d8 activity;
    final AudioItem item;

    @Override
    public final void onDownload(Download download)
    {
        Audioplayer_1598928607_e73b4321d8.handleDownload(activity, item, download);
    }

    @Override
    public final void onError(String message, int errorCode)
    {
        // Only error codes -3 and -1 record their message; all others are ignored.
        if(errorCode == -3 || errorCode == -1)
            activity.lastErrorMessage = message;
    }

    Audioplayer_1598928607_e73b4321d8$16(Audioplayer_1598928607_e73b4321d8 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
