package com.velvino.lgucutzuhraofln;

/**
 * Fills the track details from album info and shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1598929119_1f1830716a$17 implements TrackInfoListener {

    final AudioplayerActivity this$0;

    final AudioItem audioItem;

    Audioplayer_1598929119_1f1830716a$17(AudioplayerActivity this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        this$0.infoTitle = audioItem.title;
        if (trackInfo != null) {
            this$0.infoArtist = trackInfo.album;
            this$0.infoAlbum = trackInfo.artist;
            this$0.infoGenre = trackInfo.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = audioItem.url;
        this$0.applyTrackInfo();
        // infoLoaded is set after the display update and before the dialog is prepared and shown.
        this$0.infoReady = true;
        this$0.prepareDialog();
        this$0.showDialog(2);
    };
}
