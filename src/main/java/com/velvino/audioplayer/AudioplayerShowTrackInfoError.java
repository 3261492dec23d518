/*
 * Runnable that closes the loading dialog and shows a long toast saying the track info could not
 * be fetched, with the owner activity as context.
 */
package com.velvino.audioplayer;

import com.velvino.lgucutzuhraofln.*;
import android.widget.Toast;

final class AudioplayerShowTrackInfoError implements Runnable {

    final AudioplayerActivity owner;

    AudioplayerShowTrackInfoError(AudioplayerActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
