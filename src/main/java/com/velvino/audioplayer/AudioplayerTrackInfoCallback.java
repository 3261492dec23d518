package com.velvino.audioplayer;

final class AudioplayerTrackInfoCallback implements TrackInfoListener {
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerTrackInfoCallback(final AudioplayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {

        // Dialog 3 is dismissed before dialog 2 is shown, so both are never up together.
        owner.removeDialog(3);
        owner.onTrackInfoRequestDone();
        owner.trackTitle = this.item.title;

        if (info != null) {
            owner.trackArtist = info.artist;
            owner.trackAlbum = info.album;
            owner.trackGenre = info.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        owner.trackComment = "";

        owner.trackUrl = this.item.url;

        owner.applyTrackInfo();
        // The ready flag is set before the dialog is prepared and shown, which then read the
        // fields just filled.
        owner.trackInfoReady = true;
        owner.prepareTrackInfoDialog();
        owner.showDialog(2);
    }
}
