/*
 * Track-info callback for one audio item: it dismisses the loading dialog, clears the activity's
 * info fields, then fills them with the item's title and description plus artist, album and genre
 * from the lookup result, applies them, marks them ready and shows the track-info dialog.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

final class Audioplayer$17 implements TrackInfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.outer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        this.outer.clearTrackInfo();
        this.outer.infoTitle = this.item.title;
        // A null result leaves artist, album and genre as empty strings rather than null, so later
        // code reading these fields never sees null here.
        if (trackInfo != null)
        {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        } else
        {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        this.outer.applyTrackInfo();
        this.outer.infoReady = true;
        this.outer.prepareDialog();
        this.outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }

    Audioplayer$17(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

	final AudioplayerActivity outer;
	final AudioItem item;
}
