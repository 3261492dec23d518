package com.velvino.lgucutzuhraofln;

final class TrackInfoCallback implements TrackInfoListener {

    final Audioplayer_1598933753_e49a6d7403 audioPlayer;
    final AudioItem item;

    TrackInfoCallback(Audioplayer_1598933753_e49a6d7403 aap, AudioItem ai) {
        audioPlayer = aap;
        item = ai;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // The dialog with id 3 is removed and the pending request is cancelled before the results
        // are shown, so a late reply cannot show a second dialog.
        audioPlayer.removeDialog(3);
        audioPlayer.cancelTrackInfoRequest();
        audioPlayer.trackInfoTitle = item.title;
        if (trackinfo != null)
        {
            audioPlayer.trackInfoArtist = trackinfo.artist;
            audioPlayer.trackInfoAlbum = trackinfo.album;
            audioPlayer.trackInfoYear = trackinfo.year;
        } else
        {
            // With no track info, the fields are blanked so values from an earlier track do not
            // appear.
            audioPlayer.trackInfoArtist = "";
            audioPlayer.trackInfoAlbum = "";
            audioPlayer.trackInfoYear = "";
        }
        audioPlayer.trackInfoComment = "";
        audioPlayer.trackInfoPath = item.path;
        audioPlayer.updateTrackInfoDialog();
        // The loaded flag is set only after the dialog content has been updated.
        audioPlayer.trackInfoLoaded = true;
        audioPlayer.hideProgress();
        audioPlayer.showDialog(2);
    }
}
