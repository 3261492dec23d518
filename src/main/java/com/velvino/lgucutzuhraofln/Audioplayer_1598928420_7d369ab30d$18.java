/*
 * Runnable that shows the track info dialog for an item using only the item's own title and url.
 * Artist, album, genre and comment are left empty, and the loading dialog is removed first.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598928420_7d369ab30d$18 implements Runnable {

    final AudioplayerActivity owner;
    final AudioItem item;

    /**
     * Constructor for this runnable helper class.
     */
    Audioplayer_1598928420_7d369ab30d$18(AudioplayerActivity owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        owner.clearTrackInfo();
        owner.prepareDialog();

        // Show the item without any fetched track info.
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = item.url;
        owner.applyTrackInfo();
        owner.infoReady = true;
        owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
