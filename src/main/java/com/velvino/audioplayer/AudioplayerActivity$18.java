package com.velvino.audioplayer;

/**
 * Shows the track dialog of the player activity without any retrieved track details.
 */
final class AudioplayerActivity$18 implements Runnable {

    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);
        AudioplayerActivity.access$5500(activity);

        activity.trackTitle = this.item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackDescription = this.item.description;
        AudioplayerActivity.access$5100(activity);
        activity.trackInfoLoaded = true;
        activity.showDialog(2);
    }
}
