package com.velvino.audioplayer;

final class AudioplayerRefreshRunnable implements Runnable {
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerRefreshRunnable(final AudioplayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {

        owner.removeDialog(3);
        owner.onTrackInfoRequestDone();
        owner.prepareTrackInfoDialog();
        owner.trackTitle = this.item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";

        owner.trackUrl = this.item.url;

        owner.applyTrackInfo();
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }
}
