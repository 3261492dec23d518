package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Audioplayer_1598929177_4e196e16e9 activity;

    UnableToGetInfoRunnable(Audioplayer_1598929177_4e196e16e9 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
