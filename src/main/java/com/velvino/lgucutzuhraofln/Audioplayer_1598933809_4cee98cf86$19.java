package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598933809_4cee98cf86$19
	implements Runnable {

	Audioplayer_1598933809_4cee98cf86$19(AudioplayerActivity activity) { this$0 = activity; }

	/**
	 * Failure path: closes dialog 3 and shows a toast instead of the info dialog.
	 */
	@Override
    public final void run() { 
		this$0.removeDialog(3); 
		Toast.makeText(
			this$0,
			R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}

	final AudioplayerActivity this$0;
}
