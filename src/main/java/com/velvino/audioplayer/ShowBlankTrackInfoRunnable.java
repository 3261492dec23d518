/*
 * Runnable that swaps the loading dialog for the track-info dialog, filled only with the item's
 * title and description and with artist, album, genre and comment left blank.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

final class ShowBlankTrackInfoRunnable implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    ShowBlankTrackInfoRunnable(AudioplayerActivity activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        outer.clearTrackInfo();
        outer.prepareDialog();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.applyTrackInfo();
        // Marked ready only after applyTrackInfo, right before the dialog is shown.
        outer.infoReady = true;
        outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
