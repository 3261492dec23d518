package com.velvino.lgucutzuhraofln;

/**
 * Shows the track info dialog once info arrives, with blank artist, album and genre when none was
 * found.
 */
final class Audioplayer_1598928607_e73b4321d8$17
    implements TrackInfoListener
{
    final Audioplayer_1598928607_e73b4321d8 activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is dismissed before dialog 2 is shown.
        activity.removeDialog(3);
        activity.hideProgress();
        activity.trackTitle = item.title;
        if(trackInfo != null)
        {
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
            activity.trackGenre = trackInfo.genre;
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        // The comment is always cleared, even when track info exists.
        activity.trackComment = "";
        activity.trackDescription = item.description;
        activity.updateTrackInfo();
        activity.showingTrackInfo = true;
        activity.refreshControls();
        activity.showDialog(2);
    }

    Audioplayer_1598928607_e73b4321d8$17(Audioplayer_1598928607_e73b4321d8 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
