/*
 * Passes each finished download to the activity's handleDownload, paired with the one item this
 * listener was made for.
 */
package com.velvino.lgucutzuhraofln;

/**
 * Receives the download results for a single AudioItem.
 */
final class ItemDownloadListener implements Downloader.DownloadListener
{
	final AudioplayerActivity owner;
	final AudioItem item;

	ItemDownloadListener(AudioplayerActivity owner, AudioItem item)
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
		// Only HTTP and IO errors are kept, as the activity's downloadErrorMessage; other codes
		// are dropped.
		if ((errorCode == Downloader.ERROR_HTTP) || (errorCode == Downloader.ERROR_IO))
            owner.downloadErrorMessage = message;
	}
}
