/*
 * Fills the activity's track-info fields for an item and shows the track-info dialog in place of
 * the loading dialog. Title and description both come from the item; artist, album and genre come
 * from the fetched info, or are blank when it is null.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598929177_4e196e16e9$17 implements TrackInfoListener {
    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1598929177_4e196e16e9$17(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        activity.clearTrackInfo();
        activity.infoTitle = item.title;
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoGenre = trackInfo.title;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.title;
        activity.applyTrackInfo();
        // infoReady is set only after applyTrackInfo, just before the dialog is prepared and
        // shown.
        activity.infoReady = true;
        activity.prepareDialog();
        activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
