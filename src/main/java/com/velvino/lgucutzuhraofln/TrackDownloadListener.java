/*
 * Passes download results for one AudioItem to the owning activity: a finished download goes to
 * handleDownload together with the item.
 */
package com.velvino.lgucutzuhraofln;

final class TrackDownloadListener
implements Downloader.DownloadListener {
	final AudioplayerActivity owner;
	final AudioItem item;

	TrackDownloadListener(AudioplayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onDownloaded(Download download) {
		this.owner.handleDownload(this.item, download);
	}
	@Override
	public final void onError(String message, int errorCode) {
		// Only HTTP and I/O errors are kept, as downloadErrorMessage; other error codes are
		// ignored.
		if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO) {
			this.owner.downloadErrorMessage = message;
		}
	}
}
