/*
 * Shows the info dialog for an item with no tags: the title and description only, with every tag
 * field left empty.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598931465_b28a1f5370$18
  implements Runnable
{
  final AudioplayerActivity owner;
  final AudioItem item;
  
  Audioplayer_1598931465_b28a1f5370$18(AudioplayerActivity owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    // Closes the loading dialog before the info dialog is built.
    this.owner.removeDialog(AudioplayerActivity.DIALOG_LOADING);
    this.owner.clearTrackInfo();
    // Runs here before infoReady is set, unlike in TrackInfoCallback, so it sees the old
    // flag.
    this.owner.prepareDialog();
    this.owner.infoTitle = this.item.title;
    this.owner.infoArtist = "";
    this.owner.infoAlbum = "";
    this.owner.infoGenre = "";
    this.owner.infoComment = "";
    this.owner.infoDescription = this.item.description;
    this.owner.applyTrackInfo();
    // onCreateDialog builds the info dialog only when this flag is true, so it must be set before
    // showDialog.
    this.owner.infoReady = true;
    this.owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
  }
}
