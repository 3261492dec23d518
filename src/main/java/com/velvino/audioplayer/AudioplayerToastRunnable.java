/*
 * Closes the activity's loading dialog and tells the user, through a long toast, that track info
 * could not be fetched.
 */
package com.velvino.audioplayer;

import com.velvino.lgucutzuhraofln.*;
import android.widget.Toast;

final class AudioplayerToastRunnable implements Runnable {
    final AudioplayerActivity owner;

    AudioplayerToastRunnable(final AudioplayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
