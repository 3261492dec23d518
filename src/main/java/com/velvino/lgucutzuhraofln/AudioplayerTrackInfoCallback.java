/*
 * Track-info listener for one audio item. On a result it dismisses the loading dialog and resets
 * the activity's info fields. It refills them from the item and the track info, or blanks them
 * when the info is null. It then applies them, marks them ready, prepares the dialog and shows the
 * track info dialog.
 */
package com.velvino.lgucutzuhraofln;

final class AudioplayerTrackInfoCallback implements TrackInfoListener {

		final AudioItem item;
		final AudioplayerActivity outer;
		
		AudioplayerTrackInfoCallback(
			final AudioplayerActivity outer,
			final AudioItem item) {
			this.outer = outer;
			this.item = item;
		}
		
		@Override public final void onTrackInfo(final TrackInfo trackInfo) {
			outer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
			outer.clearTrackInfo();
			outer.infoTitle = item.title;
			if (trackInfo != null) {
				outer.infoArtist = trackInfo.artist;
				outer.infoAlbum = trackInfo.album;
				outer.infoGenre = trackInfo.year;
			} else {
				outer.infoArtist = "";
				outer.infoAlbum = "";
				outer.infoGenre = "";
			}
			outer.infoComment = "";
			outer.infoDescription = item.description;
			outer.applyTrackInfo();
			outer.infoReady = true;
			outer.prepareDialog();
			outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
		}
	}
