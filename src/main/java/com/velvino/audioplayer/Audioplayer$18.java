/*
 * Runnable for one audio item that shows the track-info dialog with only the item's title and
 * description, setting artist, album, genre and comment to empty strings.
 */
package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

final class Audioplayer$18
    implements Runnable
{

    @Override
    public final void run()
    {
        this.outer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        this.outer.clearTrackInfo();
        // prepareDialog runs here before the info fields are filled and before infoReady is set.
        this.outer.prepareDialog();
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        this.outer.applyTrackInfo();
        this.outer.infoReady = true;
        this.outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }

    Audioplayer$18(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

	final AudioplayerActivity outer;
	final AudioItem item;
}
