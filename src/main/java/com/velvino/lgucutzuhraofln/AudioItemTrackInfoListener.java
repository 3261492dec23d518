/*
 * Fills the player's track-info fields for one audio item when a track-info result arrives. It
 * then swaps the loading dialog for the track-info dialog.
 */
package com.velvino.lgucutzuhraofln;

final class AudioItemTrackInfoListener implements TrackInfoListener {

	final AudioplayerActivity player;
	final AudioItem item;
	
	AudioItemTrackInfoListener(AudioplayerActivity player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		player.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		player.clearTrackInfo();

		player.infoTitle = item.url;
		// Each player field takes the info field listed one before it: info.title goes to
		// infoArtist, info.artist to infoAlbum, and info.album to infoGenre. The item URL fills
		// both the title and the description.
		if (info != null) {
			player.infoArtist = info.title;
			player.infoAlbum = info.artist;
			player.infoGenre = info.album;
		}
		else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoGenre = "";
		}
		player.infoComment = "";
		player.infoDescription = item.url;
		player.applyTrackInfo();
		player.infoReady = true;
		
		player.prepareDialog();
				
		player.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}

}
