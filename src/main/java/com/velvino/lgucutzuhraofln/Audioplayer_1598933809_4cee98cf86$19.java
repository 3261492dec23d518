/*
 * Closes the loading dialog and shows a long toast saying track info could not be obtained.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598933809_4cee98cf86$19
	implements Runnable {

	Audioplayer_1598933809_4cee98cf86$19(AudioplayerActivity activity) { owner = activity; }

	@Override
    public final void run() { 
		owner.removeDialog(AudioplayerActivity.DIALOG_LOADING); 
		Toast.makeText(
			owner,
			R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}

	final AudioplayerActivity owner;
}
