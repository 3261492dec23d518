/*
 * Fills the owning activity's track-info fields for one AudioItem from a TrackInfo result, then
 * shows the track-info dialog in place of the loading dialog. The title and description (the
 * item's URL) always come from the item.
 */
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
		owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		owner.clearTrackInfo();
		owner.infoTitle = this.item.title;
		// A null result still produces the dialog, with artist, album and genre left blank.
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoGenre = trackInfo.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoDescription = this.item.url;
		owner.applyTrackInfo();
		owner.infoReady = true;
		owner.prepareDialog();
		owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
