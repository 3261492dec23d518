/*
 * Runnable that takes down the player's loading dialog and shows a long toast saying the track
 * info could not be retrieved.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {

	private final AudioplayerActivity player;
	
	TrackInfoErrorToast(AudioplayerActivity player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		player.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
