package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598927217_df0abff8e3$18 implements Runnable {
	/*
	 * Reference to the enclosing instance
	 */
	final Audioplayer_1598927217_df0abff8e3 owner;

	/*
	 * Parameter to enclosing method
	 */
	final AudioItem item;

	Audioplayer_1598927217_df0abff8e3$18(final Audioplayer_1598927217_df0abff8e3 theOwner,
			final AudioItem theItem) {
		this.owner = theOwner;
		this.item = theItem;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void run() {
		// This is the fallback path without track info: it clears artist, album and genre and
		// starts playback with the title and URL only.
		this.owner.removeDialog(3);
		Audioplayer_1598927217_df0abff8e3.access$5300(this.owner);
		Audioplayer_1598927217_df0abff8e3.access$5500(this.owner);
		this.owner.currentTitle = this.item.title;
		this.owner.currentArtist = "";
		this.owner.currentAlbum = "";
		this.owner.currentGenre = "";
		this.owner.currentDetails = "";
		this.owner.currentUrl = this.item.url;
		Audioplayer_1598927217_df0abff8e3.access$5100(this.owner);
		// Unlike $17, access$5500 runs before playerActive is set.
		this.owner.playerActive = true;
		this.owner.showDialog(2);
	}
}
