package com.velvino.lgucutzuhraofln;

final class TrackLoadListener implements InfoFetcher.LoadListener
{
	final Audioplayer_1598932123_9256803b5d audioplayer;
	final AudioItem item;

	TrackLoadListener(Audioplayer_1598932123_9256803b5d player, AudioItem audioItem)
	{
		audioplayer = player;
		item = audioItem;
	}

	@Override
	public final void onInfoLoaded(TrackInfo2 response)
	{
		Audioplayer_1598932123_9256803b5d.access$3300(audioplayer, item, response);
	}

	/**
	 * Only error codes -3 and -1 record the URL; any other code is ignored.
	 */
	@Override
	public final void onInfoError(String url, int errorCode)
	{
		if(errorCode == -3 || errorCode == -1) {
			audioplayer.failedInfoUrl = url;
		}
	}
}
