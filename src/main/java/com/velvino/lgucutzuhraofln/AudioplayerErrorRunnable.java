/*
 * Runnable that dismisses the activity's loading dialog and shows a long toast saying the track
 * information could not be retrieved.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class AudioplayerErrorRunnable implements Runnable {

		final AudioplayerActivity outer;
		
		AudioplayerErrorRunnable(
			final AudioplayerActivity outer) {
			this.outer = outer;
		}
		
		@Override
		public final void run() {
			outer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
			Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
