package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598931944_f3a011782a$17 implements TrackInfoListener {
	final AudioplayerActivity this$0;
	final AudioItem item;

	Audioplayer_1598931944_f3a011782a$17(AudioplayerActivity audioplayer_1598931944_f3a011782a, AudioItem audioitem) {
		this$0 = audioplayer_1598931944_f3a011782a;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		this$0.removeDialog(3);
		this$0.clearTrackInfo();
		this$0.infoTitle = item.title;
		if (trackinfo != null) {
			this$0.infoArtist = trackinfo.artist;
			this$0.infoAlbum = trackinfo.album;
			this$0.infoGenre = trackinfo.year;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = item.description;
		this$0.applyTrackInfo();
		// Marked loaded before the info dialog is shown so the dialog sees complete fields.
		this$0.infoReady = true;
		this$0.prepareDialog();
		this$0.showDialog(2);
	}
}
