package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598931465_b28a1f5370$19
  implements Runnable
{
  final AudioplayerActivity owner;
  
  Audioplayer_1598931465_b28a1f5370$19(AudioplayerActivity paramAudioplayerMain)
  {
    this.owner = paramAudioplayerMain;
  }
  
  @Override
  public final void run()
  {
    // Closes dialog 3 and shows the error as a toast; duration 1 is Toast.LENGTH_LONG.
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
  }
}
