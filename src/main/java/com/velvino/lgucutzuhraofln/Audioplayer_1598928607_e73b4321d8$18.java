/*
 * Shows the track-info dialog for an item using only its title and description, with every other
 * info field blank.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598928607_e73b4321d8$18
    implements Runnable
{
    final AudioplayerActivity activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        activity.clearTrackInfo();
        // Here prepareDialog runs before the fields are filled and before infoReady is set, unlike
        // the track-info listener.
        activity.prepareDialog();
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.applyTrackInfo();
        activity.infoReady = true;
        activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }

    Audioplayer_1598928607_e73b4321d8$18(AudioplayerActivity activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
