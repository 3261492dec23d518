package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598933809_4cee98cf86$17
	implements TrackInfoListener {

	Audioplayer_1598933809_4cee98cf86$17(AudioplayerActivity this$0, AudioItem item) { this.this$0 = this$0; val$item = item; }

	/**
	 * Fills the info fields from the looked-up track, blanking artist, album and genre when none
	 * was found, then swaps dialog 3 for dialog 2.
	 */
	@Override
    public final void onTrackInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3); 
		this$0.clearTrackInfo(); 
		this$0.infoTitle = val$item.title; 
		if (trackInfo != null) { 
			this$0.infoArtist = trackInfo.artist; 
			this$0.infoAlbum = trackInfo.album; 
			this$0.infoGenre = trackInfo.genre; 
		} else {
			this$0.infoArtist = ""; 
			this$0.infoAlbum = ""; 
			this$0.infoGenre = "";
		} 
		this$0.infoComment = ""; 
		this$0.infoDescription = val$item.description; 
		this$0.applyTrackInfo(); 
		this$0.infoReady = true; 
		this$0.prepareDialog(); 
		// Shown only after every info field is set, so the dialog never displays values from a
		// previous track.
		this$0.showDialog(2);
	}

	final AudioplayerActivity this$0;
	final AudioItem val$item;
}
