/*
 * Runnable that drops the loading dialog and instead tells the user, through a long toast, that
 * track info could not be obtained.
 */
package com.velvino.lgucutzuhraofln;

import android.widget.Toast;

final class Audioplayer_1598932180_1687bf2b1d$19 implements Runnable {
  final AudioplayerActivity activity;

  Audioplayer_1598932180_1687bf2b1d$19(AudioplayerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(AudioplayerActivity.DIALOG_LOADING);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
