/*
 * Forwards a finished download for one audio item to the player; on HTTP or I/O failures it stores
 * the message on the player, and any other error code is ignored.
 */
package com.velvino.lgucutzuhraofln;

final class AudioItemDownloadListener implements Downloader.DownloadListener {

	final AudioplayerActivity player;
	final AudioItem item;
	
	AudioItemDownloadListener(AudioplayerActivity player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onDownloaded(Download download) {
		player.handleDownload(item, download);
	}

	@Override
	public final void onError(String message, int errorCode) {
		if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO) {
			player.downloadErrorMessage = message;
		}
	}

}
