/*
 * Fallback that shows the track-info dialog without a lookup result: only the item's title and
 * description are filled in, and artist, album, genre and comment are cleared.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598927010_9f1c5fb5fe$18 implements Runnable {

    Audioplayer_1598927010_9f1c5fb5fe$18(AudioplayerActivity audioPlayer,
                                                                        AudioItem audioItem) {
        this.owner = audioPlayer;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        this.owner.clearTrackInfo();
        // Unlike the listener path, this calls prepareDialog before the fields are set.
        this.owner.prepareDialog();
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        this.owner.applyTrackInfo();
        // infoReady is set before showDialog so the dialog is treated as having data, even though
        // most fields are empty.
        this.owner.infoReady = true;
        this.owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }

    final AudioplayerActivity owner;
    final AudioItem item;

}
