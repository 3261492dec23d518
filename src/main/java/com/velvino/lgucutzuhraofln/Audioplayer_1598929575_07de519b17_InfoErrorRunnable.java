/*
 * Closes the activity's loading dialog and shows a long toast saying track info could not be
 * obtained.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

	final class Audioplayer_1598929575_07de519b17_InfoErrorRunnable implements
			Runnable {
		private final AudioplayerActivity outer;

		Audioplayer_1598929575_07de519b17_InfoErrorRunnable(
				AudioplayerActivity outer) {
			super();
			this.outer = outer;
		}

		@Override
		public final void run() {
			outer
					.removeDialog(AudioplayerActivity.DIALOG_LOADING);
			// removeDialog discards the loading dialog instead of only hiding it.
			Toast.makeText(outer, R.string.unable_to_get_track_info,
					Toast.LENGTH_LONG).show();
		}
	}
