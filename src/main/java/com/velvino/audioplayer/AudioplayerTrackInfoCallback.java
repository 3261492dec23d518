/*
 * Receives fetched track metadata for one item and copies it into the activity's info fields,
 * closing the loading dialog first and opening the track-info dialog last.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

final class AudioplayerTrackInfoCallback implements TrackInfoListener {
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerTrackInfoCallback(final AudioplayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {

        owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        owner.clearTrackInfo();
        owner.infoTitle = this.item.title;

        // A null info still yields a dialog: artist, album and genre become empty strings, while
        // title and description still come from the item.
        if (info != null) {
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
            owner.infoGenre = info.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";

        owner.infoDescription = this.item.url;

        owner.applyTrackInfo();
        owner.infoReady = true;
        owner.prepareDialog();
        owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
