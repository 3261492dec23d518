package com.velvino.audioplayer;

/**
 * Fallback when no info can be fetched: title and description come from the item, and every other
 * field is empty.
 */
final class AudioplayerClearTrackInfo implements Runnable {

    final AudioplayerActivity owner;
    final AudioItem audioItem;

    AudioplayerClearTrackInfo(AudioplayerActivity activity, AudioItem audioItem) {
        owner = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        AudioplayerActivity.access$5300(owner);
        AudioplayerActivity.access$5500(owner);
        owner.trackTitle = audioItem.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackDescription = audioItem.description;
        AudioplayerActivity.access$5100(owner);
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }
}
