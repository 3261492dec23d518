/*
 * Failure path for the track-info lookup: it closes the loading dialog and shows a long toast
 * saying the track info could not be fetched.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598927010_9f1c5fb5fe$19 implements Runnable {

    Audioplayer_1598927010_9f1c5fb5fe$19(AudioplayerActivity audioPlayer) {
        this.owner = audioPlayer;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        Toast.makeText(this.owner,
            R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final AudioplayerActivity owner;

}
