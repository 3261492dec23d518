package com.velvino.lgucutzuhraofln;

/**
 * Fallback that shows dialog 2 with only the title and file path, with album, artist, genre and
 * lyrics left empty.
 */
final class Audioplayer_1598929119_1f1830716a$18 implements Runnable {

    final Audioplayer_1598929119_1f1830716a this$0;

    final AudioItem audioItem;

    Audioplayer_1598929119_1f1830716a$18(Audioplayer_1598929119_1f1830716a this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1598929119_1f1830716a.resetTrackDetails(this$0);
        // Unlike the album info listener, the dialog is prepared before the fields are filled in.
        Audioplayer_1598929119_1f1830716a.prepareDialog(this$0);
        this$0.trackName = audioItem.title;
        this$0.albumName = "";
        this$0.artistName = "";
        this$0.genreName = "";
        this$0.lyrics = "";
        this$0.filePath = audioItem.filePath;
        Audioplayer_1598929119_1f1830716a.updateTrackDisplay(this$0);
        this$0.infoLoaded = true;
        this$0.showDialog(2);
    };
}
