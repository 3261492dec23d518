package com.velvino.lgucutzuhraofln;

/**
 * Download callback bound to one activity and item; the item is captured at creation.
 */
final class Audioplayer_1598933809_4cee98cf86$16
	implements Downloader.DownloadListener {

	Audioplayer_1598933809_4cee98cf86$16(AudioplayerActivity activity, AudioItem item) { this$0 = activity; val$item = item; }

	@Override
    public final void onDownloaded(Download d) {
		this$0.handleDownload(val$item, d);
	}

	@Override
    public final void onError(String errorMessage, int errorCode) { 
		// Only error codes -3 and -1 keep their message on the activity; others are dropped
		// silently.
		if (errorCode == -3 || errorCode == -1) {
			this$0.downloadErrorMessage = errorMessage;
		}
	}

	final AudioplayerActivity this$0;
	final AudioItem val$item;
}
