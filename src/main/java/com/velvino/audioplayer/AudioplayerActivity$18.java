/*
 * Shows the track-info dialog with only the item's title and description, leaving the other track
 * fields empty, after dropping the loading dialog.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

/**
 * Shows the track dialog of the player activity without any retrieved track details.
 */
final class AudioplayerActivity$18 implements Runnable {

    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        activity.clearTrackInfo();
        // Here the dialog is prepared before the fields are set and before infoReady turns true.
        activity.prepareDialog();

        activity.infoTitle = this.item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = this.item.description;
        activity.applyTrackInfo();
        activity.infoReady = true;
        activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
