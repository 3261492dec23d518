/*
 * Receives track info for one audio item and puts it into the activity. Title and description come
 * from the item, and artist, album and genre come from the info or stay empty when it is null. The
 * track-info dialog then replaces the loading dialog.
 */
package com.velvino.lgucutzuhraofln;

	final class Audioplayer_1598929575_07de519b17_TrackInfoListener implements
			TrackInfoListener {
		private final AudioplayerActivity outer;
		private final AudioItem item;

		Audioplayer_1598929575_07de519b17_TrackInfoListener(
				AudioplayerActivity outer, AudioItem item) {
			super();
			this.outer = outer;
			this.item = item;
		}

		@Override
		public final void onTrackInfo(TrackInfo info) {
			outer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
			outer.clearTrackInfo();

			outer.infoTitle = item.title;
			// A null info still yields a dialog, with only the title and description filled in.
			if (info != null) {
				outer.infoArtist = info.artist;
				outer.infoAlbum = info.album;
				outer.infoGenre = info.genre;
			} else {
				outer.infoArtist = "";
				outer.infoAlbum = "";
				outer.infoGenre = "";
			}
			// The comment is always blanked, because this listener reads only artist, album and
			// genre from TrackInfo.
			outer.infoComment = "";
			outer.infoDescription = item.description;

			outer.applyTrackInfo();
			outer.infoReady = true;
			outer.prepareDialog();
			outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
		}
	}
