/*
 * Shows the info dialog for one item once a track-info lookup returns, filling the owner's fields
 * after it removes the loading dialog.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598931944_f3a011782a$17 implements TrackInfoListener {
	final AudioplayerActivity owner;
	final AudioItem item;

	Audioplayer_1598931944_f3a011782a$17(AudioplayerActivity activity, AudioItem audioitem) {
		owner = activity;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		owner.clearTrackInfo();
		owner.infoTitle = item.title;
		// A null result leaves artist, album and genre empty; the genre field takes the result's
		// year, while title and description always come from the item.
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoGenre = trackInfo.year;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoDescription = item.description;
		owner.applyTrackInfo();
		owner.infoReady = true;
		owner.prepareDialog();
		owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
