/*
 * Runnable run on the activity that closes the loading dialog and shows the track-info dialog
 * filled only from the audio item's title and description, with artist, album, genre and comment
 * left empty.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

final class AudioplayerClearTrackInfo implements Runnable {

    final AudioplayerActivity owner;
    final AudioItem audioItem;

    AudioplayerClearTrackInfo(AudioplayerActivity activity, AudioItem audioItem) {
        owner = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        owner.clearTrackInfo();
        // prepareDialog runs here before the fields are filled, whereas the track-info listener
        // calls it after applyTrackInfo.
        owner.prepareDialog();
        owner.infoTitle = audioItem.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = audioItem.description;
        owner.applyTrackInfo();
        owner.infoReady = true;
        owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
