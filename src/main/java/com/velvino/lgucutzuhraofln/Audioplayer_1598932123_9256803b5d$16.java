/*
 * Passes a finished download of one track to the activity, which reads its tags. For some error
 * codes it stores the message in downloadErrorMessage.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598932123_9256803b5d$16 implements Downloader.DownloadListener
{
	final AudioplayerActivity audioplayer;
	final AudioItem item;

	Audioplayer_1598932123_9256803b5d$16(AudioplayerActivity player, AudioItem audioItem)
	{
		audioplayer = player;
		item = audioItem;
	}

	@Override
	public final void onDownloaded(Download download)
	{
		// handleDownload moves its dialog work to the UI thread itself through runOnUiThread.
		audioplayer.handleDownload(item, download);
	}

	/**
	 * Only error codes -3 and -1 record the message; any other code is ignored.
	 */
	@Override
	public final void onError(String message, int errorCode)
	{
		if(errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO) {
			audioplayer.downloadErrorMessage = message;
		}
	}
}
