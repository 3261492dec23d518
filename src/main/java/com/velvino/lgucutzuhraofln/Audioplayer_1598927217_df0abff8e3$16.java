package com.velvino.lgucutzuhraofln;

/**
 * Receives the result of downloading an audio item
 * 
 */
final class Audioplayer_1598927217_df0abff8e3$16 implements Downloader.DownloadListener {
	/*
	 * Reference to enclosing instance
	 */
	final AudioplayerActivity owner;

	/*
	 * Item the download belongs to
	 */
	final AudioItem item;

	/**
	 * Constructor
	 * 
	 * @param theOwner
	 * @param theItem
	 */
	Audioplayer_1598927217_df0abff8e3$16(final AudioplayerActivity theOwner, final AudioItem theItem) {
		this.owner = theOwner;
		this.item = theItem;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onDownloaded(Download download) {
		// The result is passed back to the owner together with the item this listener was created
		// for.
		this.owner.handleDownload(this.item, download);
	}

	/**
	 * Remembers the message when the error code is -3 or -1
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final void onError(String message, int errorCode) {
		// Only error codes -3 and -1 record the message; any other code is ignored and leaves
		// downloadErrorMessage unchanged.
		if (errorCode == Downloader.ERROR_HTTP) {
			this.owner.downloadErrorMessage = message;
		} else if (errorCode == Downloader.ERROR_IO) {
			this.owner.downloadErrorMessage = message;
		}
	}
}
