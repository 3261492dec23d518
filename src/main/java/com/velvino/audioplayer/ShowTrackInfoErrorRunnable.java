package com.velvino.audioplayer;

import com.velvino.lgucutzuhraofln.*;
import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final AudioplayerActivity outer;

    ShowTrackInfoErrorRunnable(AudioplayerActivity activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Closes dialog 3 and shows the message; duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
