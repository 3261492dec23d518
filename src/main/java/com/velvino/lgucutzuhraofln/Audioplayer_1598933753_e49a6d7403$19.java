/*
 * Runnable bound to an AudioplayerActivity which, when run, removes the loading dialog and shows a
 * long toast saying track information could not be obtained.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598933753_e49a6d7403$19 implements Runnable
{
    final AudioplayerActivity audioPlayer;

    Audioplayer_1598933753_e49a6d7403$19(AudioplayerActivity audioplayer) {
        audioPlayer = audioplayer;
    }

    @Override
    public final void run()
    {
        audioPlayer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
