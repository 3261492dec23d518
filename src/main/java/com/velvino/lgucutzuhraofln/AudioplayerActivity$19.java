/*
 * Failure path for a track info lookup that closes the loading dialog and shows a long toast
 * saying the track info could not be retrieved.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class AudioplayerActivity$19
  implements Runnable
{
  final AudioplayerActivity owner;

  AudioplayerActivity$19(AudioplayerActivity owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
