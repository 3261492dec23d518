/*
 * Fallback that shows the track info dialog with only the AudioItem's title and URL filled in, and
 * artist, album, genre and comment blank. Unlike the listener version, prepareDialog runs here
 * before the fields are set.
 */
package com.velvino.lgucutzuhraofln;

final class AudioPlayerTrackInfoRunnable implements Runnable
{
	final AudioplayerActivity activity;
	final AudioItem audioItem;
	
	AudioPlayerTrackInfoRunnable(AudioplayerActivity activity, AudioItem audioItem)
	{
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		activity.clearTrackInfo();
		activity.prepareDialog();
		activity.infoTitle = audioItem.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoDescription = audioItem.url;
		activity.applyTrackInfo();
		activity.infoReady = true;
		activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
