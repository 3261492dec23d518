/*
 * Runnable fallback that closes the loading dialog and opens the track info dialog with only the
 * item's title and URL filled in, leaving every other field blank.
 */
package com.velvino.lgucutzuhraofln;

final class AudioplayerActivity$18
  implements Runnable
{
  final AudioplayerActivity owner;
  final AudioItem item;

  AudioplayerActivity$18(AudioplayerActivity owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
    this.owner.clearTrackInfo();
    this.owner.prepareDialog();
    this.owner.infoTitle = this.item.title;
    this.owner.infoArtist = "";
    this.owner.infoAlbum = "";
    this.owner.infoGenre = "";
    this.owner.infoComment = "";
    this.owner.infoDescription = this.item.url;
    // applyTrackInfo runs only after every field is assigned, so it sees this item's values.
    this.owner.applyTrackInfo();
    this.owner.infoReady = true;
    this.owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
  }
}
