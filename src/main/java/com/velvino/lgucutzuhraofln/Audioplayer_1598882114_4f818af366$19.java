/*
 * Runnable that removes the loading dialog and shows a long toast saying the track info could not
 * be fetched.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598882114_4f818af366$19 implements Runnable {
	final AudioplayerActivity owner;
	
	Audioplayer_1598882114_4f818af366$19(AudioplayerActivity activity) {
		super();
		this.owner = activity;
	}

    @Override
    public final void run()
    {
       owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
       Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
}
