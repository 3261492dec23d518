/*
 * Track-info callback for one item: it swaps the loading dialog for the track-info dialog, filled
 * from the item's title and description and from the lookup result.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598927010_9f1c5fb5fe$17
        implements TrackInfoListener {

    Audioplayer_1598927010_9f1c5fb5fe$17(AudioplayerActivity audioPlayer,
                                                                        AudioItem audioItem) {
        this.owner = audioPlayer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        this.owner.clearTrackInfo();
        this.owner.infoTitle = this.item.title;
        // A null result still shows the dialog, with artist, album and genre set to empty strings
        // rather than left over from earlier.
        if (null != trackInfo) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        // The fields are applied and infoReady is set before prepareDialog and showDialog, so the
        // dialog is built from this item's values.
        this.owner.applyTrackInfo();
        this.owner.infoReady = true;
        this.owner.prepareDialog();
        this.owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }

    final AudioplayerActivity owner;
    final AudioItem item;

}
