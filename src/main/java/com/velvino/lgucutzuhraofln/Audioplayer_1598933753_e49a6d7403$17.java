/*
 * Like the other track info listener, this fills the activity's info fields and shows the info
 * dialog, but its last line is the track's URL instead of its description. The genre line takes
 * trackInfo.year. A null trackInfo leaves the tag lines empty, so only the URL follows the title.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598933753_e49a6d7403$17 implements TrackInfoListener {

    final AudioplayerActivity audioPlayer;
    final AudioItem item;

    Audioplayer_1598933753_e49a6d7403$17(AudioplayerActivity activity, AudioItem item) {
        audioPlayer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        audioPlayer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        audioPlayer.clearTrackInfo();
        audioPlayer.infoTitle = item.title;
        if (trackInfo != null)
        {
            audioPlayer.infoArtist = trackInfo.artist;
            audioPlayer.infoAlbum = trackInfo.album;
            audioPlayer.infoGenre = trackInfo.year;
        } else
        {
            audioPlayer.infoArtist = "";
            audioPlayer.infoAlbum = "";
            audioPlayer.infoGenre = "";
        }
        audioPlayer.infoComment = "";
        audioPlayer.infoDescription = item.url;
        audioPlayer.applyTrackInfo();
        // Set before prepareDialog and showDialog so that onCreateDialog returns a dialog.
        audioPlayer.infoReady = true;
        audioPlayer.prepareDialog();
        audioPlayer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
