package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598933753_e49a6d7403$17 implements TrackInfoListener {

    final AudioplayerActivity audioPlayer;
    final AudioItem item;

    Audioplayer_1598933753_e49a6d7403$17(AudioplayerActivity aap, AudioItem ai) {
        audioPlayer = aap;
        item = ai;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // The dialog with id 3 is removed and the pending request is cancelled before the results
        // are shown, so a late reply cannot show a second dialog.
        audioPlayer.removeDialog(3);
        audioPlayer.clearTrackInfo();
        audioPlayer.infoTitle = item.title;
        if (trackinfo != null)
        {
            audioPlayer.infoArtist = trackinfo.artist;
            audioPlayer.infoAlbum = trackinfo.album;
            audioPlayer.infoGenre = trackinfo.year;
        } else
        {
            // With no track info, the fields are blanked so values from an earlier track do not
            // appear.
            audioPlayer.infoArtist = "";
            audioPlayer.infoAlbum = "";
            audioPlayer.infoGenre = "";
        }
        audioPlayer.infoComment = "";
        audioPlayer.infoDescription = item.url;
        audioPlayer.applyTrackInfo();
        // The loaded flag is set only after the dialog content has been updated.
        audioPlayer.infoReady = true;
        audioPlayer.prepareDialog();
        audioPlayer.showDialog(2);
    }
}
