package com.velvino.lgucutzuhraofln;

final class ItemTrackInfoListener implements TrackInfoListener
{
	final Audioplayer_1598931808_04436b397c owner;
	final AudioItem item;

	ItemTrackInfoListener(Audioplayer_1598931808_04436b397c owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Dialog 3 is dismissed before the info dialog 2 is shown, so both are never open at once.
		owner.removeDialog(3);
		owner.clearPendingTrackInfo();
        owner.trackInfoTitle = item.title;
        if (trackInfo != null)
        {
	        owner.trackInfoArtist = trackInfo.artist;
	        owner.trackInfoAlbum = trackInfo.album;
	        owner.trackInfoGenre = trackInfo.genre;
        }
        else
        {
        	// A null trackInfo still shows the dialog, with blank artist, album and genre and only
        	// the item's title and path.
        	owner.trackInfoArtist = "";
        	owner.trackInfoAlbum = "";
        	owner.trackInfoGenre = "";
        }
        owner.trackInfoComment = "";
        owner.trackInfoPath = item.path;
        owner.applyTrackInfo();
        owner.trackInfoShown = true;
        owner.refreshPlayerState();
        owner.showDialog(2);
	}
}
