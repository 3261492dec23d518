package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

// Reports that the track info could not be retrieved
final class Audioplayer_1598927217_df0abff8e3$19 implements Runnable {
	/*
	 * Reference to the enclosing instance
	 */
	final AudioplayerActivity owner;

	Audioplayer_1598927217_df0abff8e3$19(final AudioplayerActivity theOwner) {
		this.owner = theOwner;
	}

	@Override
	public final void run() {
		// This only closes dialog 3 and shows a message; it does not start playback.
		this.owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		Toast.makeText(this.owner, this.owner.getString(R.string.unable_to_get_track_info), Toast.LENGTH_LONG).show();
	}
}
