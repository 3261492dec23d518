package com.velvino.lgucutzuhraofln;

final class ShowTrackInfoTask implements Runnable
{
    final Audioplayer_1598933753_e49a6d7403 audioPlayer;
    final AudioItem item;

    ShowTrackInfoTask(Audioplayer_1598933753_e49a6d7403 aap, AudioItem ai) {
        audioPlayer = aap;
        item = ai;
    }

    @Override
    public final void run()
    {
        // This is the fallback when no track info is available: it shows the dialog with the title
        // and path only, and every other field empty.
        audioPlayer.removeDialog(3);
        audioPlayer.cancelTrackInfoRequest();
        audioPlayer.hideProgress();
        audioPlayer.trackInfoTitle = item.title;
        audioPlayer.trackInfoArtist = "";
        audioPlayer.trackInfoAlbum = "";
        audioPlayer.trackInfoYear = "";
        audioPlayer.trackInfoComment = "";
        audioPlayer.trackInfoPath = item.path;
        audioPlayer.updateTrackInfoDialog();
        audioPlayer.trackInfoLoaded = true;
        audioPlayer.showDialog(2);
    }
}
