package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598929177_4e196e16e9$17 implements TrackInfoListener {
    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1598929177_4e196e16e9$17(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dismisses dialog 3 before showing dialog 2 with the fetched details.
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.infoTitle = item.title;
        // With no track info the fields are blanked so values from the previous track do not stay
        // visible.
        if (trackinfo != null) {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoGenre = trackinfo.title;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.title;
        activity.applyTrackInfo();
        // Set only after the view is updated, so the flag marks fully shown details.
        activity.infoReady = true;
        activity.prepareDialog();
        activity.showDialog(2);
    }
}
