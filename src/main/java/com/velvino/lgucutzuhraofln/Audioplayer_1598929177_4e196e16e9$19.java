/*
 * Removes the loading dialog and shows the unable_to_get_track_info string as a long toast.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598929177_4e196e16e9$19 implements Runnable {
    final AudioplayerActivity activity;

    Audioplayer_1598929177_4e196e16e9$19(AudioplayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
