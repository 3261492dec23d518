package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

/**
 * Closes the progress dialog (id 3) and shows a long toast saying the track info could not be
 * fetched.
 */
final class Audioplayer_1598932245_2f6fda80d0$19 implements Runnable {

final AudioplayerActivity activity;

Audioplayer_1598932245_2f6fda80d0$19(AudioplayerActivity audioplayer_1598932245_2f6fda80d0) {
    this.activity = audioplayer_1598932245_2f6fda80d0;
}

@Override
public void run() {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
}
}
