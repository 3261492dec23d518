/*
 * Fills the activity's track-info fields for one item from its title and URL alone, blanking
 * artist, album, genre and comment, then replaces the loading dialog with the track-info dialog.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

final class AudioplayerRefreshRunnable implements Runnable {
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerRefreshRunnable(final AudioplayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {

        owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        owner.clearTrackInfo();
        owner.prepareDialog();
        owner.infoTitle = this.item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";

        owner.infoDescription = this.item.url;

        owner.applyTrackInfo();
        // The flag is raised only after applyTrackInfo, so it marks info already applied.
        owner.infoReady = true;
        owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
