package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598882114_4f818af366$17 implements TrackInfoListener {
	final AudioplayerActivity owner;
	final AudioItem item;
	
	Audioplayer_1598882114_4f818af366$17(AudioplayerActivity audioplayer_1598882114_4f818, AudioItem audioItem) {
		super();
		this.owner = audioplayer_1598882114_4f818;
		this.item = audioItem;
	}

    /**
     * Track info may be null; the fields are then blanked so the dialog shows no values from a
     * previous item.
     */
    @Override
    public final void onTrackInfo(TrackInfo t)
    {
       owner.removeDialog(3);
       owner.clearTrackInfo();
       owner.infoTitle = item.title;
       if (t != null)
       {
          owner.infoTitle = t.title;
          owner.infoArtist = t.artist;
          owner.infoAlbum = t.album;
       }
       else
       {
          owner.infoTitle = "";
          owner.infoArtist = "";
          owner.infoAlbum = "";
       }
       // Genre is always blank here.
       owner.infoGenre = "";
       owner.infoDescription = item.url;
       owner.applyTrackInfo();
       // infoLoaded is set before dialog 2 is shown, which may read these fields.
       owner.infoReady = true;
       owner.prepareDialog();
       owner.showDialog(2);
    }
    
}
