/*
 * Fills the owning activity's track-info fields from the AudioItem alone, with artist, album,
 * genre and comment blank and the item's URL as the description. It then closes the loading dialog
 * and shows the track-info dialog.
 */
package com.velvino.lgucutzuhraofln;

final class ShowTrackInfoRunnable
implements Runnable {
	final AudioplayerActivity owner;
	final AudioItem item;

	ShowTrackInfoRunnable(AudioplayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	public final void run() {
		this.owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		this.owner.clearTrackInfo();
		// Here prepareDialog runs before the fields are set, while TrackInfoCallback calls it after
		// setting them.
		this.owner.prepareDialog();
		this.owner.infoTitle = this.item.title;
		this.owner.infoArtist = "";
		this.owner.infoAlbum = "";
		this.owner.infoGenre = "";
		this.owner.infoComment = "";
		this.owner.infoDescription = this.item.url;
		this.owner.applyTrackInfo();
		// infoReady is set only after applyTrackInfo and before the dialog is shown.
		this.owner.infoReady = true;
		this.owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
