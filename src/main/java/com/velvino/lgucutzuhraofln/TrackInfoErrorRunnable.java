/*
 * Closes the activity's loading dialog and shows a long toast saying the track info could not be
 * obtained.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class TrackInfoErrorRunnable
implements Runnable {
	final AudioplayerActivity owner;

	TrackInfoErrorRunnable(AudioplayerActivity owner) {
		this.owner = owner;
	}
	public final void run() {
		this.owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		// Dialog 3 is removed before the message is shown.
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
