/*
 * Dismisses the loading dialog and shows a long toast saying track info could not be obtained.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598929119_1f1830716a$19 implements Runnable {

    final AudioplayerActivity owner;

    Audioplayer_1598929119_1f1830716a$19(AudioplayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    };

}
