/*
 * Fills the activity's track info fields when a lookup reports back, then shows the track info
 * dialog. The title and description always come from the AudioItem's title and URL. Artist, album
 * and genre come from the TrackInfo, or are blank when it is null. infoReady is set after
 * applyTrackInfo and before prepareDialog and showDialog run.
 */
package com.velvino.lgucutzuhraofln;

final class AudioPlayerTrackInfoListener implements TrackInfoListener
{
	final AudioplayerActivity activity;
	final AudioItem audioItem;
	
	AudioPlayerTrackInfoListener(AudioplayerActivity activity, AudioItem audioItem)
	{
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		activity.clearTrackInfo();
		activity.infoTitle = audioItem.title;
		if (trackInfo != null)
		{
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoGenre = trackInfo.genre;
		}
		else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoDescription = audioItem.url;
		activity.applyTrackInfo();
		activity.infoReady = true;
		activity.prepareDialog();
		activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
