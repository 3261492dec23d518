/*
 * Takes the track info for one item and fills the activity's info fields from it, with blank
 * artist, album and genre when no info arrives, then shows the track-info dialog.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598928607_e73b4321d8$17
    implements TrackInfoListener
{
    final AudioplayerActivity activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Fields are cleared first, and infoReady is set before prepareDialog runs, so the dialog
        // is built only from the new values.
        activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        activity.clearTrackInfo();
        activity.infoTitle = item.title;
        if(trackInfo != null)
        {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoGenre = trackInfo.genre;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.applyTrackInfo();
        activity.infoReady = true;
        activity.prepareDialog();
        activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }

    Audioplayer_1598928607_e73b4321d8$17(AudioplayerActivity activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
