/*
 * Swaps the loading dialog for a long toast saying the track info could not be fetched, when no
 * details can be shown.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class ToastRunnable implements Runnable
{
	final AudioplayerActivity audioplayer;

	ToastRunnable(AudioplayerActivity player)
	{
		audioplayer = player;
	}

	@Override
	public final void run()
	{
		audioplayer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
