/*
 * Runnable that closes the activity's loading dialog and shows a long toast saying the track info
 * could not be fetched.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598932066_91c083f610$19 implements Runnable {
    final AudioplayerActivity audioPlayer;
 
	Audioplayer_1598932066_91c083f610$19(AudioplayerActivity player)
	{
		audioPlayer = player;
	}

	
	@Override
    public final void run()
    {
        audioPlayer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
