package com.velvino.lgucutzuhraofln;

/**
 * Same result as a null track info: shows the item's title and description with the other fields
 * blank.
 */
final class AudioplayerTrackInfoRunnable implements Runnable {

		final AudioItem item;
		final Audioplayer_1598929636_b371de08db outer;
		
		AudioplayerTrackInfoRunnable(
			final Audioplayer_1598929636_b371de08db outer,
			final AudioItem item) {
			this.outer = outer;
			this.item = item;
		}
		
		@Override
		public final void run() {
			outer.removeDialog(3);
			outer.resetPlayback();
			// Here playback is cleared before the fields are set and the display is updated.
			outer.clearPlayback();
			outer.trackTitle = item.title;
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
			outer.trackComment = "";
			outer.trackDescription = item.description;
			outer.updateDisplay();
			outer.showTrackDetails = true;
			outer.showDialog(2);
		}
	}
