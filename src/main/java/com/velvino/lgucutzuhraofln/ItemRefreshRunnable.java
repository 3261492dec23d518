package com.velvino.lgucutzuhraofln;

final class ItemRefreshRunnable implements Runnable
{
	final Audioplayer_1598931808_04436b397c owner;
	final AudioItem item;

	ItemRefreshRunnable(Audioplayer_1598931808_04436b397c owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Shows dialog 2 with only the item's title and path, clearing every other track field so
		// nothing from an earlier track remains.
		owner.removeDialog(3);
		owner.clearPendingTrackInfo();
		owner.refreshPlayerState();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoGenre = "";
        owner.trackInfoComment = "";
        owner.trackInfoPath = item.path;
        owner.applyTrackInfo();
        owner.trackInfoShown = true;
        owner.showDialog(2);
	}
}
