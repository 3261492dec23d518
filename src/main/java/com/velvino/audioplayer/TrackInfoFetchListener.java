/*
 * Track-info callback that closes the loading dialog, fills the activity's info fields from the
 * item and the fetched info, then prepares and shows the track-info dialog.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

final class TrackInfoFetchListener implements TrackInfoListener {
    final AudioplayerActivity outer;
    final AudioItem item;


    TrackInfoFetchListener(AudioplayerActivity activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        outer.clearTrackInfo();
        outer.infoTitle = item.title;
        // A null result still shows the dialog, with artist, album and genre blank; the comment is
        // blank in both cases.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.applyTrackInfo();
        outer.infoReady = true;
        outer.prepareDialog();
        outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
