package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast when track info could not be obtained.
 */
final class Audioplayer_1598929119_1f1830716a$19 implements Runnable {

    final AudioplayerActivity this$0;

    Audioplayer_1598929119_1f1830716a$19(AudioplayerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    };

}
