/*
 * Closes the loading dialog and shows a long toast saying the track info could not be obtained.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

/**
 * Task to show track info error.
 */
final class TrackInfoErrorTask implements Runnable {
    final AudioplayerActivity player;
    
    TrackInfoErrorTask(AudioplayerActivity player) {
        this.player = player;
    }
    
    @Override
    public void run() {
        player.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        // The player serves as the Context for the toast.
        Toast.makeText(player,
            R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
    }
}
