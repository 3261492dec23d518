/*
 * Fallback that shows the track-info dialog for one item without looked-up details, using only the
 * item's title and description.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598933809_4cee98cf86$18
	implements Runnable {

	Audioplayer_1598933809_4cee98cf86$18(AudioplayerActivity activity, AudioItem item) { owner = activity; this.item = item; }

	@Override
    public final void run() {
		owner.removeDialog(AudioplayerActivity.DIALOG_LOADING); 
		owner.clearTrackInfo(); 
		owner.prepareDialog(); 
		owner.infoTitle = item.title; 
		// The fields that would come from a lookup are set to empty strings, as when a lookup
		// returns no result.
		owner.infoArtist = ""; 
		owner.infoAlbum = ""; 
		owner.infoGenre = ""; 
		owner.infoComment = ""; 
		owner.infoDescription = item.description; 
		owner.applyTrackInfo(); 
		owner.infoReady = true; 
		owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}

	final AudioplayerActivity owner;
	final AudioItem item;
}
