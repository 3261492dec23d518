package com.velvino.lgucutzuhraofln;

/**
 * Shows the info dialog with only the title and file name known, and the other fields left empty.
 */
final class AudioPlayerTrackInfoRunnable implements Runnable
{
	final AudioPlayerActivity activity;
	final AudioItem audioItem;
	
	AudioPlayerTrackInfoRunnable(AudioPlayerActivity activity, AudioItem audioItem)
	{
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		AudioPlayerActivity.resetTrackInfo(activity);
		AudioPlayerActivity.prepareDialog(activity);
		activity.infoTitle = audioItem.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoDetails = "";
		activity.infoNotes = "";
		activity.infoFileName = audioItem.fileName;
		AudioPlayerActivity.updatePlaybackState(activity);
		// Set before showDialog, so the dialog is built from the fields filled just above.
		activity.trackInfoReady = true;
		activity.showDialog(2);
	}
}
