package com.velvino.lgucutzuhraofln;

final class DialogRunnable implements Runnable
{
	final Audioplayer_1598932123_9256803b5d audioplayer;
	final AudioItem item;

	DialogRunnable(Audioplayer_1598932123_9256803b5d player, AudioItem audioItem)
	{
		audioplayer = player;
		item = audioItem;
	}

	/**
	 * Shows the info dialog using only the item's own title and description, with every fetched
	 * field left empty.
	 */
	@Override
	public final void run()
	{
		audioplayer.removeDialog(3);
		Audioplayer_1598932123_9256803b5d.access$5300(audioplayer);
		Audioplayer_1598932123_9256803b5d.access$5500(audioplayer);
		audioplayer.infoTitle = item.title;
		audioplayer.infoArtist = "";
		audioplayer.infoAlbum = "";
		audioplayer.infoGenre = "";
		audioplayer.infoComment = "";
		audioplayer.infoDescription = item.description;
		Audioplayer_1598932123_9256803b5d.access$5100(audioplayer);
		audioplayer.trackInfoReady = true;
		audioplayer.showDialog(2);
	}
}
