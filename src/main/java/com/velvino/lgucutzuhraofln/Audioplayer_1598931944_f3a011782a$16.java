package com.velvino.lgucutzuhraofln;

/**
 * Forwards track info to the owning player for this item.
 */
final class Audioplayer_1598931944_f3a011782a$16 implements InfoFetcher.LoadListener {
	final AudioItem item;
	final Audioplayer_1598931944_f3a011782a this$0;

	Audioplayer_1598931944_f3a011782a$16(Audioplayer_1598931944_f3a011782a audioplayer_1598931944_f3a011782a, AudioItem audioitem) {
		this$0 = audioplayer_1598931944_f3a011782a;
		item = audioitem;
	}

	@Override
	public final void onInfoReady(TrackInfo2 trackinfo2) {
		Audioplayer_1598931944_f3a011782a.access$3300(this$0, item, trackinfo2);
	}

	@Override
	public final void onInfoError(String s, int i) {
		// Only error codes -3 and -1 keep their message; other errors are ignored here.
		if (i == -3 || i == -1)
			this$0.infoError = s;
	}
}
