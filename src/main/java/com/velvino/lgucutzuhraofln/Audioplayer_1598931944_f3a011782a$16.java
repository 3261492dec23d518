/*
 * Download listener tied to one activity and audio item: a finished download goes to
 * handleDownload together with the item, and errors only record their message for HTTP or IO
 * codes.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598931944_f3a011782a$16 implements Downloader.DownloadListener {
	final AudioItem item;
	final AudioplayerActivity owner;

	Audioplayer_1598931944_f3a011782a$16(AudioplayerActivity activity, AudioItem audioitem) {
		owner = activity;
		item = audioitem;
	}

	@Override
	public final void onDownloaded(Download download) {
		owner.handleDownload(item, download);
	}

	@Override
	public final void onError(String message, int errorCode) {
		if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO)
			owner.downloadErrorMessage = message;
	}
}
