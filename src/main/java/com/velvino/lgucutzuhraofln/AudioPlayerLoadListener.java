/*
 * Bridges a Downloader's callbacks to an AudioplayerActivity for one AudioItem. A finished
 * download goes to the activity's handleDownload together with that item. HTTP and I/O errors
 * store their message in the activity's downloadErrorMessage field, and all other error codes are
 * ignored.
 */
package com.velvino.lgucutzuhraofln;

final class AudioPlayerLoadListener implements Downloader.DownloadListener
{
	final AudioplayerActivity activity;
	final AudioItem audioItem;
	
	AudioPlayerLoadListener(final AudioplayerActivity activity, final AudioItem audioItem)
	{
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onDownloaded(final Download download)
	{
		activity.handleDownload(audioItem, download);
	}
	
	@Override
	public final void onError(final String message, int errorCode)
	{
		// Only the messages of error codes -3 and -1 are kept.
		if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO) activity.downloadErrorMessage = message;
	}
}
