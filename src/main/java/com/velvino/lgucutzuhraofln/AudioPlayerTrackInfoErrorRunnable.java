/*
 * When run, this closes the activity's loading dialog and shows a long toast saying the track
 * information could not be obtained.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class AudioPlayerTrackInfoErrorRunnable implements Runnable
{
	final AudioplayerActivity activity;
	
	AudioPlayerTrackInfoErrorRunnable(final AudioplayerActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
