/*
 * Download listener bound to one audio item. A completed download goes to the activity's
 * handleDownload together with that item. HTTP and IO errors store their message on the activity,
 * and other error codes are ignored.
 */
package com.velvino.lgucutzuhraofln;

final class AudioplayerTrackCallback implements Downloader.DownloadListener {

		final AudioItem item;
		final AudioplayerActivity outer;
		
		AudioplayerTrackCallback(
			final AudioplayerActivity outer,
			final AudioItem item) {
			this.outer = outer;
			this.item = item;
		}
		
		@Override public final void onDownloaded(final Download download) {
			outer.handleDownload(item, download);
		}
		
		@Override public final void onError(final String message, final int errorCode) {
			if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO) {
				outer.downloadErrorMessage = message;
			}
		}
	}
