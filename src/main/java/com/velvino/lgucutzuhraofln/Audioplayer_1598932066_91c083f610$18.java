/*
 * Runnable that shows the track-info dialog for one audio item with only its title and URL filled
 * in, leaving artist, album, genre and comment blank.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598932066_91c083f610$18 implements Runnable {
    final AudioplayerActivity audioPlayer;
    final AudioItem item;
    
	Audioplayer_1598932066_91c083f610$18(AudioplayerActivity player, AudioItem audioitem)
	{
		audioPlayer = player;
		item = audioitem;
	}

	
	@Override
    public final void run()
    {
        audioPlayer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        audioPlayer.clearTrackInfo();
        // Here prepareDialog runs before the info fields are filled; applyTrackInfo and infoReady
        // follow, and only then is the dialog shown.
        audioPlayer.prepareDialog();
        audioPlayer.infoTitle = item.title;
        audioPlayer.infoArtist = "";
        audioPlayer.infoAlbum = "";
        audioPlayer.infoGenre = "";
        audioPlayer.infoComment = "";
        audioPlayer.infoDescription = item.url;
        audioPlayer.applyTrackInfo();
        audioPlayer.infoReady = true;
        audioPlayer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
