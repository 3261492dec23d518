/*
 * Shows the track-info dialog using only the audio item's title and description, with artist,
 * album, genre and comment left blank, after closing the loading dialog and marking the info as
 * ready.
 */
package com.velvino.lgucutzuhraofln;

	final class Audioplayer_1598929575_07de519b17_ShowInfoRunnable implements
			Runnable {
		private final AudioItem item;
		private final AudioplayerActivity outer;

		Audioplayer_1598929575_07de519b17_ShowInfoRunnable(
				AudioplayerActivity outer, AudioItem item) {
			super();
			this.outer = outer;
			this.item = item;
		}

		@Override
		public final void run() {
			outer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
			outer.clearTrackInfo();
			// prepareDialog runs here before the fields are set, while the track-info listener
			// calls it after applyTrackInfo.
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
