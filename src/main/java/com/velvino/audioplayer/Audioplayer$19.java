/*
 * Runnable for a failed track-info request: it dismisses the loading dialog and shows a long toast
 * with the unable_to_get_track_info string.
 */
package com.velvino.audioplayer;

import com.velvino.lgucutzuhraofln.*;
import android.widget.Toast;

final class Audioplayer$19
    implements Runnable
{

    @Override
    public final void run()
    {
        this.outer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer$19(AudioplayerActivity audioplayer)
    {
        outer = audioplayer;
    }

	final AudioplayerActivity outer;
}
