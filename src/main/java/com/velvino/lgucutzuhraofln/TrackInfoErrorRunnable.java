package com.velvino.lgucutzuhraofln;

import android.content.Context;
import android.widget.Toast;

final class TrackInfoErrorRunnable
implements Runnable {
	final AudioplayerActivity owner;

	TrackInfoErrorRunnable(AudioplayerActivity owner) {
		this.owner = owner;
	}
	public final void run() {
		this.owner.removeDialog(3);
		Context context = this.owner;
		int messageId = R.string.unable_to_get_track_info;
		// The value 1 is Toast.LENGTH_LONG; dialog 3 is removed before the message is shown.
		Toast.makeText(context, messageId, 1).show();
	}
}
