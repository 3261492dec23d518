package com.velvino.lgucutzuhraofln;

/**
 * Shows the track info dialog with only the item's title and description, leaving the other fields
 * blank.
 */
final class Audioplayer_1598928607_e73b4321d8$18
    implements Runnable
{
    final Audioplayer_1598928607_e73b4321d8 activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.hideProgress();
        // Unlike the $17 listener, controls are refreshed before the fields and the flag are set.
        activity.refreshControls();
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackDescription = item.description;
        activity.updateTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Audioplayer_1598928607_e73b4321d8$18(Audioplayer_1598928607_e73b4321d8 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
