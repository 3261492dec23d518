/*
 * Relays download callbacks for one audio item to the activity: a finished download is passed to
 * handleDownload together with that item, and messages from HTTP or I/O errors are stored on the
 * activity.
 */
package com.velvino.lgucutzuhraofln;

	final class Audioplayer_1598929575_07de519b17_DownloadListener implements
			Downloader.DownloadListener {
		private final AudioItem item;
		private final AudioplayerActivity outer;

		Audioplayer_1598929575_07de519b17_DownloadListener(
				AudioplayerActivity outer, AudioItem item) {
			super();
			this.outer = outer;
			this.item = item;
		}

		@Override
		public final void onDownloaded(Download download) {
			outer.handleDownload(item, download);

		}

		@Override
		public final void onError(String message, int errorCode) {
			// Only these error codes keep the message
			if (errorCode == Downloader.ERROR_HTTP
					|| errorCode == Downloader.ERROR_IO) {
				// Overwrites any message stored by an earlier error.
				outer.downloadErrorMessage = message;
			}
		}
	}
