package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598931944_f3a011782a$18 implements Runnable {
	final AudioplayerActivity this$0;
	final AudioItem item;

	Audioplayer_1598931944_f3a011782a$18(AudioplayerActivity audioplayer_1598931944_f3a011782a, AudioItem audioitem) {
		this$0 = audioplayer_1598931944_f3a011782a;
		item = audioitem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.clearTrackInfo();
		this$0.prepareDialog();
		this$0.infoTitle = item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoDescription = item.description;
		this$0.applyTrackInfo();
		this$0.infoReady = true;
		this$0.showDialog(2);
	}
}
