package com.velvino.lgucutzuhraofln;

/**
 * Shows the track info dialog with only title and description, used when no metadata is available.
 */
final class Audioplayer_1598927010_9f1c5fb5fe$18 implements Runnable {

    Audioplayer_1598927010_9f1c5fb5fe$18(Audioplayer_1598927010_9f1c5fb5fe audioPlayer,
                                                                        AudioItem audioItem) {
        this.this$0 = audioPlayer;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1598927010_9f1c5fb5fe.access$5300(this.this$0);
        // Unlike the listener path, this calls access$5500 before the fields are set.
        Audioplayer_1598927010_9f1c5fb5fe.access$5500(this.this$0);
        this.this$0.trackInfoTitle = this.val$audioItem.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoGenre = "";
        this.this$0.trackInfoComment = "";
        this.this$0.trackInfoDescription = this.val$audioItem.description;
        Audioplayer_1598927010_9f1c5fb5fe.access$5100(this.this$0);
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }

    final Audioplayer_1598927010_9f1c5fb5fe this$0;
    final AudioItem val$audioItem;

}
