/*
 * Shows the track-info dialog for an item without fetched info. The loading dialog is removed,
 * only the title and description are filled from the item, and every other field is blank. Unlike
 * the listener path, prepareDialog runs here before the fields are set.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598929177_4e196e16e9$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1598929177_4e196e16e9$18(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        activity.clearTrackInfo();
        activity.prepareDialog();
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.title;
        activity.applyTrackInfo();
        activity.infoReady = true;
        activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
