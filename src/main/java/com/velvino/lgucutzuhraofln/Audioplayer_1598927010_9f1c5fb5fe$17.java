package com.velvino.lgucutzuhraofln;

/**
 * Fills the track info fields for one item when metadata arrives, then swaps dialog 3 for dialog
 * 2.
 */
final class Audioplayer_1598927010_9f1c5fb5fe$17
        implements TrackInfoListener {

    Audioplayer_1598927010_9f1c5fb5fe$17(Audioplayer_1598927010_9f1c5fb5fe audioPlayer,
                                                                        AudioItem audioItem) {
        this.this$0 = audioPlayer;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1598927010_9f1c5fb5fe.access$5300(this.this$0);
        this.this$0.trackInfoTitle = this.val$audioItem.title;
        // A null result still shows the dialog, with artist, album and genre left empty.
        if (null != trackInfo) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoGenre = trackInfo.genre;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoGenre = "";
        }
        this.this$0.trackInfoComment = "";
        // The description always comes from the audio item, not from the returned metadata.
        this.this$0.trackInfoDescription = this.val$audioItem.description;
        Audioplayer_1598927010_9f1c5fb5fe.access$5100(this.this$0);
        this.this$0.trackInfoShown = true;
        Audioplayer_1598927010_9f1c5fb5fe.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }

    final Audioplayer_1598927010_9f1c5fb5fe this$0;
    final AudioItem val$audioItem;

}
