package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598931944_f3a011782a$19 implements Runnable {
	final AudioplayerActivity this$0;

	Audioplayer_1598931944_f3a011782a$19(AudioplayerActivity audioplayer_1598931944_f3a011782a) {
		this$0 = audioplayer_1598931944_f3a011782a;
	}

	@Override
	public final void run() {
		// Dismisses dialog 3 and tells the user track info could not be fetched; the toast length
		// 1 means a long toast.
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
