package com.velvino.lgucutzuhraofln;

/**
 * Receives the download results for a single AudioItem.
 */
final class ItemDownloadListener implements Downloader.DownloadListener
{
	final Audioplayer_1598931808_04436b397c owner;
	final AudioItem item;

	ItemDownloadListener(Audioplayer_1598931808_04436b397c owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onDownloadComplete(Download download)
	{
		owner.onDownloadedItem(item, download);
	}

	@Override
	public final void onDownloadStatus(String url, int statusCode)
	{
		// Records the failed url when the status code is -3 or -1; other codes leave it unchanged.
		if ((statusCode == -3) || !(statusCode != -1))
            owner.failedDownloadUrl = url;
	}
}
