package com.velvino.lgucutzuhraofln;

final class TrackInfoDialogListener implements TrackInfoListener
{
	final AudioplayerActivity audioplayer;
	final AudioItem item;

	TrackInfoDialogListener(AudioplayerActivity player, AudioItem audioItem)
	{
		audioplayer = player;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Closes dialog 3 before showing dialog 2 with the fetched details.
		audioplayer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		audioplayer.clearTrackInfo();
		audioplayer.infoTitle = item.title;

		// When trackInfo is null, artist, album and genre are cleared so values from an earlier
		// track are not shown.
		if(trackInfo != null)
		{
			audioplayer.infoArtist = trackInfo.artist;
			audioplayer.infoAlbum = trackInfo.album;
			audioplayer.infoGenre = trackInfo.genre;
		} else
		{
			audioplayer.infoArtist = "";
			audioplayer.infoAlbum = "";
			audioplayer.infoGenre = "";
		}
		audioplayer.infoComment = "";
		audioplayer.infoDescription = item.description;
		audioplayer.applyTrackInfo();
		// Set before prepareDialog runs, unlike DialogRunnable, which calls it first.
		audioplayer.infoReady = true;
		audioplayer.prepareDialog();
		audioplayer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
