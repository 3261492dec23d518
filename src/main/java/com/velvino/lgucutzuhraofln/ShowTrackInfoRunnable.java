package com.velvino.lgucutzuhraofln;

/**
 * This shows dialog 2 with only the title and source filled in, and the other fields blanked.
 */
final class ShowTrackInfoRunnable
implements Runnable {
	final AudioplayerActivity owner;
	final AudioItem item;

	ShowTrackInfoRunnable(AudioplayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	public final void run() {
		this.owner.removeDialog(3);
		this.owner.clearTrackInfo();
		// Here prepareDialog runs before the fields are set, while TrackInfoCallback calls it after
		// setting them.
		this.owner.prepareDialog();
		String str = this.item.title;
		this.owner.infoTitle = str;
		str = "";
		this.owner.infoArtist = str;
		str = "";
		this.owner.infoAlbum = str;
		str = "";
		this.owner.infoGenre = str;
		str = "";
		this.owner.infoComment = str;
		str = this.item.url;
		this.owner.infoDescription = str;
		this.owner.applyTrackInfo();
		this.owner.infoReady = true;
		this.owner.showDialog(2);
	}
}
