/*
 * Closes the loading progress dialog and shows a long toast saying track info could not be
 * retrieved, using the owning activity as the context.
 */
package com.velvino.audioplayer;

import com.velvino.lgucutzuhraofln.*;
import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable
{
	final AudioplayerActivity owner;

	/** Constructor. */
	TrackInfoFailedRunnable(AudioplayerActivity owner)
	{
		this.owner = owner;
	}
	@Override
	public final void run()
	{
		owner.removeDialog(AudioplayerActivity.DIALOG_LOADING); // progress dialog
		Toast
				.makeText(
				owner,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG)
				.show();
	}
}
