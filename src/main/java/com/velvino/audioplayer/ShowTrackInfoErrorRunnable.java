/*
 * Runnable that closes the loading dialog and shows a long toast saying track info could not be
 * fetched.
 */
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
        outer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
