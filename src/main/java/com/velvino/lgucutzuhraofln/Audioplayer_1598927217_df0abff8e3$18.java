/*
 * Shows the track info dialog for one audio item without fetched metadata: the loading dialog is
 * removed, the title and URL come from the item, and artist, album, genre and comment are set
 * empty.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598927217_df0abff8e3$18 implements Runnable {
	/*
	 * Reference to the enclosing instance
	 */
	final AudioplayerActivity owner;

	/*
	 * Parameter to enclosing method
	 */
	final AudioItem item;

	Audioplayer_1598927217_df0abff8e3$18(final AudioplayerActivity theOwner,
			final AudioItem theItem) {
		this.owner = theOwner;
		this.item = theItem;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void run() {
		this.owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		// Fields are cleared first and then all reassigned below before applyTrackInfo is called.
		this.owner.clearTrackInfo();
		this.owner.prepareDialog();
		this.owner.infoTitle = this.item.title;
		this.owner.infoArtist = "";
		this.owner.infoAlbum = "";
		this.owner.infoGenre = "";
		this.owner.infoComment = "";
		this.owner.infoDescription = this.item.url;
		this.owner.applyTrackInfo();
		// Unlike $17, prepareDialog runs before infoReady is set.
		this.owner.infoReady = true;
		this.owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
