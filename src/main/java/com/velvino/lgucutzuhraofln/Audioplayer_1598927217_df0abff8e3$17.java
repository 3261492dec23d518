package com.velvino.lgucutzuhraofln;

/**
 * Event handler for track info retrieval and subsequent playback
 * 
 */
final class Audioplayer_1598927217_df0abff8e3$17 implements TrackInfoListener {
	/*
	 * Reference to enclosing instance
	 */
	final AudioplayerActivity owner;

	/*
	 * Item the track info belongs to
	 */
	final AudioItem item;

	/**
	 * Constructor
	 * 
	 * @param theOwner
	 * @param theItem
	 */
	Audioplayer_1598927217_df0abff8e3$17(final AudioplayerActivity theOwner, final AudioItem theItem) {
		this.owner = theOwner;
		this.item = theItem;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed before the player dialog 2 is shown, so the two never appear at the
		// same time.
		this.owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		this.owner.clearTrackInfo();
		this.owner.infoTitle = this.item.title;
		// If no track info was found the fields are set to empty strings rather than null, and
		// playback goes ahead with only the title and URL.
		if (info != null) {
			this.owner.infoArtist = info.artist;
			this.owner.infoAlbum = info.album;
			this.owner.infoGenre = info.genre;
		}
		else {
			this.owner.infoArtist = "";
			this.owner.infoAlbum = "";
			this.owner.infoGenre = "";
		}
		this.owner.infoComment = "";
		this.owner.infoDescription = this.item.url;
		this.owner.applyTrackInfo();
		// infoReady is set before prepareDialog runs, which is the reverse of the order used in
		// $18.
		this.owner.infoReady = true;
		this.owner.prepareDialog();
		this.owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
