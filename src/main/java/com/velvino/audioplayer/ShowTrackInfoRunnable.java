/*
 * Shows the track info dialog for an item using only its title and type, with artist, album, genre
 * and comment left blank, after closing the loading progress dialog.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

final class ShowTrackInfoRunnable implements Runnable
{
	final AudioItem item;
	final AudioplayerActivity owner;

	/** Constructor. */
	ShowTrackInfoRunnable(AudioplayerActivity owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void run()
	{
		owner.removeDialog(AudioplayerActivity.DIALOG_LOADING); // progress dialog
		owner.clearTrackInfo();
		owner.prepareDialog();
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoDescription = item.type;
		owner.applyTrackInfo();

		// Set the track info view visible
		owner.infoReady = true;
		owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO); // track info dialog
	}
}
