package com.velvino.audioplayer;

import com.velvino.lgucutzuhraofln.*;
import android.widget.Toast;

final class Audioplayer$19
    implements Runnable
{

    @Override
    public final void run()
    {
        this.outer.removeDialog(3);
        // Closes dialog 3 and shows a long toast (duration 1) instead of the info dialog.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer$19(AudioplayerActivity audioplayer)
    {
        outer = audioplayer;
    }

	final AudioplayerActivity outer;
}
