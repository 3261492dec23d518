/*
 * Download callback tied to one activity and one audio item: a finished download is passed to the
 * activity's handleDownload together with that item. An error only records its message in the
 * activity when its code is ERROR_HTTP or ERROR_IO; any other code leaves downloadErrorMessage
 * unchanged.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598932066_91c083f610$16 implements Downloader.DownloadListener {
    final AudioplayerActivity audioPlayer;
    final AudioItem item;
    
	Audioplayer_1598932066_91c083f610$16(AudioplayerActivity player, AudioItem audioitem)
	{
		audioPlayer = player;
		item = audioitem;
	}

	
	@Override
    public final void onDownloaded(Download download)
    {
        audioPlayer.handleDownload(item, download);
    }

	@Override
    public final void onError(String message, int errorCode)
    {
        // Only error codes -3 and -1 keep their message
        if(errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO)
            audioPlayer.downloadErrorMessage = message;
    }
}
