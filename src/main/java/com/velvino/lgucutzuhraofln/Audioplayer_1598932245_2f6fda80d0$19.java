/*
 * Closes the loading dialog and shows a long toast saying the track info could not be fetched.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598932245_2f6fda80d0$19 implements Runnable {

final AudioplayerActivity activity;

Audioplayer_1598932245_2f6fda80d0$19(AudioplayerActivity activity) {
    this.activity = activity;
}

@Override
public void run() {
    this.activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}
}
