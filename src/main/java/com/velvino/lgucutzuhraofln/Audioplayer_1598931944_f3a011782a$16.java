package com.velvino.lgucutzuhraofln;

/**
 * Forwards track info to the owning player for this item.
 */
final class Audioplayer_1598931944_f3a011782a$16 implements Downloader.DownloadListener {
	final AudioItem item;
	final AudioplayerActivity this$0;

	Audioplayer_1598931944_f3a011782a$16(AudioplayerActivity audioplayer_1598931944_f3a011782a, AudioItem audioitem) {
		this$0 = audioplayer_1598931944_f3a011782a;
		item = audioitem;
	}

	@Override
	public final void onDownloaded(Download trackinfo2) {
		this$0.handleDownload(item, trackinfo2);
	}

	@Override
	public final void onError(String s, int i) {
		// Only error codes -3 and -1 keep their message; other errors are ignored here.
		if (i == -3 || i == -1)
			this$0.downloadErrorMessage = s;
	}
}
