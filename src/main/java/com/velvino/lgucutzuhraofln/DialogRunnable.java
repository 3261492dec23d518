/*
 * Shows the track info dialog for an audio item using only its title and description, after
 * closing the loading dialog and blanking artist, album, genre and comment.
 */
package com.velvino.lgucutzuhraofln;

final class DialogRunnable implements Runnable
{
	final AudioplayerActivity audioplayer;
	final AudioItem item;

	DialogRunnable(AudioplayerActivity player, AudioItem audioItem)
	{
		audioplayer = player;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		audioplayer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		audioplayer.clearTrackInfo();
		audioplayer.prepareDialog();
		audioplayer.infoTitle = item.title;
		audioplayer.infoArtist = "";
		audioplayer.infoAlbum = "";
		audioplayer.infoGenre = "";
		audioplayer.infoComment = "";
		audioplayer.infoDescription = item.description;
		audioplayer.applyTrackInfo();
		// Set only after applyTrackInfo has copied the fields in, just before the dialog is shown.
		audioplayer.infoReady = true;
		audioplayer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
