package com.velvino.lgucutzuhraofln;

final class AudioItemTrackInfoListener implements TrackInfoListener {

	final Audioplayer_1598926930_e210f37fb5 player;
	final AudioItem item;
	
	AudioItemTrackInfoListener(Audioplayer_1598926930_e210f37fb5 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dismisses dialog 3 before the track properties are filled in and dialog 2 is shown.
		player.removeDialog(3);
		Audioplayer_1598926930_e210f37fb5.access$5300(player);

		player.trackUrl = item.url;
		if (info != null) {
			player.trackTitle = info.title;
			player.trackArtist = info.artist;
			player.trackAlbum = info.album;
		}
		else {
			// Without track info the fields are blanked so values from a previous track are not
			// shown.
			player.trackTitle = "";
			player.trackArtist = "";
			player.trackAlbum = "";
		}
		player.trackDetails = "";
		player.trackFileName = item.fileName;
		Audioplayer_1598926930_e210f37fb5.access$5100(player);
		player.showingPlaybackProps = true;
		
		Audioplayer_1598926930_e210f37fb5.access$5500(player);
				
		player.showDialog(2);
	}

}
