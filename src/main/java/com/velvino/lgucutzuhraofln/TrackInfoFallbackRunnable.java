package com.velvino.lgucutzuhraofln;

final class TrackInfoFallbackRunnable implements Runnable {

	private final Audioplayer_1598926930_e210f37fb5 player;
	private final AudioItem item;
	
	TrackInfoFallbackRunnable(Audioplayer_1598926930_e210f37fb5 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
		// Same outcome as a track-info result with no info: blank fields for this item, then
		// dialog 2. Here access$5500 runs before the fields are set rather than after.
		player.removeDialog(3);
		Audioplayer_1598926930_e210f37fb5.access$5300(player);
		Audioplayer_1598926930_e210f37fb5.access$5500(player);
		
		player.trackUrl = item.url;
		player.trackTitle = "";
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackDetails = "";
		player.trackFileName = item.fileName;
		Audioplayer_1598926930_e210f37fb5.access$5100(player);
		player.showingPlaybackProps = true;
		
		player.showDialog(2);
	}
}
