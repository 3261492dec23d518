package com.velvino.audioplayer;

/**
 * Fills in the activity's track fields from the fetched info and then swaps dialog 3 for dialog 2.
 */
final class AudioplayerTrackInfoListener implements TrackInfoListener {

    final AudioplayerActivity owner;
    final AudioItem audioItem;

    AudioplayerTrackInfoListener(AudioplayerActivity activity, AudioItem audioItem) {
        owner = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        AudioplayerActivity.access$5300(owner);
        owner.trackTitle = audioItem.title;
        // With no info, artist, album and genre become empty strings rather than null.
        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackGenre = trackInfo.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        owner.trackComment = "";
        owner.trackDescription = audioItem.description;
        AudioplayerActivity.access$5100(owner);
        // Set before dialog 2 is shown, so the dialog finds the fields complete.
        owner.trackInfoReady = true;
        AudioplayerActivity.access$5500(owner);
        owner.showDialog(2);
    }
}
