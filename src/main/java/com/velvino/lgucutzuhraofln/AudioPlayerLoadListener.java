package com.velvino.lgucutzuhraofln;

/**
 * Passes fetched track data to the activity and keeps certain error messages on it.
 */
final class AudioPlayerLoadListener implements InfoFetcher.LoadListener
{
	final AudioPlayerActivity activity;
	final AudioItem audioItem;
	
	AudioPlayerLoadListener(final AudioPlayerActivity activity, final AudioItem audioItem)
	{
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onLoaded(final TrackInfo2 download)
	{
		AudioPlayerActivity.applyDownload(activity, audioItem, download);
	}
	
	@Override
	public final void onError(final String message, int code)
	{
		// Only the messages of error codes -3 and -1 are kept.
		if (code == -3 || code == -1) activity.trackInfoError = message;
	}
}
