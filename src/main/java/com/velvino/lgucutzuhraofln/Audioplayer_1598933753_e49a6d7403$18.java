/*
 * A task that swaps the player activity's loading dialog for the track-info dialog for one item.
 * It fills in only the item's title, puts its URL in the description, and blanks the other fields.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598933753_e49a6d7403$18 implements Runnable
{
    final AudioplayerActivity audioPlayer;
    final AudioItem item;

    Audioplayer_1598933753_e49a6d7403$18(AudioplayerActivity activity, AudioItem item) {
        audioPlayer = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audioPlayer.removeDialog(AudioplayerActivity.DIALOG_LOADING);
        audioPlayer.clearTrackInfo();
        audioPlayer.prepareDialog();
        audioPlayer.infoTitle = item.title;
        audioPlayer.infoArtist = "";
        audioPlayer.infoAlbum = "";
        audioPlayer.infoGenre = "";
        audioPlayer.infoComment = "";
        audioPlayer.infoDescription = item.url;
        audioPlayer.applyTrackInfo();
        // This flag is set after applyTrackInfo and before showDialog, so the fields are already
        // applied by the time it reads true.
        audioPlayer.infoReady = true;
        audioPlayer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }
}
