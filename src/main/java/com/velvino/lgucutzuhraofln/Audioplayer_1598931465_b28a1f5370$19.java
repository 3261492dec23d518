/*
 * A Runnable tied to an AudioplayerActivity. It dismisses the activity's loading dialog and shows
 * a long toast saying that track information could not be obtained.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598931465_b28a1f5370$19
  implements Runnable
{
  final AudioplayerActivity owner;
  
  Audioplayer_1598931465_b28a1f5370$19(AudioplayerActivity owner)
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
