/*
 * Fills the player's track-info fields from a fetched TrackInfo and the audio item, then swaps the
 * loading dialog for the track-info dialog.
 */
package com.velvino.lgucutzuhraofln;

/**
 * Callback for success or failure of track info.
 */
final class Audioplayer_1598931516_bd7cf15a80$17 implements TrackInfoListener {
    final AudioplayerActivity player;
    final AudioItem item;
    
    Audioplayer_1598931516_bd7cf15a80$17(AudioplayerActivity player,
                     AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        player.clearTrackInfo();

        player.infoTitle = item.title;
        
        // A null trackInfo still opens the dialog, with artist and album left empty and only the
        // item's title and description shown.
        if (trackInfo != null) {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoComment = trackInfo.genre;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoComment = "";
        }
        player.infoComment = "";
        player.infoDescription = item.description;
        player.applyTrackInfo();
        // infoReady is set only after every field has been assigned and applied, just before the
        // dialog is prepared and shown.
        player.infoReady = true;
        player.prepareDialog();
        player.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
