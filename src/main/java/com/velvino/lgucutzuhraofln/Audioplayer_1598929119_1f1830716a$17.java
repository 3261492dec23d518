package com.velvino.lgucutzuhraofln;

/**
 * Fills the track details from album info and shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1598929119_1f1830716a$17 implements TrackInfoListener {

    final Audioplayer_1598929119_1f1830716a this$0;

    final AudioItem audioItem;

    Audioplayer_1598929119_1f1830716a$17(Audioplayer_1598929119_1f1830716a this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.audioItem = audioItem;
    }

    @Override
    public final void onAlbumInfoLoaded(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        Audioplayer_1598929119_1f1830716a.resetTrackDetails(this$0);
        this$0.trackName = audioItem.title;
        if (trackInfo != null) {
            this$0.albumName = trackInfo.album;
            this$0.artistName = trackInfo.artist;
            this$0.genreName = trackInfo.genre;
        } else {
            this$0.albumName = "";
            this$0.artistName = "";
            this$0.genreName = "";
        }
        this$0.lyrics = "";
        this$0.filePath = audioItem.filePath;
        Audioplayer_1598929119_1f1830716a.updateTrackDisplay(this$0);
        // infoLoaded is set after the display update and before the dialog is prepared and shown.
        this$0.infoLoaded = true;
        Audioplayer_1598929119_1f1830716a.prepareDialog(this$0);
        this$0.showDialog(2);
    };
}
