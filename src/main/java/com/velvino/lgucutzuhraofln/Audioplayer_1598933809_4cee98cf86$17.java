/*
 * Track-info callback for one audio item. It closes the loading dialog and fills the activity's
 * info fields from the item and the returned TrackInfo, then shows the track-info dialog.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598933809_4cee98cf86$17
	implements TrackInfoListener {

	Audioplayer_1598933809_4cee98cf86$17(AudioplayerActivity owner, AudioItem item) { this.owner = owner; this.item = item; }

	@Override
    public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(AudioplayerActivity.DIALOG_LOADING); 
		owner.clearTrackInfo(); 
		owner.infoTitle = item.title; 
		// A null result still shows the dialog, with artist, album and genre left empty.
		if (trackInfo != null) { 
			owner.infoArtist = trackInfo.artist; 
			owner.infoAlbum = trackInfo.album; 
			owner.infoGenre = trackInfo.genre; 
		} else {
			owner.infoArtist = ""; 
			owner.infoAlbum = ""; 
			owner.infoGenre = "";
		} 
		owner.infoComment = ""; 
		owner.infoDescription = item.description; 
		owner.applyTrackInfo(); 
		// Marked ready only after applyTrackInfo has run.
		owner.infoReady = true; 
		owner.prepareDialog(); 
		owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}

	final AudioplayerActivity owner;
	final AudioItem item;
}
