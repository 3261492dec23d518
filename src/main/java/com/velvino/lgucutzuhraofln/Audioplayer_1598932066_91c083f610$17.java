/*
 * Track-info callback tied to one activity and one audio item: it closes the loading dialog,
 * resets the activity's info fields and fills them from the item and the returned TrackInfo, then
 * shows the track-info dialog.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598932066_91c083f610$17 implements TrackInfoListener {
    final AudioplayerActivity audioPlayer;
    final AudioItem item;
    
	Audioplayer_1598932066_91c083f610$17(AudioplayerActivity player, AudioItem audioitem)
	{
		audioPlayer = player;
		item = audioitem;
	}

	
	@Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        audioPlayer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        audioPlayer.clearTrackInfo();
        audioPlayer.infoTitle = item.title;
        // A null TrackInfo still shows the dialog, with artist, album and genre blank; the title
        // always comes from the item and the description from its URL.
        if(trackInfo != null)
        {
            audioPlayer.infoArtist = trackInfo.artist;
            audioPlayer.infoAlbum = trackInfo.album;
            audioPlayer.infoGenre = trackInfo.genre;
        } else
        {
            audioPlayer.infoArtist = "";
            audioPlayer.infoAlbum = "";
            audioPlayer.infoGenre = "";
        }
        audioPlayer.infoComment = "";
        audioPlayer.infoDescription = item.url;
        audioPlayer.applyTrackInfo();
        // infoReady is set only after applyTrackInfo, and before prepareDialog and showDialog run.
        audioPlayer.infoReady = true;
        audioPlayer.prepareDialog();
        audioPlayer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
