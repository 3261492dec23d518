/*
 * Routes the results of one download back to the owning player activity, tagged with the audio
 * item it was started for. A finished download is passed on to the activity. Only HTTP and I/O
 * error messages are recorded; other error codes are ignored.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

final class DownloadCallback implements Downloader.DownloadListener
{
	final AudioItem item;
	final AudioplayerActivity owner;

	/** Constructor. */
	DownloadCallback(AudioplayerActivity owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onDownloaded(Download download)
	{
		owner.handleDownload(item, download);
	}
	@Override
	public final void onError(String message, int errorCode)
	{
		if (errorCode == Downloader.ERROR_HTTP
				|| errorCode == Downloader.ERROR_IO)
		{
			owner.downloadErrorMessage = message;
		}
	}
}
