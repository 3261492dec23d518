/*
 * Closes the loading dialog and shows a long toast saying the track info could not be fetched.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598931944_f3a011782a$19 implements Runnable {
	final AudioplayerActivity owner;

	Audioplayer_1598931944_f3a011782a$19(AudioplayerActivity activity) {
		owner = activity;
	}

	@Override
	public final void run() {
		owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
