package com.velvino.lgucutzuhraofln;

/**
 * Fills the player's track fields for one item from fetched info and opens the details dialog.
 */
final class AudioplayerTrackInfoCallback implements TrackInfoListener {

		final AudioItem item;
		final Audioplayer_1598929636_b371de08db outer;
		
		AudioplayerTrackInfoCallback(
			final Audioplayer_1598929636_b371de08db outer,
			final AudioItem item) {
			this.outer = outer;
			this.item = item;
		}
		
		@Override public final void onTrackInfo(final TrackInfo trackInfo) {
			// Dialog 3 is closed before dialog 2 opens.
			outer.removeDialog(3);
			outer.resetPlayback();
			outer.trackTitle = item.title;
			if (trackInfo != null) {
				outer.trackArtist = trackInfo.artist;
				outer.trackAlbum = trackInfo.album;
				outer.trackYear = trackInfo.year;
			} else {
				outer.trackArtist = "";
				outer.trackAlbum = "";
				outer.trackYear = "";
			}
			outer.trackComment = "";
			outer.trackDescription = item.description;
			outer.updateDisplay();
			outer.showTrackDetails = true;
			outer.clearPlayback();
			outer.showDialog(2);
		}
	}
