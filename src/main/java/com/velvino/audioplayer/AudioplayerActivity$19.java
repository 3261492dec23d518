package com.velvino.audioplayer;

import com.velvino.lgucutzuhraofln.*;
import android.widget.Toast;

/**
 * Tells the user that the track info could not be retrieved.
 */
final class AudioplayerActivity$19 implements Runnable {

    final AudioplayerActivity activity;

    AudioplayerActivity$19(AudioplayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        // Only dialog 3 is removed; no track fields are set and dialog 2 is not shown.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
