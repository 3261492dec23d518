/*
 * Closes the loading dialog and shows the user a long toast saying the track info could not be
 * retrieved.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598928607_e73b4321d8$19
    implements Runnable
{
    final AudioplayerActivity activity;

    @Override
    public final void run()
    {
        activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1598928607_e73b4321d8$19(AudioplayerActivity activity)
    {
        this.activity = activity;
    }
}
