package com.velvino.lgucutzuhraofln;

final class TrackInfoCallback implements TrackInfoListener {
	final AudioplayerActivity owner;
	final AudioItem item;
	
	TrackInfoCallback(AudioplayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		String title, artist;
		
		owner.removeDialog(3);
		owner.clearTrackInfo();
		title = this.item.title;
		owner.infoTitle = title;
		if (trackInfo != null) {
			artist = trackInfo.artist;
			owner.infoArtist = artist;
			artist = trackInfo.album;
			owner.infoAlbum = artist;
			artist = trackInfo.genre;
			owner.infoGenre = artist;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		artist = "";
		owner.infoComment = artist;
		artist = this.item.url;
		owner.infoDescription = artist;
		owner.applyTrackInfo();
		// The flag is set before showDialog(2), presumably so the dialog content can rely on it.
		owner.infoReady = true;
		owner.prepareDialog();
		owner.showDialog(2);
	}
}
