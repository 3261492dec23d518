/*
 * Shows the track-info dialog with only the item's title and URL, blanking every other field. It
 * is used where no TrackInfo is available. Unlike the TrackInfo listener, it calls prepareDialog
 * before the fields are filled and infoReady is set.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598929119_1f1830716a$18 implements Runnable {

    final AudioplayerActivity owner;

    final AudioItem audioItem;

    Audioplayer_1598929119_1f1830716a$18(AudioplayerActivity owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        owner.clearTrackInfo();
        owner.prepareDialog();
        owner.infoTitle = audioItem.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = audioItem.url;
        owner.applyTrackInfo();
        owner.infoReady = true;
        owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    };
}
