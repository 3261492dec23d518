/*
 * Replaces the loading dialog with the track info dialog for one item. It shows only the item's
 * title, with its URL as the description, and blanks artist, album, genre and comment.
 */
package com.velvino.lgucutzuhraofln;

final class ItemRefreshRunnable implements Runnable
{
	final AudioplayerActivity owner;
	final AudioItem item;

	ItemRefreshRunnable(AudioplayerActivity owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		owner.clearTrackInfo();
		owner.prepareDialog();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = item.url;
        owner.applyTrackInfo();
        // infoReady is set only after applyTrackInfo has taken the new values, and before the
        // dialog is shown.
        owner.infoReady = true;
        owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
