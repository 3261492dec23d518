/*
 * Download callback tied to one audio item: a completed download is passed with that item to the
 * activity's handleDownload, and an error stores its message on the activity only for the HTTP and
 * IO codes.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

final class Audioplayer$16 implements Downloader.DownloadListener
{

    @Override
    public final void onDownloaded(Download download)
    {
    	this.outer.handleDownload(this.item, download);
    }

    @Override
    public final void onError(String message, int errorCode)
    {
        // Only error codes -3 and -1 record the message. Other errors are ignored.
        if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO)
        {
            this.outer.downloadErrorMessage = message;
        }
    }

    Audioplayer$16(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

	final AudioplayerActivity outer;
	final AudioItem item;
}
