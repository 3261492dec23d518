package com.velvino.lgucutzuhraofln;

/**
 * Shows the track info dialog with only title and description, used when no metadata is available.
 */
final class Audioplayer_1598927010_9f1c5fb5fe$18 implements Runnable {

    Audioplayer_1598927010_9f1c5fb5fe$18(AudioplayerActivity audioPlayer,
                                                                        AudioItem audioItem) {
        this.this$0 = audioPlayer;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        // Unlike the listener path, this calls access$5500 before the fields are set.
        this.this$0.prepareDialog();
        this.this$0.infoTitle = this.val$audioItem.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$audioItem.description;
        this.this$0.applyTrackInfo();
        this.this$0.infoReady = true;
        this.this$0.showDialog(2);
    }

    final AudioplayerActivity this$0;
    final AudioItem val$audioItem;

}
