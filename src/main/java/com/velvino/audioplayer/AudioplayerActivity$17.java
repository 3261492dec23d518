/*
 * Handles arriving track details by dropping the loading dialog, resetting the activity's track
 * fields and refilling them from the stored item and the details, then marking them ready and
 * showing the track-info dialog.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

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
        activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        activity.clearTrackInfo();

        activity.infoTitle = this.item.title;
        // A null result still shows the dialog, with empty strings instead of null for artist,
        // album and genre.
        if (info != null) {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
            activity.infoGenre = info.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        // No comment is taken from the details in either case.
        activity.infoComment = "";
        activity.infoDescription = this.item.description;
        activity.applyTrackInfo();
        activity.infoReady = true;
        activity.prepareDialog();
        activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
