/*
 * Fills the track info dialog for one item once its track info arrives, then shows it in place of
 * the loading dialog; the title and description come from the item, not from the track info.
 */
package com.velvino.lgucutzuhraofln;

final class ItemTrackInfoListener implements TrackInfoListener
{
	final AudioplayerActivity owner;
	final AudioItem item;

	ItemTrackInfoListener(AudioplayerActivity owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		owner.clearTrackInfo();
        owner.infoTitle = item.title;
        // A null TrackInfo still opens the dialog, with artist, album and genre left empty.
        if (trackInfo != null)
        {
	        owner.infoArtist = trackInfo.artist;
	        owner.infoAlbum = trackInfo.album;
	        owner.infoGenre = trackInfo.genre;
        }
        else
        {
        	owner.infoArtist = "";
        	owner.infoAlbum = "";
        	owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = item.url;
        owner.applyTrackInfo();
        owner.infoReady = true;
        // Unlike ItemRefreshRunnable, this calls prepareDialog after the fields are set and
        // infoReady is true.
        owner.prepareDialog();
        owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
