/*
 * Callback that fills the activity's track-info fields for one audio item, then opens the track
 * info dialog in place of the loading dialog.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598882114_4f818af366$17 implements TrackInfoListener {
	final AudioplayerActivity owner;
	final AudioItem item;
	
	Audioplayer_1598882114_4f818af366$17(AudioplayerActivity activity, AudioItem audioItem) {
		super();
		this.owner = activity;
		this.item = audioItem;
	}

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
       owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
       owner.clearTrackInfo();
       owner.infoTitle = item.title;
       // With track info, title, artist and album come from it; without it, all three are blank.
       // In both cases genre is blank and the description is the item's URL.
       if (trackInfo != null)
       {
          owner.infoTitle = trackInfo.title;
          owner.infoArtist = trackInfo.artist;
          owner.infoAlbum = trackInfo.album;
       }
       else
       {
          owner.infoTitle = "";
          owner.infoArtist = "";
          owner.infoAlbum = "";
       }
       owner.infoGenre = "";
       owner.infoDescription = item.url;
       owner.applyTrackInfo();
       // infoReady is set before dialog 2 is shown, which may read these fields.
       owner.infoReady = true;
       owner.prepareDialog();
       owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
    
}
