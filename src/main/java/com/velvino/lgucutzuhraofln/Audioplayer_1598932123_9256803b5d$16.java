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
	public final void onDownloaded(Download response)
	{
		audioplayer.handleDownload(item, response);
	}

	/**
	 * Only error codes -3 and -1 record the URL; any other code is ignored.
	 */
	@Override
	public final void onError(String url, int errorCode)
	{
		if(errorCode == -3 || errorCode == -1) {
			audioplayer.downloadErrorMessage = url;
		}
	}
}
