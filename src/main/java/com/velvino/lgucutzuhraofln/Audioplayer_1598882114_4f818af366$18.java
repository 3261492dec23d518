/*
 * Runnable that shows the track info dialog for an item when no track info is available: it
 * removes the loading dialog, blanks title, artist, album and genre, and sets the description to
 * the item's URL.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598882114_4f818af366$18 implements Runnable {
	final AudioplayerActivity owner;
	final AudioItem item;
	
	Audioplayer_1598882114_4f818af366$18(AudioplayerActivity activity, AudioItem item) {
		super();
		this.owner = activity;
		this.item = item;
	}

    @Override
    public final void run()
    {
       owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
       owner.clearTrackInfo();
       // prepareDialog runs here before the fields are set, unlike in the listener that receives
       // track info.
       owner.prepareDialog();
       owner.infoTitle = item.title;
       owner.infoTitle = "";
       owner.infoArtist = "";
       owner.infoAlbum = "";
       owner.infoGenre = "";
       owner.infoDescription = item.url;
       owner.applyTrackInfo();
       owner.infoReady = true;
       owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
    
}
