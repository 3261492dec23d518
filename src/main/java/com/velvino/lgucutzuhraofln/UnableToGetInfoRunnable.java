/*
 * Closes the loading dialog and shows a long toast saying the track info could not be fetched.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable
{
	final AudioplayerActivity owner;

	UnableToGetInfoRunnable(AudioplayerActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
