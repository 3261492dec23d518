package com.velvino.lgucutzuhraofln;

/**
 * Event handler for track info retrieval and subsequent playback
 * 
 */
final class Audioplayer_1598927217_df0abff8e3$17 implements TrackInfoListener {
	/*
	 * Reference to enclosing instance
	 */
	final Audioplayer_1598927217_df0abff8e3 owner;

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
	Audioplayer_1598927217_df0abff8e3$17(final Audioplayer_1598927217_df0abff8e3 theOwner, final AudioItem theItem) {
		this.owner = theOwner;
		this.item = theItem;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onTrackInfoLoaded(TrackInfo info) {
		// Dialog 3 is removed before the player dialog 2 is shown, so the two never appear at the
		// same time.
		this.owner.removeDialog(3);
		Audioplayer_1598927217_df0abff8e3.access$5300(this.owner);
		this.owner.currentTitle = this.item.title;
		// If no track info was found the fields are set to empty strings rather than null, and
		// playback goes ahead with only the title and URL.
		if (info != null) {
			this.owner.currentArtist = info.artist;
			this.owner.currentAlbum = info.album;
			this.owner.currentGenre = info.genre;
		}
		else {
			this.owner.currentArtist = "";
			this.owner.currentAlbum = "";
			this.owner.currentGenre = "";
		}
		this.owner.currentDetails = "";
		this.owner.currentUrl = this.item.url;
		Audioplayer_1598927217_df0abff8e3.access$5100(this.owner);
		// playerActive is set before access$5500 runs, which is the reverse of the order used in
		// $18.
		this.owner.playerActive = true;
		Audioplayer_1598927217_df0abff8e3.access$5500(this.owner);
		this.owner.showDialog(2);
	}
}
