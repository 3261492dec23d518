/*
 * Runnable that shows the track info dialog for one item using only the item's title and
 * description, with the other fields blank. Unlike the callback, it calls prepareDialog before
 * filling and applying the fields.
 */
package com.velvino.lgucutzuhraofln;

final class AudioplayerTrackInfoRunnable implements Runnable {

		final AudioItem item;
		final AudioplayerActivity outer;
		
		AudioplayerTrackInfoRunnable(
			final AudioplayerActivity outer,
			final AudioItem item) {
			this.outer = outer;
			this.item = item;
		}
		
		@Override
		public final void run() {
			outer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
			outer.clearTrackInfo();
			outer.prepareDialog();
			outer.infoTitle = item.title;
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
			outer.infoComment = "";
			outer.infoDescription = item.description;
			outer.applyTrackInfo();
			outer.infoReady = true;
			outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
		}
	}
