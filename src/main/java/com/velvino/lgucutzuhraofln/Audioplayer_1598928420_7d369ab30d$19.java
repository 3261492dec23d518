/*
 * Runnable that removes the owner's loading dialog and reports a failed track info lookup with a
 * long toast.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598928420_7d369ab30d$19 implements Runnable {

    final AudioplayerActivity owner;

    /**
     * Constructor for this runnable helper class.
     */
    Audioplayer_1598928420_7d369ab30d$19(
            AudioplayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        // The owning activity serves as the toast's Context.
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
