package com.velvino.audioplayer;

final class Audioplayer$16 implements Downloader.DownloadListener
{

    @Override
    public final void onDownloaded(Download download)
    {
    	Audioplayer.access$3300(this.outer, this.item, download);
    }

    @Override
    public final void onError(String url, int error)
    {
        // Only error codes -3 and -1 record the URL as the fallback. Other errors are ignored.
        if (error == -3 || error == -1)
        {
            this.outer.fallbackUrl = url;
        }
    }

    Audioplayer$16(Audioplayer audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

	final Audioplayer outer;
	final AudioItem item;
}
