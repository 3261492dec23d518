package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable
{
    final Audioplayer_1598933753_e49a6d7403 audioPlayer;

    TrackInfoErrorTask(Audioplayer_1598933753_e49a6d7403 audioplayer) {
        audioPlayer = audioplayer;
    }

    @Override
    public final void run()
    {
        audioPlayer.removeDialog(3);
        // The literal 1 is the duration value Toast.LENGTH_LONG.
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, 1).show();
    }
}
