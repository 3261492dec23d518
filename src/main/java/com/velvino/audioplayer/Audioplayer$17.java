package com.velvino.audioplayer;

final class Audioplayer$17 implements TrackInfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.outer.removeDialog(3);
        Audioplayer.access$5300(this.outer);
        this.outer.infoTitle = this.item.title;
        // Without track info, artist, album and genre become empty strings rather than keeping
        // values from an earlier item.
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
        Audioplayer.access$5100(this.outer);
        // infoReady is set before showDialog(2), so the dialog is built with the fields filled in
        // above.
        this.outer.infoReady = true;
        Audioplayer.access$5500(this.outer);
        this.outer.showDialog(2);
    }

    Audioplayer$17(Audioplayer audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

	final Audioplayer outer;
	final AudioItem item;
}
