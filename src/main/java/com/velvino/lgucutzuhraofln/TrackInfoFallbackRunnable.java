package com.velvino.lgucutzuhraofln;

final class TrackInfoFallbackRunnable implements Runnable {

	private final AudioplayerActivity player;
	private final AudioItem item;
	
	TrackInfoFallbackRunnable(AudioplayerActivity player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
		// Same outcome as a track-info result with no info: blank fields for this item, then
		// dialog 2. Here prepareDialog runs before the fields are set rather than after.
		player.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		player.clearTrackInfo();
		player.prepareDialog();
		
		player.infoTitle = item.url;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoGenre = "";
		player.infoComment = "";
		player.infoDescription = item.url;
		player.applyTrackInfo();
		player.infoReady = true;
		
		player.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
