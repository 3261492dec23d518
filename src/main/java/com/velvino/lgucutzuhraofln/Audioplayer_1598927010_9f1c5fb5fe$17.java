package com.velvino.lgucutzuhraofln;

/**
 * Fills the track info fields for one item when metadata arrives, then swaps dialog 3 for dialog
 * 2.
 */
final class Audioplayer_1598927010_9f1c5fb5fe$17
        implements TrackInfoListener {

    Audioplayer_1598927010_9f1c5fb5fe$17(AudioplayerActivity audioPlayer,
                                                                        AudioItem audioItem) {
        this.this$0 = audioPlayer;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.infoTitle = this.val$audioItem.title;
        // A null result still shows the dialog, with artist, album and genre left empty.
        if (null != trackInfo) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        // The description always comes from the audio item, not from the returned metadata.
        this.this$0.infoDescription = this.val$audioItem.description;
        this.this$0.applyTrackInfo();
        this.this$0.infoReady = true;
        this.this$0.prepareDialog();
        this.this$0.showDialog(2);
    }

    final AudioplayerActivity this$0;
    final AudioItem val$audioItem;

}
