package com.velvino.lgucutzuhraofln;

/**
 * Callback for success or failure of track info.
 */
final class TrackInfoCallback implements TrackInfoListener {
    final Audioplayer_1598931516_bd7cf15a80 player;
    final AudioItem item;
    
    TrackInfoCallback(Audioplayer_1598931516_bd7cf15a80 player,
                     AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        // Closes dialog 3 before showing dialog 2, so the two are never open at the same time.
        player.removeDialog(3);
        player.showStaticBitmap();

        player.infoTitle = item.title;
        
        // A null trackInfo still opens the dialog, with the artist, album and comment fields left
        // empty.
        if (trackInfo != null) {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoComment = trackInfo.comment;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoComment = "";
        }
        player.infoNotes = "";
        player.infoDescription = item.description;
        player.updateTrackInfo();
        // Set after updateTrackInfo so the state refresh that follows sees the filled fields.
        player.infoReady = true;
        player.refreshPlayerState();
        player.showDialog(2);
    }
}
