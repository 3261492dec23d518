/*
 * Shows the track-info dialog with only the audio item's title and description, leaving artist,
 * album and comment empty, packaged as a Runnable.
 */
package com.velvino.lgucutzuhraofln;

/**
 * Task to show the track info dialog without fetched details.
 */
final class ShowTrackInfoTask implements Runnable {
    final AudioplayerActivity player;
    final AudioItem item;
    
    ShowTrackInfoTask(AudioplayerActivity player,
                      AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public void run() {
        player.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        player.clearTrackInfo();
        // Here prepareDialog runs before the fields are filled and before infoReady is set, unlike
        // in the TrackInfo callback.
        player.prepareDialog();

        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoComment = "";
        player.infoComment = "";
        player.infoDescription = item.description;
        player.applyTrackInfo();
        player.infoReady = true;
        player.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
