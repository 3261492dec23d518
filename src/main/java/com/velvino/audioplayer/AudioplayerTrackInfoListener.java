/*
 * Receives track info for one audio item and shows it in the activity's track-info dialog, taking
 * title and description from the item and artist, album and genre from the result.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

final class AudioplayerTrackInfoListener implements TrackInfoListener {

    final AudioplayerActivity owner;
    final AudioItem audioItem;

    AudioplayerTrackInfoListener(AudioplayerActivity activity, AudioItem audioItem) {
        owner = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        owner.clearTrackInfo();
        owner.infoTitle = audioItem.title;
        // A null result is allowed: the three fields become empty strings, matching the fallback
        // that has no track info.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        // The comment field is cleared in both cases; nothing from the result is used for it.
        owner.infoComment = "";
        owner.infoDescription = audioItem.description;
        owner.applyTrackInfo();
        owner.infoReady = true;
        owner.prepareDialog();
        owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
