/*
 * Shows the info dialog for one item with only its title and description, after it removes the
 * loading dialog.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598931944_f3a011782a$18 implements Runnable {
	final AudioplayerActivity owner;
	final AudioItem item;

	Audioplayer_1598931944_f3a011782a$18(AudioplayerActivity activity, AudioItem audioitem) {
		owner = activity;
		item = audioitem;
	}

	@Override
	public final void run() {
		owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		owner.clearTrackInfo();
		// Unlike the lookup callback, this one calls prepareDialog before it sets the fields
		// rather than after.
		owner.prepareDialog();
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		owner.applyTrackInfo();
		owner.infoReady = true;
		owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
