package com.velvino.audioplayer;

/**
 * A {@link TrackInfoListener} of the player activity. Upon retrieval of track details, it fills
 * in the track fields and shows the track dialog.
 */
final class AudioplayerActivity$17 implements TrackInfoListener {

    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown, so the two are never on screen together.
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);

        activity.trackTitle = this.item.title;
        // A null info still opens the dialog; the artist, album and genre are then shown as empty
        // strings.
        if (info != null) {
            activity.trackArtist = info.artist;
            activity.trackAlbum = info.album;
            activity.trackGenre = info.genre;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackDescription = this.item.description;
        AudioplayerActivity.access$5100(activity);
        // The flag is set only after every track field is filled, just before the dialog is shown.
        activity.trackInfoLoaded = true;
        AudioplayerActivity.access$5500(activity);
        activity.showDialog(2);
    }
}
