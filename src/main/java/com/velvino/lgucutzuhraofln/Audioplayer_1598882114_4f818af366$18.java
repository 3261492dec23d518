package com.velvino.lgucutzuhraofln;

/**
 * Shows the info dialog with empty fields when no track info can be got, replacing dialog 3.
 */
final class Audioplayer_1598882114_4f818af366$18 implements Runnable {
	final Audioplayer_1598882114_4f818af366 owner;
	final AudioItem item;
	
	Audioplayer_1598882114_4f818af366$18(Audioplayer_1598882114_4f818af366 activity, AudioItem item) {
		super();
		this.owner = activity;
		this.item = item;
	}

    @Override
    public final void run()
    {
       owner.removeDialog(3);
       owner.clearCustomArt();
       // Unlike the track info listener, album art starts before the fields are filled.
       owner.beginTrackAlbumArt();
       owner.itemName = item.name;
       owner.infoTitle = "";
       owner.infoArtist = "";
       owner.infoAlbum = "";
       owner.infoGenre = "";
       owner.itemPath = item.path;
       owner.hideCustomArt();
       owner.infoLoaded = true;
       owner.showDialog(2);
    }
    
}
