package com.velvino.lgucutzuhraofln;

final class AudioPlayerTrackInfoListener implements TrackInfoListener
{
	final AudioPlayerActivity activity;
	final AudioItem audioItem;
	
	AudioPlayerTrackInfoListener(AudioPlayerActivity activity, AudioItem audioItem)
	{
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Dialog 3 is removed before dialog 2 is shown with the fresh fields.
		activity.removeDialog(3);
		AudioPlayerActivity.resetTrackInfo(activity);
		activity.infoTitle = audioItem.title;
		// A null trackInfo still opens the dialog, with empty artist, album and details.
		if (trackInfo != null)
		{
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoDetails = trackInfo.details;
		}
		else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoDetails = "";
		}
		activity.infoNotes = "";
		activity.infoFileName = audioItem.fileName;
		AudioPlayerActivity.updatePlaybackState(activity);
		// The ready flag is set only after every field is filled and before the dialog is
		// prepared.
		activity.trackInfoReady = true;
		AudioPlayerActivity.prepareDialog(activity);
		activity.showDialog(2);
	}
}
