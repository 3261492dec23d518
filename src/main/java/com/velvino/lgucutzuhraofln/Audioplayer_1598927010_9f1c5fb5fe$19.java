package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying track info could not be loaded.
 */
final class Audioplayer_1598927010_9f1c5fb5fe$19 implements Runnable {

    Audioplayer_1598927010_9f1c5fb5fe$19(AudioplayerActivity audioPlayer) {
        this.this$0 = audioPlayer;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // The value 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0,
            R.string.unable_to_get_track_info, 1).show();
    }

    final AudioplayerActivity this$0;

}
