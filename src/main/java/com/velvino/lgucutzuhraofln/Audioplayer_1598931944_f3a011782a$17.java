package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598931944_f3a011782a$17 implements TrackInfoListener {
	final Audioplayer_1598931944_f3a011782a this$0;
	final AudioItem item;

	Audioplayer_1598931944_f3a011782a$17(Audioplayer_1598931944_f3a011782a audioplayer_1598931944_f3a011782a, AudioItem audioitem) {
		this$0 = audioplayer_1598931944_f3a011782a;
		item = audioitem;
	}

	@Override
	public final void onMetadata(TrackInfo trackinfo) {
		this$0.removeDialog(3);
		Audioplayer_1598931944_f3a011782a.access$5300(this$0);
		this$0.infoTitle = item.title;
		if (trackinfo != null) {
			this$0.infoArtist = trackinfo.artist;
			this$0.infoAlbum = trackinfo.album;
			this$0.infoYear = trackinfo.year;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoYear = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = item.description;
		Audioplayer_1598931944_f3a011782a.access$5100(this$0);
		// Marked loaded before the info dialog is shown so the dialog sees complete fields.
		this$0.infoLoaded = true;
		Audioplayer_1598931944_f3a011782a.access$5500(this$0);
		this$0.showDialog(2);
	}
}
