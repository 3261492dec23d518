package com.velvino.lgucutzuhraofln;

/**
 * Task to show the track info dialog without fetched details.
 */
final class ShowTrackInfoTask implements Runnable {
    final Audioplayer_1598931516_bd7cf15a80 player;
    final AudioItem item;
    
    ShowTrackInfoTask(Audioplayer_1598931516_bd7cf15a80 player,
                      AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public void run() {
        // Same steps as TrackInfoCallback with empty details, except that the state refresh runs
        // before the fields are filled.
        player.removeDialog(3);
        player.showStaticBitmap();
        player.refreshPlayerState();

        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoComment = "";
        player.infoNotes = "";
        player.infoDescription = item.description;
        player.updateTrackInfo();
        player.infoReady = true;
        player.showDialog(2);
    }
}
