/*
 * Fills the owning activity's track-info fields from the item and the fetched TrackInfo, then
 * swaps the loading dialog for the track-info dialog. A null TrackInfo blanks the artist, album
 * and genre fields. infoReady is set after applyTrackInfo and before the dialog is prepared and
 * shown.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598929119_1f1830716a$17 implements TrackInfoListener {

    final AudioplayerActivity owner;

    final AudioItem audioItem;

    Audioplayer_1598929119_1f1830716a$17(AudioplayerActivity owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        owner.clearTrackInfo();
        owner.infoTitle = audioItem.title;
        // The description always shows the item URL, and the comment is always blank, whatever
        // TrackInfo holds.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.album;
            owner.infoAlbum = trackInfo.artist;
            owner.infoGenre = trackInfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = audioItem.url;
        owner.applyTrackInfo();
        // infoReady is set after the display update and before the dialog is prepared and shown.
        owner.infoReady = true;
        owner.prepareDialog();
        owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    };
}
