package com.velvino.lgucutzuhraofln;

/**
 * Callback listener that shows the track info dialog once track info arrives.
 */
final
class
Audioplayer_1598928420_7d369ab30d$17
implements TrackInfoListener
{
    final AudioplayerActivity owner;
    final AudioItem item;

    /**
     * Constructor for this listener.
     */
    Audioplayer_1598928420_7d369ab30d$17(AudioplayerActivity owner,
            AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Specifies the code to be run when track info has been retrieved.
     *
     * @param info the retrieved track info. May be null if an error
     *             occurred.
     */
    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // Dialog 3 is dismissed and the pending request and timeout stopped before dialog 2 opens,
        // so the timeout runnable cannot fire afterwards.
        owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        owner.clearTrackInfo();

        // When info is null, empty strings are used so the views never show values left over from
        // an earlier track.
        owner.infoTitle = item.title;
        if (info != null) {
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
            owner.infoGenre = info.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }

        owner.infoComment = "";
        owner.infoDescription = item.url;

        owner.applyTrackInfo();
        // The fields are filled and the views refreshed before infoReady is set and dialog 2
        // opens, so the dialog never shows stale text.
        owner.infoReady = true;
        owner.prepareDialog();
        owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
