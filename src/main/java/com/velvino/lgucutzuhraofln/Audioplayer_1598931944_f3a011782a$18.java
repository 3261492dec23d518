package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598931944_f3a011782a$18 implements Runnable {
	final Audioplayer_1598931944_f3a011782a this$0;
	final AudioItem item;

	Audioplayer_1598931944_f3a011782a$18(Audioplayer_1598931944_f3a011782a audioplayer_1598931944_f3a011782a, AudioItem audioitem) {
		this$0 = audioplayer_1598931944_f3a011782a;
		item = audioitem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1598931944_f3a011782a.access$5300(this$0);
		Audioplayer_1598931944_f3a011782a.access$5500(this$0);
		this$0.infoTitle = item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoYear = "";
		this$0.infoComment = "";
		this$0.infoDescription = item.description;
		Audioplayer_1598931944_f3a011782a.access$5100(this$0);
		this$0.infoLoaded = true;
		this$0.showDialog(2);
	}
}
