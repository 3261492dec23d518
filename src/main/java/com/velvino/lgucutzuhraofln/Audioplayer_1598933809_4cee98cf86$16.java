/*
 * Download callback tied to one activity and one audio item: a finished download goes to the
 * activity's handleDownload with that item. HTTP or I/O error messages are stored on the activity,
 * and other error codes are ignored.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598933809_4cee98cf86$16
	implements Downloader.DownloadListener {

	Audioplayer_1598933809_4cee98cf86$16(AudioplayerActivity activity, AudioItem item) { owner = activity; this.item = item; }

	@Override
    public final void onDownloaded(Download download) {
		owner.handleDownload(item, download);
	}

	@Override
    public final void onError(String message, int errorCode) { 
		if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO) {
			owner.downloadErrorMessage = message;
		}
	}

	final AudioplayerActivity owner;
	final AudioItem item;
}
