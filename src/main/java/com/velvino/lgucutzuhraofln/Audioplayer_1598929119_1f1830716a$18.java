package com.velvino.lgucutzuhraofln;

/**
 * Fallback that shows dialog 2 with only the title and file path, with album, artist, genre and
 * lyrics left empty.
 */
final class Audioplayer_1598929119_1f1830716a$18 implements Runnable {

    final AudioplayerActivity this$0;

    final AudioItem audioItem;

    Audioplayer_1598929119_1f1830716a$18(AudioplayerActivity this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        // Unlike the album info listener, the dialog is prepared before the fields are filled in.
        this$0.prepareDialog();
        this$0.infoTitle = audioItem.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = audioItem.url;
        this$0.applyTrackInfo();
        this$0.infoReady = true;
        this$0.showDialog(2);
    };
}
